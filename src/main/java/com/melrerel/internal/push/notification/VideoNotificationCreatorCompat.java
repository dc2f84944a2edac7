package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.push.PushOpenIntentHelper;
import com.melrerel.internal.push.RichType;
import com.melrerel.internal.ui.TransparentActivity;
import com.melrerel.internal.util.Constants;
import com.melrerel.push.PushData;
import com.melrerel.sdk.R;

/**
 * Image, video and GIF pushes: the media (a still for video and GIF) is loaded and shown as a big
 * picture. Video and GIF pushes get a "Play" action that hands the media to the app's rich push
 * activity.
 */
public class VideoNotificationCreatorCompat extends BaseNotificationCreator {

	public VideoNotificationCreatorCompat(Context context) {
		super(context);
	}

	/**
	 * The notification without the picture.
	 */
	@Override
	public Notification createNotification(PushData pushData) {
		// Also the fallback when the media cannot be loaded.
		return makeNotificationBuilder(pushData).build();
	}

	/**
	 * Loads the media; the callback gets the notification with the picture, or without it when the
	 * media cannot be loaded. The callback runs on the main thread.
	 */
	@Override
	public void createAssignNotification(final PushData pushData, final NotificationCallback callback) {
		// The load runs asynchronously, so this method returns before the callback is called.
		Glide.with(context).asBitmap().load(pushData.iosApxMedia).into(new CustomTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				NotificationCompat.Builder builder = makeNotificationBuilder(pushData);
				builder.setLargeIcon(resource);
				// With bigLargeIcon(null), the large icon is hidden while the notification is
				// expanded, so the picture is not shown twice.
				builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource).bigLargeIcon(null));
				callback.onNotificationCreated(builder.build());
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				// The user still gets the push, only without the picture.
				callback.onNotificationCreated(createNotification(pushData));
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {
			}
		});
	}

	private NotificationCompat.Builder makeNotificationBuilder(PushData pushData) {
		// PRIORITY_MAX only matters before Android O. From O on, the importance of the channel
		// decides.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.getChannel(context, pushData.sound))
				.setContentTitle(helper.getTitle(pushData))
				.setContentText(pushData.alert)
				.setSmallIcon(helper.getNotificationIcon())
				.setSound(helper.getSoundResourceUri(pushData.sound))
				.setDefaults(helper.getDefaults(pushData.sound))
				.setPriority(Notification.PRIORITY_MAX);
		// 0 means no colour meta-data, so the system accent is kept.
		int metaColor = helper.getMetaColor();
		if (metaColor != 0) {
			builder.setColor(metaColor);
		}
		// Every type except "image" gets the Play action, including a push with no type.
		if (!RichType.IMAGE.getValue().equals(pushData.type)) {
			builder.addAction(0, context.getString(R.string.melrerel_player_play), getPlayIntent(pushData));
		}
		return builder;
	}

	/**
	 * Opens through TransparentActivity, which starts the app's "com.mapp.RICH_PUSH" activity with
	 * the media link.
	 */
	private PendingIntent getPlayIntent(PushData pushData) {
		Intent intent = new Intent(context, TransparentActivity.class);
		intent.putExtra(PushOpenIntentHelper.PUSH_MESSAGE_DATA, pushData);
		// The media link travels as an extra, because TransparentActivity passes it on to the rich
		// push activity.
		intent.putExtra(PushOpenIntentHelper.PUSH_OPEN_RICH, pushData.iosApxMedia);
		intent.putExtra("button_click", "Play");
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setPackage(context.getPackageName());
		// The extras are not part of intent matching, so each push needs its own request code.
		// Otherwise pushes would share one PendingIntent and overwrite each other's extras. For
		// example, id 7 gives request code 50007. The cast narrows the id to int before the offset
		// is added.
		return PendingIntent.getActivity(context, (int) pushData.id + 50000, intent,
				Build.VERSION.SDK_INT <= 30 ? PendingIntent.FLAG_UPDATE_CURRENT
						: PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
