package com.melrerel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppInboxCallback;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.internal.util.ResultCallback;
import com.melrerel.internal.util.SharedPreferenceUtil;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The SDK's entry point. The app calls engage(Application, MelrerelOptions) in
 * Application.onCreate; every other member needs that to have run, except instance(), isReady()
 * and the receiver members.
 */
public class Melrerel {

    /**
     * Created with the class, so instance() never returns null and needs no engage.
     */
    private static final Melrerel INSTANCE = new Melrerel();

    /**
     * Only this field holds the receiver; setReceiver does not store it in the preferences, so it
     * must be set again in each process.
     */
    private Class<? extends BroadcastReceiver> receiver;

    private Melrerel() {
    }

    public static Melrerel instance() {
        return INSTANCE;
    }

    /**
     * Stores the options' settings (read back by engage(Application), the geofencing code and the
     * in-app inbox) and builds the SDK's services, once per process.
     */
    public static synchronized void engage(Application application, MelrerelOptions options) {
        // The preferences come first, so engage(Application) can read these values back in a later
        // process before any services exist.
        SharedPreferenceUtil.init(application);
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        prefs.setSDKKey(options.sdkKey);
        // options.server must be set; its url is read here and again by Configuration, and a null
        // server throws NullPointerException.
        prefs.setServer(options.server.url);
        prefs.setApplicationId(options.appId);
        prefs.setTenantId(options.tenantId);
        MelrerelServiceAdapter.init(application, new Configuration(options));
    }

    /**
     * For SDK components Android starts on their own: engages with the SDK key and server stored
     * by an earlier engage, unless the SDK is engaged already.
     */
    public static synchronized void engage(Application application) {
        // Both engage methods lock the class, so this check and the init cannot interleave with
        // the other engage. Already engaged keeps the running services and their full options.
        if (MelrerelServiceAdapter.getInstance() != null) {
            return;
        }
        SharedPreferenceUtil.init(application);
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        // Only the SDK key and server are restored. Notification mode falls back to
        // BACKGROUND_AND_FOREGROUND, and no custom notification creator is set.
        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = prefs.getSDKKey("");
        options.server = MelrerelOptions.Server.get(prefs.getServer());
        MelrerelServiceAdapter.init(application, new Configuration(options));
    }

    /**
     * True once engaged and the device state has loaded.
     */
    public boolean isReady() {
        MelrerelServiceAdapter adapter = MelrerelServiceAdapter.getInstance();
        // The adapter is null before engage, so this gives false then instead of throwing.
        return adapter != null && adapter.isReady();
    }

    /**
     * The app's receiver for the push broadcasts (received, opened, dismissed, button clicked,
     * silent), or null for none. It must be declared in the manifest.
     */
    public Class<? extends BroadcastReceiver> getReceiver() {
        return receiver;
    }

    public void setReceiver(Class<? extends BroadcastReceiver> receiver) {
        this.receiver = receiver;
    }

    public String getAlias() {
        return adapter().getDeviceManager().getAlias();
    }

    public void setAlias(String alias) {
        adapter().getDeviceManager().setAlias(alias);
    }

    public void getAliasFromServer(GetAliasCallback callback) {
        adapter().getDeviceManager().getAliasFromServer(false, callback);
    }

    public boolean isPushEnabled() {
        return adapter().getPushManager().isPushEnabled();
    }

    public void setPushEnabled(boolean pushEnabled) {
        adapter().getPushManager().setPushEnabled(pushEnabled);
    }

    public void setAttribute(String name, String value) {
        adapter().getDeviceManager().setCustomField(name, value);
    }

    public void setAttribute(String name, Number value) {
        adapter().getDeviceManager().setCustomField(name, value);
    }

    public void setAttribute(String name, Date value) {
        adapter().getDeviceManager().setCustomField(name, value);
    }

    public void setAttribute(String name, Boolean value) {
        adapter().getDeviceManager().setCustomField(name, value);
    }

    /**
     * The attribute's value as stored on this device.
     */
    public String getAttributeStringValue(String name) {
        return adapter().getDeviceManager().getAttributeStringValue(name);
    }

    public void getAttributesFromServer(List<String> names, GetCustomAttributesCallback callback) {
        adapter().getDeviceManager().getCustomAttributes(false, names, callback);
    }

    public void addTags(String... tags) {
        adapter().getDeviceManager().addTags(tags);
    }

    public void removeTags(String... tags) {
        adapter().getDeviceManager().removeTags(tags);
    }

    public Set<String> getTags() {
        return adapter().getDeviceManager().getTags();
    }

    public DeviceInfo getDeviceInfo() {
        return adapter().getDeviceManager().getDeviceInfo();
    }

    /**
     * Registers the device again; the callback gets the alias the server answers with.
     */
    public void logOut(GetAliasCallback callback) {
        adapter().getDeviceManager().logOutDevice(callback);
    }

    /**
     * Deletes the push token and the SDK's stored files and preferences.
     */
    public void reset() {
        adapter().getDeviceManager().reset();
    }

    public void reportPushEvent(PushEvent pushEvent) {
        adapter().getAnalytics().reportPushEvent(pushEvent);
    }

    /**
     * Fetches the device's DMC info; the result is posted on the default event bus under
     * "getDeviceDmc".
     */
    public void getDeviceDmcInfo() {
        adapter().getInAppManager().getDeviceInfoDMC();
    }

    /**
     * Triggers the in-app event and shows the native and web messages the server answers with.
     */
    public void triggerInApp(Context context, String eventId) {
        adapter().getInAppManager().triggerInApp(context, eventId);
    }

    /**
     * Triggers the in-app event and shows the web messages the server answers with.
     */
    public void triggerWebInApp(Context context, String eventId) {
        adapter().getInAppManager().triggerDMCCallInApp(context, eventId);
    }

    /**
     * Fetches the inbox for the event: all messages for template id -1, else the one message with
     * that template id. The answer goes to the listener.
     */
    public void fetchInboxMessages(String eventId, int templateId, InAppInboxCallback.InAppInboxMessagesReceived listener) {
        // The listener is added before the fetch starts, so it is in place when the answer comes.
        new InAppInboxCallback().addInAppInboxMessagesReceivedCallback(listener);
        adapter().getInAppManager().fetchInboxMessages(eventId, templateId);
    }

    public void showInAppForInbox(Context context, APXInboxMessage message) {
        adapter().getInAppManager().showInAppForInbox(context, message);
    }

    public void triggerStatistcs(Context context, InAppStatistics statistics) {
        adapter().getInAppManager().sendInAppStatistics(context, statistics);
    }

    /**
     * The callback (may be null) gets a status such as "GEOFENCE_STARTED_OK".
     */
    public void startGeoFencing(ResultCallback<String> callback) {
        adapter().getGeoManager().startGeofencing(callback);
    }

    public void stopGeoFencing(ResultCallback<String> callback) {
        adapter().getGeoManager().stopGeofencing(callback);
    }

    /**
     * Null until engage has run, so every member calling this throws NullPointerException before
     * then.
     */
    private MelrerelServiceAdapter adapter() {
        return MelrerelServiceAdapter.getInstance();
    }
}
