package com.melrerel.internal.push.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.melrerel.internal.util.Util;
import com.melrerel.push.PushData;
import com.melrerel.sdk.R;

/**
 * Icons, texts, sound and colour for the notification creators.
 */
public class NotificationHelper {

	/**
	 * Manifest meta-data holding the notification accent colour, e.g. android:value="#FF0000".
	 */
	private static final String META_NOTIFICATION_COLOR = "com.melrerel.notification_color";

	private final Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	/**
	 * The SDK's notification icon; an app replaces it by a drawable of the same name.
	 */
	public int getNotificationIcon() {
		return R.drawable.melrerel_notification_icon;
	}

	public int getAppIcon() {
		return context.getApplicationInfo().icon;
	}

	/**
	 * The app icon as a bitmap, or null when it cannot be decoded (e.g. an adaptive icon).
	 */
	public Bitmap getLargeIcon() {
		return BitmapFactory.decodeResource(context.getResources(), getAppIcon());
	}

	/**
	 * The accent colour from the manifest meta-data, or 0 when none is set.
	 */
	public int getMetaColor() {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest has no meta-data at all. getInt returns 0 for a
			// missing entry, and also when the entry is not an int.
			return info.metaData == null ? 0 : info.metaData.getInt(META_NOTIFICATION_COLOR, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always found, but the checked exception still has to be
			// caught.
			return 0;
		}
	}

	/**
	 * The payload's sound from the app's raw resources, or null (default sound) when none is named.
	 */
	public Uri getSoundResourceUri(String sound) {
		// An empty or null name never reaches the raw resource lookup.
		return TextUtils.isEmpty(sound) ? null : Util.getSoundResourceUri(sound, context);
	}

	/**
	 * All defaults, except the sound when the payload names its own.
	 */
	public int getDefaults(String sound) {
		// Leaving DEFAULT_SOUND out lets the custom sound given to setSound play instead.
		return TextUtils.isEmpty(sound) ? Notification.DEFAULT_ALL
				: Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
	}

	/**
	 * The payload title, or the app's name when the payload has none.
	 */
	public CharSequence getTitle(PushData pushData) {
		if (!TextUtils.isEmpty(pushData.title)) {
			return pushData.title;
		}
		// Falls back to the label from the manifest, for example the application name.
		return context.getApplicationInfo().loadLabel(context.getPackageManager());
	}

	/**
	 * The payload's big text, or the alert when it has none.
	 */
	public CharSequence getBigText(PushData pushData) {
		// An empty big text counts as missing, just like null.
		return TextUtils.isEmpty(pushData.bigText) ? pushData.alert : pushData.bigText;
	}
}
