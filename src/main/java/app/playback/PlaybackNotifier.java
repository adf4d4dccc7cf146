/*
 * Builds and shows the ongoing media notification that keeps StreamService in the foreground
 * during playback. The constructor resolves the accent colour, creates the stop PendingIntent once
 * and cancels the app's existing notifications. showNotification rebuilds the notification on each
 * call, with a stop action, a tap target that opens the main activity and the media session token,
 * and posts it under id 412. hide takes the service out of the foreground and removes it. On API
 * 26 and later, createNotificationChannel must run before the first showNotification, because the
 * builder posts to the "playing_channel" id.
 */
package app.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import com.garbeno.abssstations.service.StreamService;

import pt.abss.RadioKissFM.R;

import app.attrs.Navigation;
import theme.ThemeUtils;
import logging.Logger;

public class PlaybackNotifier {

	private static final String TAG = Logger.tag(PlaybackNotifier.class);

	private final int accentColor;
	private final NotificationManagerCompat notificationCompat;
	private Bitmap artwork;
	private final PendingIntent stopIntent;
	private final StreamService service;

	public PlaybackNotifier(StreamService service) {
		this.service = service;
		// Color.LTGRAY is passed as the fallback argument for when colorPrimary cannot be read
		// from the service's theme.
		accentColor = ThemeUtils.getThemeColor(service, R.attr.colorPrimary, Color.LTGRAY);
		notificationCompat = NotificationManagerCompat.from(service.getApplicationContext());
		stopIntent = createStopIntent();
		// Clears every notification this app has showing, so each new notifier starts with none
		// visible.
		notificationCompat.cancelAll();
	}

	/**
	 * Built once in the constructor and reused by every notification. Tapping the stop action
	 * sends StreamService the CMD_STOP command with a from_notif flag.
	 */
	private PendingIntent createStopIntent() {
		final Context applicationContext = this.service.getApplicationContext();
		final Intent stopIntent = new Intent(applicationContext, StreamService.class);
		stopIntent.setAction("com.garbeno.abssstations.KISS_FM");
		stopIntent.putExtra("CMD_NAME", "CMD_STOP");
		stopIntent.putExtra("from_notif", true);
		// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent. FLAG_IMMUTABLE keeps
		// the system or receivers from changing the extras. Request code 100 is also used in
		// createContentIntent, but a service PendingIntent and an activity PendingIntent are
		// distinct, so they do not collide.
		PendingIntent pendingIntent = PendingIntent.getService(applicationContext, 100, stopIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
				);
		return pendingIntent;
	}

	/**
	 * Must remain the first action added: setShowActionsInCompactView(0) refers to action index 0,
	 * so adding another action before it would move stop out of the compact view.
	 */
	private void addStopAction(NotificationCompat.Builder notificationBuilder) {
		String stopLabel = this.service.getString(R.string.label_stop);
		NotificationCompat.Action notificationAction = new NotificationCompat.Action(
				R.drawable.ic_pause_white_24dp,
				stopLabel,
				this.stopIntent);
		notificationBuilder.addAction(notificationAction);
	}

	private PendingIntent createContentIntent() {
		final Intent openUI = new Intent(service, Navigation.mainActivityClass());
		// SINGLE_TOP reuses the main activity when it is already on top instead of stacking a
		// second copy.
		openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(service, 100, openUI,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);
		return pendingIntent;
	}

	private Notification buildNotification(String title, String extra, MediaSessionCompat mediaSession) {
		// The channel id must match the one created in createNotificationChannel.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, "playing_channel");
		addStopAction(notificationBuilder);
		notificationBuilder
				.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
						.setMediaSession(mediaSession.getSessionToken())
						.setShowActionsInCompactView(0))
				.setCategory(NotificationCompat.CATEGORY_TRANSPORT)
				.setColor(accentColor)
				.setSmallIcon(R.drawable.ic_play_arrow_white_24dp)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setShowWhen(false)
				.setContentIntent(createContentIntent())
				.setContentTitle(title);
		
		notificationBuilder.setContentText(extra);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);

		// The artwork is decoded again on every build and stored so getArtwork can return it.
		// getArtwork returns null until the first showNotification.
		artwork = BitmapFactory.decodeResource(
				service.getApplicationContext().getResources(), R.drawable.icon_cef);
		notificationBuilder.setLargeIcon(artwork);

		return notificationBuilder.build();
	}
	
	public static void createNotificationChannel(Context ctx) {
        // Notification channels exist only from API 26, so on older versions this returns without
        // doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel("playing_channel", "Playing",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(false);
        // The channel is registered with the LOW importance set here, not the HIGH value given to
        // the constructor. Re-registering an existing channel id does not change the importance a
        // user has set.
        channel.setImportance(NotificationManager.IMPORTANCE_LOW);
        getNotificationManager(ctx).createNotificationChannel(channel);
    }

    private static NotificationManager getNotificationManager(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
	public Bitmap getArtwork() {
		return this.artwork;
	}
	
	public void showNotification(String title, String extra, MediaSessionCompat mediaSession) {
		final Notification notification = buildNotification(title, extra, mediaSession);
		if (notification != null) {
			// Promotes the service to the foreground with this notification. The notify call with
			// the same id 412 then updates that same entry rather than adding a second one.
			service.startForeground(412, notification);
			getNotificationManager(this.service).notify(412, notification);
		}
	}
	
	public void hide() {
		// STOP_FOREGROUND_REMOVE removes the notification when the service leaves the foreground.
		// The service itself is not stopped.
		ServiceCompat.stopForeground(this.service, ServiceCompat.STOP_FOREGROUND_REMOVE);
	}
}
