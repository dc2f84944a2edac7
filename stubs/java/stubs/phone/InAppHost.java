// Stand-in for the user and the phone's screen in the in-app jobs: taps on a shown message's
// buttons, links and close icon, back, what Android starts for them (a full-screen web message comes
// up), what is shown over the app's foreground activity (Host's open), and a picture of it.
package stubs.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.melrerel.Melrerel;
import com.melrerel.internal.eventbus.DefaultEventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppInboxCallback;
import com.melrerel.internal.ui.FullScreenActivity;
import com.melrerel.internal.ui.VideoDialog;
import com.melrerel.sdk.R;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.InAppRoutes;
import stubs.server.ServerStub;

import static org.robolectric.Shadows.shadowOf;

public class InAppHost {
    /** A full-screen web message (FullScreenActivity) over the app, or null. */
    private static Activity fullScreen;
    private static int statisticsSeen;
    private static List<APXInboxMessage> inbox = new ArrayList<>();

    /** The app's activity in the foreground (Host's open), over which messages show. */
    public static Activity screen() {
        return Host.foreground();
    }

    /** The app triggers an in-app event (native and web messages); says what is then shown. */
    public static String inApp(Phone phone, String[] args) throws InterruptedException {
        Melrerel.instance().triggerInApp(screen(), args[0]);
        Phone.settle();
        return shown();
    }

    /** The app triggers an in-app event for web messages only. */
    public static String webInApp(Phone phone, String[] args) throws InterruptedException {
        Melrerel.instance().triggerWebInApp(screen(), args[0]);
        Phone.settle();
        return shown();
    }

    /**
     * The user taps the button with this title on the shown message, a link of a web message by
     * its text, or "close" (the close icon).
     */
    public static String press(Phone phone, String[] args) throws InterruptedException {
        String title = String.join(" ", args);
        if (!tapOn(title)) {
            return "nothing to tap: " + title;
        }
        Phone.settle();
        return shown();
    }

    /** Taps the button, link or close icon; false when the shown message has none such. */
    public static boolean tapOn(String title) {
        for (View root : messageViews()) {
            WebView web = find(root, WebView.class);
            if (web != null) {
                Matcher link = Pattern.compile("<a href=\"([^\"]+)\">([^<]+)</a>").matcher(html(web));
                while (link.find()) {
                    if (link.group(2).equalsIgnoreCase(title)) {
                        // A real WebView calls shouldOverrideUrlLoading itself on a tap, and loads
                        // the link when it returns false. Here the return value is ignored, so
                        // nothing loads either way.
                        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
                        return true;
                    }
                }
            }
            View target = "close".equals(title) ? closeIcon(root) : button(root, title);
            if (target != null) {
                target.performClick();
                return true;
            }
        }
        return false;
    }

    /** The user presses back while a dialog is shown. */
    public static String back(Phone phone, String[] args) throws InterruptedException {
        Dialog dialog = dialog();
        if (dialog == null) {
            return "no dialog";
        }
        // Only the key-down is sent. Android sends down and then up, and Dialog calls
        // onBackPressed on the up, so here only an OnKeyListener acting on the down sees the
        // press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Phone.settle();
        return shown();
    }

    /** The app asks for its inbox; with a template id, for that one message. */
    public static String inbox(Phone phone, String[] args) throws InterruptedException {
        final List<String> answer = new ArrayList<>();
        inbox = new ArrayList<>();
        Melrerel.instance().fetchInboxMessages("inbox", args.length > 0 ? Integer.parseInt(args[0]) : -1, new InAppInboxCallback.InAppInboxMessagesReceived() {
            @Override
            public void onInAppInboxMessages(List<APXInboxMessage> messages) {
                inbox = messages == null ? new ArrayList<APXInboxMessage>() : messages;
                answer.add(messages == null ? "no answer" : messages.size() + " messages");
            }

            @Override
            public void onInAppInboxMessage(APXInboxMessage message) {
                inbox = new ArrayList<>();
                if (message != null) {
                    inbox.add(message);
                }
                answer.add(message == null ? "no such message" : "1 message");
            }
        });
        Phone.settle();
        StringBuilder text = new StringBuilder(answer.isEmpty() ? "no answer" : answer.get(0));
        for (APXInboxMessage message : inbox) {
            text.append("\n  ").append(message.getTemplateId()).append(" ").append(message.isNativeInApp() ? "native" : "web")
                    .append(" \"").append(message.getSubject()).append("\" ").append(message.getStatus())
                    .append(" sent ").append(message.getSentDate().getTime()).append(" extras ").append(message.getExtras().size());
        }
        return text.toString();
    }

