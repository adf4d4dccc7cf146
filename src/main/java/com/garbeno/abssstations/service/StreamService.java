/*
 * Plays one radio stream in a started Android service: startStream and stopStream send intents
 * that handleIntent turns into playStream or stopPlayback. playStream asks AudioFocusHelper for
 * focus. It starts the ExoPlayer only in focus state 2, holding a Wi‑Fi lock and scheduling a
 * six-second readiness check. Player state changes then drive showBuffering, showPlaying and
 * showStopped, which update the media session and notification and broadcast a numeric state (0 to
 * 3). Focus and noisy events come back through the Listener callbacks into configurePlayer, which
 * uses resumeOnFocus and volumeBeforeDuck to carry state from one focus event to the next.
 */
package com.garbeno.abssstations.service;

import model.Radio;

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
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import logging.Logger;

import pt.abss.RadioKissFM.R;

public class StreamService extends Service implements AudioFocusHelper.Listener {

    private static final String TAG = Logger.tag(StreamService.class);
    private PlaybackNotifier notificationHelper;
    private MediaSessionCompat mediaSession;
    private ExoPlayer player;
    private AudioFocusHelper audioFocusManager;
    private WifiManager.WifiLock wifiLock;
    /**
     * True only between registerNoisyReceiver and unregisterNoisyReceiver, so the helper is never
     * registered twice and unregistering never runs on an unregistered receiver.
     */
    private volatile boolean receiverRegistered;
    private SessionCallback sessionCallback;
    /**
     * Set when a transient or full loss arrives during READY playback without duck permission;
     * configurePlayer reads it on the next gain to restart the stream, then clears it.
     */
    private boolean resumeOnFocus;
    /** The user's music volume before a duck, put back when full focus returns; -1 when not ducked. */
    private int volumeBeforeDuck = -1;
    /**
     * The player is built once in onCreate and reused for every start, so this flag keeps later
     * playStream calls from stacking listeners.
     */
    private boolean listenerAdded;
    private Radio currentStation;
    private Handler handler;
    /**
     * Taken from every incoming intent; resumePlayback and a focus-driven resume replay whatever
     * value was last stored.
     */
    private String streamUrl;

