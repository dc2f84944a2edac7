/*
 * Builds a minimal notification with the legacy Notification constructor, from the notification
 * icon, the alert as ticker text and the current time. It then sets sound and defaults directly on
 * the Notification's fields, adding no title, style or channel.
 */
package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.content.Context;

import com.melrerel.internal.push.NotificationCallback;
import com.melrerel.push.PushData;

@Deprecated
public class GingerbreadNotificationCreator extends BaseNotificationCreator {

	public GingerbreadNotificationCreator(Context context) {
		super(context);
	}

	@Override
	public Notification createNotification(PushData intentData) {
		Notification notification = new Notification(helper.getNotificationIcon(), intentData.alert,
				System.currentTimeMillis());
		notification.sound = helper.getSoundResourceUri(intentData.sound);
		notification.defaults = helper.getDefaults(intentData.sound);
		return notification;
	}

	@Override
	public void createAssignNotification(PushData pushData, NotificationCallback callback) {

	}
}
