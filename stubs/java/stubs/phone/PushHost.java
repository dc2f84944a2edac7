// Stand-in for Google Play services delivering pushes to the app's FCM service, for the user's
// taps on the notification shade (body, buttons, swiping away) and for the rest of the phone that
// pushes reach: Android starting the activities and jobs the notifications ask for, the media host,
// the browser, dialer, store and launcher apps, and the app's own main activity (the React Native
// activity, not in this tree) taking the SDK's deep-link and inbox opens.
package stubs.phone;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.melrerel.internal.push.notification.audioPlayer.AudioPlayerJobIntentService;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.fcm.PlayServicesStub;
import stubs.server.ServerStub;

import static org.robolectric.Shadows.shadowOf;

public class PushHost {
    public static final String MAIN_ACTIVITY = "uk.co.minerel.apps.order.MainActivity";
    /** A 1x1 GIF, all of whose bytes are ASCII, served for every media link of a push. */
    private static final String PICTURE = "GIF89a\1\0\1\0\0\0\0,\0\0\0\0\1\0\1\0\0\2\2D\1\0;";
    private static final int PLAYER_JOB_ID = 1000;
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final List<Intent> playerWork = new ArrayList<>();
    private static Activity lastActivity;
    private static Application appsInstalledOn;
    private static int seenEvents;
    private static int lastId;

    // ---- steps

    /** Play services delivers stubs/data/pushes/<name>.json to the app's FCM service. */
    public static String push(Phone phone, String[] args) throws Exception {
        int broadcasts = shadowOf(Phone.app()).getBroadcastIntents().size();
        Notification shown = deliver(args[0]);
        StringBuilder out = new StringBuilder(shown == null ? "no notification" : describe(shown));
        List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
        for (Intent intent : sent.subList(broadcasts, sent.size())) {
            if (intent.getAction() != null && intent.getAction().startsWith("com.melrerel.")) {
                out.append("; broadcast ").append(intent.getAction());
            }
        }
        return out.toString();
    }

    /** The notifications shown, by id. */
    public static String notifications(Phone phone, String[] args) {
        StringBuilder out = new StringBuilder();
        for (StatusBarNotification shown : shown()) {
            out.append(out.length() == 0 ? "" : "\n  ").append(shown.getId()).append(": ").append(describe(shown.getNotification()));
        }
        return out.length() == 0 ? "no notifications" : out.toString();
    }

    /** The user taps the body of notification <id|last>. */
    public static String tap(Phone phone, String[] args) throws Exception {
        return opened(open(notification(args.length > 0 ? args[0] : "last").contentIntent));
    }

    /** The user taps button <k> (from 1) of notification [id|last]. */
    public static String tapButton(Phone phone, String[] args) throws Exception {
        Notification notification = notification(args.length > 1 ? args[1] : "last");
        PendingIntent intent = notification.actions[Integer.parseInt(args[0]) - 1].actionIntent;
        if (shadowOf(intent).isActivityIntent()) {
            return opened(open(intent));
        }
        send(intent);
        return "player " + player() + "; " + describe(notification(args.length > 1 ? args[1] : "last")) + events();
    }

    /** The user swipes notification <id|last> away. */
    public static String dismiss(Phone phone, String[] args) throws Exception {
        swipe(notification(args.length > 0 ? args[0] : "last"));
        return "dismissed" + events();
    }

    /** The user removes an app from the phone (a tablet has no dialer). */
    public static String uninstall(Phone phone, String[] args) throws Exception {
        installApps();
        PackageManager pm = Phone.app().getPackageManager();
        for (ActivityInfo activity : pm.getPackageInfo(args[0], PackageManager.GET_ACTIVITIES).activities) {
            // Only the activities are removed. The package stays known to the package manager,
            // whereas uninstalling on a phone removes the whole package.
            shadowOf(pm).removeActivity(new ComponentName(args[0], activity.name));
        }
        return "removed " + args[0];
    }

    /** The badge count the SDK keeps, and the one the launcher was last told. */
    public static String badge(Phone phone, String[] args) {
        return "badge: stored " + SharedPreferenceUtil.getInstance().getBadgeCount() + ", launcher " + launcherBadge();
    }

    // ---- the same for tests

