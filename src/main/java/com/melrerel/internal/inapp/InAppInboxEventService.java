/*
 * Fetches inbox messages for an event from the network and hands them to the listener held by
 * InAppInboxCallback. triggerInAppInboxEvent stores the requested template id and builds the
 * request attributes from stored preferences. It then sends the request and subscribes
 * onRequestSuccess on the event bus under the key derived from the send result. When the response
 * arrives, the listener unsubscribes, turns the JSON body into APXInboxMessage objects, and
 * delivers either one matching message or the whole list, then releases the callback. The
 * templateId field is shared by the trigger and the listener, so a second trigger before the first
 * response arrives changes how that earlier response is delivered.
 */
package com.melrerel.internal.inapp;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.api.command.InApp;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.ApxInAppExtras;
import com.melrerel.internal.inapp.model.InAppInboxCallback;
import com.melrerel.internal.inapp.model.InAppInboxResponse;
import com.melrerel.internal.inapp.model.InAppMessage;
import com.melrerel.internal.inapp.model.InAppMessageExtras;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLSocketFactory;

public class InAppInboxEventService {

    public static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";
    public static final String ABOUT_BLANK = "about:blank";
    private final Logger devLog;
    private Logger log;
    /**
     * -1 asks for every message through onInAppInboxMessages; any other value asks for the single
     * message with that template id through onInAppInboxMessage. Each trigger overwrites it, and
     * the response listener reads it later.
     */
    private int templateId;

    EventBus eventBus;

    NetworkManager networkManager;

    NetworkRequestFactoryProducer networkRequestProducer;

    SSLSocketFactory sslSocketFactory;
    DeviceManager deviceManager;

    public InAppInboxEventService(DeviceManager deviceManager, EventBus eventBus,
                                  NetworkManager networkManager,
                                  NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
        this.devLog = LoggerFactory.getDevLogger();
        this.log = LoggerFactory.getLogger();
        this.templateId = -1;

        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory = sslSocketFactory;
        this.deviceManager = deviceManager;
    }


    public void triggerInAppInboxEvent(String eventId, int templateId) {
        // Stored before anything can return or send, because the asynchronous listener reads it
        // when the response arrives, not when the request is made.
        this.templateId = templateId;
        InApp inApp = new InApp(eventId);
        HashMap<String, String> mapAttributes = inApp.getDmcMapAttributes();

        String tenantId = SharedPreferenceUtil.getInstance().getTenantId("");
        String apiKey = SharedPreferenceUtil.getInstance().getAppId("");

        // Returning here sends no request, so no listener method runs and
        // InAppInboxCallback.release is not called for this trigger.
        if (apiKey == null || apiKey.isEmpty()) {
            devLog.e("Null app id received. Please check config file");
            return;
        }


        if (tenantId == null || tenantId.isEmpty()) {
            devLog.e("Null tenant id received. Please check config file");
            return;
        }

        // Device info saved in preferences earlier; the hashed device id and the stored alias are
        // read from it below.
        Map<String, String> storedDMCDeviceInfoAttributesMap = SharedPreferenceUtil.getInstance().getDMCDeviceInfoMapfromSP();


        mapAttributes.put("user_id", SharedPreferenceUtil.getInstance().getDmcID());


        // The device_id key is added only when a non-empty hashed UDID is stored; otherwise the
        // request has no device_id at all.
        if (storedDMCDeviceInfoAttributesMap.containsKey("UDIDHashed") && !Objects.equals(storedDMCDeviceInfoAttributesMap.get("UDIDHashed"), ""))
            mapAttributes.put("device_id", storedDMCDeviceInfoAttributesMap.get("UDIDHashed"));



        // The alias set on the Melrerel instance wins, and the stored alias is only a fallback. The
        // key is added only when a stored alias exists, so a live alias alone is never sent.
        if (storedDMCDeviceInfoAttributesMap.containsKey("alias") && !Objects.equals(storedDMCDeviceInfoAttributesMap.get("alias"), "")) {
            String alias = Melrerel.instance().getAlias();
            if (alias == null || alias.isEmpty()) {
                alias = storedDMCDeviceInfoAttributesMap.get("alias");
            }
            mapAttributes.put("alias", alias);
        }

        // The factory is picked for this command, and the InApp attributes filled above travel
        // with it.
        NetworkRequest networkRequest = networkRequestProducer.getNetworkRequestFactory(inApp).createNetworkRequest(inApp);

        // Without a network the listener hears of the failure as from a failed request.
        try {
            sendRequest(networkRequest);
        } catch (NoNetworkException e) {
            onRequestSuccess.onException(null, e);
        }


    }

    /**
     * Subscribes after the send returns, using the key built from the send result, so the listener
     * is tied to this one request.
     */
    private void sendRequest(NetworkRequest networkRequest) throws NoNetworkException {
        final String key = NetworkManager.EventKeyBuilder.getKey(
                networkManager.sendRequest(networkRequest, null, sslSocketFactory));
        eventBus.subscribe(onRequestSuccess, key, NetworkResponse.class);
    }

