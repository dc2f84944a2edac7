/*
 * Shows an in-app HTML message full screen in a WebView, loaded either from HTML in the launch
 * intent's extras or from the URL in its data. The WebViewClient takes over each link navigation
 * it receives. Links with the apxAction scheme are routed by their host (dismiss, landingPage,
 * appStore, deepLink, custom) to close the screen or start another activity; any other link opens
 * in an external viewer. Statistics go through reportInappEvents, which also tells a registered
 * dismissal listener whether the user acted. displayTime, set in onCreate, and dismissalTime, set
 * on each link and close, give the visible time, and an optional timer closes the screen after
 * displaySeconds.
 */
package com.melrerel.internal.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melrerel.Melrerel;
import com.melrerel.internal.inapp.model.InAppMessageDismissalCallback;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.sdk.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>The purpose of this activity is to be launched in full screen and display an in-app HTML message.</p>
 */
public class FullScreenActivity extends Activity {
    /**
     * onNewIntent loads this page to clear the old content, and onPageFinished does not reveal the
     * WebView for it, so the spinner stays up until the new URL finishes.
     */
    public static final String ABOUT_BLANK = "about:blank";
    private static Logger log = LoggerFactory.getLogger();
    private static Logger devLog = LoggerFactory.getDevLogger();
    /**
     * Holds the query of the most recent apxAction link; each action branch overwrites it. Keys
     * keep their first-seen order and map to every value given for them.
     */
    private Map<String, List<String>> queryPairs;

