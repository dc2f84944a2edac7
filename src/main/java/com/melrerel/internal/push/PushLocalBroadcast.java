/*
 * Receives the SDK's push broadcasts and dispatches on the intent action to empty hook methods
 * that a subclass overrides. Before dispatch it stores the context in a public field, which
 * pushDismissedIntent reads later. Opened and dismissed pushes lower the stored and launcher badge
 * counts first. A dismissal also rebroadcasts a dismissed intent, reports a DISMISS event and
 * calls its hook, and for a music push it asks the audio player to drop its notification. A button
 * click calls the hook only when a title is present and reports an event only when an action type
 * is present.
 */
package com.melrerel.internal.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melrerel.Melrerel;
import com.melrerel.internal.api.model.ClickActionType;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.api.model.PushEventType;
import com.melrerel.internal.badge.ShortcutBadger;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.push.PushData;

public class PushLocalBroadcast extends BroadcastReceiver {

    /**
     * Null until the first onReceive and replaced on each call.
     */
    public Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Application application = (Application) context.getApplicationContext();
        // Runs before any action is handled, including the statistic report that checks
        // Melrerel.instance().isReady().
        Melrerel.engage(application);

        String action = intent.getAction();
        // Null when the intent carries no push data. Hooks then receive null, and triggerStatistic
        // swallows the resulting exception.
        PushData data = intent.getParcelableExtra(PushBroadcastSender.PUSH_DATA);
        this.context = context;

        if (TextUtils.equals("com.melrerel.PUSH_RECEIVED", action)) {
            onPushReceived(data);
        }else if(TextUtils.equals("com.melrerel.PUSH_SILENT", action)){
            onSilentPush(data);
        }else if (TextUtils.equals("com.melrerel.PUSH_OPENED", action)) {
            countDown(context);
            onPushOpened(data);
        } else if (TextUtils.equals("com.melrerel.PUSH_DISMISSED", action)) {
            countDown(context);
            pushDismissedIntent(data);
            triggerStatistic(PushEventType.DISMISS, data,null);
            onPushDismissed(data);
            if (data != null && data.type != null && data.type.equals(RichType.MUSIC.getValue())) {
                dismissAudioNotification(context);
            }
        } else if (TextUtils.equals("com.melrerel.BUTTON_CLICKED", action)) {
            String buttonTitle = intent.getStringExtra("button_click");
            ClickActionType clickActionType = (ClickActionType) intent.getExtras().get("com.melrerel.push.ACTION_TYPE");
            // -1 when the intent has no position.
            int index = intent.getIntExtra("button_position", -1);
            if (buttonTitle != null){
                onButtonClick(data, buttonTitle,index);
            }
            if(clickActionType!=null){
                // Maps the button position onto enum order: button n (counted from 1) gives the
                // n-th constant after the first, and a missing position (-1, a body click) gives
                // the first constant. A position past the end throws, and nothing in onReceive
                // catches it.
                triggerStatistic(PushEventType.values()[Math.max(index, 0)], data, clickActionType);
            }
        }
    }

    /**
     * Reads the sendout, customer and user ids from the extra fields, each defaulting to 0, and
     * reports only when the SDK instance is ready. Any exception, such as a null push or a
     * non-numeric id, is swallowed, so the event is dropped without notice.
     */
    private void triggerStatistic(PushEventType eventType, PushData pushData, ClickActionType clickActionType) {
        try {
            long engagementId = getAppropriateId(pushData, "sendout_id");
            long customerId = getAppropriateId(pushData, "customer_id");
            long userId = getAppropriateId(pushData, "user_id");

            if (Melrerel.instance().isReady())
                Melrerel.instance().reportPushEvent(new PushEvent(eventType, customerId, pushData.id, engagementId, userId, clickActionType));
        } catch (Exception e) {
            // Silent Catch
        }
    }
    private long getAppropriateId(PushData pushData, String pushKey) {
        // "42" gives 42 and a missing key gives 0. A value like "12a" throws
        // NumberFormatException, which triggerStatistic catches.
        String pushId = pushData.extraFields.get(pushKey);
        long returnedId = 0;

        if (pushId != null) {
            returnedId = Long.parseLong(pushId);
        }
        return returnedId;
    }

    /**
     * Empty hook; a subclass overrides the ones it needs.
     */
    public void onPushOpened(PushData data) {
    }

    public void onSilentPush(PushData data) {
    }

    public void onPushReceived(PushData data) {
    }

    public void onPushDismissed(PushData data) {
    }

    public void onButtonClick(PushData data, String info, int buttonIndex) {
    }

    /**
     * Keeps the stored count and the launcher badge in step: a stored 3 becomes 2 in both places.
     */
    private void countDown(Context context) {
        // Clamped at zero, so a count of 0 stays 0.
        int currentBadgeCount = Math.max(SharedPreferenceUtil.getInstance().getBadgeCount() - 1, 0);
        SharedPreferenceUtil.getInstance().setBadgeCount(currentBadgeCount);
        ShortcutBadger.applyCount(context, currentBadgeCount);

    }

    /**
     * Targets AudioPlayerListener explicitly by class, with a music-player action and a
     * DISMISS_NOTIFICATION player-action extra.
     */
    private void dismissAudioNotification(Context context) {
        Intent intent = new Intent(context, AudioPlayerListener.class);
        intent.setAction("com.melrerel.internal.push.notification.AudioPlayer.MUSIC_PLAYER");
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION",
                "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        context.sendBroadcast(intent);
    }

    /**
     * Uses the context field set in onReceive and sends only when the sender returns an intent.
     */
    private void pushDismissedIntent(PushData pushData) {
        PushBroadcastSender sender = new PushBroadcastSender(context);
        Intent dismissedBroadcastIntent = sender.getDismissedBroadcastIntent(pushData);
        if (dismissedBroadcastIntent != null)
            context.sendBroadcast(dismissedBroadcastIntent);

    }

}
