package com.melrerel.internal.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

public class Constants {
    /**
     * The channel FcmRender creates; pushes without a sound of their own are posted on it.
     */
    private static final String DEFAULT_CHANNEL_ID = "channel_id_001";
    /**
     * Every channel created here shares this name, which the user sees in the system settings.
     */
    private static final String CHANNEL_NAME = "Mapp notification channel";

    /**
     * Returns the notification channel for a push with the given sound, creating it if needed. A
     * sound found in the app's res/raw gets a channel of its own, because a channel's sound cannot
     * change once it is created; any other push goes to the default channel.
     */
    public static String getChannel(Context context, String sound) {
        Uri soundUri = Util.getSoundResourceUri(sound, context);
        // For example, a sound "ding" found in res/raw gives "channel_id_001_ding". A sound with
        // no raw resource falls back to "channel_id_001".
        String channelId = soundUri != null ? DEFAULT_CHANNEL_ID + "_" + sound : DEFAULT_CHANNEL_ID;

        // Channels exist only from Android O. On earlier versions the id is returned anyway, and
        // the compat builder ignores it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created only when absent, so a channel the user has already adjusted is left as it
            // is.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
                // Only a custom sound is set here. The default channel keeps the system sound.
                if (soundUri != null) {
                    channel.setSound(soundUri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());
                }
                notificationManager.createNotificationChannel(channel);
            }
        }
        return channelId;
    }
}
