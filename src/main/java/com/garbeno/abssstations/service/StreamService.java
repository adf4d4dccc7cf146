package com.garbeno.abssstations.service;

import model.Radio2;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.attrs.AppContainer;
import app.playback.AudioFocusHelper;
import app.playback.LocalizedStrings;
import app.playback.PlaybackNotifier;

import com.garbeno.abssstations.ui.main.MainActivity;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.a1_2;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.l1_2;
import com.google.android.exoplayer2.m1_2;
import com.google.android.exoplayer2.v1_2;
import com.google.android.exoplayer2.w1_2;
import com.google.android.exoplayer2.z0_2;

import h8.a0_2;
import h8.v_2;

import java.util.List;

import l8.b0_2;

import pt.abss.RadioKissFM.R;

import r6.k0_2;

import s7.h0_2;
import s7.u0_2;

import util.Logger;

/**
 * Plays one stream URL at a time from start and stop intents, and does not support binding. It
 * reports its state by broadcast: 0 stopped, 1 buffering, 2 playing, 3 shutting down.
 */
public class StreamService extends Service implements AudioFocusHelper.Listener {

    private static final String TAG = Logger.tag(StreamService.class);
    private PlaybackNotifier notificationHelper;
    private MediaSessionCompat mediaSession;
    private k_2 player;
    private AudioFocusHelper audioFocusManager;
    private WifiManager.WifiLock wifiLock;
    /**
     * Register and unregister check this flag so each runs once. Unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private volatile boolean receiverRegistered;
    private SessionCallback sessionCallback;
    /**
     * Set only when focus is lost while playing and ducking is not allowed. Cleared on the next
     * focus update that is not a loss.
     */
    private boolean resumeOnFocus;
    private int maxVolume;
    private Radio2 currentStation;
    private Handler handler;
    /**
     * Overwritten by every intent. The stop intent carries no URL, so it leaves this null.
     */
    private String streamUrl;

    /**
     * Applies the current focus state. With no focus, playback stops. With ducking allowed, the
     * volume drops. Otherwise it goes back to full volume.
     */
    private void configurePlayer() {
        Logger.debug(TAG, "configMediaPlayerState. mAudioFocus=", audioFocusManager.getFocusState());
        if (audioFocusManager.getFocusState() == 0) {
            // If we don't have audio focus and can't duck, we have to stop, even if playing
            if (player != null && player.k() == 3) {
                stopPlayback();
            }
        } else { // we have audio focus or may duck:
            if (audioFocusManager.getFocusState() == 1) {
                // A volume of 3 is the ducked level. maxVolume is never below it.
                audioFocusManager.setVolume(AudioManager.STREAM_MUSIC, 3, 0); // we'll be relatively quiet
            } else {
                audioFocusManager.setVolume(AudioManager.STREAM_MUSIC, maxVolume, 0); // we'll be loud
            }

            if (resumeOnFocus) {
                if (player != null && player.k() == 1) {
                    // If we were playing when we lost focus, we need to resume playing.
                    playStream(streamUrl);
                }
                // Cleared whether or not playback restarted, so a lost focus gives at most one
                // resume attempt.
                resumeOnFocus = false;
            }
        }

    }

