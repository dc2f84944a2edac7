/*
 * Fetches the app configuration from the server at most once a day, or sooner when no category is
 * stored, and saves the application id and categories in SharedPreferenceUtil. init decides
 * whether to fetch. getAppConfigFromServer builds an AppConfig request, sendRequest sends it and
 * subscribes onRequestSuccess to the returned event key, and that listener parses the body in
 * getDataFromPayload. The stored update time and category are the state carried between runs.
 */
package com.melrerel.internal.service;

import android.text.TextUtils;

import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.persistence.PersistedCache;
import com.melrerel.internal.util.SharedPreferenceUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigManager implements PersistedCache {
    private final NetworkManager networkManager;
    private final NetworkRequestFactoryProducer networkRequestProducer;
    private final EventBus eventBus;
    private final SSLSocketFactory sslSocketFactory;
    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();

    /**
     * Unsubscribes itself first on both outcomes, so each request key is handled once; a body that
     * is not JSON is only printed.
     */
    private final EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String key, NetworkResponse data) {
            eventBus.unsubscribe(this, key);
            devLog.i(data.getBody());
            try {
                getDataFromPayload(new JSONObject(data.getBody()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onException(String key, Exception e) {
            eventBus.unsubscribe(this, key);
            log.d("App config failed", e.getMessage());
            devLog.e(e, "App config failed");
        }
    };

    public AppConfigManager(EventBus eventBus, NetworkRequestFactoryProducer networkRequestProducer, NetworkManager networkManager, SSLSocketFactory sslSocketFactory) {
        this.networkRequestProducer = networkRequestProducer;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.sslSocketFactory = sslSocketFactory;
    }

    private void getDataFromPayload(JSONObject jsonObject) {
        try {
            JSONObject appConfig = jsonObject.getJSONObject("payload")
                    .getJSONObject("app_conf");

            // optString gives an empty string for a missing key, so a missing id is still stored,
            // as empty.
            String appId = appConfig.optString("id");
            String category = appConfig.optString("categories");

            SharedPreferenceUtil.getInstance().setApplicationId(appId);

            // The update time moves only with a non-empty category, so a response without
            // categories keeps the old time and the next init fetches again.
            if (!TextUtils.isEmpty(category)) {
                SharedPreferenceUtil.getInstance().setCategory(category);
                SharedPreferenceUtil.getInstance().setAppConfigUpdatedTime(new Date());
            }

        } catch (JSONException e) {
            log.d(e.toString());
        }
    }


    public void init() {

        // Must not be null, since its time is read below.
        Date lastUpdate = SharedPreferenceUtil.getInstance().getAppConfigUpdatedTime();
        String appCategory = SharedPreferenceUtil.getInstance().getCategory(null);

        Date now = new Date();
        long time = now.getTime() - lastUpdate.getTime();

        // One day is 86,400,000 ms. A last update 30 hours ago gives 108,000,000 ms and triggers a
        // fetch, while 20 hours ago does not, unless the category is empty.
        if (TextUtils.isEmpty(appCategory) || time > TimeUnit.DAYS.toMillis(1)) {
            getAppConfigFromServer();
        }

    }

    private void getAppConfigFromServer() {
        AppConfig appConfig = new AppConfig();
        NetworkRequest jsonRequest = networkRequestProducer.getNetworkRequestFactory(appConfig)
                .createNetworkRequest(appConfig);
        try {
            sendRequest(jsonRequest);
        } catch (NoNetworkException e) {
            e.printStackTrace();
        }
    }

    private void sendRequest(NetworkRequest jsonRequest) throws NoNetworkException {
        // The listener is subscribed under the key derived from the sent request, after
        // networkManager.sendRequest returns.
        String eventKey = NetworkManager.EventKeyBuilder.getKey(networkManager.sendRequest(jsonRequest, null, sslSocketFactory));
        eventBus.subscribe(onRequestSuccess, eventKey, NetworkResponse.class);
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public String getInitEventKey() {
        return null;
    }
}