    /**
     * Applies the current focus state. With no focus, playback stops. With ducking allowed, the
     * volume drops. Otherwise it goes back to the volume it had before the duck.
     */
    private void configurePlayer() {
        Logger.debug(TAG, "configMediaPlayerState. mAudioFocus=", audioFocusManager.getFocusState());
        if (audioFocusManager.getFocusState() == 0) {
            // If we don't have audio focus and can't duck, we have to stop, even if playing
            if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                // With a resume armed only the player stops: the service stays for the focus gain.
                if (resumeOnFocus) player.stop(); else stopPlayback();
            }
        } else { // we have audio focus or may duck:
            // Worked example: the user is at volume 9 and a duck arrives, so 9 is saved and the
            // volume becomes 3. A second duck keeps the saved 9. When full focus returns, 9 is
            // restored and the saved value resets to -1.
            if (audioFocusManager.getFocusState() == 1) {
                // A volume of 3 is the ducked level. The user's volume is kept on the first duck.
                if (volumeBeforeDuck < 0) volumeBeforeDuck = audioFocusManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioFocusManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0); // we'll be relatively quiet
            } else if (volumeBeforeDuck >= 0) {
                audioFocusManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeDuck, 0); // we'll be loud again
                volumeBeforeDuck = -1;
            }

            if (resumeOnFocus) {
                if (player != null && player.getPlaybackState() == Player.STATE_IDLE) {
                    // If we were playing when we lost focus, we need to resume playing.
                    playStream(streamUrl);
                }
                resumeOnFocus = false;
            }
        }

    }

    @Override
    public void onBecomingNoisy(Context context) {
        // Only READY playback reacts. Stopping goes through a stop intent and onStartCommand
        // rather than calling stopPlayback directly.
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
            stopStream(context);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only the three loss codes count as a loss; canDuck singles out the duckable loss, which
        // never arms a resume.
        boolean focusLost = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK || focusChange == AudioManager.AUDIOFOCUS_LOSS;
        boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
        if (focusLost) {
            // If we are playing and may not duck, remember to resume once focus comes back.
            if (player != null && player.getPlaybackState() == Player.STATE_READY && !canDuck) {
                resumeOnFocus = true;
            }
        } else {
            // Gains and other codes are logged here but still reach configurePlayer, which reads
            // the current state from the helper; that is how a gain restores the volume or
            // resumes.
            Logger.warn(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
        }
        configurePlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients control it through startService
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new ExoPlayer.Builder(this.getApplicationContext()).build();

        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "stream_lock");
        // Without reference counting, one release frees the lock however many times playStream
        // acquired it.
        wifiLock.setReferenceCounted(false);
        sessionCallback = new SessionCallback();
        audioFocusManager = new AudioFocusHelper(getApplicationContext());
        audioFocusManager.setListener(this);
        mediaSession = new MediaSessionCompat(this, "StreamService");
        mediaSession.setCallback(sessionCallback);
        Context context = this.getApplicationContext();
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the session's activity opens MainActivity; FLAG_IMMUTABLE satisfies the
        // mutability flag that newer Android versions require on PendingIntents.
        PendingIntent pi = PendingIntent.getActivity(context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mediaSession.setSessionActivity(pi);
        notificationHelper = new PlaybackNotifier(this);
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "On Destroy");
        // Pending stopIfIdle checks are removed first so none of them runs against a player that
        // releasePlayer has already released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        releasePlayer();
        notificationHelper.hide();
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String cmd = intent.getStringExtra("CMD_NAME");
        // Overwritten on every intent, including stop intents that carry no URL.
        streamUrl = intent.getStringExtra("key_url");
        // Only intents built with this action, as startStream and stopStream build them, are acted
        // on; others are ignored.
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
        // Any state other than READY, whether buffering, idle or ended, counts as not started when
        // the six-second check fires.
        if (player != null && player.getPlaybackState() != Player.STATE_READY) {
            shutdownService();
        }
    }

    private void shutdownService() {
        // State 3 is sent only from here, so receivers can tell a timed-out start apart from the 0
        // that showStopped sends.
        sendStateBroadcast(3);
        stopForeground(true);
        stopSelf();
    }

    private void showBuffering() {
        sendStateBroadcast(1);
    }

    private void showPlaying() {
        currentStation = AppContainer.INSTANCE.getCurrentRadio();
        if (currentStation == null) return;
        // A station with an empty language falls back to "pt" for the localized notification
        // message.
        String language;
        if (!currentStation.getLanguage().isEmpty()) {
            language = currentStation.getLanguage();
        } else {
            language = "pt";
        }
        String title = getString(R.string.app_name);
        String message = new LocalizedStrings(language).getOpenAppMessage();
        notificationHelper.showNotification(title, message, mediaSession);
        sendStateBroadcast(2);
        // The media id joins the station id and the app name, so a station with id 7 gets "7_"
        // followed by the app name; the artist is left empty.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentStation.getId() + "_" + title).putString(MediaMetadataCompat.METADATA_KEY_TITLE, title).putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "").putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, notificationHelper.getArtwork()).putString(MediaMetadataCompat.METADATA_KEY_ART_URI, currentStation.getImageUrl()).build();
        mediaSession.setMetadata(metadata);
        // The session advertises only play/pause and stop, which SessionCallback maps to
        // pausePlayback and resumePlayback.
        PlaybackStateCompat state = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f).setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP).build();
        mediaSession.setPlaybackState(state);
        mediaSession.setActive(true);
    }

    private void showStopped() {
        // Runs both from the player listener on IDLE or ENDED and directly from stopPlayback, so
        // one stop can call it twice; the receiver flag makes the second unregister a no-op.
        audioFocusManager.giveUpAudioFocus();
        unregisterNoisyReceiver();
        PlaybackStateCompat state = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, 0L, 1.0f).build();
        mediaSession.setPlaybackState(state);
        mediaSession.setActive(false);
        notificationHelper.hide();
        sendStateBroadcast(0);
    }

    private void pausePlayback() {
        // Pause does a full stop, ending the service, because SessionCallback routes both onPause
        // and onStop here.
        stopPlayback();
    }

    private void playStream(String url) {
        // registerNoisyReceiver runs even when focus is refused; the stopPlayback in the else
        // branch then unregisters it again through showStopped.
        audioFocusManager.tryToGetAudioFocus();
        registerNoisyReceiver();
        // State 2 is the only focus state in which a stream is built and started; any other result
        // stops playback and the service.
        if (audioFocusManager.getFocusState() == 2) {
            wifiLock.acquire();
            final Uri uri = Uri.parse(url);
            final Context ctx = this.getApplicationContext();
            final DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(ctx);
            final MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();
            final ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            // One listener serves every start, so each state change is handled once.
            player.setHandleAudioBecomingNoisy(true);
            if (!listenerAdded) player.addListener(new Player.Listener() {
                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                    // Loading starts and stops while a live stream plays; only before it is
                    // ready does it mean buffering.
                    Logger.info(TAG, "onLoadingChanged: " + isLoading);
                    // Only loading that starts before READY reports buffering (state 1); loading
                    // changes during steady playback are ignored.
                    if (isLoading && player.getPlaybackState() != Player.STATE_READY) showBuffering();
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_IDLE:
                            Logger.info(TAG, "onPlayerStateChanged playbackState: IDLE: " + playbackState);
                            showStopped();
                            break;
                        case Player.STATE_ENDED:
                            Logger.info(TAG, "onPlayerStateChanged playbackState: ENDED: " + playbackState);
                            showStopped();
                            break;
                        case Player.STATE_READY:
                            Logger.info(TAG, "onPlayerStateChanged playbackState: READY: " + playbackState);
                            showPlaying();
                            break;
                        case Player.STATE_BUFFERING:
                            Logger.info(TAG, "onPlayerStateChanged playbackState: PREPARING: " + playbackState);
                            showBuffering();
                            break;
                        default:
                            Logger.info(TAG, "onPlayerStateChanged default: " + playbackState);
                            break;
                    }
                }
            });
            listenerAdded = true;
            mediaSession.setActive(true);
            // playWhenReady is set before prepare, so playback begins as soon as the source
            // reaches READY without a second call.
            player.setPlayWhenReady(true);
            player.prepare(mediaSource);
            // Give up if playback has not started within six seconds.
            handler.postDelayed(this::stopIfIdle, 6000);
        } else {
            stopPlayback();
        }
    }

    private void resumePlayback() {
        // Replays the stored streamUrl, so a play from the media session restarts the last station
        // requested.
        playStream(streamUrl);
    }

    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            // The helper itself is the receiver, registered on the application context with the
            // filter that AudioFocusHelper supplies.
            getApplicationContext().registerReceiver(audioFocusManager, AudioFocusHelper.noisyIntentFilter);
            receiverRegistered = true;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            Logger.debug(TAG, "Stop ExoPlayer != null");
            // stop is called before release so the player leaves playback before its resources are
            // freed.
            player.stop();
            player.release();
        }
    }

    private void sendStateBroadcast(int playbackState) {
        // The action and key_playback extra form the contract for listeners of playback state: 0
        // stopped, 1 buffering, 2 playing, 3 timed out.
        Intent updateIntent = new Intent("com.garbeno.abssstations.UPDATES_KISS_FM");
        updateIntent.putExtra("key_playback", playbackState);
        sendBroadcast(updateIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY lets the system recreate the service with a null intent, which handleIntent
        // ignores.
        return START_STICKY;
    }

    public static void startStream(Context context, String url) {
        Intent serviceIntent = new Intent(context, StreamService.class);
        serviceIntent.setAction("com.garbeno.abssstations.KISS_FM");
        serviceIntent.putExtra("CMD_NAME", "CMD_START");
        serviceIntent.putExtra("key_url", url);
        context.startService(serviceIntent);
    }

    private void stopPlayback() {
        Logger.debug(TAG, "Stop ExoPlayer");
        // showStopped runs before player.stop so focus, the receiver, the session and the
        // notification are released even if the IDLE callback never comes.
        showStopped();
        player.stop();
        stopSelf();
    }

    public static void stopStream(Context context) {
        Intent serviceIntent = new Intent(context, StreamService.class);
        serviceIntent.setAction("com.garbeno.abssstations.KISS_FM");
        // No URL is added, so handling this intent clears the stored streamUrl.
        serviceIntent.putExtra("CMD_NAME", "CMD_STOP");
        context.startService(serviceIntent);
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            getApplicationContext().unregisterReceiver(audioFocusManager);
            receiverRegistered = false;
        }
    }

    private class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPause() {
            Logger.info(TAG, "MediaSessionCallback onPause");
            pausePlayback();
        }

        @Override
        public void onPlay() {
            Logger.info(TAG, "MediaSessionCallback onPlay");
            resumePlayback();
        }

        @Override
        public void onStop() {
            Logger.info(TAG, "MediaSessionCallback onStop");
            pausePlayback();
        }
    }
}
