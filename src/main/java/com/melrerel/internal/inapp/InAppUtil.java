/*
 * Static helpers for in-app display: screen and status bar sizes, orientation locking, query
 * string parsing, and in-app event reporting. reportInappEvents sends a statistics request and
 * then tells the dismissal listener whether the event was an action. lockOrientationForAWhile
 * fixes the activity orientation from a stored value or from the current rotation. splitQuery
 * turns a URL query into ordered keys that each map to a list of values.
 */
package com.melrerel.internal.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;

import com.melrerel.Melrerel;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.internal.util.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class InAppUtil {

    /**
     * Uses the platform status_bar_height dimension when it exists; otherwise 24 dp rounded up.
     * Example: at density 2.75 the fallback is ceil(66.0) = 66 pixels.
     */
    static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return (int) Math.ceil(24 * resources.getDisplayMetrics().density);
    }

    /**
     * Height in pixels as reported by Display.getSize for the activity's default display.
     */
    static int getHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    static int getWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * insightsName must not be null, since equalsIgnoreCase is called on it. Statistics are sent
     * first, and then the dismissal listener is told of the event.
     */
    static void reportInappEvents(Context context, int id, String eventId, String insightsName, Long timeSinceDisplayMillis, String reason, String link) {
        //report to statistic api
        Melrerel.instance().triggerStatistcs(context, UiUtils.getInAppStatisticsRequestObject(id, eventId, insightsName, timeSinceDisplayMillis, reason, link));

        // These six insight names mark an action taken from the message and pass true to the
        // dismissal listener; every other name passes false.
        if (insightsName.equalsIgnoreCase("ia_message_landing_page_internal") ||
                insightsName.equalsIgnoreCase("ia_message_landing_page_external") ||
                insightsName.equalsIgnoreCase("ia_message_app_store") ||
                insightsName.equalsIgnoreCase("ia_message_deep_link") ||
                insightsName.equalsIgnoreCase("ia_message_dial_number") ||
                insightsName.equalsIgnoreCase("ia_message_custom_action")) {
            if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
                InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(id, eventId, true);
        } else {
            if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
                InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(id, eventId, false);
        }
    }

    static void lockOrientationForAWhile(Activity activity) {
        // -1 equals ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; in that case the orientation is
        // worked out from the current rotation below.
        int lastOrientationSet = SharedPreferenceUtil.getInstance().getOrientation();
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            Point point = new Point();
            display.getSize(point);
            int realScreenHeight = point.y;
            int realScreenWidth = point.x;


            if (lastOrientationSet == -1) {

                // Rotation 0 leaves the orientation unlocked. Rotations 1 and 3 choose landscape
                // or reverse landscape from the aspect ratio, and 2 chooses reverse portrait or
                // reverse landscape.
                switch (rotation) {
                    case 0:
                        // if rotation is 0 dont lock the screen.
                        break;
                    case 1:

                        // Example: at rotation 1, a 1920x1080 size gives LANDSCAPE, while
                        // 1080x1920 gives REVERSE_PORTRAIT.
                        if (realScreenWidth > realScreenHeight) {
                            // If width is greater than height
                            // we are in Landscape mode.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            // we are in Portrait mode.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }
                        break;
                    case 2:

                        if (realScreenHeight > realScreenWidth) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                        break;
                    case 3:
                        // Example: at rotation 3, a 1920x1080 size gives REVERSE_LANDSCAPE, while
                        // 1080x1920 gives PORTRAIT.
                        if (realScreenWidth > realScreenHeight) {
                            // If width is greater than height
                            // we are in Landscape mode.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else {
                            // we are in Portrait mode.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        break;
                    // Display rotations are 0 to 3, so this branch runs only for a value outside
                    // that range.
                    default:
                        if (realScreenHeight > realScreenWidth) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        break;
                }
            } else {
                // A stored orientation is reapplied as it is, without looking at the current
                // rotation.
                activity.setRequestedOrientation(lastOrientationSet);
            }
        } catch (Exception e) {
            // On any failure the stored value is applied, even when it is -1.
            activity.setRequestedOrientation(lastOrientationSet);
        }
    }

    /**
     * A null query throws NullPointerException. An empty query yields one entry with key "" and
     * the value list [null]. Keys keep their first-seen order.
     */
    static Map<String, List<String>> splitQuery(String query) throws UnsupportedEncodingException {
        final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
        final String[] pairs = query.split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            // Only text before an '=' at index 1 or later is decoded; a pair with no '=' or
            // starting with '=' keeps its raw text as the key. Example: "=x" gives the key "=x".
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!query_pairs.containsKey(key)) {
                query_pairs.put(key, new LinkedList<String>());
            }
            // A missing or empty value is stored as null. Example: "a=1&a=2&b" gives {a=[1, 2],
            // b=[null]}.
            final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            query_pairs.get(key).add(value);
        }
        return query_pairs;
    }
}
