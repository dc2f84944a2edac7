package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.push.PushBroadcastSender;
import com.melrerel.internal.push.PushOpenIntentHelper;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.ui.TransparentActivity;
import com.melrerel.internal.util.Constants;
import com.melrerel.push.PushData;
import com.melrerel.sdk.R;

/**
 * Music pushes: a player notification under the fixed id 1100 whose rewind, play or pause and
 * forward actions go to AudioPlayerListener, which plays the media link of the push.
 */
public class MusicPlayerNotificationCreatorCompat extends BaseNotificationCreator {

	/**
	 * Every music push is posted under this one id, so a new one replaces the player of the
	 * previous one.
	 */
	private static final int NOTIFICATION_ID = 1100;
	private static final String PLAYER = "com.melrerel.internal.push.notification.AudioPlayer.";
	private static final String PLAY = PLAYER + "PLAY";
	private static final String PAUSE = PLAYER + "PAUSE";
	private static final String FAST_REWIND = PLAYER + "FAST_REWIND";
	private static final String FAST_FORWARD = PLAYER + "FAST_FORWARD";

	/**
	 * Whether the last play or pause action was play, so the redrawn notification offers pause.
	 */
	private static boolean playing;

	public MusicPlayerNotificationCreatorCompat(Context context) {
		super(context);
	}

	/**
	 * The player notification of a newly received push, offering play.
	 */
	@Override
	public Notification createNotification(PushData pushData) {
		// A new push always starts paused, so its middle button offers play.
		playing = false;
		return makeNotification(pushData);
	}

	@Override
	public void createAssignNotification(PushData pushData, NotificationCallback callback) {
		// The callback runs before this method returns, on the caller's thread.
		callback.onNotificationCreated(createNotification(pushData));
	}

	/**
	 * Redraws the player notification after one of its actions.
	 */
	public void updateNotification(String action, PushData pushData, Context context) {
		// Rewind and forward leave the flag alone, so the middle button keeps its play or pause
		// state.
		if (PLAY.equals(action) || PAUSE.equals(action)) {
			playing = PLAY.equals(action);
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reposting under the same id replaces the shown player in place rather than adding a
		// second one.
		notificationManager.notify(NOTIFICATION_ID, makeNotification(pushData));
	}

	private Notification makeNotification(PushData pushData) {
		// setOnlyAlertOnce keeps each redraw after a button press from sounding or vibrating
		// again.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.getChannel(context, pushData.sound))
				.setContentTitle(helper.getTitle(pushData))
				.setContentText(pushData.alert)
				.setSmallIcon(helper.getNotificationIcon())
				.setOnlyAlertOnce(true)
				.setAutoCancel(true)
				.setContentIntent(getOpenIntent(pushData))
				.setDeleteIntent(PendingIntent.getBroadcast(context, NOTIFICATION_ID,
						new PushBroadcastSender(context).getDismissedBroadcastForLocal(pushData), flags()))
				.addAction(0, context.getString(R.string.melrerel_player_rewind), getPlayerIntent(pushData, FAST_REWIND))
				.addAction(playing
						? new NotificationCompat.Action(0, context.getString(R.string.melrerel_player_pause), getPlayerIntent(pushData, PAUSE))
						: new NotificationCompat.Action(0, context.getString(R.string.melrerel_player_play), getPlayerIntent(pushData, PLAY)))
				.addAction(0, context.getString(R.string.melrerel_player_forward), getPlayerIntent(pushData, FAST_FORWARD));
		// 0 means no colour meta-data, so the system accent is kept.
		int metaColor = helper.getMetaColor();
		if (metaColor != 0) {
			builder.setColor(metaColor);
		}
		return builder.build();
	}

	/**
	 * The media link travels as the intent data; it is empty when the push has none.
	 */
	private PendingIntent getPlayerIntent(PushData pushData, String action) {
		Intent intent = new Intent(context, AudioPlayerListener.class);
		intent.setAction(action);
		// Uri.parse does not accept null, so a missing media link becomes an empty string.
		intent.setData(Uri.parse(pushData.iosApxMedia == null ? "" : pushData.iosApxMedia));
		intent.putExtra(PLAYER + "PLAYER_ACTION", action);
		intent.putExtra(PLAYER + "PUSH_DATA", pushData);
		// All four actions share request code 1100 and differ only by action, so each gets its own
		// PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of the matching one with the
		// current push.
		return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, flags());
	}

	/**
	 * A tap on the player opens the app like any other push.
	 */
	private PendingIntent getOpenIntent(PushData pushData) {
		Intent intent = new Intent(context, TransparentActivity.class);
		intent.putExtra(PushOpenIntentHelper.PUSH_MESSAGE_DATA, pushData);
		// The pass-through activity keeps no history entry and does not appear in recents.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// Limits the intent to the app's own package.
		intent.setPackage(context.getPackageName());
		return PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags());
	}

	private static int flags() {
		// From API 31, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
		// there.
		return Build.VERSION.SDK_INT <= 30 ? PendingIntent.FLAG_UPDATE_CURRENT
				: PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	}
}