    /** The user opens an inbox message (from the last inbox answer): it shows as an in-app. */
    public static String showInbox(Phone phone, String[] args) throws InterruptedException {
        for (APXInboxMessage message : inbox) {
            if (message.getTemplateId() == Integer.parseInt(args[0])) {
                Melrerel.instance().showInAppForInbox(screen(), message);
                Phone.settle();
                return shown();
            }
        }
        return "not in the inbox: " + args[0];
    }

    /** The app asks for the device info the server holds; says what it got and whether it asked. */
    public static String deviceDmc(Phone phone, String[] args) throws InterruptedException {
        final List<Object> got = new ArrayList<>();
        EventListener<Map> listener = new EventListener<Map>() {
            @Override
            public void onEvent(String key, Map value) {
                got.add(value);
            }

            @Override
            public void onException(String key, Exception e) {
                got.add(e);
            }
        };
        int asked = deviceInfoRequests();
        DefaultEventBus.getInstance().subscribe(listener, "getDeviceDmc", Map.class);
        Melrerel.instance().getDeviceDmcInfo();
        Phone.settle();
        DefaultEventBus.getInstance().unsubscribe(listener, "getDeviceDmc");
        return (deviceInfoRequests() > asked ? "asked the server: " : "kept: ") + got;
    }

    /** The number of device-info requests ("get" action) the server received. */
    public static int deviceInfoRequests() {
        int count = 0;
        for (ServerStub.Request request : Phone.server.requests()) {
            if (request.path.equals("/api/v3/device") && request.json().getAsJsonObject("actions").has("get")) {
                count++;
            }
        }
        return count;
    }

    /** A video link is opened in VideoDialog; the player gets ready and plays. */
    public static String video(Phone phone, String[] args) {
        VideoView videoView = playVideo(args[0]);
        ShadowVideoView player = shadowOf(videoView);
        return "VideoDialog plays " + player.getVideoURIString() + (player.getCurrentVideoState() == ShadowVideoView.START ? " (playing)" : " (not playing)");
    }

    /** Starts VideoDialog with the link and lets its player get ready; returns the video view. */
    public static VideoView playVideo(String link) {
        Activity dialog = Robolectric.buildActivity(VideoDialog.class,
                new Intent(Phone.app(), VideoDialog.class).putExtra("mappVideoLink", link)).setup().get();
        VideoView videoView = dialog.findViewById(R.id.videoView);
        // Android hands onPrepared the MediaPlayer. Here it gets null, so a listener that uses its
        // argument would throw NullPointerException.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        return videoView;
    }

    /** The in-app statistics the server received since the last look. */
    public static String stats(Phone phone, String[] args) {
        List<JsonObject> statistics = InAppRoutes.of(Phone.server).statistics();
        StringBuilder text = new StringBuilder(statistics.size() - statisticsSeen + " new");
        for (JsonObject statistic : statistics.subList(statisticsSeen, statistics.size())) {
            JsonObject tracking = statistic.getAsJsonObject("tracking");
            text.append("\n  ").append(tracking.get("trackingKey").getAsString())
                    .append(" template ").append(statistic.getAsJsonObject("messageContext").get("templateId"))
                    .append(" ").append(tracking.getAsJsonObject("trackingAttributes"));
        }
        statisticsSeen = statistics.size();
        return text.toString();
    }

    /** Saves a PNG of the shown message (width in pixels optional); needs -Drobolectric.graphicsMode=NATIVE. */
    public static String screenshot(Phone phone, String[] args) throws IOException {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return "screenshot needs -Drobolectric.graphicsMode=NATIVE";
        }
        List<View> views = messageViews();
        if (views.isEmpty()) {
            return "nothing shown";
        }
        View view = views.get(0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int width = Integer.parseInt(args.length > 1 ? args[1] : "360");
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        Path path = Paths.get(args[0]);
        Files.createDirectories(path.toAbsolutePath().getParent());
        try (OutputStream out = new FileOutputStream(path.toFile())) {
            small.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "saved " + path + " (" + small.getWidth() + "x" + small.getHeight() + ")";
    }

    /** The showing dialog, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Windows the SDK added over the screen (banners: sub-panels of the screen's window). */
    public static List<View> banners() {
        List<View> banners = new ArrayList<>();
        for (View view : Shadow.<ShadowWindowManagerImpl>extract(screen().getWindowManager()).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL) {
                banners.add(view);
            }
        }
        return banners;
    }