    /**
     * One shared listener instance serves every trigger; each event is told apart only by its key.
     */
    private final EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {

        @Override
        public void onEvent(String key, NetworkResponse response) {
            // Unsubscribing first means a key is handled once, even if parsing below throws.
            eventBus.unsubscribe(this, key);

            try {

                Gson gson = new Gson();
                // Gson gives null for a null or empty body; a null result delivers nothing, and
                // the finally block still releases the callback.
                InAppInboxResponse inAppResponse = gson.fromJson(response.getBody(), InAppInboxResponse.class);

                if (inAppResponse != null) {
                    List<APXInboxMessage> apxInboxMessage = new ArrayList<>();
                    // The guard rechecks getMessages on every pass, so a null message list leaves
                    // apxInboxMessage empty instead of throwing.
                    for (int i = 0; inAppResponse.getMessages() != null && i < inAppResponse.getMessages().size(); i++) {
                        List<ApxInAppExtras> apxInAppExtrasArrayList = new ArrayList<>();
                        APXInboxMessage inAppMessage = new APXInboxMessage();
                        inAppMessage.setEventId(inAppResponse.getEvent_id());
                        inAppMessage.setTemplateId(inAppResponse.getMessages().get(i).getTemplate_id());
                        inAppMessage.setContent(inAppResponse.getMessages().get(i).getContent());
                        inAppMessage.setSubject(inAppResponse.getMessages().get(i).getSubject());
                        inAppMessage.setSummary(inAppResponse.getMessages().get(i).getSummary());
                        inAppMessage.setIconUrl(inAppResponse.getMessages().get(i).getIcon_url());
                        inAppMessage.setNativeInApp(inAppResponse.getMessages().get(i).isNative());
                        // A timestamp is read as milliseconds since the epoch; a missing one sets
                        // the date to null.
                        if(inAppResponse.getMessages().get(i).getSent_ts()!=null){
                            inAppMessage.setSentDate(new Date(inAppResponse.getMessages().get(i).getSent_ts()));
                        }else {
                            inAppMessage.setSentDate(null);
                        }
                        if(inAppResponse.getMessages().get(i).getExpire_ts()!=null){
                            inAppMessage.setExpirationDate(new Date(inAppResponse.getMessages().get(i).getExpire_ts()));
                        }else {
                            inAppMessage.setExpirationDate(null);
                        }
                        inAppMessage.setStatus(inAppResponse.getMessages().get(i).getStatus());

                        // A null extras list in the response gives an empty extras list, never
                        // null, on the built message.
                        for (int j = 0; inAppResponse.getMessages().get(i).getExtras() != null && j < inAppResponse.getMessages().get(i).getExtras().size(); j++) {
                            ApxInAppExtras extras = new ApxInAppExtras();
                            extras.setName(inAppResponse.getMessages().get(i).getExtras().get(j).getName());
                            extras.setValue(inAppResponse.getMessages().get(i).getExtras().get(j).getValue());
                            apxInAppExtrasArrayList.add(extras);
                        }
                        inAppMessage.setExtras(apxInAppExtrasArrayList);

                        apxInboxMessage.add(inAppMessage);
                    }

                    if (!apxInboxMessage.isEmpty()) {
                        // Only the first match is delivered. Example: with templateId 7 and
                        // messages whose template ids are 3, 7, 7, index 1 is sent. With ids 3 and
                        // 5, the listener gets null.
                        if (templateId != -1) {
                            boolean hasTemplate = false;
                            int indexOfTemplate = -1;
                            for (int i = 0; i < apxInboxMessage.size(); i++) {
                                if (templateId == apxInboxMessage.get(i).getTemplateId()) {
                                    hasTemplate = true;
                                    indexOfTemplate = i;
                                    break;
                                }
                            }
                            if (hasTemplate) {
                                if (InAppInboxCallback.getInAppInboxListener() != null) {
                                    InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(apxInboxMessage.get(indexOfTemplate));
                                }
                            } else {
                                if (InAppInboxCallback.getInAppInboxListener() != null) {
                                    InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
                                }
                            }
                        } else {
                            if (InAppInboxCallback.getInAppInboxListener() != null) {
                                InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(apxInboxMessage);
                            }
                        }
                    } else {
                        // No messages: a list request gets the empty list, while a single-template
                        // request gets null, matching the no-match case above.
                        if (InAppInboxCallback.getInAppInboxListener() != null) {
                            if (templateId == -1) {
                                InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(apxInboxMessage);
                            } else {
                                InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Any parse or listener failure is only printed; the listener is not told of it.
                e.printStackTrace();
            } finally {
                // Runs after every response, so the callback is released even when parsing fails.
                InAppInboxCallback.release();
            }
        }


        @Override
        public void onException(String key, Exception e) {
            // A key may be null here when the network was missing at send time.
            eventBus.unsubscribe(this, key);

            devLog.d("get device info for DMC failed", e.getMessage());
            devLog.e(e, "Get device info failed");
            // Both methods get null because the failure path does not check templateId, so the
            // caller hears of the failure whichever method it waits on.
            if (InAppInboxCallback.getInAppInboxListener() != null) {
                InAppInboxCallback.getInAppInboxListener().onInAppInboxMessages(null);
                InAppInboxCallback.getInAppInboxListener().onInAppInboxMessage(null);
            }
            InAppInboxCallback.release();
        }

    };
}
