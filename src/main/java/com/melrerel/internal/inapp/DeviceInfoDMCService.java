/*
 * Fetches a device's identity values (alias, user id, hashed UDID and push tokens) from the server
 * and caches them in shared preferences. The result is published on the default event bus under
 * "getDeviceDmc". getDeviceInfo first calls isInitialised. If the stored map has a non-empty
 * "UDIDHashed", it republishes that map and sends no request. Otherwise it sends a DeviceInfo
 * command and subscribes onRequestSuccess to the response key. The listener parses, stores,
 * persists and posts the map. Parse failures, network failures and a missing network are all
 * posted as exceptions under the same key.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.DaggerInAppComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.di.ServicesModule;
import com.melrerel.internal.eventbus.DefaultEventBus;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.internal.util.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoDMCService {
    /**
     * Static and shared by every instance; volatile so a map written by the response listener is
     * visible to other threads. isInitialised and getDeviceInfo reload it from shared preferences
     * on each call.
     */
    private static volatile Map<String, String> deviceInfoDmc;
    /**
     * The keys asked of the server; getDeviceInfo copies them into a new set for each request.
     */
    public static List<String> deviceKeys = Arrays.asList(new String[]{"alias", "dmcUserId", "UDIDHashed", "pushToken", "pushToken_bk"});
    private final Logger devLog = LoggerFactory.getDevLogger();
    @Inject
    EventBus eventBus;
    @Inject
    NetworkManager networkManager;
    @Inject
    NetworkRequestFactoryProducer networkRequestProducer;
    @Inject
    SSLSocketFactory sslSocketFactory;
    private final EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        public void onEvent(String requestID, NetworkResponse result) {
            // Unsubscribing first means this listener handles at most one response per request ID,
            // even if parsing fails.
            DeviceInfoDMCService.this.eventBus.unsubscribe(this, requestID);
            try {
                // Throws JSONException unless the body is an object holding "payload" with a
                // nested "get" object.
                DeviceInfoDMCService.deviceInfoDmc = DeviceInfoDMCService.this.getDeviceInfoFromPayload(new JSONObject(result.getBody()));
                DeviceInfoDMCService.this.devLog.i("DEVICE INFO DMC: " + Util.mapToString(DeviceInfoDMCService.deviceInfoDmc));
                SharedPreferenceUtil.getInstance().saveDMCDeviceInfoSPfromMap(DeviceInfoDMCService.deviceInfoDmc);
                DefaultEventBus.getInstance().postEvent("getDeviceDmc", DeviceInfoDMCService.deviceInfoDmc);
            } catch (JSONException e) {
                DeviceInfoDMCService.this.devLog.e("ERROR PARSING DEVICE INFO: " + e.getMessage());
                DefaultEventBus.getInstance().postException("getDeviceDmc", e);
                e.printStackTrace();
            }
        }

        public void onException(String requestID, Exception e) {
            DeviceInfoDMCService.this.eventBus.unsubscribe(this, requestID);
            DefaultEventBus.getInstance().postException("getDeviceDmc", e);
            DeviceInfoDMCService.this.devLog.e(e, "Get device info failed");
        }
    };

    /**
     * Builds its own component; the configuration comes from the stored SDK key and server.
     */
    public DeviceInfoDMCService(Context context) {
        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = SharedPreferenceUtil.getInstance().getSDKKey("");
        options.server = MelrerelOptions.Server.get(SharedPreferenceUtil.getInstance().getServer());
        DaggerInAppComponent.builder().servicesModule(new ServicesModule(context.getApplicationContext(), null)).networkModule(new NetworkModule()).configurationModule(new ConfigurationModule(new Configuration(options))).build().inject(this);
    }

    /**
     * Takes every dependency directly instead of building a Dagger component; the context is not
     * used or stored.
     */
    public DeviceInfoDMCService(Context context, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestFactoryProducer, SSLSocketFactory sslSocketFactory) {
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestFactoryProducer;
        this.sslSocketFactory = sslSocketFactory;
    }

    public void getDeviceInfo() {
        if (isInitialised()) {
            deviceInfoDmc = SharedPreferenceUtil.getInstance().getDMCDeviceInfoMapfromSP();
            DefaultEventBus.getInstance().postEvent("getDeviceDmc", deviceInfoDmc);
            return;
        }
        // Locks on the class, the same lock isInitialised uses, so a request is not built while
        // the stored map is being reloaded.
        synchronized (DeviceInfoDMCService.class) {
            DeviceInfo deviceInfo = new DeviceInfo(new HashSet<>(deviceKeys));
            NetworkRequest networkRequest = this.networkRequestProducer.getNetworkRequestFactory(deviceInfo).createNetworkRequest(deviceInfo);
            try {
                sendRequest(networkRequest);
            } catch (NoNetworkException e) {
                this.devLog.e("ERROR GETTING DEVICE INFO: " + e.getMessage());
                DefaultEventBus.getInstance().postException("getDeviceDmc", e);
                e.printStackTrace();
            }
        }
    }

    private void sendRequest(NetworkRequest networkRequest) throws NoNetworkException {
        // The manager's sendRequest returns an id, and EventKeyBuilder turns it into the key the
        // response is posted on; the subscription is made only after the send has returned.
        this.eventBus.subscribe(this.onRequestSuccess, NetworkManager.EventKeyBuilder.getKey(this.networkManager.sendRequest(networkRequest, null, this.sslSocketFactory)), NetworkResponse.class);
    }

    /**
     * Keeps only string values. For example, {"payload":{"get":{"alias":"a","n":3}}} gives
     * {alias=a}, and a JSON null is dropped too because JSONObject.NULL is not a String.
     */
    public Map<String, String> getDeviceInfoFromPayload(JSONObject payload) throws JSONException {
        JSONObject payloadGet = payload.getJSONObject("payload").getJSONObject("get");
        Iterator<String> keys = payloadGet.keys();
        Map<String, String> innerMap = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            Object rawValue = payloadGet.get(key);
            if (rawValue instanceof String) {
                innerMap.put(key, rawValue.toString());
            }
        }
        return innerMap;
    }

    /**
     * Reloads the static map as a side effect. It returns true only for a stored map whose
     * "UDIDHashed" value is present and non-empty, so a map holding "" or lacking the key counts
     * as not initialised.
     */
    public boolean isInitialised() {
        synchronized (DeviceInfoDMCService.class) {
            deviceInfoDmc = SharedPreferenceUtil.getInstance().getDMCDeviceInfoMapfromSP();
            if (deviceInfoDmc == null) {
                return false;
            }
            String currentUDIDHashed = null;
            if (deviceInfoDmc.containsKey("UDIDHashed")) {
                currentUDIDHashed = deviceInfoDmc.get("UDIDHashed");
            }
            if (currentUDIDHashed != null) {
                if (!currentUDIDHashed.isEmpty()) {
                    return true;
                }
            }
            return false;
        }
    }
}