    /** The shown message's views: the full-screen message's, the dialog's, then the banners. */
    public static List<View> messageViews() {
        List<View> views = new ArrayList<>();
        if (fullScreen != null && !fullScreen.isFinishing()) {
            views.add(fullScreen.getWindow().getDecorView());
        }
        if (dialog() != null) {
            views.add(dialog().getWindow().getDecorView());
        }
        views.addAll(banners());
        return views;
    }

    /**
     * What Android started since the last look (a full-screen web message is brought up as
     * Android would) and what is shown over the screen: full-screen message, dialog, banners.
     */
    public static String shown() {
        StringBuilder text = new StringBuilder();
        for (Intent started; (started = shadowOf(Phone.app()).getNextStartedActivity()) != null; ) {
            text.append("started ").append(describe(started)).append("; ");
            if (started.getComponent() != null && started.getComponent().getClassName().equals(FullScreenActivity.class.getName())) {
                // Only FullScreenActivity is created. Android would bring up any other started
                // activity as well, which here is only reported.
                fullScreen = Robolectric.buildActivity(FullScreenActivity.class, started).setup().get();
                // the WebView loads the page (Robolectric's WebView loads nothing by itself)
                WebView web = find(fullScreen.getWindow().getDecorView(), WebView.class);
                shadowOf(web).getWebViewClient().onPageStarted(web, "data:text/html", null);
                shadowOf(web).getWebViewClient().onPageFinished(web, "data:text/html");
            }
        }
        if (fullScreen != null && !fullScreen.isFinishing()) {
            text.append("full screen ").append(describe(fullScreen.getWindow().getDecorView())).append("; ");
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            Point size = new Point();
            screen().getWindowManager().getDefaultDisplay().getSize(size);
            text.append("dialog ").append(dialog.getWindow().getAttributes().width * 100 / size.x).append("%x")
                    .append(dialog.getWindow().getAttributes().height * 100 / size.y).append("% ").append(describe(dialog.getWindow().getDecorView())).append("; ");
        }
        for (View banner : banners()) {
            text.append("banner ").append(describe(banner)).append("; ");
        }
        return text.length() == 0 ? "nothing shown" : text.substring(0, text.length() - 2);
    }

    private static String html(WebView web) {
        return new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static String describe(View root) {
        WebView web = find(root, WebView.class);
        if (web != null) {
            return "web \"" + text(html(web)) + "\"";
        }
        StringBuilder text = new StringBuilder("native");
        for (int id : new int[]{R.id.inAppTitle, R.id.inAppContent, R.id.bannerTitle, R.id.bannerContent}) {
            TextView view = root.findViewById(id);
            if (view != null) {
                text.append(" \"").append(view.getText()).append("\"");
            }
        }
        for (int id : new int[]{R.id.btn1, R.id.btn2}) {
            Button button = root.findViewById(id);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                text.append(" [").append(button.getText()).append("]");
            }
        }
        return text.toString();
    }

    private static String describe(Intent intent) {
        String what = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
        if (intent.hasExtra("html_encoded_string#landing_page_load_html")) {
            return what + " web \"" + text(intent.getStringExtra("html_encoded_string#landing_page_load_html")) + "\"";
        }
        return what + " " + intent.getData();
    }

    /** The text of some HTML, shortened. */
    private static String text(String html) {
        String text = html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return text.length() > 60 ? text.substring(0, 60) + "..." : text;
    }

    private static View button(View root, String title) {
        for (int id : new int[]{R.id.btn1, R.id.btn2}) {
            Button button = root.findViewById(id);
            if (button != null && button.getVisibility() == View.VISIBLE && title.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    private static View closeIcon(View root) {
        View close = root.findViewById(R.id.inAppCloseDialog);
        return close != null ? close : root.findViewById(R.id.bannerInAppCloseDialog);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
