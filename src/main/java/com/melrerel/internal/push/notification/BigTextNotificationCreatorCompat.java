/*
 * Builds a big-text notification in a single method, without the Honeycomb builder hook. It picks
 * a channel from the push sound, then sets the title, small and large icons, alert text, sound,
 * defaults and maximum priority. It applies the meta color when that is non-zero and wraps
 * helper.getBigText in a BigTextStyle. DefaultNotificationCreatorFactory uses this creator as its
 * default when the NotificationCompat class loads.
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

/**
 * @see BigTextNotificationCreator
 */
public class BigTextNotificationCreatorCompat extends BaseNotificationCreator {

	Logger devLog = LoggerFactory.getDevLogger();

	public BigTextNotificationCreatorCompat(Context serviceContext) {
		super(serviceContext);
	}

	@Override
	public Notification createNotification(PushData intentData) {
		// The sound value picks the channel here and also feeds setSound and setDefaults below.
		String channel = Constants.getChannel(context, intentData.sound);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channel);

		notificationBuilder.setContentTitle(helper.getTitle(intentData))
				.setSmallIcon(helper.getAppIcon())
				.setContentText(intentData.alert);

		Bitmap largeIcon = helper.getLargeIcon();
		// A null large icon is skipped, so the builder sets none.
		if (largeIcon != null) {
			notificationBuilder.setLargeIcon(largeIcon);
		}

		notificationBuilder.setSound(helper.getSoundResourceUri(intentData.sound));
		notificationBuilder.setDefaults(helper.getDefaults(intentData.sound));
		notificationBuilder.setPriority(Notification.PRIORITY_MAX);

		// Zero means no meta color, so the builder's default color is kept.
		int metaColor = helper.getMetaColor();
		if (metaColor != 0) {
			notificationBuilder.setColor(metaColor);
		}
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
