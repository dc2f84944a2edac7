/*
 * Sends the SDK's push lifecycle broadcasts (received, silent, opened, button clicked, dismissed)
 * as explicit intents. Each send goes to the app receiver class registered with Melrerel when one
 * is set, and always to PushLocalBroadcast. Every intent carries the PushData plus the app's
 * package name as a category. The dismissed event is also offered as unsent intents, so FcmRender
 * can wrap the local one in a PendingIntent. A separate builder targets the audio player's
 * listener.
 */
package com.melrerel.internal.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrerel.Melrerel;
import com.melrerel.internal.api.model.ClickActionType;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerListener;
import com.melrerel.push.PushData;

public class PushBroadcastSender {
    /**
     * Extra key for the ClickActionType on button-click broadcasts.
     */
    public static final String CLICK_ACTION_TYPE = "com.melrerel.push.ACTION_TYPE";
    public static final String PUSH_DATA = "com.melrerel.push.PUSH_DATA";
    /**
     * Extra key for the clicked button's position.
     */
    public static final String BUTTON_POSITION = "button_position";
    private final Context context;

    public PushBroadcastSender(Context context) {
        this.context = context;
    }

    /**
     * Shared by every intent built here: the PushData goes under PUSH_DATA and the app's package
     * name is added as a category.
     */
    private void addBroadcastParameters(final Intent intent, final PushData pushData) {
        String applicationId = context.getApplicationContext().getPackageName();

        intent.putExtra(PushBroadcastSender.PUSH_DATA, pushData);
        intent.addCategory(applicationId);
    }

    public void sendReceived(final PushData pushData) {
        // The registered app receiver gets its copy first; the local copy is sent whether or not
        // one is registered.
        Class<? extends BroadcastReceiver> clazz = Melrerel.instance().getReceiver();
        if (clazz != null) {
            Intent intent = new Intent("com.melrerel.PUSH_RECEIVED").setClass(context, clazz);
            addBroadcastParameters(intent, pushData);
            context.sendBroadcast(intent);
        }
        Intent intent = new Intent("com.melrerel.PUSH_RECEIVED").setClass(context, PushLocalBroadcast.class);
        addBroadcastParameters(intent, pushData);
        context.sendBroadcast(intent);

    }

    public void setSilentPush(final PushData pushData) {
        Class<? extends BroadcastReceiver> clazz = Melrerel.instance().getReceiver();
        if (clazz != null) {
            Intent intent = new Intent("com.melrerel.PUSH_SILENT").setClass(context, clazz);
            addBroadcastParameters(intent, pushData);
            context.sendBroadcast(intent);
        }
        Intent intent = new Intent("com.melrerel.PUSH_SILENT").setClass(context, PushLocalBroadcast.class);
        addBroadcastParameters(intent, pushData);
        context.sendBroadcast(intent);

    }

    public void sendOpened(final PushData pushData) {
        Class<? extends BroadcastReceiver> clazz = Melrerel.instance().getReceiver();
        if (clazz != null) {
            Intent intent = new Intent("com.melrerel.PUSH_OPENED").setClass(context, clazz);
            addBroadcastParameters(intent, pushData);
            context.sendBroadcast(intent);
        }
        Intent intent = new Intent("com.melrerel.PUSH_OPENED").setClass(context, PushLocalBroadcast.class);
        addBroadcastParameters(intent, pushData);
        context.sendBroadcast(intent);

    }


    /**
     * Both copies carry identical extras: title, position and click action type, plus the common
     * push data.
     */
    public void sendButtonClicked(final PushData pushData, String buttonClick, int buttonPosition, ClickActionType clickActionType) {
        Class<? extends BroadcastReceiver> clazz = Melrerel.instance().getReceiver();
        if (clazz != null) {
            Intent intent = new Intent("com.melrerel.BUTTON_CLICKED").setClass(context, clazz);
            intent.putExtra(FcmRender.KEY_BUTTON_CLICK, buttonClick);
            intent.putExtra(BUTTON_POSITION, buttonPosition);
            intent.putExtra(CLICK_ACTION_TYPE, clickActionType);
            addBroadcastParameters(intent, pushData);
            context.sendBroadcast(intent);
        }
        Intent intent = new Intent("com.melrerel.BUTTON_CLICKED").setClass(context, PushLocalBroadcast.class);
        intent.putExtra(FcmRender.KEY_BUTTON_CLICK, buttonClick);
        intent.putExtra(BUTTON_POSITION, buttonPosition);
        intent.putExtra(CLICK_ACTION_TYPE, clickActionType);
        addBroadcastParameters(intent, pushData);
        context.sendBroadcast(intent);

    }


    /**
     * Returns null when no app receiver is registered, so callers must check the result, as
     * sendDismissed does.
     */
    public Intent getDismissedBroadcastIntent(final PushData pushData) {
        Class<? extends BroadcastReceiver> clazz = Melrerel.instance().getReceiver();
        if (clazz != null) {
            Intent intent = new Intent("com.melrerel.PUSH_DISMISSED").setClass(context, clazz);
            addBroadcastParameters(intent, pushData);
            return intent;
        }
        return null;
    }

    public Intent getDismissedBroadcastForLocal(final PushData pushData) {
        Intent intent = new Intent("com.melrerel.PUSH_DISMISSED").setClass(context, PushLocalBroadcast.class);
        addBroadcastParameters(intent, pushData);
        return intent;
    }

    /**
     * Targets AudioPlayerListener and falls back to an intent with only the action if building the
     * explicit one throws. The player-action extra is always the dismiss command, whatever action
     * is passed.
     */
    public Intent getInternalDismissedBroadcastIntent(final PushData data, String action) {
        Intent intent;
        try {
            intent = new Intent(action).setClass(context, AudioPlayerListener.class);
        }catch (Exception e){
            intent = new Intent(action);
        }
        intent.putExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION",
                "com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        addBroadcastParameters(intent, data);
        return intent;
    }

    /**
     * The local receiver gets its copy first and the app receiver second, the reverse of the other
     * send methods.
     */
    public void sendDismissed(final PushData pushData) {
        context.sendBroadcast(getDismissedBroadcastForLocal(pushData));

        Intent uriDismissed = getDismissedBroadcastIntent(pushData);
        if (uriDismissed != null) {
            context.sendBroadcast(uriDismissed);
        }
    }

}
