/*
 * Keeps each SDK value under its own key in one private preferences file. Maps and the region list
 * are stored as Gson JSON strings. Every setter uses apply, so the in-memory value changes at once
 * and the disk write happens later. A get right after a set therefore already sees the new value.
 */
package com.melrerel.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerel.internal.geo.Region;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's values kept in the app's shared preferences. init(Context) must run (from
 * Melrerel.engage) before getInstance() is used.
 */
public class SharedPreferenceUtil {
    /**
     * Every stored value lives in this file, so renaming it leaves earlier values unreadable.
     */
    private static final String PREFERENCES_NAME = "com.melrerel.preferences";
    private static final String KEY_SDK_KEY = "sdk_key";
    private static final String KEY_SERVER = "server";
    private static final String KEY_TENANT_ID = "tenant_id";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_DMC_ID = "dmc_id";
    private static final String KEY_DMC_DEVICE_INFO = "dmc_device_info";
    private static final String KEY_BADGE_COUNT = "badge_count";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_APP_CONFIG_UPDATED_TIME = "app_config_updated_time";
    private static final String KEY_GEOFENCE_STARTED = "geofence_started";
    private static final String KEY_REGIONS_LIST = "regions_list";
    private static final String KEY_REGIONS_VERSION = "regions_version";
    private static final String KEY_REGIONS_UPDATED_DATE = "regions_updated_date";
    private static final String KEY_REGION_STATUS = "region_status";

