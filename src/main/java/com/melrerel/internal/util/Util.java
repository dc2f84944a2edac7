package com.melrerel.internal.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.buttons.category.Category;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for push topic membership, log formatting, sound resources and stored button
 * categories.
 */
public class Util {
    /**
     * FCM topic that every device opted in to push is subscribed to.
     */
    private static final String PUSH_TOPIC = "all";
    private static final Logger devLog = LoggerFactory.getDevLogger();

    /**
     * Subscribes this device to the push topic when opted in, and unsubscribes it otherwise.
     */
    public static void topic(boolean optIn) {
        if (optIn) {
            FirebaseMessaging.getInstance().subscribeToTopic(PUSH_TOPIC);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(PUSH_TOPIC);
        }
    }

    /**
     * Pretty-prints a JSON object for the log; any other text comes back unchanged.
     */
    public static String jsonToString(String json) {
        try {
            // Indents 4 spaces per level. A JSON array or plain text does not parse as an object,
            // so it is logged as given.
            return new JSONObject(json).toString(4);
        } catch (JSONException e) {
            return json;
        }
    }

    /**
     * A null map gives "null". Entries print in the map's own iteration order.
     */
    public static String mapToString(Map<?, ?> map) {
        return String.valueOf(map);
    }

    /**
     * The uri of the app's raw resource named by the sound (an extension is ignored, so "ding.mp3"
     * finds res/raw/ding), or null when there is none.
     */
    public static Uri getSoundResourceUri(String sound, Context context) {
        if (TextUtils.isEmpty(sound)) {
            return null;
        }
        // dot > 0 keeps a name that only starts with a dot: "a.b.mp3" looks up "a.b", and ".wav"
        // looks up ".wav".
        int dot = sound.lastIndexOf('.');
        String name = dot > 0 ? sound.substring(0, dot) : sound;
        // getIdentifier returns 0 when no raw resource has this name.
        int resourceId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (resourceId == 0) {
            return null;
        }
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId);
    }

    /**
     * Finds the category with the given id among those stored from the app config, or returns null.
     */
    public static Category getCategory(Context context, String categoryId) {
        String categories = SharedPreferenceUtil.getInstance().getCategory(null);
        if (TextUtils.isEmpty(categories)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(categories);
            for (int i = 0; i < array.length(); i++) {
                JSONObject category = array.getJSONObject(i);
                // optString gives "" for an entry without an id, and categoryId must not be null.
                // The first matching entry wins.
                if (categoryId.equals(category.optString("id"))) {
                    return new Gson().fromJson(category.toString(), Category.class);
                }
            }
        } catch (JSONException e) {
            // A malformed stored array is logged and treated the same as no match.
            devLog.e(e, "Can't read categories");
        }
        return null;
    }
}
