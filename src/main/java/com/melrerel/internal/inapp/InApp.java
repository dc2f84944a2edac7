package com.melrerel.internal.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrerel.Melrerel;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.nativemodel.Behaviour;
import com.melrerel.internal.inapp.nativemodel.Location;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.ui.FullScreenActivity;
import com.melrerel.internal.ui.LandingPage;
import com.melrerel.internal.ui.UiUtils;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;

import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sends an in-app event and hands the answer to showInApps. Also shows web (HTML) messages: full
 * screen in FullScreenActivity, as a modal dialog, or as a banner window over the activity, and
 * dismisses them.
 */
public abstract class InApp {
    protected final Logger devLog = LoggerFactory.getDevLogger();
    /**
     * Replaced by the context of each triggerInAppEvent call; messages are shown over it, so it
     * must then be an Activity.
     */
    protected Context context;
    /**
     * Only one modal dialog is tracked. Showing another replaces this reference, and
     * dismissModalDialog then sees only the newer dialog.
     */
    protected AlertDialog modalDialog;
    protected Timer timerModal;
    protected Timer timerBanner;
    /**
     * Banners also set this field, and onLinkClicked measures the visible time from it for both
     * kinds of message.
     */
    protected long displayTimeModal;
    /**
     * Both dismiss methods set this field, so it holds the last dismissal time of either kind.
     */
    protected long dismissalTimeModal;
    protected long displayTimeBanner;
    private final EventBus eventBus;
    private final NetworkManager networkManager;
    private final NetworkRequestFactoryProducer networkRequestProducer;
    private final SSLSocketFactory sslSocketFactory;
    /**
     * Sent as "action_type" with every in-app event request.
     */
    private final String actionType;

    public InApp(Context context, DeviceManager deviceManager, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory, String actionType) {
        this.context = context;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory = sslSocketFactory;
        this.actionType = actionType;
    }

    protected abstract void showInApps(NetworkResponse response);

    /**
     * Asks the server for the messages of the event; the action type ("inapp" or "nativeinapp")
     * goes with it as "action_type". Without a network nothing is sent.
     */
    public void triggerInAppEvent(Context context, String eventId) {
        // Overwrites the context of any earlier call, even one still waiting for its answer.
        this.context = context;
        com.melrerel.internal.inapp.api.command.InApp inApp = new com.melrerel.internal.inapp.api.command.InApp(eventId);
        inApp.getDmcMapAttributes().put("action_type", actionType);
        NetworkRequest networkRequest = networkRequestProducer.getNetworkRequestFactory(inApp).createNetworkRequest(inApp);
        try {
            // The request is sent before subscribing, because the key only comes back from
            // sendRequest.
            eventBus.subscribe(onRequestSuccess, NetworkManager.EventKeyBuilder.getKey(networkManager.sendRequest(networkRequest, null, sslSocketFactory)), NetworkResponse.class);
        } catch (NoNetworkException e) {
            // Nothing was sent, so there is no key to subscribe to, and showInApps is not called.
            devLog.e(e, "In-app event not sent");
        }
    }

