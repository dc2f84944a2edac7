package com.melrerel.internal.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.melrerel.Melrerel;
import com.melrerel.internal.api.model.ClickActionType;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.buttons.BgAction;
import com.melrerel.internal.push.buttons.Button;
import com.melrerel.internal.ui.LandingPage;
import com.melrerel.push.PushData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Push opened intent helper - Creates an Intent for an opened push action
 */
public class PushOpenIntentHelper {

	private final Logger log = LoggerFactory.getLogger();
	private final Logger devLog = LoggerFactory.getDevLogger();
	
	private final String APX_INBOX_DEEPLINK_STRING = "apx://inbox?message_id=";
	private final String APX_INBOX_RICH_STRING = "apx://rich?rich_url=";
	private final String APX_LAUNCH_INBOX_ACTION = "com.melrerel.VIEW_INBOX";
	private final String APX_DEEPLINK_STRING = "apx://deeplink?link=";
	private final String APX_LAUNCH_DEEPLINK_ACTION = "com.melrerel.VIEW_DEEPLINK";

	static final String KEY_NUMBER = "apx_button_number";
	public static final String PUSH_MESSAGE_DATA = "push_message_data";
	public static final String PUSH_OPEN_INBOX_URI = "push_open_inbox_activity";
	public static final String PUSH_OPEN_DEEPLINK_URI = "push_open_deeplink";
	public static final String PUSH_OPEN_LANDING_PAGE_URI = "push_open_landing_page_activity";
	public static final String PUSH_OPEN_BROWSER_URI = "push_open_browser";
	public static final String PUSH_OPEN_RICH = "push_open_rich_message";
	public static final String PUSH_OPEN_PLAYSTORE = "push_open_playstore";
	public static final String PUSH_OPEN_DIALER = "key_dialer";
	public static final int JOB_ID = 32435132;

	private final int BUTTON1 = 1;
	private final int BUTTON2 = 2;
	private final int BUTTON3 = 3;

	public PushOpenIntentHelper() {
	}

	private ClickActionType clickActionType = ClickActionType.LAUNCH_APP;

	/**
	 * Handle the intent
	 *
	 * @param context The application context
	 * @param intent  The intent
	 */
	public void handleIntent(Context context, Intent intent) {

		PushBroadcastSender sender = new PushBroadcastSender(context);

		PushData messageData = getMessageData(intent);
		long notificationId = messageData.id;
		// Number of the clicked button, counted from 1. It is 0 for a click on the push body (also
		// when the extra is absent), which runs no button's background actions.
		int clickedButtonNumber = getClickedButtonNumber(intent);
		boolean destructive = intent.getBooleanExtra("destructive", false);

		List<Button> buttonList = messageData.buttonList;
		if (buttonList != null && clickedButtonNumber > 0) {
			try {
				Button button = buttonList.get(clickedButtonNumber - 1);
				List<BgAction> bgActionList = button.getBgActions();

				// Each background action sets a user attribute. A "tag" type (any case) stores
				// Boolean.TRUE under the action name; any other type stores the string value.
				for (BgAction bgAction : bgActionList) {
					String key = bgAction.getName();
					String value = bgAction.getValue();
					String type =bgAction.getType();

					if("tag".equalsIgnoreCase(type)){
						Melrerel.instance().setAttribute(key, Boolean.TRUE);
					}else {
						Melrerel.instance().setAttribute(key, value);
					}
				}
				// Destructive clicks skip this cancel because the destroy branch below cancels the
				// notification anyway.
				if (!destructive) {
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					if (notificationManager != null) {
						// The cast keeps only the low 32 bits of the id. destroyNotification uses
						// the same cast, so both calls target the same notification.
						notificationManager.cancel((int) notificationId);
					}
				}
			} catch (Exception e) {}
		}

		// Dismiss path: report DISMISS and return before sendOpened, so no open event is sent and
		// no activity is launched.
		if(intent.hasExtra("push_destroy") || destructive){
			destroyNotification(context, intent, messageData, notificationId);
			clickActionType = ClickActionType.DISMISS;
			sendButtonClickedEvent(sender, intent, messageData);
			return;
		}

		if(!RichType.IMAGE.getValue().equals(messageData.type) && intent.hasExtra("button_click")){
			String clickedKey = intent.getStringExtra("button_click");

			// A "Turn off" click cancels the notification and reports a null action type. Like
			// dismiss, it skips the open event and the launch.
			if("Turn off".equals(clickedKey)) {
				destroyNotification(context, intent, messageData, notificationId);
				clickActionType = null;
				sendButtonClickedEvent(sender, intent, messageData);
				return;
			}
		}

		// The open event is sent before the notification is cancelled and before the target
		// activity is chosen.
		sender.sendOpened(messageData);

		/**
		 * Dismiss the notification
		 */

		destroyNotification(context, intent, messageData, notificationId);

		Intent launchIntent = getPushOpenIntent(context, sender, intent, messageData);
		if (launchIntent==null){
			log.d("Push launch intent is null");
		}else{
			/**
			 * Start the activity
			 */
			log.d("Push opened");
			// Pins the launch to this app's package, except browser, store and dialer links, which
			// other apps open. NEW_TASK is needed to start from a non-activity context, and
			// REORDER_TO_FRONT brings an existing instance forward.
			if (!Intent.ACTION_VIEW.equals(launchIntent.getAction()) && !Intent.ACTION_DIAL.equals(launchIntent.getAction())) {
				launchIntent.setPackage(context.getPackageName());
			}
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(launchIntent);
		}
	}

