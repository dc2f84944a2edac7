// Stand-in for the FCM part of Google Play services: hands the app a registration token at its
// first start and each new one after (stored where FirebaseMessaging.getToken() reads it, and given
// to the app's manifest-declared FCM service) and delivers push messages to a FirebaseMessagingService.
package stubs.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayServicesStub {
    public static final String SENDER_ID = "123456789012";
    private static final Path PUSHES_DIR = Paths.get("stubs", "data", "pushes");
    private static final String STORE = "com.google.android.gms.appid";

    private PlayServicesStub() {
    }

    /** At the app's first start (no token kept yet) Play services makes it a token and hands it on. */
    public static void firstStart(Context context) {
        if (!context.getSharedPreferences(STORE, Context.MODE_PRIVATE).contains(tokenKey())) {
            giveToken(context, "fcm-" + UUID.randomUUID());
        }
    }

    /**
     * Hands the app a new token: stored for the default FirebaseApp the way FirebaseMessaging keeps
     * a token it got, then given to the FCM service the app's manifest declares (onNewToken).
     */
    public static void giveToken(Context context, String token) {
        JsonObject value = new JsonObject();
        value.addProperty("token", token);
        value.addProperty("appVersion", appVersionCode(context));
        value.addProperty("timestamp", System.currentTimeMillis());
        try {
            // without this marker FirebaseMessaging takes the stored values for a restored backup and wipes them
            new File(context.getNoBackupFilesDir(), STORE + "-no-backup").createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
                .putString(tokenKey(), value.toString())
                .commit();
        messagingService(context).onNewToken(token);
    }

    /** The app's FCM service: the one its manifest declares for MESSAGING_EVENT, started. */
    public static FirebaseMessagingService messagingService(Context context) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        try {
            return Robolectric.buildService(Class.forName(context.getPackageManager().resolveService(event, 0).serviceInfo.name)
                    .asSubclass(FirebaseMessagingService.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where FirebaseMessaging looks for the default FirebaseApp's token. */
    private static String tokenKey() {
        FirebaseApp app = FirebaseApp.getInstance();
        String subtype = app.isDefaultApp() ? "" : app.getPersistenceKey();
        String senderId = app.getOptions().getGcmSenderId();
        if (senderId == null) {
            senderId = app.getOptions().getApplicationId().split(":")[1];
        }
        return subtype + "|T|" + senderId + "|*";
    }

    /** Delivers a data message to the service and returns it. */
    public static RemoteMessage deliver(FirebaseMessagingService service, Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        bundle.putString("from", SENDER_ID);
        bundle.putString("google.message_id", "0:" + System.nanoTime());
        RemoteMessage message = new RemoteMessage(bundle);
        // Called directly, unlike Play services, whose delivery goes through the service's own
        // intent handling, which drops a message id it has already seen.
        service.onMessageReceived(message);
        return message;
    }

    /** Reads stubs/data/pushes/<name>.json, a flat object, into a data map of strings. */
    public static Map<String, String> readPush(String name) throws IOException {
        String json = new String(Files.readAllBytes(PUSHES_DIR.resolve(name + ".json")), StandardCharsets.UTF_8);
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            data.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return data;
    }

    private static String appVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
