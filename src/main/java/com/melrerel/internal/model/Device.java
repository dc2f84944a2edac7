/*
 * Holds what the SDK knows about this device: alias, push token and flags, device info fields
 * keyed by server name, tags, custom and dmc attributes, and region data. createDevice starts one
 * from freshly collected device info. getUpdatedFields later collects the info again and returns
 * only the fields that changed, and the updating constructor folds those into a new Device without
 * touching the old one. Copies get their own collections but share the RegionsData object.
 */
package com.melrerel.internal.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.melrerel.internal.commandstore.Model;
import com.melrerel.internal.device.DeviceIdProducer;
import com.melrerel.internal.geo.RegionsData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The state of this device as the SDK knows it. It is persisted with Gson, so it holds only plain
 * data.
 */
public class Device implements Model {

    public String alias;
    public String pushToken;
    public boolean pushEnabled;
    public boolean isRegistered;
    /**
     * Device info sent on registration, keyed by {@link InternalFieldsType#getName()}.
     */
    private Map<String, String> internalFields = new HashMap<>();
    private Set<String> tags = new HashSet<>();
    private Map<String, String> customAttributes = new HashMap<>();
    private Map<String, String> dmcAttributes = new HashMap<>();
    /**
     * Copies share this object by reference rather than duplicating it.
     */
    private RegionsData regionsData;

    /**
     * Used by createDevice; the field initializers leave every collection empty and non-null.
     */
    private Device() {
    }

    /**
     * A copy of base with the given internal fields replaced.
     */
    public Device(Device base, Map<InternalFieldsType, String> updates) {
        // Copy first, so the updates land on the new device and base stays unchanged.
        this(base);
        for (Map.Entry<InternalFieldsType, String> entry : updates.entrySet()) {
            // Keys are stored under their server names; an update overwrites the value already
            // held for that field, and fields not in updates keep base's values.
            internalFields.put(entry.getKey().getName(), entry.getValue());
        }
    }

    /**
     * Each map and set is rebuilt as a new container, so adding a tag to the copy does not add it
     * to base.
     */
    private Device(Device base) {
        alias = base.alias;
        pushToken = base.pushToken;
        pushEnabled = base.pushEnabled;
        isRegistered = base.isRegistered;
        internalFields = new HashMap<>(base.internalFields);
        tags = new HashSet<>(base.tags);
        customAttributes = new HashMap<>(base.customAttributes);
        dmcAttributes = new HashMap<>(base.dmcAttributes);
        regionsData = base.regionsData;
    }

    /**
     * A new, unregistered device with the current device info. Push starts opted in.
     */
    public static Device createDevice(Context context) {
        Device device = new Device();
        device.internalFields = collectDeviceInfo(context);
        // alias and pushToken stay null and isRegistered false.
        device.pushEnabled = true;
        return device;
    }

    /**
     * Same values as collectFields, rekeyed by server name, so OS_VERSION becomes the key
     * osVersion; the HashMap does not keep the collection order.
     */
    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        for (Map.Entry<InternalFieldsType, String> entry : collectFields(context).entrySet()) {
            info.put(entry.getKey().getName(), entry.getValue());
        }
        return info;
    }

    private static Map<InternalFieldsType, String> collectFields(Context context) {
        // One entry per InternalFieldsType constant, seven in all, in the order put.
        Map<InternalFieldsType, String> fields = new LinkedHashMap<>();
        // The field holds what udidHashed returns for the id, not the id itself.
        fields.put(InternalFieldsType.UDID_HASHED, DeviceIdProducer.udidHashed(DeviceIdProducer.getId(context)));
        fields.put(InternalFieldsType.OS_VERSION, Build.VERSION.RELEASE);
        fields.put(InternalFieldsType.MANUFACTURER, Build.MANUFACTURER);
        fields.put(InternalFieldsType.MODEL, Build.MODEL);
        fields.put(InternalFieldsType.APP_VERSION, getAppVersion(context));
        fields.put(InternalFieldsType.LANGUAGE, Locale.getDefault().getLanguage());
        fields.put(InternalFieldsType.TIME_ZONE, TimeZone.getDefault().getID());
        return fields;
    }

    /**
     * Falls back to an empty string when the package has no version name or is not found, so this
     * field never holds null.
     */
    private static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public Device copy() {
        return new Device(this);
    }

    /**
     * Returns the live map; changing it changes this device.
     */
    public Map<String, String> getInternalFields() {
        return internalFields;
    }

    /**
     * The device info fields whose current value differs from the stored one, with their current
     * value.
     */
    public Map<InternalFieldsType, String> getUpdatedFields(Context context) {
        // Collects the fields again and keeps those that differ. TextUtils.equals counts two nulls
        // as equal, and a field absent from the stored map reads as null, so it is reported unless
        // its current value is null too. Example: stored language "en", current "de" gives
        // {LANGUAGE: "de"}, which the updating constructor turns into a copy with language "de".
        Map<InternalFieldsType, String> updated = new HashMap<>();
        for (Map.Entry<InternalFieldsType, String> entry : collectFields(context).entrySet()) {
            if (!TextUtils.equals(internalFields.get(entry.getKey().getName()), entry.getValue())) {
                updated.put(entry.getKey(), entry.getValue());
            }
        }
        return updated;
    }

    public Map<String, String> getDmcAttributes() {
        return dmcAttributes;
    }

    /**
     * Stores the given map itself, so later changes to it show in this device.
     */
    public void setDmcAttributes(Map<String, String> dmcAttributes) {
        this.dmcAttributes = dmcAttributes;
    }

    /**
     * Returns the live set; adding to it adds a tag to this device.
     */
    public Set<String> getTags() {
        return tags;
    }

    /**
     * Custom attributes by name, each value as the text the server stores.
     */
    public Map<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public String getAttributeStringValue(String attributeName) {
        return customAttributes.get(attributeName);
    }

    public void setRegionsData(RegionsData regionsData) {
        this.regionsData = regionsData;
    }

    /**
     * The device info fields; the name is the key the server knows the field by.
     */
    public enum InternalFieldsType {
        UDID_HASHED("UDIDHashed"),
        OS_VERSION("osVersion"),
        MANUFACTURER("manufacturer"),
        MODEL("model"),
        APP_VERSION("appVersion"),
        LANGUAGE("language"),
        TIME_ZONE("timezone");

        private final String name;

        InternalFieldsType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
