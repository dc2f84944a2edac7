/*
 * Builds a basic notification through a protected builder hook. makeNotificationBuilder sets the
 * channel, title, icons, alert text, sound and defaults, and createNotification turns that builder
 * into a Notification. BigTextNotificationCreator extends this class by overriding both methods,
 * so changes to makeNotificationBuilder reach it as well.
 */
package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.internal.util.Constants;
import com.melrerel.push.PushData;

@Deprecated
public class HoneycombNotificationCreator extends BaseNotificationCreator {

	public HoneycombNotificationCreator(Context serviceContext) {
		super(serviceContext);
	}

	protected NotificationCompat.Builder makeNotificationBuilder(PushData data) {
		String channel = Constants.getChannel(context, data.sound);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);

		builder.setContentTitle(helper.getTitle(data))
				.setSmallIcon(helper.getAppIcon())
				.setContentText(data.alert);

		// A large icon is added only when the helper returns one.
		Bitmap largeIcon = helper.getLargeIcon();
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}

		builder.setSound(helper.getSoundResourceUri(data.sound));
		builder.setDefaults(helper.getDefaults(data.sound));

		return builder;
	}

	@Override
	public Notification createNotification(PushData intentData) {
		NotificationCompat.Builder builder = makeNotificationBuilder(intentData);
		// getNotification() is the older name for build() on NotificationCompat.Builder and yields
		// the built Notification.
		Notification notification = builder.getNotification();
		// Assigned after building, overriding the app icon given to setSmallIcon.
		notification.icon = helper.getNotificationIcon();
		return notification;
	}

	@Override
	public void createAssignNotification(PushData pushData, NotificationCallback callback) {

	}
}
