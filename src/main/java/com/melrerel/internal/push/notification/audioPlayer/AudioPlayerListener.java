/*
 * Receives the notification player's button broadcasts and turns each one into a refreshed
 * notification plus a work item for AudioPlayerJobIntentService. The button's action and push data
 * come from extras. A DISMISS action removes the notification, while other actions redraw it
 * through MusicPlayerNotificationCreatorCompat and pass the intent's URI on to the service.
 */
package com.melrerel.internal.push.notification.audioPlayer;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.notification.MusicPlayerNotificationCreatorCompat;
import com.melrerel.push.PushData;

public class AudioPlayerListener extends BroadcastReceiver {

    private static final String TAG = "AudioPlayerListener";
    private Context context;
    private PushData pushData;

    Logger devLog = LoggerFactory.getDevLogger();

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        // The action extra must be present, since the comparison below calls equals on it.
        String action = intent.getStringExtra("com.melrerel.internal.push.notification.AudioPlayer.PLAYER_ACTION");
        pushData = intent.getParcelableExtra("com.melrerel.internal.push.notification.AudioPlayer.PUSH_DATA");

        if (action.equals("com.melrerel.internal.push.notification.AudioPlayer.DISMISS_NOTIFICATION")) {
            // Without the rich-push extra, release work is queued and the fixed notification id
            // 1100 is cancelled; with it, only the notification whose id is pushData.id is
            // cancelled, and no player work is queued.
            if (!intent.hasExtra("com.mapp.RICH_PUSH")) {
                enqueuePlayerWork(context, action, null, pushData);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1100);

            } else {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    devLog.d("Dismissed notification: " + (int) pushData.id);
                    // The id is narrowed to int because cancel takes an int id.
                    notificationManager.cancel((int) pushData.id);
                }
            }
        } else {
            Uri uri = intent.getData();
            pushData = intent.getParcelableExtra("com.melrerel.internal.push.notification.AudioPlayer.PUSH_DATA");
            if (pushData != null) {
                showUpdatedNotification(pushData, action);

            }

            // Both branches queue the same work, since setData receives null when the intent has
            // no URI.
            if (uri != null) {
                enqueuePlayerWork(context, action, uri, pushData);
            } else {
                enqueuePlayerWork(context, action, null, pushData);
            }
        }
    }

    private void enqueuePlayerWork(Context context, String action, Uri uri, PushData pushData) {
        Intent work = new Intent(context, AudioPlayerJobIntentService.class);
        work.setAction(action);
        work.setData(uri);
        // This key matches the one onHandleWork reads back.
        work.putExtra("push_message_data", pushData);
        AudioPlayerJobIntentService.enqueueWork(context, work);
    }

    private void showUpdatedNotification(PushData pushData, String action) {
        // Push data without a type leaves the notification as it is.
        if (pushData.type != null) {
            MusicPlayerNotificationCreatorCompat notificationCreator = new MusicPlayerNotificationCreatorCompat(context);
            notificationCreator.updateNotification(action, pushData, context);
        }

    }
}
