package com.melrerel.internal.push.notification;

import android.content.Context;

import com.melrerel.push.NotificationCreator;

/**
 * Base of the SDK's notification creators: holds the context and the helper that supplies icons,
 * texts, sound and colour.
 */
public abstract class BaseNotificationCreator implements NotificationCreator {

	protected final Context context;
	protected final NotificationHelper helper;

	public BaseNotificationCreator(Context context) {
		this.context = context;
		// Each creator gets its own helper over the context it was given.
		this.helper = new NotificationHelper(context);
	}
}