    /**
     * volatile so the unlocked read in getInstance sees the object that the synchronized init
     * published.
     */
    private static volatile SharedPreferenceUtil instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    /**
     * Uses the application context, so no reference to the passed-in context, even if it is an
     * activity, is kept.
     */
    private SharedPreferenceUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance, and later contexts are ignored.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceUtil(context);
        }
    }

    /**
     * Unlike MelrerelServiceAdapter.getInstance, this throws instead of returning null when init
     * has not run.
     */
    public static SharedPreferenceUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SharedPreferenceUtil.init(Context) has not been called");
        }
        return instance;
    }

    /**
     * The caller's default is returned only when the key was never stored.
     */
    public String getSDKKey(String defaultValue) {
        return preferences.getString(KEY_SDK_KEY, defaultValue);
    }

    public void setSDKKey(String sdkKey) {
        preferences.edit().putString(KEY_SDK_KEY, sdkKey).apply();
    }

    /**
     * The server URL, null when none was stored.
     */
    public String getServer() {
        return preferences.getString(KEY_SERVER, null);
    }

    /**
     * Writing null with putString removes the key, so getServer then returns null again.
     */
    public void setServer(String server) {
        preferences.edit().putString(KEY_SERVER, server).apply();
    }

    public String getTenantId(String defaultValue) {
        return preferences.getString(KEY_TENANT_ID, defaultValue);
    }

    public void setTenantId(String tenantId) {
        preferences.edit().putString(KEY_TENANT_ID, tenantId).apply();
    }

    public String getAppId(String defaultValue) {
        return preferences.getString(KEY_APP_ID, defaultValue);
    }

    /**
     * Writes the same "app_id" key that getAppId reads.
     */
    public void setApplicationId(String applicationId) {
        preferences.edit().putString(KEY_APP_ID, applicationId).apply();
    }

    public String getAlias() {
        return preferences.getString(KEY_ALIAS, null);
    }

    public void setAlias(String alias) {
        preferences.edit().putString(KEY_ALIAS, alias).apply();
    }

    public String getDmcID() {
        return preferences.getString(KEY_DMC_ID, null);
    }

    public void setDmcID(String dmcId) {
        preferences.edit().putString(KEY_DMC_ID, dmcId).apply();
    }

    /**
     * A new mutable map each call, empty when nothing is stored.
     */
    public Map<String, String> getDMCDeviceInfoMapfromSP() {
        // If null was saved, the stored text is "null", and Gson then returns null here rather
        // than an empty map.
        String json = preferences.getString(KEY_DMC_DEVICE_INFO, null);
        if (json == null) {
            return new HashMap<>();
        }
        // The anonymous TypeToken subclass carries the full generic type, so Gson builds a HashMap
        // of String to String, not a raw map.
        return gson.fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    /**
     * Replaces the whole stored map, so entries missing from deviceInfo are lost; there is no
     * merge.
     */
    public void saveDMCDeviceInfoSPfromMap(Map<String, String> deviceInfo) {
        preferences.edit().putString(KEY_DMC_DEVICE_INFO, gson.toJson(deviceInfo)).apply();
    }

    public int getBadgeCount() {
        // Returns 0 when no count has been stored.
        return preferences.getInt(KEY_BADGE_COUNT, 0);
    }

    public void setBadgeCount(int badgeCount) {
        preferences.edit().putInt(KEY_BADGE_COUNT, badgeCount).apply();
    }

    /**
     * The screen orientation saved for in-app messages, -1 when none is saved.
     */
    public int getOrientation() {
        return preferences.getInt(KEY_ORIENTATION, -1);
    }

    /**
     * The push button categories from the app config, as JSON text.
     */
    public String getCategory(String defaultValue) {
        return preferences.getString(KEY_CATEGORY, defaultValue);
    }

    public void setCategory(String category) {
        preferences.edit().putString(KEY_CATEGORY, category).apply();
    }

    /**
     * The time 0 (1970) when the app config was never stored.
     */
    public Date getAppConfigUpdatedTime() {
        return new Date(preferences.getLong(KEY_APP_CONFIG_UPDATED_TIME, 0L));
    }

    public void setAppConfigUpdatedTime(Date date) {
        // Stored as epoch milliseconds, and a null date throws a NullPointerException here.
        preferences.edit().putLong(KEY_APP_CONFIG_UPDATED_TIME, date.getTime()).apply();
    }

    public boolean getGeofenceStarted() {
        return preferences.getBoolean(KEY_GEOFENCE_STARTED, false);
    }

    public void setGeofenceStarted(boolean started) {
        preferences.edit().putBoolean(KEY_GEOFENCE_STARTED, started).apply();
    }

    /**
     * Null removes the stored list.
     */
    public void setRegionsList(List<Region> regions) {
        if (regions == null) {
            preferences.edit().remove(KEY_REGIONS_LIST).apply();
        } else {
            // Stored as one JSON array string, which replaces any earlier list.
            preferences.edit().putString(KEY_REGIONS_LIST, gson.toJson(regions)).apply();
        }
    }

    /**
     * The caller's default is returned until a version has been stored.
     */
    public int getRegionsVersion(int defaultValue) {
        return preferences.getInt(KEY_REGIONS_VERSION, defaultValue);
    }

    public void setRegionsVersion(int version) {
        preferences.edit().putInt(KEY_REGIONS_VERSION, version).apply();
    }

    /**
     * When the monitored regions were last updated, in epoch ms (-1 once cleared).
     */
    public long getRegionUpdatedDate(long defaultValue) {
        return preferences.getLong(KEY_REGIONS_UPDATED_DATE, defaultValue);
    }

    public void setRegionUpdatedDate(long time) {
        // A time of -1 is the value meant for a cleared state.
        preferences.edit().putLong(KEY_REGIONS_UPDATED_DATE, time).apply();
    }

    /**
     * Region id to whether the device was last reported inside it. A new mutable map each call,
     * empty when nothing is stored.
     */
    public Map<String, Boolean> getRegionStatusMap() {
        String json = preferences.getString(KEY_REGION_STATUS, null);
        if (json == null) {
            return new HashMap<>();
        }
        // JSON true and false become Boolean values keyed by region id, and a stored "null" text
        // returns null as with the device info map.
        return gson.fromJson(json, new TypeToken<HashMap<String, Boolean>>() {}.getType());
    }

    public void setRegionStatus(Map<String, Boolean> regionStatus) {
        // The whole map replaces the stored one, so callers must pass the status of every region,
        // not only the ones that changed.
        preferences.edit().putString(KEY_REGION_STATUS, gson.toJson(regionStatus)).apply();
    }
}
