/*
 * Parses an in-app response, queues its messages and shows them one at a time on the main thread,
 * each after its own delay. showInApps converts the body with Gson. If a queue is already
 * non-empty, it reports every new message as not displayed and drops it. Otherwise the response's
 * messages become the queue, each is stamped with the event id, a dismissal listener is registered
 * and the head is shown. On dismissal, the listener removes the message and shows the next head,
 * or after an interrupted session it reports the rest and empties the queue.
 */
package com.melrerel.internal.inapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.model.InAppMessage;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.inapp.nativemodel.NativeInAppResponse;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.ui.UiUtils;
import com.google.gson.Gson;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * Passes the fixed action type "inapp" to the superclass constructor.
 */
public class InAppEventService extends InApp {
    public static final String ABOUT_BLANK = "about:blank";
    public static final String DISMISSAL_TIME = "html_encoded_string#landing_page_dismissal_time";
    public static final String EVENT_ID = "html_encoded_string#landing_page_eventId";
    public static final String LANDING_PAGE_HTML = "html_encoded_string#landing_page_load_html";
    public static final String TEMPLATE_ID = "html_encoded_string#landing_page_template_id";
    private static final String actionType = "inapp";
    /**
     * The message types and banner positions tested in showInAppMessages.
     */
    private final int BANNER_POSITION_BOTTOM = 1;
    private final int BANNER_POSITION_TOP = 0;
    private final int BANNER_TYPE_INAPP = 1;
    private final int FULLSCREEN_TYPE_INAPP = 0;
    private final int MODAL_TYPE_INAPP = 2;
    /**
     * Replaced by a new instance each time a fresh queue is started in showInApps.
     */
    private InAppMessageDismissalCallback inAppMessageDismissalCallback;
    private final Logger devLog = LoggerFactory.getDevLogger();
    private Logger log = LoggerFactory.getLogger();
    /**
     * The most recently parsed response; kept even when its messages are rejected because a queue
     * is busy.
     */
    private NativeInAppResponse inAppResponse;
    /**
     * The queue; its head is the message being shown or awaiting its delay. It is null until the
     * first accepted response and is later emptied, not set back to null.
     */
    private List<InAppMessage> inAppResponseMessagesList;

    public InAppEventService(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer requestFactoryProducer, SSLSocketFactory sslSocketFactory) {
        super(context, deviceManager, eventBus, networkManager, requestFactoryProducer, sslSocketFactory, actionType);
    }

    private boolean isNotListEmpty() {
        // True only for a non-null list holding at least one message.
        return this.inAppResponseMessagesList != null && !this.inAppResponseMessagesList.isEmpty() && this.inAppResponseMessagesList.size() > 0;
    }