    /**
     * Host names of apxAction links, compared case-insensitively in shouldOverrideUrlLoading.
     */
    private final String DEEPLINK = "deepLink";
    private final String DISMISS = "dismiss";
    private final String CUSTOM = "custom";
    private final String APP_STORE = "appStore";
    private final String LANDING_PAGE = "landingPage";
    private final String APX_ACTION = "apxAction";
    /**
     * URI prefixes for links passed on to the host app; the link value is Uri.encode'd and
     * "&message_id=" plus templateId is appended.
     */
    private final String APX_DEEPLINK_STRING = "apx://deeplink?link=";
    private final String APX_CUSTOM_DEEPLINK_STRING = "apx://custom?link=";
    private final String APX_INBOX_DEEPLINK_STRING = "apx://inbox?message_id=";
    /**
     * Intent actions the host app's activities can filter on to receive deep links and custom
     * links.
     */
    private final String APX_LAUNCH_DEEPLINK_ACTION = "com.melrerel.VIEW_DEEPLINK";
    private final String APX_LAUNCH_CUSTOM_ACTION = "com.melrerel.VIEW_CUSTOM_LINKS";
    private final String APX_LAUNCH_INBOX_ACTION = "com.melrerel.VIEW_INBOX";
    /**
     * Created only when displaySeconds is positive; cancelled in close and onDestroy.
     */
    private Timer timer;
    /**
     * Defaults of -1 and "" remain when the extras omit these keys; an empty eventId sends close
     * down the path with no statistics.
     */
    private int templateId = -1;
    /**
     * Timestamps from UiUtils.getCurrentTime, combined by UiUtils.getMessageVisibleTimeStamp into
     * the reported visible time.
     */
    private Long displayTime;
    private Long dismissalTime;
    /**
     * -1 means no auto-close timer, and close then never sends a dismissal event; 0 also starts no
     * timer but still allows dismissal reports.
     */
    private int displaySeconds = -1;
    private String eventId = "";
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Sends the statistics request first, then calls the dismissal listener if one is registered.
     * The listener's flag is true only for the five action events and false for all others, such
     * as "ia_message_not_displayed" and "ia_message_dismissal".
     */
    private void reportInappEvents(Context context, int templateId, String eventId, String eventName, Long visibleTime, String reason, String data) {
        Melrerel.instance().triggerStatistcs(context, UiUtils.getInAppStatisticsRequestObject(templateId, eventId, eventName, visibleTime, reason, data));

        if (eventName.equalsIgnoreCase("ia_message_landing_page_internal")||eventName.equalsIgnoreCase("ia_message_landing_page_external")||
                eventName.equalsIgnoreCase("ia_message_app_store")||eventName.equalsIgnoreCase("ia_message_deep_link")||
                eventName.equalsIgnoreCase("ia_message_custom_action") ) {
            if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
                InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId,eventId,true);
        } else {
            if (InAppMessageDismissalCallback.getInAppMessageDismissalListener() != null)
                InAppMessageDismissalCallback.getInAppMessageDismissalListener().onInAppMessageDismissalCallback(templateId,eventId,false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and window flags are set before setContentView, because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_landing_page);
        // Taken before loading starts, so the visible time also covers page load time.
        displayTime = UiUtils.getCurrentTime();
        progressBar = findViewById(R.id.melrerel_default_inbox_message_progress_bar);
        webView = findViewById(R.id.melrerel_default_landing_page_webview);

        // The WebView stays hidden behind the progress bar until onPageFinished reports a URL
        // other than about:blank.
        progressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webView.setVisibility(View.GONE);
        devLog.d("webview hidden");

        // Lets scripts and DOM storage run in the message HTML.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        // Creates the app cache directory if it is absent.
        File cacheDirectory = getCacheDir();

        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        // Turns off all access to file: URLs from the page.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Cached resources are used even when expired; the network is used only for what is not
        // cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Progress updates are ignored. JS alerts are confirmed at once and return true, so no
        // dialog appears.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.confirm();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap faviconBitmap) {
                super.onPageStarted(view, url, faviconBitmap);
                // Sends "ia_message_displayed" each time a page starts loading, so any later load
                // sends it again.
                Melrerel.instance().triggerStatistcs(FullScreenActivity.this, UiUtils.getInAppStatisticsRequestObject(templateId, eventId, "ia_message_displayed", null, null, null));

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // close runs first: it stamps dismissalTime, which the visible time below uses.
                // With report true it may also send a dismissal event before
                // "ia_message_not_displayed" goes out with the failing URL.
                close("content_load_error", null, true);
                reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_not_displayed", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), "content_load_error", failingUrl);


            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Same handling as a load error but with no URL; cancelling the handler stops the
                // load.
                close("content_load_error", null, true);
                reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_not_displayed", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), "content_load_error", null);
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String protocol, server, path, query, link;
                Uri uri = Uri.parse(url);
                protocol = uri.getScheme();
                server = uri.getAuthority();
                path = uri.getPath();
                query = uri.getEncodedQuery();
                link = uri.getQueryParameter("link");
                devLog.d("protocol = " + protocol);
                devLog.d("server = " + server);
                devLog.d("path = " + path);
                devLog.d("query = " + query);
                devLog.d("link = " + link);

                // Stamped before the branches so every action event measures visible time up to
                // the tap.
                dismissalTime = UiUtils.getCurrentTime();

                // An apxAction link with an empty or unknown host matches no branch; nothing
                // happens and the message stays on screen.
                if (!TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase(APX_ACTION)) {
                    if (!TextUtils.isEmpty(server)) {
                        if (server.equalsIgnoreCase(DISMISS)) {
                            close("user_dismissed", null, true);
                        } else if (server.equalsIgnoreCase(LANDING_PAGE)) {
                            try {
                                // A link with no query makes query.split throw
                                // NullPointerException, which the Exception catch below swallows,
                                // so nothing opens.
                                queryPairs = splitQuery(query);
                                int openInApp = -1;
                                String deepLinkUrl = "";
                                // Values are read from the List's toString with the brackets
                                // stripped. For example, "openInApp=1" gives [1], then "1", then
                                // 1. A non-number throws NumberFormatException and is caught. A
                                // repeated key gives "link=a&link=b" as "a, b".
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("  MAP Key = " + entry.getKey() + ",   MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey())) {
                                        if (entry.getKey().contains("openInApp")) {
                                            if (entry.getKey().equalsIgnoreCase("openInApp"))
                                                openInApp = Integer.parseInt(entry.getValue().toString().replace("[", "").replace("]", ""));
                                        }
                                        if (entry.getKey().equalsIgnoreCase("link"))
                                            deepLinkUrl = entry.getValue().toString().replace("[", "").replace("]", "");
                                    }
                                }

                                // With openInApp 1 the link opens in the internal LandingPage
                                // activity and this screen is not closed. Any other value,
                                // including a missing one (-1), takes the external path.
                                if (openInApp == 1) {
                                    if (!TextUtils.isEmpty(deepLinkUrl)) {
                                        Intent intent = new Intent(FullScreenActivity.this, LandingPage.class);
                                        intent.setData(Uri.parse(deepLinkUrl));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                        reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_landing_page_internal", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, deepLinkUrl);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(deepLinkUrl)) {
                                        reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, deepLinkUrl);

                                        if (!deepLinkUrl.startsWith("http://") && !deepLinkUrl.startsWith("https://")) {
                                            deepLinkUrl = "http://" + deepLinkUrl;
                                        }
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
                                        // If no app handles the intent, the exception reaches the
                                        // catch below and close is skipped.
                                        startActivity(intent);
                                    }
                                    // report is false because the external event was already sent
                                    // above. This close also runs when the link is empty.
                                    close("user_dismissed", null, false);

                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else if (server.equalsIgnoreCase(APP_STORE)) {
                            try {
                                // Here the link value is a package name for the store page.
                                queryPairs = splitQuery(query);
                                String deepLinkUrl = "";
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("  MAP Key = " + entry.getKey() + ",   MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase("link")) {

                                        deepLinkUrl = entry.getValue().toString().replace("[", "").replace("]", "");
                                    }
                                }

                                if (!TextUtils.isEmpty(deepLinkUrl)) {

                                    reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_app_store", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, deepLinkUrl);

                                    devLog.d("AppStore : Hence, Open the playstore for this packageName = " + deepLinkUrl);

                                    try {
                                        // Tries the market: URI first and falls back to the https
                                        // store page when no activity handles market:.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + deepLinkUrl)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + deepLinkUrl)));
                                    }
                                    // Closes only when a link was found; an empty link leaves the
                                    // message open.
                                    close("user_dismissed", null, false);

                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else if (server.equalsIgnoreCase(DEEPLINK)) {
                            try {
                                queryPairs = splitQuery(query);
                                String deepLinkUrl = "";
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("  MAP Key = " + entry.getKey() + ",   MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase("link")) {

                                        deepLinkUrl = entry.getValue().toString().replace("[", "").replace("]", "");
                                    }
                                }

                                if (!TextUtils.isEmpty(deepLinkUrl)) {
                                    devLog.d("DEEPLINK : Hence pass the link to client App = " + deepLinkUrl);

                                    // The reported data is the value Uri.getQueryParameter read,
                                    // not the bracket-stripped map value used for the intent.
                                    reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_deep_link", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, link);

                                    Intent intent = new Intent(APX_LAUNCH_DEEPLINK_ACTION, Uri.parse(APX_DEEPLINK_STRING + Uri.encode(deepLinkUrl) + "&message_id=" + templateId));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    close("user_dismissed", null, false);

                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else if (server.equalsIgnoreCase(CUSTOM)) {
                            try {
                                queryPairs = splitQuery(query);
                                String customLink = "";
                                for (Map.Entry<String, List<String>> entry : queryPairs.entrySet()) {
                                    devLog.d("  MAP Key = " + entry.getKey() + ",   MAP Value = " + entry.getValue());
                                    if (!TextUtils.isEmpty(entry.getKey()) && entry.getKey().equalsIgnoreCase("link")) {

                                        customLink = entry.getValue().toString().replace("[", "").replace("]", "");
                                    }
                                }

                                if (!TextUtils.isEmpty(customLink)) {
                                    devLog.d("CUSTOM : Hence pass the link to client App = " + customLink);

                                    reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_custom_action", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, customLink);

                                    // Built like the deep-link URI, but with the custom prefix and
                                    // action, so the host app receives it separately.
                                    Intent intent = new Intent(APX_LAUNCH_CUSTOM_ACTION, Uri.parse(APX_CUSTOM_DEEPLINK_STRING + Uri.encode(customLink) + "&message_id=" + templateId));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                    close("user_dismissed", null, false);

                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                        }
                    }

                /* Any non-apxAction URL is opened in an external viewer */
                } else {
                    // The URL is reported as an external landing page and passed to ACTION_VIEW. A
                    // missing handler is only logged, and the screen closes either way.
                    reportInappEvents(FullScreenActivity.this, templateId, eventId, "ia_message_landing_page_external", UiUtils.getMessageVisibleTimeStamp(displayTime, dismissalTime), null, url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        devLog.e(e, "No activity for " + url);
                    }
                    close("user_dismissed", null, false);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the about:blank load used by onNewIntent from showing an empty WebView.
                if (!FullScreenActivity.ABOUT_BLANK.equals(url)) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                devLog.d("page loaded, show webview", url);
            }
        });

        // Extras mean HTML plus metadata, and the intent's data URL is then ignored. Without
        // extras, the data URL is loaded and no template id, event id or timer is set.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : null;
            if (bundle != null) {
                if (bundle.containsKey("html_encoded_string#landing_page_load_html")) {
                    String dataString = bundle.getString("html_encoded_string#landing_page_load_html", "");
                    log.d("Displaying landing page html", dataString);
                    if (!TextUtils.isEmpty(dataString)) {
                        // The markup is sent base64-encoded with loadData's "base64" flag, so its
                        // characters reach the WebView unchanged; getBytes uses the platform
                        // default charset.
                        String encodedHtml = Base64.encodeToString(dataString.getBytes(), Base64.NO_PADDING);
                        webView.loadData(encodedHtml, "text/html", "base64");
                    }
                }

                if (bundle.containsKey("html_encoded_string#landing_page_template_id")) {
                    templateId = bundle.getInt("html_encoded_string#landing_page_template_id", -1);
                }

                if (bundle.containsKey("html_encoded_string#landing_page_dismissal_time")) {
                    // Despite its key name, this value is the number of seconds before auto-close.
                    displaySeconds = bundle.getInt("html_encoded_string#landing_page_dismissal_time", -1);
                }

                if (bundle.containsKey("html_encoded_string#landing_page_eventId")) {
                    eventId = bundle.getString("html_encoded_string#landing_page_eventId", "");
                }

            } else {
                //Call webview with URl as Data
                String url = getIntent().getDataString();
                webView.loadUrl(url);
                log.d("Displaying landing page activity with url", url);
            }
        }

        // For example, 5 seconds schedules close after 5000 ms on the Timer's own thread. The int
        // product overflows to a negative delay above 2147483 seconds, and schedule then throws
        // IllegalArgumentException.
        if (displaySeconds > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    close("timeout_expiration", null, true);
                }
            }, displaySeconds * 1000);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        devLog.d("webview hidden");
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(FullScreenActivity.ABOUT_BLANK);
        setIntent(intent);
        String url = intent.getDataString();
        webView.loadUrl(url);
        log.d("Displaying landing page activity with url", url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public method with a View parameter, fit to be a click handler; it closes with a reported
     * user dismissal.
     */
    public void close(View v) {
        close("user_dismissed", null, true);
    }

    @Override
    public void onBackPressed() {
        close("user_dismissed", null, true);
    }

    /**
     * Stamps dismissalTime first. With an event id it cancels the timer, finishes, and sends a
     * dismissal event only when report is true and displaySeconds is not -1. Without one, for URL
     * launches, no statistics are sent. If this is the task's root activity, the app's launch
     * intent starts first, so the user lands back in the app.
     */
    private void close(String reason, String deepLinkUrl, boolean report) {

        dismissalTime = UiUtils.getCurrentTime();
        if (!TextUtils.isEmpty(eventId)) {

            if (timer != null)
                timer.cancel();
            finish();
            if (displaySeconds != -1 && report) {
                closeFullScreenStatistics(templateId, eventId, reason, deepLinkUrl);
            }

        } else {
            if (isTaskRoot()) {
                Intent launcherIntent = UiUtils.getAppOpenIntent(this);
                if (launcherIntent != null) {
                    startActivity(launcherIntent);
                }
            }
            finish();
        }
    }

    /**
     * Sends "ia_message_dismissal" using the displayTime field and the dismissalTime just set by
     * close, not any new timestamp.
     */
    private void closeFullScreenStatistics(final int templateId, final String eventId, final String reason, final String data) {
        reportInappEvents(this, templateId, eventId, "ia_message_dismissal", UiUtils.getMessageVisibleTimeStamp(this.displayTime, dismissalTime), reason, data);

    }

    /**
     * Parses the raw encoded query into decoded key-to-values lists. For example, "a=1&b&a=%202"
     * gives {a: ["1", " 2"], b: [null]}. A pair with no '=' or starting with '=' keeps its whole
     * text as an undecoded key with a null value, and "k=" also gives null. URLDecoder turns '+'
     * into a space.
     */
    private Map<String, List<String>> splitQuery(String query) throws UnsupportedEncodingException {
        final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
        final String[] pairs = query.split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!query_pairs.containsKey(key)) {
                query_pairs.put(key, new LinkedList<String>());
            }
            final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            query_pairs.get(key).add(value);
            devLog.d("  key= " + key);
            devLog.d("  value= " + value);
        } return query_pairs; }

    /**
     * Cancelling here keeps a pending timeout from calling close after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }
}
