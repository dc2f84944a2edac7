// Stand-in for the phone's own part in the steps of stubs.phone.Phone: the app's process and
// activities (open, close, restart), the phone's language, connectivity, the FCM token that Play
// services hands the app, and a look at what the server stand-in holds for this device.
package stubs.phone;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.melrerel.internal.device.DeviceIdProducer;
import com.melrerel.internal.service.MelrerelServiceAdapter;
import com.melrerel.internal.util.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Locale;

import stubs.fcm.PlayServicesStub;
import stubs.server.ServerStub;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    private static ActivityController<AppCompatActivity> activity;

    /**
     * What Android does when the app's process starts, past what Robolectric does: the manifest's
     * content providers start (Firebase, WorkManager) and the network is there. FirebaseMessaging's
     * token store, held for the process, is read afresh from the app's preferences. At the first
     * start Play services hands the app its token.
     */
    public static void boot() {
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setStaticField(FirebaseMessaging.class, "store", null);
        WorkManagerImpl.setDelegate(null);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "uk.co.minerel.apps.order.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "uk.co.minerel.apps.order.androidx-startup");
        network(true);
        PlayServicesStub.firstStart(Phone.app());
    }

    /** The user opens the app: an activity starts, the app comes to the foreground. */
    public static String open(Phone phone, String[] args) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup();
        return "foreground";
    }

    /** The app's activity in the foreground, or null. */
    public static AppCompatActivity foreground() {
        return activity == null ? null : activity.get();
    }

    /** The user leaves the app: its activity stops, the app goes to the background. */
    public static String close(Phone phone, String[] args) {
        activity.pause().stop().destroy();
        activity = null;
        return "background";
    }

    /**
     * The app's process ends and starts again (the user has left the app): what it persisted
     * stays; the content providers start and MainApplication.onCreate runs on the same application.
     */
    public static String restart(Phone phone, String[] args) throws Exception {
        if (activity != null) {
            close(phone, args);
        }
        endProcess();
        boot();
        Phone.app().onCreate();
        return "restarted";
    }

    /**
     * The app's process ends: what it registered with the system (the SDK's activity callbacks,
     * network callbacks) and held in memory (the SDK's singletons, the cached shared preferences)
     * goes.
     */
    public static void endProcess() throws Exception {
        Application app = Phone.app();
        activity = null;
        MelrerelServiceAdapter adapter = MelrerelServiceAdapter.getInstance();
        if (adapter != null) {
            app.unregisterActivityLifecycleCallbacks(ReflectionHelpers.getField(adapter, "applicationLifecycleTracker"));
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            cm.unregisterNetworkCallback(callback);
        }
        ReflectionHelpers.setStaticField(MelrerelServiceAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPreferenceUtil.class, "instance", null);
        // Only the statics set to null here are cleared; every other static field of the SDK and
        // the libraries keeps its value, whereas a real process end loses them all.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
    }

    /** The user sets the phone's language. */
    public static String language(Phone phone, String[] args) {
        // Only the JVM default changes here. On Android, a language change also updates the app's
        // configuration and resources.
        Locale.setDefault(new Locale(args[0]));
        return "language " + args[0];
    }

    /** The network goes away: the SDK is told as ConnectivityManager tells it. */
    public static String offline(Phone phone, String[] args) {
        return network(false);
    }

    /** The network comes back. */
    public static String online(Phone phone, String[] args) {
        return network(true);
    }

    public static String network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // a working network has internet and is validated (WorkManager's CONNECTED constraint asks that)
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED}) {
            if (connected) {
                shadowOf(capabilities).addCapability(capability);
            } else {
                shadowOf(capabilities).removeCapability(capability);
            }
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (connected) {
                callback.onAvailable(cm.getActiveNetwork());
                callback.onCapabilitiesChanged(cm.getActiveNetwork(), capabilities);
            } else {
                callback.onLost(cm.getActiveNetwork());
            }
        }
        return connected ? "online" : "offline";
    }

    /** Play services hands the app a new FCM token. */
    public static String token(Phone phone, String[] args) {
        PlayServicesStub.giveToken(Phone.app(), args[0]);
        return "token " + args[0];
    }

    /** What the SDK has stored of the device info the server gave (getDeviceDmcInfo). */
    public static String dmcInfo(Phone phone, String[] args) {
        return "stored DMC info: " + SharedPreferenceUtil.getInstance().getDMCDeviceInfoMapfromSP();
    }

    /** What the server stand-in holds for this device. */
    public static String server(Phone phone, String[] args) {
        ServerStub.Device device = Phone.server.device(DeviceIdProducer.getId(Phone.app()));
        return device == null ? "server: no device" : "server: dmcUserId=" + device.dmcUserId + " alias=" + device.alias
                + " tags=" + device.tags + " fields=" + device.fields;
    }
}
