/*
 * Chooses which NotificationCreator renders a push. The constructor fixes one default creator for
 * the factory's lifetime, preferring a custom creator from Configuration when one is set.
 * getRichNotificationCreator maps the push type to a media creator and returns that default for
 * any other type.
 */
package com.melrerel.internal.push.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.NotificationCreatorFactory;
import com.melrerel.internal.push.RichType;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.PushData;

public class DefaultNotificationCreatorFactory implements NotificationCreatorFactory {

	private static Logger devLog = LoggerFactory.getDevLogger();
	private final Context context;
	private final NotificationCreator notificationCreator;

	public DefaultNotificationCreatorFactory(Context context, Configuration config) {
		// context is assigned first because createDefaultNotificationCreator passes it to the
		// creator it builds.
		this.context = context;

		if (config.customNotificationCreator != null) {
			notificationCreator = config.customNotificationCreator;
		} else {
			notificationCreator = createDefaultNotificationCreator();
		}
	}


	@Override
	public NotificationCreator getDefaultNotificationCreator() {
		return notificationCreator;
	}

	/**
	 * pushData.type must be non-null, since equals is called on it. IMAGE, VIDEO and GIF all map
	 * to VideoNotificationCreatorCompat, and MUSIC maps to MusicPlayerNotificationCreatorCompat.
	 * Each of these calls builds a new instance, while any other type gets the shared default.
	 */
	@Override
	public NotificationCreator getRichNotificationCreator(PushData pushData) {

		if (pushData.type.equals(RichType.IMAGE.getValue())) {
			return new VideoNotificationCreatorCompat(context);
		}
		if (pushData.type.equals(RichType.VIDEO.getValue())) {
			return new VideoNotificationCreatorCompat(context);
		}
		if (pushData.type.equals(RichType.GIF.getValue())) {
			return new VideoNotificationCreatorCompat(context);
		}
		if (pushData.type.equals(RichType.MUSIC.getValue())) {
			return new MusicPlayerNotificationCreatorCompat(context);
		}
		return getDefaultNotificationCreator();
	}

	private NotificationCreator createDefaultNotificationCreator() {
		if (notificationCompatExists()) {
			return new BigTextNotificationCreatorCompat(context);
		} else {
			return new BigTextNotificationCreator(context);
		}
	}

	/**
	 * Protected so subclasses can change the check. It runs from the constructor, so an override
	 * executes before any subclass fields are initialized.
	 */
	protected boolean notificationCompatExists() {
		try {
			Class.forName(NotificationCompat.class.getName());
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
			devLog.e("NotificationCompat not found", e.getMessage());

			return false;
		}

		devLog.d("NotificationCompat found");

		return true;
	}
}
