/*
 * Builds an expanded big-text notification by extending the builder hook of
 * HoneycombNotificationCreator. makeNotificationBuilder adds maximum priority and a BigTextStyle
 * on top of the base title, icons and sound. createNotification then applies the meta color and
 * builds the Notification.
 */
package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.melrerel.push.PushData;

/**
 * Customizing Apps may extend this class to create a custom notification.
 */
public class BigTextNotificationCreator extends HoneycombNotificationCreator {

	public BigTextNotificationCreator(Context serviceContext) {
		super(serviceContext);
	}

	@Override
	protected NotificationCompat.Builder makeNotificationBuilder(PushData data) {
		NotificationCompat.Builder builder = super.makeNotificationBuilder(data);
		builder.setPriority(Notification.PRIORITY_MAX);
		addBigTextStyle(builder, data);
		return builder;
	}

	@Override
	public Notification createNotification(PushData intentData) {
		NotificationCompat.Builder builder = makeNotificationBuilder(intentData);
		// A meta color of 0 is treated as unset, so the builder keeps its default color.
		int metaColor = helper.getMetaColor();
		if (metaColor != 0) {
			builder.setColor(metaColor);
		}
		builder.setPriority(Notification.PRIORITY_MAX);
		Notification notification = builder.build();
		// Assigned after build(), so this icon replaces the one that setSmallIcon stored from
		// helper.getAppIcon in the built Notification's icon field.
		notification.icon = helper.getNotificationIcon();
		return notification;
	}

	private void addBigTextStyle(NotificationCompat.Builder builded, PushData data){
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(helper.getBigText(data));
		builded.setStyle(bigTextStyle);
	}
}
