/*
 * Turns a server in-app response into queued native and web messages and shows them one at a time
 * as a dialog or a window banner over the current activity. showInApps parses the response, drops
 * new messages while a queue is already in use, stores the lists and shows the first native
 * message, or else the first web message. A dismissal listener advances the native queue first,
 * then the web queue. Buttons, the close icon, the back key and display timers all end in the
 * inherited dismiss methods. Display, dismissal and action statistics are reported along the way.
 * Show methods must run on the main thread with an Activity as context.
 */
package com.melrerel.internal.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppMessage;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.inapp.nativemodel.Behaviour;
import com.melrerel.internal.inapp.nativemodel.InAppButton;
import com.melrerel.internal.inapp.nativemodel.Location;
import com.melrerel.internal.inapp.nativemodel.Message;
import com.melrerel.internal.inapp.nativemodel.NativeInAppResponse;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.ui.LandingPage;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.sdk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocketFactory;

/**
 * Passes the action type "nativeinapp" to InApp, which supplies the shared context, devLog,
 * modalDialog, timers and the display and dismissal timestamps used below.
 */
public class NativeInAppEventService extends InApp {

    private static final String actionType = "nativeinapp";
    /**
     * Passed as the height argument when loading banner images. loadImage only reads height for
     * half-background modal or full-screen types, so banner images are sized from screen width
     * instead.
     */
    private static final int IMAGE_SIZE = 33;
    /**
     * Queue of native messages for the current event. Index 0 is the one on screen or about to be
     * shown, and the queue is drained by the dismissal listener.
     */
    private List<Message> nativeInAppMessages;
    /**
     * Queue of web (HTML) messages. They are shown only after the native queue is empty, and the
     * field may be null after a response that carries none.
     */
    private List<InAppMessage> webInAppMessages;

    /**
     * Values compared with Message.getType() and InAppMessage.getType() to pick the layout: 0 full
     * screen, 1 banner, 2 modal.
     */
    private final int FULLSCREEN_TYPE_INAPP = 0;
    private final int BANNER_TYPE_INAPP = 1;
    private final int MODAL_TYPE_INAPP = 2;
    /**
     * Values compared with Location.getPosition(). For banners, 1 places the window at the bottom
     * and any other value places it at the top.
     */
    private final int FULLBACKGROUND = 0;
    private final int HALFBACKGROUND = 1;

    public NativeInAppEventService(Context ctx, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer producer, SSLSocketFactory sslSocketFactory){
        super(ctx,deviceManager,eventBus,networkManager,producer,sslSocketFactory,actionType);
    }

