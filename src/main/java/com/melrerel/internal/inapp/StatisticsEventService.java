/*
 * Sends in-app statistics to the server. triggerStatiticsInApp wraps the statistics and the
 * caller's context in a Stats command and adds a push_enabled flag based on the stored push token.
 * It then sends the built request through the network manager. A missing network is only printed.
 * The onRequestSuccess listener unsubscribes itself on either callback, parses a successful body
 * into NativeInAppResponse, and logs failures.
 */
package com.melrerel.internal.inapp;

import android.content.Context;
import android.text.TextUtils;

import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.api.command.Stats;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.inapp.nativemodel.NativeInAppResponse;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class StatisticsEventService {

    public static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";
    public static final String ABOUT_BLANK = "about:blank";
    private final Logger devLog;
    DeviceManager deviceManager;
    private Logger log;
    private Context context;

    EventBus eventBus;

    NetworkManager networkManager;

    NetworkRequestFactoryProducer networkRequestProducer;

    SSLSocketFactory sslSocketFactory;

    public StatisticsEventService(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
        this.devLog = LoggerFactory.getDevLogger();
        this.log = LoggerFactory.getLogger();
        this.context = context;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory = sslSocketFactory;
        this.deviceManager = deviceManager;
    }


    public void triggerStatiticsInApp(Context context, InAppStatistics statistics) {
        // Each call overwrites the stored context, so the service keeps the context of the latest
        // caller.
        this.context = context;

        Stats statsCommand = new Stats(statistics);
        statsCommand.context = context;

        HashMap<String, String> mapAttributes = statsCommand.getDmcMapAttributes();

        Map<String, String> storedDMCDeviceInfoAttributesMap = SharedPreferenceUtil.getInstance().getDMCDeviceInfoMapfromSP();

        // TextUtils.isEmpty treats null as empty, so push_enabled is "true" only when a non-empty
        // push token is stored.
        if (storedDMCDeviceInfoAttributesMap.containsKey("pushToken") && !TextUtils.isEmpty(storedDMCDeviceInfoAttributesMap.get("pushToken"))) {
            mapAttributes.put("push_enabled", "true");
        } else {
            mapAttributes.put("push_enabled", "false");
        }

        // The command's attributes, including push_enabled, are read when the factory builds the
        // request.
        NetworkRequest networkRequest = networkRequestProducer.getNetworkRequestFactory(statsCommand).createNetworkRequest(statsCommand);

        try {
            sendRequest(networkRequest);
        } catch (NoNetworkException e) {
            // A missing network only prints the stack trace; the call returns normally and sends
            // nothing.
            e.printStackTrace();


        }


    }

    private void sendRequest(NetworkRequest networkRequest) throws NoNetworkException {
        final String key = NetworkManager.EventKeyBuilder.getKey(
                networkManager.sendRequest(networkRequest, null, sslSocketFactory));
    }


    private EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {

        @Override
        public void onEvent(String key, NetworkResponse response) {
            // Unsubscribing first means each key is handled once, whatever parsing does.
            eventBus.unsubscribe(this, key);

            // A malformed body is caught and printed, so it does not reach the event bus.
            try {
                Gson gson = new Gson();

                NativeInAppResponse inAppResponse = gson.fromJson(response.getBody(), NativeInAppResponse.class);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }


        @Override
        public void onException(String key, Exception e) {
            // The failure path also unsubscribes, then logs both the message and the full
            // exception.
            eventBus.unsubscribe(this, key);

            devLog.d("get device info for DMC failed", e.getMessage());
            devLog.e(e, "Get device info failed");

        }

    };
}
