/*
 * Tracks whether the app holds Android audio focus for music, and passes focus changes and the
 * audio-becoming-noisy broadcast on to one weakly held Listener. tryToGetAudioFocus and
 * giveUpAudioFocus ask AudioManager to grant or release focus, and they change focusState only
 * when the request is granted. AudioManager later reports changes through onAudioFocusChange,
 * which updates focusState before telling the listener. The class is also a BroadcastReceiver, and
 * noisyIntentFilter matches the one action that onReceive acts on.
 */
package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import logging.Logger;

/**
 * Helper class to encapsulate all interactions with the Android Audio Policy system.
 */
public class AudioFocusHelper extends BroadcastReceiver
        implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = Logger.tag(Listener.class);
    private AudioManager audioManager;

    public interface Listener {
        void onAudioFocusChange(int focusChange);
        void onBecomingNoisy(Context context);
    }

    public static final IntentFilter noisyIntentFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private Context context;
    // 0 = no focus, 1 = focus lost but may duck, 2 = focus held
    private int focusState = 0;
    /**
     * Held weakly so that this helper does not keep the listener reachable. Once the listener is
     * garbage collected, callbacks are dropped without error.
     */
    public WeakReference<Listener> listener;

    public AudioFocusHelper(Context context) {
        this.context = context;
        // The AudioManager is looked up once here and reused by every focus and volume call.
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getFocusState() {
        return focusState;
    }

    public int getStreamVolume(int streamType) {
        return audioManager.getStreamVolume(streamType);
    }

    /** Abandons audio focus if it is currently held. */
    public void giveUpAudioFocus() {
        Logger.debug(TAG, "giveUpAudioFocus");
        // Abandons focus only from state 2. If the system does not grant the abandon, the state
        // stays 2, so a later call tries again.
        if (focusState == 2 &&
                audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 0;
        }
    }

    public void setListener(Listener listener) {
        // Clears the old reference before replacing it. Passing null stores a reference to null,
        // which turns all callbacks into no-ops.
        if (this.listener != null) {
            this.listener.clear();
            this.listener = null;
        }
        this.listener = new WeakReference<Listener>(listener);
    }

    public void setStreamVolume(int streamType, int index, int flags) {
        audioManager.setStreamVolume(streamType, index, flags);
    }

    /** Requests audio focus unless it is already held. */
    public void tryToGetAudioFocus() {
        Logger.debug(TAG, "tryToGetAudioFocus");
        // Short-circuits when focus is already held, so no second request is sent. A refused
        // request returns early and leaves focusState unchanged.
        if (focusState == 2 ||
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        focusState = 2;
    }

    /** Called by AudioManager on audio focus changes. We implement this by calling our listener. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.debug(TAG, "onAudioFocusChange. focusChange=", focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focusState = 2;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // For example, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK sets state 1, while AUDIOFOCUS_LOSS
            // or AUDIOFOCUS_LOSS_TRANSIENT sets state 0.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            focusState = canDuck ? 1 : 0;
        } else {
            Logger.warn(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
        }
        // The listener is called for every focusChange, including unsupported values that were
        // only logged. It runs after focusState is updated, so getFocusState already shows the new
        // state inside the callback.
        if (this.listener != null) {
            Listener l = this.listener.get();
            if (l != null) {
                l.onAudioFocusChange(focusChange);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            if (this.listener != null) {
                Listener l = this.listener.get();
                if (l != null) {
                    l.onBecomingNoisy(context);
                }
            }
        }
    }
}