    /**
     * Delivers stubs/data/pushes/<name>.json and returns the notification it posted, or null. A push
     * with a picture to load is given up to 10 s to show.
     */
    public static Notification deliver(String name) throws Exception {
        Map<String, String> data = PlayServicesStub.readPush(name);
        media(data.get("ios_apx_media"));
        Map<Integer, Notification> before = new HashMap<>();
        for (StatusBarNotification shown : shown()) {
            before.put(shown.getId(), shown.getNotification());
        }
        PlayServicesStub.deliver(PlayServicesStub.messagingService(Phone.app()), data);
        Phone.settle();
        runPlayerJob();
        for (int wait = data.containsKey("ios_apx_media") ? 200 : 0; ; wait--) {
            for (StatusBarNotification shown : shown()) {
                if (before.get(shown.getId()) != shown.getNotification()) {
                    lastId = shown.getId();
                    return shown.getNotification();
                }
            }
            if (wait <= 0) {
                return null;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The notifications shown. */
    public static List<StatusBarNotification> shown() {
        return Arrays.asList(((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications());
    }

    /** The notification shown under id, or under the id last posted for "last"; null if none. */
    public static Notification shown(String id) {
        int wanted = id.equals("last") ? lastId : Integer.parseInt(id);
        for (StatusBarNotification shown : shown()) {
            if (shown.getId() == wanted) {
                return shown.getNotification();
            }
        }
        return null;
    }

    /**
     * Sends the tapped intent as the notification shade does, lets Android start the activities
     * that follow (the tapped one, then the push's target if it is an activity of this app) and
     * returns the intent the tapped activity started, or null when it started nothing.
     */
    public static Intent open(PendingIntent tapped) throws Exception {
        installApps();
        tapped.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent target = null;
        boolean first = true;
        for (Intent started; (started = shadowOf(Phone.app()).getNextStartedActivity()) != null; first = false) {
            target = first ? null : started;
            ComponentName component = started.getComponent();
            // Only this app's activities, other than the main one, are created and set up here.
            // The main activity and the other apps' activities are only recorded as started and
            // never run, as they would on a phone.
            if (component != null && component.getPackageName().equals(Phone.app().getPackageName())
                    && !component.getClassName().equals(MAIN_ACTIVITY)) {
                lastActivity = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), started)
                        .setup().get();
            }
        }
        Phone.settle();
        return target;
    }

    /** Swipes the notification away: the shade removes it and fires its delete intent. */
    public static void swipe(Notification notification) throws Exception {
        cancel(notification);
        send(notification.deleteIntent);
    }

    /** Sends a pending intent and lets its broadcasts and the jobs they enqueue run. */
    public static void send(PendingIntent intent) throws Exception {
        intent.send();
        shadowOf(Looper.getMainLooper()).idle();
        runPlayerJob();
        Phone.settle();
    }

    /** The URL the landing page's web view was last asked to load, or null. */
    public static String landingPageUrl() {
        WebView webView = lastActivity == null ? null : lastActivity.findViewById(R.id.melrerel_default_landing_page_webview);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    /** The count in the last badge broadcast to the launcher, or null when there was none. */
    public static Integer launcherBadge() {
        List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE_UPDATE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return null;
    }

    /** The audio player's state, through the player service's own accessors. */
    public static String player() {
        AudioPlayerJobIntentService service = Robolectric.buildService(AudioPlayerJobIntentService.class).get();
        try {
            return (service.isPlaying() ? "playing" : "paused") + " at " + service.getCurrentPosition() + " ms";
        } catch (NullPointerException noPlayer) {
            return "stopped";
        }
    }

    // ---- the phone

    /**
     * Android runs the audio player's queued work. Robolectric's job scheduler only keeps the job,
     * so JobWork keeps its work items, which are run here in order, as JobScheduler would, on a
     * fresh service. JobIntentService caches the job scheduler of the application it first saw; as
     * Robolectric makes a new application (and job scheduler) for each test in one process, that
     * cache is emptied after each look (before the work runs, so a test failing in it leaves none).
     */
    private static void runPlayerJob() throws Exception {
        JobScheduler scheduler = (JobScheduler) Phone.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<Intent> work = new ArrayList<>(playerWork);
        playerWork.clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        if (scheduler.getPendingJob(PLAYER_JOB_ID) != null) {
            scheduler.cancel(PLAYER_JOB_ID);
            AudioPlayerJobIntentService service = Robolectric.buildService(AudioPlayerJobIntentService.class).create().get();
            Method onHandleWork = AudioPlayerJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            for (Intent item : work) {
                // On a phone, JobIntentService hands each work item to onHandleWork on a
                // background thread. Here the items run one after another on the calling thread,
                // and only when a step or test reaches this method.
                onHandleWork.invoke(service, item);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Android's job scheduler, which also keeps the work items enqueued for the audio player's job
     * (active where a test lists it in @Config(shadows), and for stubs.phone.Phone).
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            if (job.getId() == PLAYER_JOB_ID) {
                playerWork.add(work.getIntent());
            }
            return super.enqueue(job, work);
        }
    }

    /** The media host: pictures load from the server stand-in, and audio streams play 3 minutes. */
    private static void media(String link) {
        if (link == null) {
            return;
        }
        Uri uri = Uri.parse(link);
        Phone.server.route("GET", uri.getPath(), request -> new ServerStub.Response(200, PICTURE));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Phone.app(), uri), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /**
     * The apps that push links open: a browser, a dialer, a store, a launcher (which shows badges),
     * and the app's main activity, which Android starts for the app and its deep links and inbox.
     * Android also refuses to start an activity that nothing on the phone takes. They are there once
     * for each start of the phone (each application), so an app the user removed stays removed.
     */
    private static void installApps() {
        if (appsInstalledOn == Phone.app()) {
            return;
        }
        appsInstalledOn = Phone.app();
        ShadowPackageManager pm = shadowOf(Phone.app().getPackageManager());
        shadowOf(Phone.app()).checkActivities(true);
        String app = Phone.app().getPackageName();
        install(pm, new ComponentName(app, MAIN_ACTIVITY), filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null, null),
                filter("com.melrerel.VIEW_DEEPLINK", app, "apx", "deeplink"), filter("com.melrerel.VIEW_INBOX", null, "apx", "inbox"));
        install(pm, new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"),
                filter(Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, "http", null), filter(Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, "https", null));
        install(pm, new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"), filter(Intent.ACTION_DIAL, null, "tel", null));
        install(pm, new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), filter(Intent.ACTION_VIEW, null, "market", null));
        install(pm, new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"), filter(Intent.ACTION_MAIN, Intent.CATEGORY_HOME, null, null));
        ComponentName badges = new ComponentName("com.android.launcher3", "com.android.launcher3.BadgeReceiver");
        pm.addReceiverIfNotPresent(badges);
        pm.addIntentFilterForReceiver(badges, new IntentFilter(BADGE_UPDATE));
    }

    private static void install(ShadowPackageManager pm, ComponentName activity, IntentFilter... filters) {
        if (pm.addActivityIfNotPresent(activity) == null) {
            return;
        }
        for (IntentFilter filter : filters) {
            pm.addIntentFilterForActivity(activity, filter);
        }
    }

    private static IntentFilter filter(String action, String category, String scheme, String host) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (category != null) {
            filter.addCategory(category);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (host != null) {
            filter.addDataAuthority(host, null);
        }
        return filter;
    }

    private static void cancel(Notification notification) {
        NotificationManager manager = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : shown()) {
            if (shown.getNotification() == notification) {
                manager.cancel(shown.getTag(), shown.getId());
            }
        }
    }

    private static Notification notification(String id) {
        Notification notification = shown(id);
        if (notification == null) {
            throw new IllegalStateException("no notification " + id);
        }
        return notification;
    }

    private static String opened(Intent target) throws Exception {
        String out = target == null ? "opened nothing" : "opened " + describe(target);
        String url = landingPageUrl();
        if (target != null && lastActivity != null && lastActivity.getIntent() == target && url != null) {
            out += "; web view loads " + url;
        }
        return out + events();
    }

    /** The push events the server got since the last report. */
    private static String events() throws Exception {
        Phone.settle();
        List<JsonObject> events = Phone.server.pushEvents();
        StringBuilder out = new StringBuilder();
        for (JsonObject event : events.subList(Math.min(seenEvents, events.size()), events.size())) {
            out.append("; server event ").append(event);
        }
        seenEvents = events.size();
        return out.toString();
    }

    public static String describe(Notification notification) {
        Bundle extras = notification.extras;
        StringBuilder out = new StringBuilder("\"" + extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                + extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        String template = extras.getString(Notification.EXTRA_TEMPLATE);
        if (template != null) {
            out.append(" ").append(template.substring(template.lastIndexOf('$') + 1));
        }
        if (extras.getCharSequence(Notification.EXTRA_BIG_TEXT) != null) {
            out.append(" \"").append(extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).append("\"");
        }
        if (extras.getParcelable(Notification.EXTRA_PICTURE) != null) {
            out.append(" with picture");
        }
        if (notification.number != 0) {
            out.append(" number ").append(notification.number);
        }
        if (notification.actions != null) {
            List<String> titles = new ArrayList<>();
            for (Notification.Action action : notification.actions) {
                titles.add(String.valueOf(action.title));
            }
            out.append(" buttons ").append(titles);
        }
        return out.toString();
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder();
        if (intent.getComponent() != null) {
            out.append(intent.getComponent().getShortClassName()).append(" ");
        } else if (intent.getAction() != null) {
            out.append(intent.getAction()).append(" ");
        }
        if (intent.getDataString() != null) {
            out.append(intent.getDataString());
        }
        return out.toString().trim();
    }
}