	private void destroyNotification(Context context, Intent intent, PushData messageData, long notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel((int) notificationId);
		}
	}

	/**
	 * Returns the full push data
	 *
	 * @param intent The intent
	 * @return The message data
	 */
	private PushData getMessageData(Intent intent) {
		return intent.getParcelableExtra(PUSH_MESSAGE_DATA);
	}

	/**
	 * Returns the number of the button that was clicked (or 0 if push body was clicked).
	 *
	 * @param intent The intent
	 * @return The number of the button
	 */
	private int getClickedButtonNumber(Intent intent) {
		try {
			if(intent != null && intent.hasExtra(KEY_NUMBER)) {
				return intent.getIntExtra(KEY_NUMBER, 0);
			}
		} catch (Exception e) {

		}

		// Also 0 when the extra is missing or cannot be read.
		return 0;
	}

	/**
	 * Returns a intent to be used by the client app for that message
	 *
	 * @param context The application context
	 * @param intent  The intent
	 * @return The intent to start client activity
	 */
	private Intent getPushOpenIntent(Context context, PushBroadcastSender sender, Intent intent, PushData pushData) {
		Intent myIntent = null;

		// The extras are checked in a fixed order, and the first one present decides the target.
		// An intent carrying several extras honours only the earliest.
		if (intent.hasExtra(PUSH_OPEN_RICH)) {
			Intent richIntent = null;
			/** Rich message was clicked */
			clickActionType = null;
			sendButtonClickedEvent(sender, intent, pushData);
			if (pushData != null) {
				richIntent = new Intent("com.mapp.RICH_PUSH");
			}
			richIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			richIntent.addCategory(context.getPackageName());
			richIntent.putExtra("com.mapp.RICH_PUSH", APX_INBOX_RICH_STRING+ pushData.iosApxMedia +"&type="+pushData.type+"&id="+pushData.id);
			myIntent = richIntent;
		}
		/** Regular message was clicked */
		else if (intent.hasExtra(PUSH_OPEN_INBOX_URI)) {
			myIntent = new Intent(APX_LAUNCH_INBOX_ACTION, Uri.parse(APX_INBOX_DEEPLINK_STRING + intent.getStringExtra(PUSH_OPEN_INBOX_URI)));
			sendButtonClickedEvent(sender, intent, pushData);

		} else if (intent.hasExtra(PUSH_OPEN_DEEPLINK_URI)) {
			String deeplinkUrl = intent.getStringExtra(PUSH_OPEN_DEEPLINK_URI);
			clickActionType = ClickActionType.OPEN_DEEP_LINK;
			if(!TextUtils.isEmpty(deeplinkUrl)) {
				devLog.d("DEEPLINK : Hence pass the link to client App = " + deeplinkUrl);
				myIntent = new Intent(APX_LAUNCH_DEEPLINK_ACTION, Uri.parse(APX_DEEPLINK_STRING + Uri.encode(deeplinkUrl) + "&"
						+ "message_id" + "=" + pushData.id));
				myIntent.addCategory(context.getPackageName());
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				sendButtonClickedEvent(sender, intent, pushData);
			}
			// With an empty link myIntent stays null, and the fallback below sends the event.

		} else if (intent.hasExtra(PUSH_OPEN_BROWSER_URI)) {
			clickActionType = ClickActionType.OPEN_LANDING_PAGE;
			sendButtonClickedEvent(sender, intent, pushData);
			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(PUSH_OPEN_BROWSER_URI)));

		} else if (intent.hasExtra(PUSH_OPEN_DIALER)) {
			clickActionType = ClickActionType.DIAL_NUMBER;
			sendButtonClickedEvent(sender, intent, pushData);
			myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(intent.getStringExtra(PUSH_OPEN_DIALER)));

		} else if (intent.hasExtra(PUSH_OPEN_LANDING_PAGE_URI)) {
			clickActionType = ClickActionType.OPEN_LANDING_PAGE;
			sendButtonClickedEvent(sender, intent, pushData);
			myIntent = new Intent(context, LandingPage.class);
			myIntent.setData(Uri.parse(intent.getStringExtra(PUSH_OPEN_LANDING_PAGE_URI)));
		}
		/** Playstore message was clicked */
		else if (intent.hasExtra(PUSH_OPEN_PLAYSTORE)) {
			clickActionType = ClickActionType.OPEN_STORE;
			sendButtonClickedEvent(sender, intent, pushData);
			myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(PUSH_OPEN_PLAYSTORE)));
		}

		/**
		 * Check if we can handle this intent
		 */
		if (myIntent==null || !canHandleIntent(context, myIntent)) {
			// A click that no branch above reported (no target, or an empty deep link) is reported
			// here, once. The app's launch intent is then used, which may itself be null.
			if (myIntent == null) {
				sendButtonClickedEvent(sender, intent, pushData);
			}
			/**
			 * We cannot handle this intent - create a intent for the default activity
			 */
			myIntent = getDefaultActivityIntent(context);
		}

		return myIntent;
	}

	/**
	 * Splits on "&" and URL-decodes keys and values as UTF-8. Repeated keys collect their values
	 * in order. A pair without "=" keeps its raw key, and a missing or empty value is stored as
	 * null. Example: "a=1&a=2&b" gives {a:[1,2], b:[null]}.
	 */
	private Map<String, List<String>> splitQuery(String query) throws UnsupportedEncodingException {
		final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
		final String[] pairs = query.split("&");
		for (String pair : pairs) {
			final int idx = pair.indexOf("=");
			final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
			if (!query_pairs.containsKey(key)) {
				query_pairs.put(key, new LinkedList<String>());
			}
			final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
			query_pairs.get(key).add(value);
			devLog.d("  key= " + key);
			devLog.d("  value= " + value);
		}
		return query_pairs;
	}

	/**
	 * Checks if there is an handler for that intent
	 *
	 * @param context The application context
	 * @param intent  The intent
	 * @return True when handler exists
	 */
	private boolean canHandleIntent(Context context, Intent intent) {
		if (intent == null) {
			return false;
		}
		PackageManager packageManager = context.getPackageManager();
		if (intent.resolveActivity(packageManager) != null) {
			// Can be handled
			return true;
		} else {
			// Cannot be handled
			return false;
		}
	}

	/**
	 * Returns the launch intent of the app
	 *
	 * @param context The application context
	 * @return The intent
	 */
	private Intent getDefaultActivityIntent(Context context) {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/**
	 * Reports only when the "button_click" extra is present. The position is -1 when the key is
	 * null. The current clickActionType field is sent, so callers set it first.
	 */
	private void sendButtonClickedEvent(PushBroadcastSender sender, Intent intent, PushData pushData) {
		String clickedButtonKey;

			if (intent.hasExtra("button_click")) {
				clickedButtonKey = intent.getStringExtra("button_click");
				int clickedButtonPos = -1;

				if (clickedButtonKey != null) {
					clickedButtonPos = findButtonPosition(intent, clickedButtonKey);
				}
				sender.sendButtonClicked(pushData, clickedButtonKey, clickedButtonPos, clickActionType);
			}
	}

	/**
	 * Priority order: an explicit button number wins. Otherwise a non-image push with buttons
	 * gives 3. A non-image push with an empty list gives 1 for "Play" and 2 for any other key.
	 * Everything else gives -1.
	 */
	private int findButtonPosition(Intent intent, String clickedButtonKey){
		PushData messageData = intent.getParcelableExtra(PUSH_MESSAGE_DATA);

		if (intent.hasExtra(KEY_NUMBER)){
			return intent.getIntExtra(KEY_NUMBER,-1);
		}else if (!RichType.IMAGE.getValue().equals(messageData.type) && messageData.buttonList != null && messageData.buttonList.size() > 0) {
			return BUTTON3;
		} else if(!RichType.IMAGE.getValue().equals(messageData.type) && messageData.buttonList != null){
			if (clickedButtonKey.equals("Play")){
				return BUTTON1;
			}
			return BUTTON2;
		}
		return -1;
	}

}
