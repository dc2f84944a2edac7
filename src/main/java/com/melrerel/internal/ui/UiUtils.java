/*
 * Static helpers shared by the UI code. One group turns the app's launcher activity into an
 * explicit intent, returning null at any step that fails. Another builds a nested in-app
 * statistics object and sends it through the SDK singleton. The rest do time arithmetic and pull a
 * user id out of a combined string.
 */
package com.melrerel.internal.ui;

import android.content.Context;
import android.content.Intent;

import com.melrerel.Melrerel;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.inapp.model.MessageContext;
import com.melrerel.internal.inapp.model.Tracking;
import com.melrerel.internal.inapp.model.TrackingAttributes;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

import java.util.Calendar;

public class UiUtils {
	
	private static Logger log = LoggerFactory.getLogger();
	private static Logger devLog = LoggerFactory.getDevLogger();

	public static Intent getAppOpenIntent(Context context)
	{
		// Null when the package has no launch intent or the class name cannot be loaded.
		return getIntentForActivityName(context, getDefaultActivityName(context));
	}

	public static String getDefaultActivityName(Context context)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null)
		{
			// Only the launcher's class name is kept; the caller rebuilds a fresh intent from it.
			return intent.getComponent().getClassName();
		}
		else
		{
			devLog.d("Intent for current package is null");
		}
		return null;
	}

	public static Intent getIntentForActivityName(Context context, String activityName)
	{
		Intent result = null;
		if (activityName == null)
		{
			return null;
		}
		try
		{
			// The name is resolved by reflection; if the class is missing, the error is logged and
			// null is returned.
			Class<?> activityClass = Class.forName(activityName);
			result = new Intent(context, activityClass);
		}
		catch (ClassNotFoundException e)
		{
			devLog.e("Can't find activity class", activityName);
			devLog.e(e);
		}
		return result;
	}

	/**
	 * Milliseconds since the epoch, the same clock as System.currentTimeMillis().
	 */
	public static long getCurrentTime() {
		return Calendar.getInstance().getTimeInMillis();
	}


	/**
	 * Assembles the request as context (template id, original event id) plus tracking (key and
	 * attributes with display time, reason and link); any value may be null.
	 */
	public static InAppStatistics getInAppStatisticsRequestObject(int templateId, String origEventId, String trackingKey,
																  Long timeSinceDisplayMillis, String reason,
																  String link) {
		InAppStatistics inAppStatistics = new InAppStatistics();
		MessageContext context = new MessageContext();
		context.setTemplateId(templateId);
		context.setOriginialEventid(origEventId);
		inAppStatistics.setMessageContext(context);
		Tracking tracking = new Tracking();
		tracking.setTrackingKey(trackingKey);
		TrackingAttributes trackingAttributes = new TrackingAttributes();
		trackingAttributes.setTimeSinceDisplayMillis(timeSinceDisplayMillis);
		trackingAttributes.setReason(reason);
		trackingAttributes.setLink(link);
		tracking.setTrackingAttributes(trackingAttributes);
		inAppStatistics.setTracking(tracking);
		return inAppStatistics;
	}

	/**
	 * Unboxes both values, so a null argument throws NullPointerException; for example 1500 and
	 * 4000 give 2500.
	 */
	public static Long getMessageVisibleTimeStamp(Long previousTime, Long currentTime) {
		return currentTime - previousTime;
	}

	/**
	 * Triggers a single in-app statistics event built from the given values.
	 */
	public static void reportInappEvents(Context context, int templateId, String origEventid,
										 String trackingKey, Long timeSinceDisplayMillis,
										 String reason, String link) {
		// The object is built by getInAppStatisticsRequestObject and handed straight to the SDK's
		// statistics trigger.
		Melrerel.instance().triggerStatistcs(context, getInAppStatisticsRequestObject(templateId, origEventid,
				trackingKey, timeSinceDisplayMillis, reason, link));
	}

	public static String getDmcUserId(String dmcUserId) {
		String userID = "";
		if(dmcUserId != null) {
			// Examples: "abc;;;42" gives "42", ";;;42" gives "42", and "42" gives "42".
			// "a;;;b;;;c" has three parts and gives "", while null also gives "". Split drops
			// trailing empty strings, so "abc;;;" yields one part and is returned whole.
			String[] split = dmcUserId.split(";;;");
			if(split.length == 2) {
				return split[1];
			} else if(split.length == 1) {
				userID = dmcUserId;
			}
		}

		return userID;
	}

}