    protected void showInApps(NetworkResponse response) {
        int i;
        try {
            // Any exception here or below, such as malformed JSON, is caught at the end and
            // printed, and nothing is shown.
            this.inAppResponse = new Gson().fromJson(response.getBody(), NativeInAppResponse.class);
            if (this.inAppResponse != null) {
                if (this.inAppResponse.getMessages() != null) {
                    // A busy queue rejects the whole new response. For example, if two messages
                    // are queued and a response brings three, three "other_message_displaying"
                    // statistics are sent and the queue stays as it was.
                    if (this.inAppResponseMessagesList != null && !this.inAppResponseMessagesList.isEmpty()) {
                        for (i = 0; i < this.inAppResponse.getMessages().size(); i++) {
                            Melrerel.instance().triggerStatistcs(this.context, UiUtils.getInAppStatisticsRequestObject(this.inAppResponse.getMessages().get(i).getTemplate_id(), this.inAppResponse.getEventId(), "ia_message_not_displayed", null, "other_message_displaying", null));
                        }
                        return;
                    }
                    this.inAppResponseMessagesList = this.inAppResponse.getMessages();
                    if (!this.inAppResponseMessagesList.isEmpty()) {
                        for (i = 0; i < this.inAppResponseMessagesList.size(); i++) {
                            // Every queued message gets the response's event id, so later
                            // statistics for any of them carry it.
                            this.inAppResponseMessagesList.get(i).setEvent_id(this.inAppResponse.getEventId());
                        }
                        this.inAppResponseMessagesList.get(0).setEvent_id(this.inAppResponse.getEventId());
                        // Registered before the first message is shown, so its dismissal can
                        // advance the queue.
                        addInAppMessageDismissalCallback();
                        showInAppMessages(this.inAppResponseMessagesList.get(0).getTemplate_id(), this.inAppResponse.getEventId(), this.inAppResponseMessagesList.get(0));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every entry with the given id, not just the first. Stepping i back after a removal
     * rechecks the element that shifted into place: [5,5,7] with id 5 becomes [5,7] at i=0, then
     * [7].
     */
    private void removeElementFromMessages(int template_id) {
        this.devLog.d("  T", "TemplateId received =  " + template_id);
        for (int i = 0; i < this.inAppResponseMessagesList.size(); i++) {
            this.devLog.d("  T", "TemplateId''s in the list = " + this.inAppResponseMessagesList.get(i).getTemplate_id());
            if (template_id == this.inAppResponseMessagesList.get(i).getTemplate_id().intValue()) {
                this.devLog.d("  T", "TemplateId matches in the list ");
                this.inAppResponseMessagesList.remove(this.inAppResponseMessagesList.get(i));
                i--;
            }
        }
    }

    /**
     * Type 0 is full screen, 1 is a banner (position 0 top, 1 bottom), 2 is modal; any other type
     * or position shows nothing. Runs on the main looper because views must be changed there. The
     * context must be an Activity for the cast. It shows after delaySeconds, e.g. 3 gives 3000 ms.
     */
    private void showInAppMessages(final int template_id, final String eventId, final InAppMessage inAppMessage) {
        this.devLog.d("  T", "showInAppMessages size = " + this.inAppResponseMessagesList.size());
        // Only the top-banner branch uses this copy; the other branches read getContent again
        // inside their runnables.
        final String htmlContent = inAppMessage.getContent();
        // The message's event key is handed to the display calls as the trigger.
        final String triger = inAppMessage.getEvent_key();
        if (inAppMessage.getType() == FULLSCREEN_TYPE_INAPP) {
            this.devLog.d("  T", "show full screen " + this.inAppResponseMessagesList.size());
            // The delay expression gives seconds times 1000 in both branches, since zero seconds
            // also yields 0 ms; a null delay would throw at intValue.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (inAppMessage != null) {
                        // Full screen reuses the modal dialog with the flag set to true; the modal
                        // branch passes false.
                        InAppEventService.this.showModalTypeDialog((Activity) InAppEventService.this.context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), inAppMessage.getContent(), inAppMessage.getTemplate_id(), eventId, true, triger);
                    }
                }
            }, inAppMessage.getBehaviour().getDelaySeconds().intValue() == 0 ? 0 : inAppMessage.getBehaviour().getDelaySeconds().intValue() * 1000);
        } else if (inAppMessage.getType() == BANNER_TYPE_INAPP) {
            if (inAppMessage.getLocation().getPosition().intValue() == BANNER_POSITION_TOP) {
                this.devLog.d("  T", "show banner top = " + this.inAppResponseMessagesList.size());
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        // The banner runnables catch and log display exceptions, while the dialog
                        // runnables let them propagate on the main thread.
                        try {
                            if (inAppMessage != null) {
                                InAppEventService.this.showInAppBanner((Activity) InAppEventService.this.context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), htmlContent, inAppMessage.getLocation().getPosition(), inAppMessage.getTemplate_id(), eventId, triger);
                            }
                        } catch (Exception e) {
                            InAppEventService.this.devLog.d("inAppCrash" + e.getMessage());
                        }
                    }
                }, inAppMessage.getBehaviour().getDelaySeconds().intValue() == 0 ? 0 : inAppMessage.getBehaviour().getDelaySeconds().intValue() * 1000);
            } else if (inAppMessage.getLocation().getPosition().intValue() == BANNER_POSITION_BOTTOM) {
                this.devLog.d("  T", "show banner bottom  = " + this.inAppResponseMessagesList.size());
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (inAppMessage != null) {
                            try {
                                InAppEventService.this.showInAppBanner((Activity) InAppEventService.this.context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), inAppMessage.getContent(), inAppMessage.getLocation().getPosition(), inAppMessage.getTemplate_id(), eventId, triger);
                            } catch (Exception e) {
                                InAppEventService.this.devLog.d("inAppCrash" + e.getMessage());
                            }
                        }
                    }
                }, inAppMessage.getBehaviour().getDelaySeconds().intValue() == 0 ? 0 : inAppMessage.getBehaviour().getDelaySeconds().intValue() * 1000);
            }
        } else if (inAppMessage.getType() == MODAL_TYPE_INAPP) {
            this.devLog.d("  T", "Show Modal size = " + this.inAppResponseMessagesList.size());
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (inAppMessage != null) {
                        InAppEventService.this.showModalTypeDialog((Activity) InAppEventService.this.context, inAppMessage.getBehaviour(), inAppMessage.getLocation(), inAppMessage.getContent(), inAppMessage.getTemplate_id(), eventId, false, triger);
                    }
                }
            }, inAppMessage.getBehaviour().getDelaySeconds().intValue() == 0 ? 0 : inAppMessage.getBehaviour().getDelaySeconds().intValue() * 1000);
        }
    }

    private void addInAppMessageDismissalCallback() {
        // Each fresh queue gets a new callback object, and its listener reads the shared queue
        // field when it is called.
        this.inAppMessageDismissalCallback = new InAppMessageDismissalCallback();
        this.inAppMessageDismissalCallback.addOnInAppMessageDismissalCallback(new InAppMessageDismissalCallback.onInAppMessageDismissalCallback() {
            public void onInAppMessageDismissalCallback(int template_id, String eventID, boolean sessionInterrupted) {
                InAppEventService.this.devLog.d("  T", "onInAppMessageDismissalCallback size = " + InAppEventService.this.inAppResponseMessagesList.size());
                // After an interrupted session the rest of the queue is reported as not displayed
                // with "session_interrupted_error" and then cleared. This lets a later response be
                // shown again.
                if (sessionInterrupted) {
                    // The dismissed message is removed before reporting, so only messages that
                    // never appeared get "session_interrupted_error".
                    InAppEventService.this.removeElementFromMessages(template_id);
                    for (int i = 0; i < InAppEventService.this.inAppResponseMessagesList.size(); i++) {
                        Melrerel.instance().triggerStatistcs(InAppEventService.this.context, UiUtils.getInAppStatisticsRequestObject(InAppEventService.this.inAppResponseMessagesList.get(i).getTemplate_id(), InAppEventService.this.inAppResponseMessagesList.get(i).getEvent_id(), "ia_message_not_displayed", null, "session_interrupted_error", null));
                    }
                    InAppEventService.this.inAppResponseMessagesList.clear();
                } else if (InAppEventService.this.isNotListEmpty()) {
                    InAppEventService.this.removeElementFromMessages(template_id);
                    if (InAppEventService.this.isNotListEmpty()) {
                        InAppEventService.this.showInAppMessages(template_id, eventID, InAppEventService.this.inAppResponseMessagesList.get(0));
                    }
                }
            }
        });
    }
}
