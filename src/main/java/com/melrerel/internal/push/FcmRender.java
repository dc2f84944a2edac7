/*
 * Turns an incoming Firebase push message into broadcasts and, when allowed, a posted system
 * notification. onMessageReceived parses the message into PushData. Silent (content-available)
 * pushes go out as broadcasts or to SilentPush, and invalid ones are dropped. Other pushes are
 * shown depending on the configured notification mode and foreground state, built through the push
 * manager's NotificationCreator with a locally built fallback. setNotification then attaches open,
 * dismiss and button PendingIntents aimed at TransparentActivity and PushLocalBroadcast, updates
 * the badge, and posts the notification. The notification field holds the latest build and is also
 * written from the asynchronous creation callback.
 */
package com.melrerel.internal.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melrerel.internal.badge.ShortcutBadger;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.buttons.Button;
import com.melrerel.internal.push.buttons.FgAction;
import com.melrerel.internal.push.buttons.category.Category;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerJobIntentService;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.internal.ui.TransparentActivity;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.internal.util.Constants;
import com.melrerel.internal.util.ResultCallback;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.internal.util.Util;
import com.melrerel.push.NotificationCreator;
import com.melrerel.push.NotificationMode;
import com.melrerel.push.PushData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class FcmRender {

    /**
     * Extra key for the 1-based button number on open intents; 0 means the notification body was
     * tapped. The same number also feeds the PendingIntent request code.
     */
    public static final String KEY_NUMBER = "apx_button_number";
    /**
     * Extra key for the tapped button's title, null for a body tap; PushBroadcastSender reuses it
     * on BUTTON_CLICKED broadcasts.
     */
    public static final String KEY_BUTTON_CLICK = "button_click";

    private static final String TAG = FcmRender.class.getName();

    private final Context appContext;
    private final Logger devLog;
    private final Logger log;
    /**
     * Latest notification built by createAndScheduleNotification; reset to null at the start of
     * each build and also assigned inside the createAssignNotification callback.
     */
    private Notification notification;
    private NotificationManagerCompat notificationManagerCompat;

    public FcmRender(Context context) {
        this.devLog = LoggerFactory.getDevLogger();
        this.log = LoggerFactory.getLogger();
        // Only the application context is kept, so this object never holds on to an Activity or
        // Service context.
        this.appContext = context.getApplicationContext();
        this.notificationManagerCompat = NotificationManagerCompat.from(context);
    }

    /**
     * Refresh FCM token.
     *
     * @param apx    - instance of the melrerel
     * @param fcmToken - current token of its push to be registered in push server
     */
    public void onNewToken(final MelrerelServiceAdapter apx, final String fcmToken) {
        // A null adapter means the SDK was not initialised; the token is logged away, not queued
        // for later.
        if (apx == null) {
            LoggerFactory.getLogger().e("Melrerel.engage() should be called in Application.onCreate() method");
            return;
        }
        apx.refreshPushTokenFCM(fcmToken);
    }

    /**
     * Handles a received push message
     *
     * @param apx         - instance of the melrerel
     * @param remoteMessage - message to be handled
     */
    public void onMessageReceived(final MelrerelServiceAdapter apx, RemoteMessage remoteMessage) {
        // Same guard as onNewToken: nothing is parsed, broadcast or shown.
        if (apx == null) {
            LoggerFactory.getLogger().e("Melrerel.engage() should be called in Application.onCreate() method");
            return;
        }
        // Called only for its debug logging; the returned dump is not used here.
        logRemoteMessage(remoteMessage);
        PushData pushData = getData(remoteMessage);
        log.i("Push message received", pushData);


        // handle silent push
        if (Boolean.TRUE.equals(pushData.contentAvailable)) {
            // Silent pushes never reach the validity check or the notification path. A null
            // silentType or one not starting with "sys" goes to the client broadcasts; e.g.
            // "system" goes to SilentPush.
            if (pushData.silentType == null) {
                silentPushforClientRecived(pushData);

            } else if (pushData.silentType.startsWith("sys")) {
                silentMessage(pushData);

            } else {
                silentPushforClientRecived(pushData);

            }
            return;

        }
        else if (!pushData.isMessageValid()){
            // Validity is checked only for non-silent pushes; an invalid one produces neither a
            // notification nor a received broadcast.
            devLog.d("invalid message, ignoring", remoteMessage);
            return;
        }
        // handle simple push
        final NotificationMode notificationMode = apx.getConfig().notificationMode;
        log.i("Notification mode", notificationMode);
        // BACKGROUND_AND_FOREGROUND always shows the notification, BACKGROUND_ONLY only while the
        // app is not in the foreground; any other mode, or null, shows nothing.
        if ((NotificationMode.BACKGROUND_ONLY == notificationMode && !apx.isForeground())
                || NotificationMode.BACKGROUND_AND_FOREGROUND == notificationMode) {
            triggerPushNotification(pushData, apx);
        }
        // Sent for every valid non-silent push, whether or not a notification was shown.
        sendPushReceivedEvent(pushData);
    }



    /**
     * A new PushDataFactory is made per call and the whole conversion is left to its createFCM.
     */
    public PushData getData(RemoteMessage message) {
        return new PushDataFactory().createFCM(message);
    }

    /**
     * Returns at once; the callback runs later from the Firebase task listeners.
     */
    public void getFcmToken(ResultCallback<String> resultCallback) {
        // The callback gets the token, or null when it could not be had (the error is logged).
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    // Token retrieved successfully
                    if (resultCallback != null) {
                        resultCallback.onResult(token);
                    }
                })
                .addOnFailureListener(e -> {
                    // Handle failure
                    devLog.e(e.getMessage()) ;
                    if (resultCallback != null) {
                        resultCallback.onResult(null);
                    }
                });
    }

    private void triggerPushNotification(PushData pushData, MelrerelServiceAdapter apx) {
        SharedPreferenceUtil instance = SharedPreferenceUtil.getInstance();
        // Read before the permission check. E.g. a stored 3 becomes 4 for a shown push; if the
        // payload carries badgeNumber 7, setNotificationBadge later overwrites it with 7.
        int badgeCount = instance.getBadgeCount();

        // With notifications disabled nothing is stored, built or posted; only a warning is
        // logged.
        if (notificationManagerCompat.areNotificationsEnabled()) {
            // The stored badge count goes up only for a push that is displayed.
            instance.setBadgeCount(badgeCount + 1);
            createAndScheduleNotification(pushData, apx);
        } else {
            devLog.w("Permission for POST_NOTIFICATION is denied!");
        }
    }

    private void sendPushReceivedEvent(PushData pushData) {
        PushBroadcastSender pushBroadcastSender = new PushBroadcastSender(appContext);
        pushBroadcastSender.sendReceived(pushData);
    }

    /**
     * Client-bound silent pushes yield two broadcasts in order, PUSH_RECEIVED then PUSH_SILENT,
     * each to the app receiver if registered and to PushLocalBroadcast.
     */
    private void silentPushforClientRecived(PushData pushData) {
        PushBroadcastSender pushBroadcastSender = new PushBroadcastSender(appContext);
        pushBroadcastSender.sendReceived(pushData);
        PushBroadcastSender pushSilentSender = new PushBroadcastSender(appContext);
        pushSilentSender.setSilentPush(pushData);

    }

    /**
     * Chooses one of three build paths: music pushes build synchronously, other typed pushes build
     * through a callback, and untyped pushes use the default creator with an exception fallback.
     * Every path ends in setNotification, which does the posting.
     */
    private void createAndScheduleNotification(final PushData pushData, MelrerelServiceAdapter apx) {
        final NotificationCreator creator = apx.getPushManager().getNotificationCreator();
        // Cleared so a notification from an earlier push can never be posted again for this one.
        notification = null;
        final NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // One fixed channel id for every push; it is created with high importance only when the
        // system does not have it yet.
        String channelId = "channel_id_001";

        // Create or obtain your notification channel ID and other necessary details
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

        if (notificationChannel == null) {
            // Channel doesn't exist, create a new one
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Mapp notification channel", NotificationManager.IMPORTANCE_HIGH));

        }
        // Set AudioAttributes for the NotificationChannel
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build();
        if (!TextUtils.isEmpty(pushData.sound)) {
            // Util resolves the payload's sound name; a null Uri leaves the channel's sound
            // unchanged.
            final Uri soundUri = Util.getSoundResourceUri(pushData.sound, appContext);
            if (soundUri != null) {
                if (notificationChannel != null) {
                    notificationChannel.setSound(soundUri, audioAttributes);
                }            }
        }
        if (pushData.type != null) {
            // Typed pushes use a creator chosen for this payload rather than the default creator
            // fetched above.
            NotificationCreator cr= apx.getPushManager().getNotificationCreator(pushData);
            if (pushData.type.equals( RichType.MUSIC.getValue())) {
                // Any playing audio is told to dismiss before the new music notification is built
                // and posted under the shared music id.
                releaseMediaPlayer(pushData);
                notification =cr.createNotification(pushData);
                // A null result falls back to the plain notification; exceptions from this creator
                // are not caught here, unlike on the untyped path.
                if (notification == null){
                    notification = createFallbackNotification(pushData);
                }
                setNotification(notification,pushData);
            } else {
                // Posting happens inside the callback, so this method may return before anything
                // is shown.
                cr.createAssignNotification(pushData, new NotificationCallback() {
                    @Override
                    public void onNotificationCreated(Notification createdNotification) {
                        if (createdNotification != null) {
                            notification = createdNotification;
                            setNotification(notification,pushData);
                        } else {
                            // The fallback is passed straight to setNotification and is not stored
                            // in the notification field.
                            setNotification(createFallbackNotification(pushData),pushData);
                        }
                    }
                });
            }

        } else {
            // Exceptions from the default creator are logged and replaced by the fallback; a null
            // return is passed on and setNotification only logs it.
            try {
                devLog.d("Creating notification");
                notification = creator.createNotification(pushData);
            } catch (Exception e) {
                log.e("Can't create notification", e.getMessage());
                devLog.e(e);
                notification = createFallbackNotification(pushData);
            }
            setNotification(notification,pushData);
        }
    }

    private void setNotification(Notification notification,PushData pushData) {
        if (notification != null) {
            // Auto-cancel removes the notification from the shade once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Music notifications keep the content intent their creator set; all others open
            // through TransparentActivity.
            if (!RichType.MUSIC.getValue().equals(pushData.type)) {
                notification.contentIntent = getPushOpenIntent(pushData);
            }
            notification.deleteIntent = getPushDismissedIntent(pushData);
            // Category buttons come first, then any actions the creator already attached; e.g. two
            // category buttons plus one creator action give three actions in that order.
            if (pushData.buttonList != null && pushData.buttonList.size() > 0) {

                List<Notification.Action> actionList = getActions(pushData, appContext);

                if (notification.actions != null) {
                    actionList.addAll(Arrays.asList(notification.actions));
                }
                notification.actions = listToArray(actionList);
            }
            // -1 means the payload carried no badge number, so the creator's number is kept.
            if (pushData.badgeNumber != -1) {
                notification.number = pushData.badgeNumber;
            }
            // Runs before posting, so whatever ShortcutBadger applies to the notification object
            // is part of what gets shown.
            setNotificationBadge(notification, pushData);
            scheduleNotification(pushData, notification);

        } else {
            devLog.d("Notification is null");
        }
    }

    /**
     * Convert List to Array.
     * @param list List
     * @return  Array
     */
    private Notification.Action[] listToArray(List<Notification.Action> list) {
        // A correctly sized array lets toArray fill it in place and return that same array.
        Notification.Action[] actions = new Notification.Action[list.size()];
        actions = list.toArray(actions);
        return actions;
    }

    private void scheduleNotification(PushData pushData, Notification notification) {
        log.d("Show notification", notification);
        final NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // music notifications always share one fixed id

        if (RichType.MUSIC.getValue().equals(pushData.type)) {
            int notificationID = 1100;
            // Posting under the same id replaces the previous music notification instead of adding
            // another.
            notificationManager.notify(notificationID, notification);
        } else {
            devLog.d("Created notification with id " + (int) pushData.id);
            // The cast keeps only the low 32 bits of the long id; the PendingIntent request codes
            // use the same cast, so they stay in step with this id.
            notificationManager.notify((int) pushData.id, notification);
        }
    }


    /**
     * Applies the stored count both to the notification object and to the launcher icon.
     */
    private void setNotificationBadge(Notification notification) {
        int badgeCount = SharedPreferenceUtil.getInstance().getBadgeCount();
        ShortcutBadger.applyNotification(appContext, notification, badgeCount);
        ShortcutBadger.applyCount(appContext, badgeCount);
    }
    /**
     * When the payload sets a badge, its value replaces the stored count. The notification and the
     * launcher then show the stored count.
     */
    private void setNotificationBadge(Notification notification, PushData pushData) {
        if (pushData.badgeNumber != -1) {
            SharedPreferenceUtil.getInstance().setBadgeCount(pushData.badgeNumber);
        }
        setNotificationBadge(notification);
    }

    /**
     * Minimal notification with the payload alert as text, the app's own icon and the current
     * time, on a channel Constants picks from the sound. It has no title; intents and actions are
     * added later by setNotification.
     */
    private Notification createFallbackNotification(PushData pushData) {
        int defaultIconRes = appContext.getApplicationInfo().icon;
        String title = pushData.alert;
        long date = System.currentTimeMillis();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                appContext, Constants.getChannel(appContext,pushData.sound))
                .setContentText(title)
                .setSmallIcon(defaultIconRes)
                .setWhen(date);
        if (pushData.badgeNumber != -1) {
            mBuilder.setNumber(pushData.badgeNumber);
        }
        return mBuilder.build();
    }



    /**
     * A body tap uses button number 0 and no button title, so its request code equals the push id.
     */
    private PendingIntent getPushOpenIntent(PushData pushData) {
        String deepLink = null;
        if (pushData.actionUri != null) {
            deepLink = pushData.actionUri.toString();
        }

        return getIntent(pushData, deepLink, pushData.internalUriType, 0, false, null);
    }

    private PendingIntent getIntent(PushData pushData, String deepLink, String type, int buttonNumber, boolean isDestructive, String buttonClick) {
        Intent notificationIntent = new Intent(appContext, TransparentActivity.class);
        notificationIntent.putExtra("push_message_data", pushData);
        if (!TextUtils.isEmpty(type)) {
            if (Objects.equals(type, "apx_aid")) {
                deepLink = deepLink.replaceAll("apx_aid", "");

                try {
                    if (!deepLink.contains("https://play.google.com/store")) {
                        notificationIntent.putExtra("push_open_playstore", "market://details?id=" + deepLink);
                    } else {
                        notificationIntent.putExtra("push_open_playstore", deepLink);
                    }
                } catch (ActivityNotFoundException anfe) {
                    notificationIntent.putExtra("push_open_playstore", "https://play.google.com/store/apps/details?id=" + deepLink);
                }
            } else if (Objects.equals(type, "apx_dpl")) {
                deepLink = deepLink.replaceAll("apx_dpl", "");
                // telephone links are handed to the dialer
                if (deepLink.startsWith("tel:")) {
                    notificationIntent.putExtra("key_dialer", deepLink);
                } else {
                    notificationIntent.putExtra("push_open_deeplink", deepLink);
                }

            } else if (Objects.equals(type , "apx_inbox")) {
                notificationIntent.putExtra("push_open_inbox_activity", deepLink.replaceAll("apx_inbox", ""));

            } else if (Objects.equals(type , "apx_url_internal")) {
                notificationIntent.putExtra("push_open_landing_page_activity", deepLink.replaceAll("apx_url_internal", ""));
            } else if (Objects.equals(type,"apx_url")) {
                notificationIntent.putExtra("push_open_browser", deepLink.replaceAll("apx_url", ""));
            } else if(Objects.equals(type,"push_destroy")){
                notificationIntent.putExtra("push_destroy", deepLink);
            }
            // The destructive flag is added only when a type is present.
            notificationIntent.putExtra("destructive", isDestructive);
        }

        notificationIntent.putExtra(KEY_NUMBER, buttonNumber);
        notificationIntent.putExtra(KEY_BUTTON_CLICK, buttonClick);
        // These flags keep TransparentActivity out of the back stack and the recents list.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Limits the intent to this app's own package.
        notificationIntent.setPackage(appContext.getPackageName());

        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added only
        // above API 30.
        return PendingIntent.getActivity(appContext, (int) pushData.id + (buttonNumber * 10000),
                notificationIntent, Build.VERSION.SDK_INT <= 30 ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getPushDismissedIntent(PushData pushData) {
        PushBroadcastSender pushBroadcastSender = new PushBroadcastSender(appContext);
        Intent onDismissedIntent = pushBroadcastSender.getDismissedBroadcastForLocal(pushData);
        // Uses the push id as request code. A broadcast PendingIntent is a different kind from the
        // activity one, so it does not collide with the body-tap intent that uses the same code.
        return PendingIntent.getBroadcast(appContext, (int) pushData.id, onDismissedIntent,
                Build.VERSION.SDK_INT <= 30 ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    private boolean isWebUrl(Uri uri) {
        String scheme = uri.getScheme();
        return TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme);
    }

    private String getPushOpenActivity() {
        return UiUtils.getDefaultActivityName(appContext);
    }

    /**
     * Method called when silent push is received
     *
     * @param currentPushData - current push data
     */
    private void silentMessage(PushData currentPushData) {

        devLog.d("onSilentPush");
        // All silent-push handling of the "sys" kind is left to SilentPush.
        SilentPush.silentMessage(currentPushData);
    }

    /**
     * Build action list.
     *
     * @param pushData current push data
     * @return list of actions
     */
    protected List<Notification.Action> getActions(PushData pushData, Context context) {
        // The category's buttons alone decide how many actions exist; the payload's buttonList
        // supplies each one's foreground action at the same index. A missing category or missing
        // payload buttons give an empty list.
        List<Notification.Action> actions = new ArrayList<>();

        String categoryId = pushData.category;
        Category category;
        if (categoryId != null && !categoryId.isEmpty())
            category = Util.getCategory(context, categoryId);
        else
            category = null;
        List<Button> buttons = pushData.buttonList;
        if (category != null && buttons != null) {
            int buttonNumber = 0;
            for (com.melrerel.internal.push.buttons.category.Button button : category.getButtons()) {
                PendingIntent intent;

                FgAction fgAction;
                String internalType;
                String internalLink = "";
                boolean isDestructive = false;

                // If the payload has fewer buttons than the category, or a button lacks a
                // foreground action, the outer catch leaves an empty type and link. That button's
                // intent then carries only its number and title.
                try {
                    fgAction = buttons.get(buttonNumber).getFgAction();
                    internalType = fgAction.getInternalUriType();
                    // a failure here keeps the internal type already read
                    try {
                        internalLink = fgAction.getOneAction();
                        isDestructive = button.getIsDestructive();
                    } catch (Exception e) {
                        isDestructive = false;
                    }

                } catch (Exception e) {
                    isDestructive = false;
                    internalType = "";
                }
                // Incremented before the intent is built, so the first button is number 1 and 0
                // stays reserved for the body tap.
                buttonNumber += 1;
                intent = getIntent(pushData, internalLink, internalType, buttonNumber, isDestructive, button.getTitle(pushData.language));
                // Icon 0 means the action is shown without an icon.
                actions.add(new Notification.Action(0, button.getTitle(pushData.language), intent));
            }
        }
        return actions;
    }

    private void releaseMediaPlayer(PushData pushData) {
        // Straight to the player service: AudioPlayerListener's dismiss would also cancel
        // notification 1100 after the new music notification is posted under that id.
        Intent intent = new Intent(appContext, AudioPlayerJobIntentService.class);
        // The player service reads this action as a dismiss command; the push data travels with
        // it.
        intent.setAction("com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");

        intent.putExtra("push_message_data", pushData);
        AudioPlayerJobIntentService.enqueueWork(appContext, intent);
    }

    /**
     * Builds a JSON-like dump of the data payload, logs it and the notification body to the dev
     * logger, and returns the dump.
     */
    public static String logRemoteMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        StringBuilder logmsg;
        logmsg = new StringBuilder("============================================\n\"data\":{\n");

        for (Map.Entry<String, String> entry
                : data.entrySet()) {
            logmsg.append("\"").append(entry.getKey()).append("\":\"").append(entry.getValue()).append("\",\n");
        }
        // Drops the comma after the last entry and keeps its newline, so '"k":"v",\n' becomes
        // '"k":"v"\n'. With no entries there is no comma to drop.
        if (!data.isEmpty()) {
            logmsg.delete((logmsg.length() - 2), (logmsg.length() - 1));
        }
        logmsg.append("}");

        logmsg.append("\n============================================");

        LoggerFactory.getDevLogger().d("REMOTE DATA: " + logmsg.toString());
        LoggerFactory.getDevLogger().d("NOTIFICATION: " + ((notification == null) ? "null" : notification.getBody()));
        return logmsg.toString();
    }

}