    @Override
    public void showInApps(NetworkResponse networkResponse) {

        try {
                // Gson returns null for a null body, which the next check handles. Any parse or
                // runtime failure in this method falls through to the catch below and shows
                // nothing.
                NativeInAppResponse nativeInAppResponse = new Gson().fromJson(networkResponse.getBody(),NativeInAppResponse.class);

            if (nativeInAppResponse != null) {
                // A non-empty queue means a message is already displayed or waiting. Every message
                // in the new response is then only reported as not displayed with reason
                // "other_message_displaying", and the queues are left unchanged.
                if (isNotNativeListEmpty() || isNotWebListEmpty()) {
                    // The null test is in the loop condition, so a response without native
                    // messages skips the loop rather than throwing.
                    for (int i=0; nativeInAppResponse.getNativeMessages() != null && i < nativeInAppResponse.getNativeMessages().size(); i++) {
                        Melrerel.instance().triggerStatistcs(context,
                                UiUtils.getInAppStatisticsRequestObject((nativeInAppResponse.getNativeMessages()).get(i).getTemplateId(),
                                        nativeInAppResponse.getEventId(), "ia_message_not_displayed", null, "other_message_displaying", null));
                    }
                    for (int i=0; nativeInAppResponse.getWebMessages() != null && i < nativeInAppResponse.getWebMessages().size(); i++) {
                        Melrerel.instance().triggerStatistcs(context,
                                UiUtils.getInAppStatisticsRequestObject(nativeInAppResponse.getWebMessages().get(i).getTemplate_id(),
                                        nativeInAppResponse.getEventId(), "ia_message_not_displayed", null, "other_message_displaying", null));
                    }
                } else {
                    // A missing native list becomes an empty list so later size and isEmpty checks
                    // never meet null. The web list is kept as returned and may stay null.
                    nativeInAppMessages = nativeInAppResponse.getNativeMessages() != null ? nativeInAppResponse.getNativeMessages() : new ArrayList<Message>();
                    webInAppMessages = nativeInAppResponse.getWebMessages();
                    if (webInAppMessages != null && !webInAppMessages.isEmpty()) {
                        for (int i = 0 ; i< webInAppMessages.size(); i++){
                            // Each queued message carries the response's event id, so statistics
                            // reported later for a queued message use the event that triggered it.
                            webInAppMessages.get(i).setEvent_id(nativeInAppResponse.getEventId());
                        }
                        webInAppMessages.get(0).setEvent_id(nativeInAppResponse.getEventId());
                        // Registers the listener that advances the queues when a message is
                        // dismissed. It is also reached below when native messages are present.
                        addInAppMessageDismissalCallback();
                    }

                    if (nativeInAppMessages != null && !nativeInAppMessages.isEmpty()) {
                        for (int i=0 ; i< nativeInAppMessages.size(); i++){
                            nativeInAppMessages.get(i).setEventId(nativeInAppResponse.getEventId());
                        }
                        nativeInAppMessages.get(0).setEventId(nativeInAppResponse.getEventId());
                        addInAppMessageDismissalCallback();
                        // Only the head of the queue is shown now. The rest wait for the dismissal
                        // listener, which removes the dismissed template id and shows the new
                        // head.
                        triggerNativeInAppDialog(nativeInAppMessages.get(0).getTemplateId(), nativeInAppResponse.getEventId(),nativeInAppMessages.get(0));
                    }
                    else if (isNotWebListEmpty()) {
                        triggerWebInAppDialog(webInAppMessages.get(0).getTemplate_id(),nativeInAppResponse.getEventId(),webInAppMessages.get(0));
                    }
                }
            }
            }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 gets the full-screen theme. Every other type, modal included, gets the modal theme,
     * since banners never go through this builder.
     */
    private AlertDialog.Builder initDialogTheme(Activity context, Message message) {
        AlertDialog.Builder builder;
        //full screen type
        if (message.getType() == FULLSCREEN_TYPE_INAPP) {
            builder = new AlertDialog.Builder(context,R.style.FullScreeenDialogTheme);
        }
        else {
            builder = new AlertDialog.Builder(context,R.style.ModalDialogTheme);
        }
        return builder;
    }

    private void initButtonsAction(Activity context,View dialogView, Message message) {
        // Only one or two buttons are wired. A button whose title is empty is skipped and keeps
        // whatever state the layout gives it. Lists of other sizes wire no buttons.
        if (message.getButtons().size() == 1) {
            if (!(message.getButtons().get(0)).getTitle().isEmpty())
            setUpButton (context,dialogView, R.id.btn1,message.getButtons().get(0),message.getTemplateId(),message.getEventId());
        }else if (message.getButtons().size() == 2) {
            if (!(message.getButtons().get(0)).getTitle().isEmpty())
            setUpButton(context,dialogView, R.id.btn1,message.getButtons().get(0),message.getTemplateId(),message.getEventId());
            if (!(message.getButtons().get(1)).getTitle().isEmpty())
            setUpButton(context,dialogView,R.id.btn2,message.getButtons().get(1),message.getTemplateId(),message.getEventId());
        }
    }

    /**
     * Shared by modal and banner layouts, so the click handler dismisses both kinds of display. A
     * null button hides its view.
     */
    private void setUpButton(final Activity context,final View dialogView,int buttonId,final InAppButton button,final Integer templateId,final String eventId) {
        Button btn = dialogView.findViewById(buttonId);
        if (button == null){
            btn.setVisibility(View.GONE);
            return;
        }
        if (button.getTitle() != null){
            btn.setText(button.getTitle());
        }
        // tryParseColor returns 0 for missing or unparseable colors, so 0 means keep the layout's
        // default below.
        int titleColor = tryParseColor(button.getTitleColor());
        int buttonColor = tryParseColor(button.getBackgroundColor());

        if (titleColor != 0) {
            btn.setTextColor(titleColor);
        }
        if (buttonColor != 0) {
            // Tints the existing background drawable with the parsed color rather than replacing
            // it, so the drawable's shape is kept.
            btn.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_OVER);
        }
        btn.setVisibility(View.VISIBLE);
        // Shows titles exactly as sent instead of the platform's default all-caps button text.
        btn.setAllCaps(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fireAction(context,dialogView,button.getAction(),button.getLink(),button.getOpenInApp(),templateId,eventId);
            }
        });
    }

    /**
     * Handles the four action names case-insensitively, and any other name does nothing. Every
     * branch calls both dismissModalDialog and dismissBanner because the same buttons serve both
     * layouts. Visible time for reports comes from displayTimeModal, which both show methods
     * stamp.
     */
    private void fireAction(Activity context,View dialogView, String action,String link,Boolean openInApp,Integer templateId,String eventId) {
        if (action.equalsIgnoreCase("landingPage")) {
            dismissModalDialog(context,templateId,eventId,"user_dismissed",null,false);
            dismissBanner(context,dialogView,context.getWindowManager(),templateId,eventId,"user_dismissed",null,false,"ia_message_dismissal");
            // openInApp true opens the link in the SDK's LandingPage activity. Otherwise the
            // system handles an ACTION_VIEW intent, usually opening a browser. An empty link only
            // dismisses and reports nothing.
            if (openInApp) {
                if (!TextUtils.isEmpty(link)) {
                    InAppUtil.reportInappEvents(context, templateId, eventId, "ia_message_landing_page_internal", UiUtils.getMessageVisibleTimeStamp(displayTimeModal,dismissalTimeModal), null, link);
                    Intent landInt = new Intent(context, LandingPage.class);
                    landInt.setData(Uri.parse(link));
                    // The category is the host app's package name. Only activities whose intent
                    // filter declares that category can receive this intent.
                    landInt.addCategory(this.context.getApplicationContext().getPackageName());
                    landInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(landInt);
                }
            }else{
                if (!TextUtils.isEmpty(link)) {

                    InAppUtil.reportInappEvents(context, templateId, eventId, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTimeModal,dismissalTimeModal), null, link);

                    Intent getUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    this.context.startActivity(getUrl);
                }
            }
        } else if (action.equalsIgnoreCase("appStore")) {
            dismissModalDialog(context,templateId,eventId,"user_dismissed",null,false);
            dismissBanner(context,dialogView,context.getWindowManager(),templateId,eventId,"user_dismissed",null,false,"ia_message_dismissal");
            try {
                // The link is treated as a package id. The market scheme opens the store app, and
                // if no activity handles it, the ActivityNotFoundException falls back to the web
                // store page for the same id.
                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link)));
            }catch (ActivityNotFoundException e) {
                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
            }
            InAppUtil.reportInappEvents(context, templateId, eventId, "ia_message_app_store", UiUtils.getMessageVisibleTimeStamp(displayTimeModal,dismissalTimeModal), null, link);
        } else if (action.equalsIgnoreCase("deepLink")) {
            dismissModalDialog(context,templateId,eventId,"user_dismissed",null,false);
            dismissBanner(context,dialogView,context.getWindowManager(),templateId,eventId,"user_dismissed",null,false,"ia_message_dismissal");
            if (!TextUtils.isEmpty(link)) {
                devLog.d("DEEPLINK : Hence pass the link to client App = " + link);
                Intent deeplinkIntent = new Intent("com.melrerel.VIEW_DEEPLINK",Uri.parse("apx://deeplink?link=" + Uri.encode(link) + "&message_id=" + templateId + "&event_trigger=" + eventId));
                // Same package-name category as the landing page, so only the host app's own
                // filter for "com.melrerel.VIEW_DEEPLINK" matches.
                deeplinkIntent.addCategory(this.context.getApplicationContext().getPackageName());
                deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.context.startActivity(deeplinkIntent);
                InAppUtil.reportInappEvents(context, templateId, eventId, "ia_message_deep_link", UiUtils.getMessageVisibleTimeStamp(displayTimeModal,dismissalTimeModal), null, link);
            }
        } else if (action.equalsIgnoreCase("dialer")) {
            dismissModalDialog(context,templateId,eventId,"user_dismissed",null,false);
            dismissBanner(context,dialogView,context.getWindowManager(),templateId,eventId,"user_dismissed",null,false,"ia_message_dismissal");
            if (!TextUtils.isEmpty(link)) {
                // Only a masked fragment is logged. For "tel:5551234", length 12 is above 3, so
                // the log shows "234XXX". Links of three characters or fewer log just "XXX".
                int length = link.length();
                String lastDigits;
                if (length > 3) {
                    lastDigits = link.substring(length - 3) + "XXX";
                } else {
                    lastDigits = "XXX";
                }
                devLog.d("Tel:" + lastDigits);
                // ACTION_DIAL fills in the dialer without placing the call, so the link is
                // expected in tel: URI form.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));
                this.context.startActivity(dialIntent);

                InAppUtil.reportInappEvents(context, templateId, eventId, "ia_message_dial_number", UiUtils.getMessageVisibleTimeStamp(displayTimeModal,dismissalTimeModal), null, link);
            }
        }
    }

    /**
     * height is the dialog height in pixels computed by showNativeModalTypeDialog. loadImage uses
     * it to size half-background images.
     */
    private void initNativeModalDialog(View dialogView,Activity context, Message message,float height) {
        RelativeLayout layout = dialogView.findViewById(R.id.inAppContainer);
        if (layout != null) {
            int color = tryParseColor(message.getTemplateBackgroundColor());
            if (color != 0) {
                layout.setBackgroundColor(color);
            }
        }
        // These two content template ids put the image behind the content. Any other id loads it
        // into the inline image slot. getContentTemplateId must not be null here.
        if (message.getContentTemplateId().equals("background-img") || message.getContentTemplateId().equals("full-screen background-img")) {
            loadImage(context,R.id.inAppBackgroundImage, dialogView,message,height);
        }else{
            loadImage(context,R.id.inAppImage,dialogView,message,height);
        }
        setUpText(context,dialogView,R.id.inAppTitle,message.getTitle(),message.getTitleColor());
        setUpText(context,dialogView,R.id.inAppContent,message.getContent(),message.getContentColor());
        setUpImageView(context,dialogView,R.id.inAppCloseDialog,message);
        initButtonsAction(context,dialogView,message);
    }

    private void setUpImageView(final Activity context,View dialogView,int id,final Message message) {
        ImageView imageView = dialogView.findViewById(id);
        // Raised above its siblings so a background image loaded into the same container cannot
        // cover the close icon.
        imageView.bringToFront();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true flag is the same one the back key and the display timer pass. Button
                // actions pass false.
                dismissModalDialog(context,message.getTemplateId(),message.getEventId(),"user_dismissed",null,true);
            }
        });
    }

    private void setUpText(Context context,View dialogView,int id,String text,String color) {
        TextView textView = dialogView.findViewById(id);
        // The text is set even when null or empty. Only the color falls back to the layout default
        // when parsing yields 0.
        textView.setText(text);
        int col = tryParseColor(color);
        if (col != 0) {
            textView.setTextColor(col);
        }
    }

    /**
     * Accepts "#RRGGBB"/"#AARRGGBB" or "rgba(r,g,b,a)" with alpha from 0 to 1. "rgba(255,0,0,0.5)"
     * is stripped to "255,0,0,0.5" and becomes argb(127,255,0,0). Spaces after commas make
     * Integer.parseInt throw, so 0 is returned. Any other prefix also returns 0. A color that
     * really is fully transparent black also yields 0 and is treated as "no color".
     */
    private int tryParseColor(String color) {
        int mColor = 0;
        if (color != null ) {
            try {
                if (color.startsWith("#")) {
                    mColor = Color.parseColor(color);
                }else if (color.startsWith("rgba")){
                    color = color.replace("rgba(", "");
                    color = color.replace(")", "");
                    String colors[] = color.split(",");
                    // Alpha sits in the fourth field and is scaled to 0..255 with truncation.
                    // Fewer than four fields throws and is caught below.
                    mColor = Color.argb((int)(Float.parseFloat(colors[3]) * 255),Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));
                }
            }catch (Exception e) {
                    devLog.e("errorParsingColor",e.getMessage());
            }
        }
        return mColor;
    }


    public void showInAppForInbox(Context context, APXInboxMessage message) {
        // Replaces the shared context, so the show methods below, which cast it to Activity, need
        // an Activity here.
        this.context = context;
        if (!message.isNativeInApp()) {
            // The trigger methods log the queue size, so the lists must exist. The inbox message
            // itself is shown directly and not added to either queue.
            if (webInAppMessages == null) {
                webInAppMessages = new ArrayList<>();
            }
            InAppMessage inAppMessage = new Gson().fromJson(message.getContent(), InAppMessage.class);
            triggerWebInAppDialog(inAppMessage.getTemplate_id(), message.getEventId(), inAppMessage);
        }else{
            if (nativeInAppMessages == null) {
                nativeInAppMessages = new ArrayList<>();
            }
            Message nativeMessage = new Gson().fromJson(message.getContent(), Message.class);
            // The event id comes from the inbox entry because the stored content has no response
            // to take it from.
            nativeMessage.setEventId(message.getEventId());
            triggerNativeInAppDialog(nativeMessage.getTemplateId(), message.getEventId(), nativeMessage);
        }
    }

    private void loadImage(Activity context,int id,View dialogView,Message message,float height) {
            // Made visible first. A failed load hides it again from the Glide listener.
            final ImageView image = dialogView.findViewById(id);
            image.setVisibility(View.VISIBLE);

            // Half-background full-screen and modal messages get an image 33% of the dialog
            // height. For example, a 1200 px dialog gives 396 px. Banners get a square 33% of the
            // screen width, so 1080 px gives 356 px. Other combinations keep the layout's size.
            if ((message.getType() == MODAL_TYPE_INAPP && message.getLocation().getPosition() == HALFBACKGROUND) ||
                    (message.getType() == FULLSCREEN_TYPE_INAPP && message.getLocation().getPosition() == HALFBACKGROUND)) {
                float size = (height * 0.33f);
                image.getLayoutParams().height = (int) size;
            } else if ((message.getType() == BANNER_TYPE_INAPP)) {
                float size = (InAppUtil.getWidth(context) * 0.33f);
                image.getLayoutParams().width = (int) size;
                image.getLayoutParams().height = (int) size;
            }
            // Glide refuses to start a load for a destroyed Activity, so the load is skipped when
            // the activity is finishing or destroyed.
            if (!(context.isDestroyed() || context.isFinishing())) {
                Glide.with(context).asDrawable().load(Uri.parse(message.getImageURL())).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        image.setVisibility(View.GONE);
                        // Returning false lets Glide continue its normal handling after the view
                        // is hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).transition(DrawableTransitionOptions.withCrossFade()).into(image);

            }
    }

    /**
     * Posts to the main looper because dialogs and windows must be created there. The delay is
     * getDelaySeconds() * 1000, so 3 gives 3000 ms and 0 shows at once. Types other than 0, 1 and
     * 2 show nothing.
     */
    private void triggerWebInAppDialog(final int templateId, final String eventId, final InAppMessage inApp) {
        devLog.d("  T", "triggerWebInAppDialog size = " + webInAppMessages.size());
        final String html = inApp.getContent();
        final String triger = inApp.getEvent_key();
        if (inApp.getType() == FULLSCREEN_TYPE_INAPP) {
            devLog.d("  T", "show full screen");
            int DELAY = 0;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (inApp != null) {
                        // Full screen and modal share showModalTypeDialog and differ only in the
                        // boolean argument: true here, false for modal.
                        showModalTypeDialog((Activity)context, inApp.getBehaviour(), inApp.getLocation(), inApp.getContent(), inApp.getTemplate_id(), eventId, true, triger);
                    }
                }
            }, inApp.getBehaviour().getDelaySeconds() != 0 ? (inApp.getBehaviour().getDelaySeconds() * 1000 ) : DELAY);
        } else if (inApp.getType() == BANNER_TYPE_INAPP) {
            devLog.d("  T", "show banner");
            int DELAY = 0;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    // Only the banner path catches failures inside the posted task, so an
                    // exception there is logged instead of reaching the main looper.
                    try {
                        if (inApp != null) {
                            showInAppBanner((Activity)context, inApp.getBehaviour(), inApp.getLocation(), html, inApp.getLocation().getPosition(), inApp.getTemplate_id(), eventId,triger);
                        }
                    } catch (Exception e) {
                        devLog.d("inAppCrash" + e.getMessage());
                    }
                }
            }, inApp.getBehaviour().getDelaySeconds() != 0 ? (inApp.getBehaviour().getDelaySeconds() * 1000 ) : DELAY);
        } else if (inApp.getType() == MODAL_TYPE_INAPP) {
            devLog.d("  T", "Show modal");
            int DELAY = 0;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (inApp != null) {
                        showModalTypeDialog((Activity) context, inApp.getBehaviour(), inApp.getLocation(), inApp.getContent(), inApp.getTemplate_id(), eventId, false,triger);
                    }
                }
            }, inApp.getBehaviour().getDelaySeconds() != 0 ? (inApp.getBehaviour().getDelaySeconds() * 1000 ) : DELAY);
        }
    }

    /**
     * Posts to the main looper after the behaviour delay, for example 2 seconds gives 2000 ms. The
     * type is checked inside the task. A banner goes to the window-based banner, full screen and
     * modal go to the dialog, and any other type shows nothing.
     */
    private void triggerNativeInAppDialog(final int templateId, final String eventId,final Message inApp) {
        devLog.d("  T", "showNativeInAppMessages size = " + nativeInAppMessages.size());
        int DELAY = 0;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (inApp.getType() == BANNER_TYPE_INAPP) {
                    showNativeBannerTypeDialog((Activity) context, inApp.getBehaviour(), inApp, inApp.getLocation(), inApp.getLocation().getPosition());
                } else if (inApp.getType() == FULLSCREEN_TYPE_INAPP || inApp.getType() == MODAL_TYPE_INAPP) {
                    showNativeModalTypeDialog((Activity) context, inApp.getType(), inApp.getBehaviour(), inApp, inApp.getLocation(), inApp.getTemplateId(), eventId);
                }
            }
        }, inApp.getBehaviour().getDelaySeconds() != 0 ? (inApp.getBehaviour().getDelaySeconds() * 1000) : DELAY);
    }

    private void addInAppMessageDismissalCallback() {
        InAppMessageDismissalCallback inAppMessageDismissalCallback = new InAppMessageDismissalCallback();

        // Queue advance on dismissal. An interrupted session removes the dismissed message, reports
        // every remaining native message as not displayed ("session_interrupted_error") and
        // empties the queue. A user dismissal shows the next native message. Once the native queue
        // is empty, the web queue is handled the same way.
        inAppMessageDismissalCallback.addOnInAppMessageDismissalCallback(new InAppMessageDismissalCallback.onInAppMessageDismissalCallback() {
            @Override
            public void onInAppMessageDismissalCallback(int id, String eventId,boolean sessionInterrupted) {
                // The list is read before any null check, so nativeInAppMessages must already
                // exist when a dismissal arrives.
                devLog.d("  T","(native in-app) onInAppMessageDismissalCallback size = " + nativeInAppMessages.size());
                if (isNotNativeListEmpty()) {
                    if (sessionInterrupted) {
                        // Removes the dismissed message first, so only messages that were never
                        // shown get reported as not displayed.
                        removeNativeMessage(id);
                        for (int i=0 ; i < nativeInAppMessages.size(); i++) {
                            Melrerel.instance().triggerStatistcs(context, UiUtils.getInAppStatisticsRequestObject(nativeInAppMessages.get(i).getTemplateId(), nativeInAppMessages.get(i).getEventId(), "ia_message_not_displayed", null, "session_interrupted_error", null));
                        }
                        nativeInAppMessages.clear();
                        // Passes the interrupted flag on, so the web queue is also reported as not
                        // displayed and cleared.
                        removeMessageFromWebMessagesList(id, eventId, sessionInterrupted);
                    } else if (isNotNativeListEmpty()) {
                        removeNativeMessage(id);
                        if (isNotNativeListEmpty()) {
                            // The next native message is shown with the normal behaviour delay.
                            // The dismissed id is passed as the template id argument.
                            triggerNativeInAppDialog(id, eventId, nativeInAppMessages.get(0));
                        } else {
                            // Once the last native message is gone, the web queue is advanced with
                            // the same dismissed id. That id matches no web message unless
                            // template ids overlap, so the head of the web queue is shown.
                            removeMessageFromWebMessagesList(id, eventId, sessionInterrupted);
                        }
                    }
                } else {
                    removeMessageFromWebMessagesList(id, eventId, sessionInterrupted);
                }
            }
        });
    }

    private void removeNativeMessage(int id) {
        devLog.d("  T","TemplateId received =  " + id);
        // Removes every entry with the given template id. The index steps back after each removal
        // because the next entry shifts into the current slot. For example, ids [5,5,7] with id 5
        // leave [7].
        for (int i = 0; i < nativeInAppMessages.size(); i++) {
            devLog.d("  T","TemplateId''s in the list = " + nativeInAppMessages.get(i).getTemplateId());

            if (id == nativeInAppMessages.get(i).getTemplateId()) {
                devLog.d("  T","TemplateId matches in the list ");
                nativeInAppMessages.remove(nativeInAppMessages.get(i));
                i--;
            }
        }
    }

    private void removeMessageFromWebMessagesList(int id, String eventId,boolean sessionInterrupted) {
        // A missing or empty web queue makes this a no-op.
        if (webInAppMessages != null && !webInAppMessages.isEmpty()){
            devLog.d("  T","(web in-app) onInAppMessageDismissalCallback size = " + webInAppMessages.size());
            if (sessionInterrupted) {
                // Drops the dismissed message before reporting, so the remaining entries are all
                // reported as not displayed with "session_interrupted_error".
                removeWebMessage(id);
                for (int i=0 ; i < webInAppMessages.size(); i++) {
                    Melrerel.instance().triggerStatistcs(context, UiUtils.getInAppStatisticsRequestObject(webInAppMessages.get(i).getTemplate_id(), webInAppMessages.get(i).getEvent_id(), "ia_message_not_displayed", null, "session_interrupted_error", null));
                }
                webInAppMessages.clear();
            } else if (isNotWebListEmpty()) {
                removeWebMessage(id);
                if (isNotWebListEmpty()) {
                    // Shows the new head. Its own dismissal comes back through the same listener
                    // and finds the native queue empty.
                    triggerWebInAppDialog(id, eventId, webInAppMessages.get(0));
                }
            }
        }
    }

    private void removeWebMessage(int id) {
        devLog.d("  T","TemplateId received =  " + id);
        // Same backward-step removal as removeNativeMessage, matching on getTemplate_id().
        for (int i = 0; i < webInAppMessages.size(); i++) {
            devLog.d("  T","TemplateId''s in the list = " + webInAppMessages.get(i).getTemplate_id());

            if (id == webInAppMessages.get(i).getTemplate_id()) {
                devLog.d("  T","TemplateId matches in the list ");
                webInAppMessages.remove(webInAppMessages.get(i));
                i--;
            }
        }
    }

    private boolean isNotWebListEmpty() {
        // True only when the list exists and holds at least one message.
        return webInAppMessages != null && !webInAppMessages.isEmpty() && webInAppMessages.size() > 0;
    }

    private boolean isNotNativeListEmpty() {
        return nativeInAppMessages != null && !nativeInAppMessages.isEmpty() && nativeInAppMessages.size() > 0;
    }

    private void showNativeModalTypeDialog(final Activity context, Integer type, Behaviour behaviour, Message message, Location location, final int templateId, final String eventId) {
        // The start time is later paired with dismissalTimeModal to report how long the message
        // was visible.
        displayTimeModal = UiUtils.getCurrentTime();
        View dialogView;
        if (type == MODAL_TYPE_INAPP) {
            // Only modal messages lock orientation. Full-screen ones do not.
            InAppUtil.lockOrientationForAWhile(context);
        }
        // Location width and height are percentages of the screen. Width 80 on a 1080 px screen
        // gives 864 px. Height 100 keeps the full screen height, and 50 on 2000 px gives 1000 px.
        float width = (((float) location.getWidth()) / 100) * InAppUtil.getWidth(context);

        float height = InAppUtil.getHeight(context);
        if (location.getHeight() != 100) {
            height = (height * (((float) location.getHeight()) / 100));
        }
        AlertDialog.Builder builder = initDialogTheme(context,message);
        devLog.d("Modal width = " + width);
        devLog.d("Modal height = " + height);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Full-screen and modal messages share this layout and differ in theme, size, corner
        // drawable and image sizing.
        dialogView = inflater.inflate(R.layout.dialog_full_screen_2, null);
        initNativeModalDialog(dialogView,context,message,height);

        builder.setView(dialogView);

        // Since the dialog is made non-cancelable below, the back key would otherwise do nothing.
        // This listener dismisses and reports instead, and other keys pass through.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && modalDialog != null && modalDialog.isShowing()) {
                    dismissModalDialog(context, templateId, eventId, "user_dismissed",null,true);
                    return true;
                } else {
                    return false;
                }
            }
        });

        try {
            modalDialog = builder.create();
            modalDialog.setCancelable(false);
            modalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Sets the enter and exit animation on the window attributes before the dialog is
            // shown.
            modalDialog.getWindow().getAttributes().windowAnimations = R.style.CustomLeftDialogAnimation;

            modalDialog.show();
            // The window is sized to the computed percentages, truncated to whole pixels.
            modalDialog.getWindow().setLayout((int) width, (int) height);

            if (message.getType() == MODAL_TYPE_INAPP) {
                //Set the round corners for the modal dialog
                modalDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_rectangle);
            }

            // A display time of 0 means no auto-dismiss. Otherwise, for example 5 seconds, the
            // dialog is dismissed with "timeout_expiration" after 5000 ms. java.util.Timer runs
            // the task on its own background thread, not the main thread.
            if (behaviour.getDisplaySeconds() != 0) {
                timerModal = new Timer();
                timerModal.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissModalDialog(context,templateId, eventId,"timeout_expiration",null,true);
                    }
                }, (behaviour.getDisplaySeconds() * 1000));
            }
            // Reported only after show succeeds. Any failure above goes to the catch and skips
            // this report.
            Melrerel.instance().triggerStatistcs(context, UiUtils.getInAppStatisticsRequestObject(templateId, eventId, "ia_message_displayed", null, null, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the framework's navigation_bar_height dimension by name. It returns 0 when the
     * device config reports no navigation bar or the resource id is not found.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int result = 0;
        if (hasNavBar(resources)) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private boolean hasNavBar (Resources resources) {
        // getIdentifier returns 0 for an unknown resource, so a missing framework flag counts as
        // no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    private void showNativeBannerTypeDialog(final Activity context, Behaviour behaviour, Message message, Location location, int position) {
        displayTimeModal = UiUtils.getCurrentTime();
        // Both stamps are set because button actions compute visible time from displayTimeModal
        // even for banners.
        displayTimeBanner = UiUtils.getCurrentTime();
        // Banners always lock orientation, unlike full-screen dialogs.
        InAppUtil.lockOrientationForAWhile(context);
        float width = (((float) location.getWidth()) / 100) * InAppUtil.getWidth(context);
        // Height is a percentage of screen height. 15 on a 2000 px screen gives 300 px, before the
        // system bar height is added below.
        float height = (((float) location.getHeight()) / 100) * InAppUtil.getHeight(context);
        // A sub-panel window attached to the activity's window through the token set below, not a
        // Dialog. It goes away with that activity's window.
        final WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);

        parameters.format = PixelFormat.RGBA_8888;
        parameters.width = (int) width;
        parameters.height = (int) height;
        int statusBarHeight = 0;
        int navigationBarHeight = getNavigationBarHeight(context);
        // Bottom banners grow by the navigation bar height and top banners by the status bar
        // height. A top banner of 300 px with a 63 px status bar is 363 px tall. statusBarHeight
        // stays 0 for bottom banners.
        if (position == HALFBACKGROUND) {
            parameters.gravity = Gravity.BOTTOM | Gravity.START;
            parameters.height = (int) height + navigationBarHeight;
        } else {
            parameters.gravity = Gravity.TOP | Gravity.START;
            statusBarHeight = InAppUtil.getStatusBarHeight(context);
            parameters.height = (int) height + statusBarHeight;
        }

        // Not focusable, so keys, the back key included, go to the activity beneath. Dismissal
        // comes only from the close icon, a button or the timer.
        parameters.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        parameters.token = context.getWindow().getDecorView().getRootView().getWindowToken();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_banner3, null);

        ConstraintLayout layout = dialogView.findViewById(R.id.wrapperLayout);
        if (layout != null) {
            int color = tryParseColor(message.getTemplateBackgroundColor());
            if (color != 0) {
                layout.setBackgroundColor(color);
            } else {
                // Banners fall back to white when no color parses. Modal dialogs keep the layout
                // background instead.
                layout.setBackgroundColor(Color.WHITE);
            }
        }

        loadImage(context, R.id.bannerImage, dialogView, message, IMAGE_SIZE);
        setUpText(context, dialogView, R.id.bannerTitle, message.getTitle(), message.getTitleColor());
        setUpText(context, dialogView, R.id.bannerContent, message.getContent(), message.getContentColor());
        ImageView imageView = dialogView.findViewById(R.id.bannerInAppCloseDialog);
        initButtonsAction(context, dialogView, message);

        // The WindowManager is captured by the close, button and timer handlers so that the same
        // manager removes the view that was added.
        WindowManager wm = (WindowManager) context.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissBanner(context, dialogView, wm, message.getTemplateId(), message.getEventId(), "user_dismissed", null, true,"ia_message_dismissal");
            }
        });

        //Top display
        if (position == 0) {
            parameters.windowAnimations = R.style.CustomUpDialogAnimation;
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,statusBarHeight,0,0);
            // Lets the content fill the enlarged window while the margins keep it clear of the
            // system bar area that was added to the height.
            layout.setLayoutParams(params);
        } else { //Bottom display
            parameters.windowAnimations = R.style.CustomDownDialogAnimation;
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,statusBarHeight,0,navigationBarHeight);
            layout.setLayoutParams(params);
        }

        // If no WindowManager is available, nothing is added, but the timer and the displayed
        // report still run below.
        if (wm != null) {
            wm.addView(dialogView, parameters);
        }

        // Display seconds 0 disables auto-dismiss. Otherwise the banner is removed with
        // "timeout_expiration" after displaySeconds * 1000 ms, from the Timer's background thread.
        if (behaviour.getDisplaySeconds() != 0) {
            timerBanner = new Timer();
            timerBanner.schedule(new TimerTask() {
                @Override
                public void run() {
                    dismissBanner(context, dialogView, wm, message.getTemplateId(), message.getEventId(), "timeout_expiration", null, true, "ia_message_dismissal");
                }
            }, (behaviour.getDisplaySeconds() * 1000));
        }
        // Reported unconditionally once setup finishes, without checking whether the view was
        // added.
        Melrerel.instance().triggerStatistcs(context, UiUtils.getInAppStatisticsRequestObject(message.getTemplateId(), message.getEventId(), "ia_message_displayed", null, null, null));
    }
}
