/*
 * Passes each Firebase Cloud Messaging callback straight to the SDK. For both received messages
 * and new registration tokens it builds a fresh FcmRender on this service and hands it the shared
 * MelrerelServiceAdapter instance, so the service itself keeps no state between calls.
 */
package uk.co.minerel.apps.order;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melrerel.internal.push.FcmRender;
import com.melrerel.internal.service.MelrerelServiceAdapter;

/**
 * Hands FCM messages and token changes to the SDK.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        new FcmRender(this).onMessageReceived(MelrerelServiceAdapter.getInstance(), remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        new FcmRender(this).onNewToken(MelrerelServiceAdapter.getInstance(), token);
    }
}
