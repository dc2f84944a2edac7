/*
 * Builds a notification in the same order as BigTextNotificationCreatorCompat: channel from the
 * push sound, title, app icon, alert text, optional large icon, sound, defaults, maximum priority,
 * and a BigTextStyle holding helper.getBigText. Unlike that class, it applies no meta color, so
 * the builder's default color stays.
 */
package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.util.Constants;
import com.melrerel.push.PushData;

public class GifNotificationCreatorCompat extends BaseNotificationCreator {

	Logger devLog = LoggerFactory.getDevLogger();

	public GifNotificationCreatorCompat(Context serviceContext) {
		super(serviceContext);
	}

	@Override
	public Notification createNotification(PushData intentData) {
		// The same sound value chooses the channel and is later passed to setSound and
		// setDefaults.
		String channel = Constants.getChannel(context, intentData.sound);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channel);

		notificationBuilder.setContentTitle(helper.getTitle(intentData))
				.setSmallIcon(helper.getAppIcon())
				.setContentText(intentData.alert);

		// A large icon is set only when the helper returns one.
		Bitmap largeIcon = helper.getLargeIcon();
		if (largeIcon != null) {
			notificationBuilder.setLargeIcon(largeIcon);
		}

		notificationBuilder.setSound(helper.getSoundResourceUri(intentData.sound));
		notificationBuilder.setDefaults(helper.getDefaults(intentData.sound));
		notificationBuilder.setPriority(Notification.PRIORITY_MAX);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(helper.getBigText(intentData));
		notificationBuilder.setStyle(bigTextStyle);
		Notification notification = notificationBuilder.build();
		// Assigned after build(), replacing the app icon that setSmallIcon stored in the icon
		// field.
		notification.icon = helper.getNotificationIcon();

		return notification;
	}

	@Override
	public void createAssignNotification(PushData pushData, NotificationCallback callback) {

	}
}
