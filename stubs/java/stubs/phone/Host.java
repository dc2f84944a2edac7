// Stand-in for the phone's own part in the steps of stubs.phone.Phone: connectivity, the FCM token
// that Play services hands the app, and a look at what the server stand-in holds for this device.
package stubs.phone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.melrerel.internal.device.DeviceIdProducer;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.fcm.PlayServicesStub;
import stubs.server.ServerStub;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /**
     * What Android does when the app's process starts, past what Robolectric does: the manifest's
     * content providers start (Firebase, WorkManager) and the network is there.
     */
    public static void boot() {
        FirebaseApp.clearInstancesForTest();
        WorkManagerImpl.setDelegate(null);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "uk.co.minerel.apps.order.firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "uk.co.minerel.apps.order.androidx-startup");
        network(true);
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

    /** What the server stand-in holds for this device. */
    public static String server(Phone phone, String[] args) {
        ServerStub.Device device = Phone.server.device(DeviceIdProducer.getId(Phone.app()));
        return device == null ? "server: no device" : "server: dmcUserId=" + device.dmcUserId + " alias=" + device.alias
                + " tags=" + device.tags + " fields=" + device.fields;
    }
}
