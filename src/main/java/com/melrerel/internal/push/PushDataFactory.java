/*
 * Turns the key-value payload of a push, from an Android Bundle or a Firebase RemoteMessage, into
 * a PushData. Each entry point builds a mutable map of the payload and then calls getters that
 * read one key and remove it from that map. getExtraFields, the last argument, collects whatever
 * keys are left. Java evaluates constructor arguments left to right, so getUriType runs before
 * getPushOpenUriString deletes the link key, and getExtraFields runs after every other getter;
 * reordering the arguments changes both results. The Bundle path reads fewer keys than the
 * Firebase path, so media, button, category and silent-push keys from a Bundle stay in the extra
 * fields.
 */
package com.melrerel.internal.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.melrerel.internal.push.buttons.Button;
import com.melrerel.push.PushData;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushDataFactory {
    /**
     * Payload key names. Each getter removes the key it reads, so a key not listed here, or not
     * removed on the chosen path, ends up in the extra fields.
     */
    public static final String KEY_TITLE = "push_title";
    public static final String KEY_COLLAPSE_KEY = "collapse_key";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_BADGE_NUMBER = "badge";
    public static final String KEY_ALERT = "alert";
    /**
     * These keys are read only by createFCM.
     */
    static final String CATEGORY = "category";
    static final String LANGUAGE = "lc";
    static final String SILENT_TYPE = "silent_type";
    static final String SILENT_DATA = "silent_data";
    static final String CONTENT_AVAILABLE = "content_available";
    static final String BUTTONS = "buttons";
    public static final String KEY_MESSAGE_ID = "p";
    public static final String KEY_URL = "apx_url";
    public static final String KEY_URL_INTERNAL = "apx_url_internal";
    public static final String KEY_DEEP_LINK = "apx_dpl";
    public static final String KEY_INBOX = "apx_inbox";
    public static final String KEY_APP_PACKAGE = "apx_aid";
    public static final String KEY_MEDIA_URL = "ios_apx_media";
    public static final String KEY_MEDIA_TYPE = "type";
    public static final String KEY_BIG_TEXT_BODY = "big_text_body";
    public static final String KEY_APX_VC = "apx_vc";
    public static final String KEY_APP_DESTROY_PUSH = "push_destroy";

    public PushData create(Bundle msg){
       Map<String, Object> dataMap = bundleToMap(msg);

        return new PushData(getUriType(dataMap), getMessageId(dataMap), getTitle(dataMap), getAlertText(dataMap),getBigText(dataMap),
                getSoundName(dataMap), getPushOpenUriString(dataMap),getCollapseKey(dataMap),
                getBadgeNumber(dataMap), getExtraFields(dataMap));
    }

    public PushData createFCM(RemoteMessage msg) {
        // Copied into a HashMap because the getters remove keys as they read, and the removals
        // must act on this copy.
        Map<String, Object> dataMap = new HashMap<>(msg.getData());
        return new PushData(getUriType(dataMap), getMessageId(dataMap), getTitle(dataMap), getAlertText(dataMap), getBigText(dataMap),
                getSoundName(dataMap), getPushOpenUriString(dataMap), getCollapseKey(dataMap), getRichType(dataMap), getMedia(dataMap),
                getBadgeNumber(dataMap), getButtons(dataMap), getCategory(dataMap), getContentAvailable(dataMap), getSilentType(dataMap), getSilentData(dataMap), getLanguage(dataMap), getExtraFields(dataMap));

    }

    /**
     * Returns -1 when the badge key is missing or is not a whole number: "5" gives 5, while "five"
     * or "5.0" gives -1.
     */
    private Integer getBadgeNumber(Map<String, Object> dataMap) {
        String badgeText = (String) dataMap.get(KEY_BADGE_NUMBER);
        dataMap.remove(KEY_BADGE_NUMBER);

        int badge = -1;
        if (badgeText != null) {
            try {
                badge = Integer.parseInt(badgeText);
            } catch (Exception e) {
                // no-op
            }
        }

        return badge;
    }

    private long getMessageId(Map<String, Object> dataMap) {
        String id = (String) dataMap.get(KEY_MESSAGE_ID);
        dataMap.remove(KEY_MESSAGE_ID);
        long messageId = 0;

        if (id != null) {
            // A missing id gives 0. A non-numeric id such as "abc" makes Long.parseLong throw
            // NumberFormatException, and neither this method nor create or createFCM catches it.
            messageId = Long.parseLong(id);
        }

        return messageId;
    }

    private String getTitle(Map<String, Object> dataMap) {
        String title = (String) dataMap.get(KEY_TITLE);
        dataMap.remove(KEY_TITLE);
        // An empty title becomes null, so callers see a single value meaning no title.
        if (TextUtils.isEmpty(title))
            return null;

        return title;
    }

    private String getBigText(Map<String, Object> dataMap) {
        String bigText = (String) dataMap.get(KEY_BIG_TEXT_BODY);
        dataMap.remove(KEY_BIG_TEXT_BODY);

        return bigText;
    }

    /**
     * Parses the value as a JSON array of Button objects with Gson. The anonymous TypeToken
     * subclass keeps the generic element type that a plain List class literal would lose.
     */
    private List<com.melrerel.internal.push.buttons.Button> getButtons(Map<String, Object> dataMap) {
        String buttons = (String) dataMap.get(BUTTONS);
        dataMap.remove(BUTTONS);
        Gson gson = new Gson();

        // A missing or empty value gives null. The key has already been removed either way.
        if (buttons == null || TextUtils.isEmpty(buttons))
            return null;

        // Malformed JSON makes Gson throw, and the exception propagates out of createFCM.
        return gson.fromJson(buttons, new TypeToken<List<Button>>() {}.getType());
    }

    private String getMedia(Map<String, Object> dataMap) {
        String media = (String) dataMap.get(KEY_MEDIA_URL);
        dataMap.remove(KEY_MEDIA_URL);

        return media;
    }

    private String getRichType(Map<String, Object> dataMap) {
        String type = (String) dataMap.get(KEY_MEDIA_TYPE);
        dataMap.remove(KEY_MEDIA_TYPE);

        return type;
    }

    private String getAlertText(Map<String, Object> dataMap) {
        String alert = (String) dataMap.get(KEY_ALERT);
        dataMap.remove(KEY_ALERT);

        return alert;
    }

    private String getSoundName(Map<String, Object> dataMap) {
        String soundName = (String) dataMap.get(KEY_SOUND);
        dataMap.remove(KEY_SOUND);

        return soundName;
    }

    private Boolean getContentAvailable(Map<String, Object> dataMap) {
        String contentAvailable = (String) dataMap.get(CONTENT_AVAILABLE);
        dataMap.remove(CONTENT_AVAILABLE);

        try {
            // Boolean.parseBoolean does not throw. It gives true only for "true" in any letter
            // case, and false for null or anything else, so "1" gives false.
            return Boolean.parseBoolean(contentAvailable);
        } catch (Exception e) {
            return false;
        }
    }

    private String getSilentType(Map<String, Object> dataMap) {
        String silentType = (String) dataMap.get(SILENT_TYPE);
        dataMap.remove(SILENT_TYPE);

        return silentType;
    }

    private String getLanguage(Map<String, Object> dataMap) {
        String language = (String) dataMap.get(LANGUAGE);
        dataMap.remove(LANGUAGE);

        return language;
    }

    private String getSilentData(Map<String, Object> dataMap) {
        String silentData = (String) dataMap.get(SILENT_DATA);
        dataMap.remove(SILENT_DATA);

        return silentData;
    }

    private String getCollapseKey(Map<String, Object> dataMap) {
        String collapseKey = (String) dataMap.get(KEY_COLLAPSE_KEY);
        dataMap.remove(KEY_COLLAPSE_KEY);

        return collapseKey;
    }

    private String getCategory(Map<String, Object> dataMap) {
        String category = (String) dataMap.get(CATEGORY);
        dataMap.remove(CATEGORY);
        if (TextUtils.isEmpty(category)) {
            return null;
        }

        return category;
    }

    /**
     * Returns the name of the first link key present, checked in a fixed priority: deep link, URL,
     * app package, inbox, internal URL, then destroy. It only tests for keys and removes nothing,
     * so getPushOpenUriString finds the same key afterwards. A payload carrying both KEY_DEEP_LINK
     * and KEY_URL yields KEY_DEEP_LINK.
     */
    private String getUriType(Map<String, Object> dataMap) {
        if (dataMap == null || dataMap.isEmpty())
            return "";

        if (dataMap.containsKey(KEY_DEEP_LINK))
            return KEY_DEEP_LINK;
        if (dataMap.containsKey(KEY_URL))
            return KEY_URL;
        if (dataMap.containsKey(KEY_APP_PACKAGE))
            return KEY_APP_PACKAGE;
        if (dataMap.containsKey(KEY_INBOX))
            return KEY_INBOX;
        if (dataMap.containsKey(KEY_URL_INTERNAL))
            return KEY_URL_INTERNAL;
        if (dataMap.containsKey(KEY_APP_DESTROY_PUSH))
            return KEY_APP_DESTROY_PUSH;

        return "";
    }

    /**
     * Uses the same priority as getUriType, so the URI matches the reported type, and removes only
     * the chosen key. Any lower-priority link key stays in the map and lands in the extra fields.
     * KEY_APP_DESTROY_PUSH has no branch, so it yields null and its key is kept.
     */
    private String getPushOpenUriString(Map<String, Object> dataMap) {
        String uri = null;

        if (dataMap.containsKey(KEY_DEEP_LINK)) {
            uri = (String) dataMap.get(KEY_DEEP_LINK);
            dataMap.remove(KEY_DEEP_LINK);
        } else if (dataMap.containsKey(KEY_URL)) {
            uri = (String) dataMap.get(KEY_URL);
            dataMap.remove(KEY_URL);
            if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://"))
                uri = "http://" + uri;
        } else if (dataMap.containsKey(KEY_APP_PACKAGE)) {
            uri = (String) dataMap.get(KEY_APP_PACKAGE);
            dataMap.remove(KEY_APP_PACKAGE);

        } else if (dataMap.containsKey(KEY_INBOX)) {
            uri = (String) dataMap.get(KEY_INBOX);
            dataMap.remove(KEY_INBOX);

        } else if (dataMap.containsKey(KEY_URL_INTERNAL)) {
            uri = (String) dataMap.get(KEY_URL_INTERNAL);
            dataMap.remove(KEY_URL_INTERNAL);
            // Same scheme rule as the plain URL branch.
            if (uri != null && !uri.startsWith("http://") && !uri.startsWith("https://"))
                uri = "http://" + uri;
        }

        return uri;
    }

    /**
     * Converts every remaining entry with String.valueOf and skips values that come out empty. All
     * three branches produce the same text, so a Long 7 and the String "7" both give "7".
     */
    private Map<String, String> getExtraFields(Map<String, Object> dataMap) {
        Map<String, String> extraFields = new HashMap<>();
        for (String key: dataMap.keySet()) {
            String value;

            if (dataMap.get(key) instanceof Long) {
                value = String.valueOf(dataMap.get(key));
            } else if (dataMap.get(key) instanceof Integer) {
                value = String.valueOf(dataMap.get(key));
            } else {
                value = String.valueOf(dataMap.get(key));
            }

            if (!TextUtils.isEmpty(value))
                extraFields.put(key, value);
        }

        return extraFields;
    }

    private Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();

        // A null or empty bundle gives an empty map, so create builds a PushData from defaults
        // such as id 0 and badge -1.
        if (bundle != null && !bundle.isEmpty()) {
            Set<String> keys = bundle.keySet();
            // getString yields null for a value that is not a String, so this map holds only
            // Strings or null.
            for (String key : keys)
                map.put(key, bundle.getString(key));
        }

        return map;
    }
}