    @Override
    public void onBecomingNoisy(Context context) {
        if (player != null && player.k() == 3) {
            stopStream(context);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Gain values are not in this set. They fall into the warning branch but still reach
        // configurePlayer below, which restores the volume or resumes.
        boolean focusLost = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK || focusChange == AudioManager.AUDIOFOCUS_LOSS;
        // A ducking loss keeps playback going more quietly, so it does not arm the resume.
        boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
        if (focusLost) {
            // If we are playing and may not duck, remember to resume once focus comes back.
            if (player != null && player.k() == 3 && !canDuck) {
                resumeOnFocus = true;
            }
        } else {
            Logger.warn(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
        }
        configurePlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new k_2.b_2(this.getApplicationContext()).e();

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "stream_lock");
        // playStream acquires the lock on every start. Without reference counting, one release
        // frees it however many acquires came before.
        wifiLock.setReferenceCounted(false);
        sessionCallback = new SessionCallback();
        audioFocusManager = new AudioFocusHelper(getApplicationContext());
        audioFocusManager.setListener(this);
        // This keeps full volume at or above the ducked level 3. For example, a device maximum of
        // 15 stays 15, while 2 becomes 3.
        maxVolume = Math.max(audioFocusManager.getMaxVolume(AudioManager.STREAM_MUSIC), 3);
        mediaSession = new MediaSessionCompat(this, "StreamService");
        mediaSession.i(sessionCallback);
        Context context = this.getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_IMMUTABLE is required for apps targeting Android 12 or later. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing intent with request code 99.
        PendingIntent pi = PendingIntent.getActivity(context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mediaSession.p(pi);
        notificationHelper = new PlaybackNotifier(this);
        // Bound to the looper of the thread running onCreate, so delayed idle checks run there
        // too.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "On Destroy");
        if (handler != null) {
            // Drops pending idle checks so none runs after the player is released.
            handler.removeCallbacksAndMessages(null);
        }
        releasePlayer();
        notificationHelper.cancel();
        if (mediaSession != null) {
            mediaSession.h(false);
            mediaSession.g();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void handleIntent(Intent intent) {
        // A START_STICKY restart after the process is killed delivers a null intent. Nothing is
        // resumed then.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String cmd = intent.getStringExtra("CMD_NAME");
        streamUrl = intent.getStringExtra("key_url");
        // Only intents with this action are acted on. A start without a URL does nothing.
        if (action != null && action.equals("com.garbeno.abssstations.KISS_FM")) {
            if (cmd.equals("CMD_START")) {
                if (streamUrl != null)
                    playStream(streamUrl);
            }
            if (cmd.equals("CMD_STOP")) {
                stopPlayback();
            }
        }
    }


    // Shuts the service down if the player has not become ready.
    private void stopIfIdle() {
        if (player != null && player.k() != 3) {
            shutdownService();
        }
    }

    private void shutdownService() {
        // The shutdown broadcast goes out before the service stops, so receivers still get it.
        sendStateBroadcast(3);
        stopForeground(true);
        stopSelf();
    }

    private void showBuffering() {
        sendStateBroadcast(1);
    }

    private void showPlaying() {
        currentStation = AppContainer.Companion.getInstance().getCurrentRadio();
        // With no current station, no notification or playing state is published.
        if (currentStation == null) return;
        String language;
        if (!currentStation.getLanguage().isEmpty()) {
            language = currentStation.getLanguage();
        } else {
            // Stations with an empty language get the "pt" message.
            language = "pt";
        }
        String title = getString(R.string.app_name);
        String message = LocalizedStrings.forLanguage(language).getMessage();
        notificationHelper.show(title, message, mediaSession);
        sendStateBroadcast(2);
        // The media ID joins the station id and app name. For example, id 7 and name "Radio" give
        // "7_Radio".
        MediaMetadataCompat metadata = new MediaMetadataCompat.b_2().d(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentStation.getId() + "_" + title).d(MediaMetadataCompat.METADATA_KEY_TITLE, title).d(MediaMetadataCompat.METADATA_KEY_ARTIST, "").b(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, notificationHelper.getIcon()).d(MediaMetadataCompat.METADATA_KEY_ART_URI, currentStation.getImageUrl()).a();
        mediaSession.l(metadata);
        // A live stream: the position stays 0 at speed 1.0, and only play/pause and stop are
        // offered.
        PlaybackStateCompat state = new PlaybackStateCompat.d_2().d(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f).c(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP).b();
        mediaSession.m(state);
        mediaSession.h(true);
    }

    /**
     * Can run more than once, from stopPlayback and from the player's idle and ended states. The
     * registered flag limits unregistering to one call.
     */
    private void showStopped() {
        audioFocusManager.abandonFocus();
        unregisterNoisyReceiver();
        PlaybackStateCompat state = new PlaybackStateCompat.d_2().d(PlaybackStateCompat.STATE_STOPPED, 0L, 1.0f).b();
        mediaSession.m(state);
        mediaSession.h(false);
        notificationHelper.cancel();
        sendStateBroadcast(0);
    }

    /**
     * A live stream cannot pause, so pausing stops playback and ends the service.
     */
    private void pausePlayback() {
        stopPlayback();
    }

    /**
     * Asks for focus first and starts only when the focus state is 2 afterwards. Otherwise it
     * stops, which also unregisters the noisy receiver registered just before.
     */
    private void playStream(String url) {
        audioFocusManager.requestFocus();
        registerNoisyReceiver();
        if (audioFocusManager.getFocusState() == 2) {
            wifiLock.acquire();
            final Uri uri = Uri.parse(url);
            final Context ctx = this.getApplicationContext();
            final com.google.android.exoplayer2.upstream.c_2.a_2 dataSourceFactory = new com.google.android.exoplayer2.upstream.c_2.a_2(ctx);
            final z0_2 mediaItem = new z0_2.c_2().e(uri).a();
            final h0_2 mediaSource = new h0_2.b_2(dataSourceFactory).b(mediaItem);
            // Each call adds another listener, so earlier listeners also receive later state
            // changes.
            player.v(true);
            player.D(new m1_2.d_2() {
                @Override
                public void B(boolean flag) {
                    k0_2.i(this, flag);
                }

                @Override
                public void C(int value) {
                    k0_2.w(this, value);
                }

                @Override
                public void E(int value) {
                    k0_2.t(this, value);
                }

                @Override
                public void H(w1_2 info) {
                    k0_2.E(this, info);
                }

                @Override
                public void I(u0_2 groups, v_2 selections) {
                    k0_2.D(this, groups, selections);
                }

                @Override
                public void K(boolean isLoading) {
                    // Any loading change, true or false, is broadcast as buffering.
                    Logger.info(TAG, "onLoadingChanged: " + isLoading);
                    showBuffering();
                }

                @Override
                public void L() {
                    k0_2.x(this);
                }

                @Override
                public void M(PlaybackException error) {
                    k0_2.q(this, error);
                }

                @Override
                public void N(m1_2.b_2 commands) {
                    k0_2.b(this, commands);
                }

                @Override
                public void O(v1_2 timeline, int reason) {
                    k0_2.B(this, timeline, reason);
                }

                @Override
                public void R(int playbackState) {
                    // State 1 is logged as idle, 2 as preparing, 3 as ready and 4 as ended. Other
                    // values are only logged.
                    switch (playbackState) {
                        case 1:
                            Logger.info(TAG, "onPlayerStateChanged playbackState: IDLE: " + playbackState);
                            showStopped();
                            break;
                        case 4:
                            Logger.info(TAG, "onPlayerStateChanged playbackState: ENDED: " + playbackState);
                            showStopped();
                            break;
                        case 3:
                            Logger.info(TAG, "onPlayerStateChanged playbackState: READY: " + playbackState);
                            showPlaying();
                            break;
                        case 2:
                            Logger.info(TAG, "onPlayerStateChanged playbackState: PREPARING: " + playbackState);
                            showBuffering();
                            break;
                        default:
                            Logger.info(TAG, "onPlayerStateChanged default: " + playbackState);
                            break;
                    }
                }

                @Override
                public void T(com.google.android.exoplayer2.j_2 deviceInfo) {
                    k0_2.d(this, deviceInfo);
                }

                @Override
                public void V(a1_2 metadata) {
                    k0_2.k(this, metadata);
                }

                @Override
                public void W(boolean flag) {
                    k0_2.y(this, flag);
                }

                @Override
                public void X(m1_2 source, m1_2.c_2 events) {
                    k0_2.f(this, source, events);
                }

                @Override
                public void a0(t6.e_2 attributes) {
                    k0_2.a(this, attributes);
                }

                @Override
                public void b(boolean flag) {
                    k0_2.z(this, flag);
                }

                @Override
                public void d0(int value, boolean flag) {
                    k0_2.e(this, value, flag);
                }

                @Override
                public void e0(boolean flag, int value) {
                    k0_2.s(this, flag, value);
                }

                @Override
                public void g0(a0_2 parameters) {
                    k0_2.C(this, parameters);
                }

                @Override
                public void h0() {
                    k0_2.v(this);
                }

                @Override
                public void i0(z0_2 item, int reason) {
                    k0_2.j(this, item, reason);
                }

                @Override
                public void l0(boolean flag, int value) {
                    k0_2.m(this, flag, value);
                }

                @Override
                public void m0(int width, int height) {
                    k0_2.A(this, width, height);
                }

                @Override
                public void n(List items) {
                    k0_2.c(this, items);
                }

                @Override
                public void n0(PlaybackException error) {
                    k0_2.r(this, error);
                }

                @Override
                public void p(i7.a_2 metadata) {
                    k0_2.l(this, metadata);
                }

                @Override
                public void p0(boolean flag) {
                    k0_2.h(this, flag);
                }

                @Override
                public void s(b0_2 size) {
                    k0_2.F(this, size);
                }

                @Override
                public void t(l1_2 parameters) {
                    k0_2.n(this, parameters);
                }

                @Override
                public void y(m1_2.e_2 oldPosition, m1_2.e_2 newPosition, int reason) {
                    k0_2.u(this, oldPosition, newPosition, reason);
                }

                @Override
                public void z(int value) {
                    k0_2.p(this, value);
                }
            });
            mediaSession.h(true);
            player.A(true);
            player.n(mediaSource);
            // Give up if playback has not started within six seconds.
            handler.postDelayed(this::stopIfIdle, 6000);
        } else {
            stopPlayback();
        }
    }

    private void resumePlayback() {
        playStream(streamUrl);
    }

    private void registerNoisyReceiver() {
        // The noisy receiver is the focus helper itself, registered on the application context.
        if (!receiverRegistered) {
            getApplicationContext().registerReceiver(audioFocusManager, AudioFocusHelper.noisyIntentFilter);
            receiverRegistered = true;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            Logger.debug(TAG, "Stop ExoPlayer != null");
            player.stop();
            player.a();
        }
    }

    /**
     * An implicit broadcast with no package set, so any receiver for this action gets it.
     */
    private void sendStateBroadcast(int playbackState) {
        Intent updateIntent = new Intent("com.garbeno.abssstations.UPDATES_KISS_FM");
        updateIntent.putExtra("key_playback", playbackState);
        sendBroadcast(updateIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Asks the system to recreate the service after it is killed. That restart arrives with a
        // null intent.
        return START_STICKY;
    }

    /**
     * Sends the start command with the URL. Playback begins only if focus is granted.
     */
    public static void startStream(Context context, String url) {
        Intent serviceIntent = new Intent(context, StreamService.class);
        serviceIntent.setAction("com.garbeno.abssstations.KISS_FM");
        serviceIntent.putExtra("CMD_NAME", "CMD_START");
        serviceIntent.putExtra("key_url", url);
        context.startService(serviceIntent);
    }

    /**
     * Publishes the stopped state before stopping the player, then ends the service.
     */
    private void stopPlayback() {
        Logger.debug(TAG, "Stop ExoPlayer");
        showStopped();
        player.stop();
        stopSelf();
    }

    /**
     * Sends the stop command without a URL extra.
     */
    public static void stopStream(Context context) {
        Intent serviceIntent = new Intent(context, StreamService.class);
        serviceIntent.setAction("com.garbeno.abssstations.KISS_FM");
        serviceIntent.putExtra("CMD_NAME", "CMD_STOP");
        context.startService(serviceIntent);
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            getApplicationContext().unregisterReceiver(audioFocusManager);
            receiverRegistered = false;
        }
    }

    /**
     * Pause and stop both end playback and the service. Play restarts from the last URL received.
     */
    private class SessionCallback extends MediaSessionCompat.b_2 {

        @Override
        public void h() {
            Logger.info(TAG, "MediaSessionCallback onPause");
            pausePlayback();
        }

        @Override
        public void i() {
            Logger.info(TAG, "MediaSessionCallback onPlay");
            resumePlayback();
        }

        @Override
        public void C() {
            Logger.info(TAG, "MediaSessionCallback onStop");
            pausePlayback();
        }
    }
}