    private final EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String key, NetworkResponse response) {
            // Unsubscribing first makes the listener fire once per request key, while one listener
            // instance serves every request.
            eventBus.unsubscribe(this, key);
            showInApps(response);
        }

        @Override
        public void onException(String key, Exception e) {
            eventBus.unsubscribe(this, key);
            devLog.e(e, "In-app event failed");
        }
    };

    /**
     * Full screen starts FullScreenActivity, which reports its own statistics and dismissal.
     * Otherwise the HTML is shown in a modal dialog sized by the location percentages; back closes
     * it, and with displaySeconds other than 0 it closes by itself after that time.
     */
    protected void showModalTypeDialog(final Activity activity, Behaviour behaviour, Location location, String html, final int templateId, final String eventId, boolean isFullScreen, String eventKey) {
        if (isFullScreen) {
            Intent intent = new Intent(activity, FullScreenActivity.class);
            intent.putExtra(InAppEventService.LANDING_PAGE_HTML, html);
            intent.putExtra(InAppEventService.TEMPLATE_ID, templateId);
            // displaySeconds must not be null, since it is unboxed here and in the timeout checks.
            intent.putExtra(InAppEventService.DISMISSAL_TIME, behaviour.getDisplaySeconds().intValue());
            intent.putExtra(InAppEventService.EVENT_ID, eventId);
            activity.startActivity(intent);
            // This returns before the timing fields are set, so the full-screen path never touches
            // them.
            return;
        }
        displayTimeModal = UiUtils.getCurrentTime();
        // On dismissal the orientation is restored from the value stored in SharedPreferenceUtil.
        InAppUtil.lockOrientationForAWhile(activity);
        WebView webView = createWebView(activity, html, templateId, eventId);
        modalDialog = new AlertDialog.Builder(activity, R.style.ModalDialogTheme).setView(webView).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissModalDialog(activity, templateId, eventId, "user_dismissed", null, true);
                    return true;
                }
                return false;
            }
        }).create();
        // Not cancelable, so back and outside touches do not close it silently; back reaches the
        // key listener, which reports the dismissal.
        modalDialog.setCancelable(false);
        // Window features must be requested before show creates the window content.
        modalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        modalDialog.getWindow().getAttributes().windowAnimations = R.style.CustomLeftDialogAnimation;
        modalDialog.show();
        // Sizes are percentages of the screen. A width of 80 on a 1080 px wide screen gives 1080 *
        // 80 / 100 = 864 px, and integer division drops any fraction.
        modalDialog.getWindow().setLayout(InAppUtil.getWidth(activity) * location.getWidth() / 100, InAppUtil.getHeight(activity) * location.getHeight() / 100);
        modalDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_rectangle);
        if (behaviour.getDisplaySeconds() != 0) {
            timerModal = new Timer();
            // Timer tasks run on the timer's own thread. Seconds become milliseconds, so 5 gives
            // 5000 ms.
            timerModal.schedule(new TimerTask() {
                @Override
                public void run() {
                    dismissModalDialog(activity, templateId, eventId, "timeout_expiration", null, true);
                }
            }, behaviour.getDisplaySeconds() * 1000);
        }
        // The display is reported as soon as the dialog shows, without waiting for any
        // interaction.
        Melrerel.instance().triggerStatistcs(activity, UiUtils.getInAppStatisticsRequestObject(templateId, eventId, "ia_message_displayed", null, null, null));
    }

    /**
     * Shows the HTML in a window over the activity, at the top (position 0, below the status bar)
     * or the bottom (position 1), sized by the location percentages. It closes through a link in
     * the HTML or, with displaySeconds other than 0, by itself after that time.
     */
    protected void showInAppBanner(final Activity activity, Behaviour behaviour, Location location, String html, int position, final int templateId, final String eventId, String eventKey) {
        displayTimeModal = UiUtils.getCurrentTime();
        // The banner shares displayTimeModal with the modal dialog, because onLinkClicked reads
        // that field for both.
        displayTimeBanner = displayTimeModal;
        InAppUtil.lockOrientationForAWhile(activity);
        final WindowManager wm = activity.getWindowManager();
        final WebView webView = createWebView(activity, html, templateId, eventId);
        // A sub-panel window needs the token of the activity window it is attached to.
        WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        parameters.format = PixelFormat.TRANSLUCENT;
        parameters.width = InAppUtil.getWidth(activity) * location.getWidth() / 100;
        parameters.height = InAppUtil.getHeight(activity) * location.getHeight() / 100;
        // The banner is not focusable, so keys such as back go to the activity beneath, and so do
        // touches outside the banner.
        parameters.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The activity's view must already be attached. Without a token, addView throws.
        parameters.token = activity.getWindow().getDecorView().getRootView().getWindowToken();
        // Any position other than 1 is treated as top.
        if (position == 1) {
            parameters.gravity = Gravity.BOTTOM | Gravity.START;
            parameters.windowAnimations = R.style.CustomDownDialogAnimation;
        } else {
            parameters.gravity = Gravity.TOP | Gravity.START;
            // The top banner is offset by the status bar height so it is not drawn under the
            // status bar.
            parameters.y = InAppUtil.getStatusBarHeight(activity);
            parameters.windowAnimations = R.style.CustomUpDialogAnimation;
        }
        wm.addView(webView, parameters);
        if (behaviour.getDisplaySeconds() != 0) {
            timerBanner = new Timer();
            timerBanner.schedule(new TimerTask() {
                @Override
                public void run() {
                    dismissBanner(activity, webView, wm, templateId, eventId, "timeout_expiration", null, true, "ia_message_dismissal");
                }
            }, behaviour.getDisplaySeconds() * 1000);
        }
        Melrerel.instance().triggerStatistcs(activity, UiUtils.getInAppStatisticsRequestObject(templateId, eventId, "ia_message_displayed", null, null, null));
    }

    /**
     * Does nothing unless this service's modal dialog is showing. With report, sends
     * "ia_message_dismissal" with the reason, which also moves the queue on. Runs on the main
     * looper; a call from a timer thread is posted there.
     */
    protected void dismissModalDialog(final Activity activity, final int templateId, final String eventId, final String reason, final String data, final boolean report) {
        // A dialog may only be touched from the main thread, which created it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissModalDialog(activity, templateId, eventId, reason, data, report);
                }
            });
            return;
        }
        // This guard keeps a second dismissal, such as back followed by the timeout, from
        // reporting twice.
        if (modalDialog == null || !modalDialog.isShowing()) {
            return;
        }
        // Stops the pending timeout so it cannot fire after a manual dismissal.
        if (timerModal != null) {
            timerModal.cancel();
        }
        dismissalTimeModal = UiUtils.getCurrentTime();
        modalDialog.dismiss();
        // Undoes lockOrientationForAWhile, using the orientation stored in preferences.
        activity.setRequestedOrientation(SharedPreferenceUtil.getInstance().getOrientation());
        if (report) {
            InAppUtil.reportInappEvents(activity, templateId, eventId, "ia_message_dismissal", UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), reason, data);
        }
    }

    /**
     * Does nothing unless view is a banner still added to the window manager: the content of a
     * modal dialog has a View as parent, and a removed banner has none. With report, sends
     * trackingKey with the reason, which also moves the queue on. Runs on the main looper.
     */
    protected void dismissBanner(final Activity activity, final View view, final WindowManager wm, final int templateId, final String eventId, final String reason, final String data, final boolean report, final String trackingKey) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissBanner(activity, view, wm, templateId, eventId, reason, data, report, trackingKey);
                }
            });
            return;
        }
        if (view == null || view.getParent() == null || view.getParent() instanceof View) {
            return;
        }
        if (timerBanner != null) {
            timerBanner.cancel();
        }
        dismissalTimeModal = UiUtils.getCurrentTime();
        wm.removeView(view);
        activity.setRequestedOrientation(SharedPreferenceUtil.getInstance().getOrientation());
        if (report) {
            InAppUtil.reportInappEvents(activity, templateId, eventId, trackingKey, UiUtils.getMessageVisibleTimeStamp(displayTimeBanner, dismissalTimeModal), reason, data);
        }
    }

    private WebView createWebView(final Activity activity, String html, final int templateId, final String eventId) {
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                onLinkClicked(activity, webView, Uri.parse(url), templateId, eventId);
                // Every navigation goes to onLinkClicked; returning true keeps the WebView from
                // loading the URL itself.
                return true;
            }
        });
        // Base64 keeps characters such as '#' and '%' in the HTML from being read as URL syntax by
        // loadData.
        webView.loadData(Base64.encodeToString(html.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        return webView;
    }

    /**
     * Links as in FullScreenActivity: apxAction://dismiss closes the message with
     * "ia_message_dismissal"; apxAction://landingPage (openInApp=1 opens LandingPage), appStore,
     * deepLink and custom take their target from ?link=, close the message and report the
     * navigation instead; any other URL is opened outside as an external landing page.
     */
    private void onLinkClicked(Activity activity, View view, Uri uri, int templateId, String eventId) {
        // Any scheme other than apxAction gives an empty action, which marks the link as an
        // external URL.
        String action = "apxAction".equalsIgnoreCase(uri.getScheme()) ? uri.getAuthority() : "";
        if ("dismiss".equalsIgnoreCase(action)) {
            // Both dismissals are tried because the view does not say which kind of message it
            // belongs to. Each returns early when its guard does not match.
            dismissModalDialog(activity, templateId, eventId, "user_dismissed", null, true);
            dismissBanner(activity, view, activity.getWindowManager(), templateId, eventId, "user_dismissed", null, true, "ia_message_dismissal");
            return;
        }
        String link = TextUtils.isEmpty(action) ? uri.toString() : uri.getQueryParameter("link");
        // A missing or empty target does nothing; the message stays open and nothing is reported.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        String insight;
        Intent intent;
        if (TextUtils.isEmpty(action)) {
            insight = "ia_message_landing_page_external";
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (action.equalsIgnoreCase("landingPage") && "1".equals(uri.getQueryParameter("openInApp"))) {
            insight = "ia_message_landing_page_internal";
            intent = new Intent(activity, LandingPage.class).setData(Uri.parse(link)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else if (action.equalsIgnoreCase("landingPage")) {
            insight = "ia_message_landing_page_external";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.startsWith("http://") || link.startsWith("https://") ? link : "http://" + link));
        } else if (action.equalsIgnoreCase("appStore")) {
            insight = "ia_message_app_store";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link));
        } else if (action.equalsIgnoreCase("deepLink")) {
            insight = "ia_message_deep_link";
            // Uri.encode keeps the link a single query value, and message_id carries the template
            // id.
            intent = new Intent("com.melrerel.VIEW_DEEPLINK", Uri.parse("apx://deeplink?link=" + Uri.encode(link) + "&message_id=" + templateId)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else if (action.equalsIgnoreCase("custom")) {
            insight = "ia_message_custom_action";
            intent = new Intent("com.melrerel.VIEW_CUSTOM_LINKS", Uri.parse("apx://custom?link=" + Uri.encode(link) + "&message_id=" + templateId)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            // An unknown action does nothing and leaves the message open.
            return;
        }
        // Closed without a dismissal report; the navigation insight sent below is reported
        // instead.
        dismissModalDialog(activity, templateId, eventId, "user_dismissed", null, false);
        dismissBanner(activity, view, activity.getWindowManager(), templateId, eventId, "user_dismissed", null, false, "ia_message_dismissal");
        InAppUtil.reportInappEvents(activity, templateId, eventId, insight, UiUtils.getMessageVisibleTimeStamp(displayTimeModal, dismissalTimeModal), null, link);
        try {
            // The message is closed and reported before the activity starts, even if starting it
            // fails.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // As in the native buttons, the web store is the fallback when nothing opens market
            // links.
            if (insight.equals("ia_message_app_store")) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
            } else {
                devLog.e(e, "No activity for " + uri);
            }
        }
    }
}
