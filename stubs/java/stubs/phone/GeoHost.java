// Stand-in for Google Play services' location part and for the user at the permission prompt.
// Play services is not on this machine: until the step "playServices <lat> <lng>" the app's calls
// to LocationServices reach the real Play services client, which fails at once under Robolectric.
// After it, PlayServicesLocation (a Robolectric shadow of LocationServices, active where a test
// lists it in @Config(shadows) and for stubs.phone.Phone through
// src/test/resources/stubs/phone/robolectric.properties) answers as Play services does on a phone
// at that place. The crossing and location steps send what Play services sends through the
// PendingIntents the app gave it (location updates only while the app asks for them); the
// permission steps answer the system's prompt as the user.
package stubs.phone;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.melrerel.internal.geo.geofencing.GeofencingWorker;
import com.melrerel.internal.permission.GeofencePermissions;
import com.melrerel.internal.permission.GeofencingPermissionsCallback;
import com.melrerel.internal.permission.PermissionHelper;
import com.melrerel.internal.permission.PermissionsCallback;
import com.melrerel.internal.util.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public class GeoHost {
    /** Where Play services places the phone; null while Play services is not there. */
    private static Location location;
    /** Request id to geofence, as Play services monitors them for the app. */
    public static final Map<String, Geofence> geofences = new TreeMap<>();
    /** Request id to the PendingIntent the app gave with that geofence. */
    private static final Map<String, PendingIntent> geofenceIntents = new HashMap<>();
    /** The PendingIntent the app asked location updates for, or null. */
    private static PendingIntent locationUpdates;
    private static Activity prompting;

    /** Play services' location part is on the phone, which is at lat lng. */
    public static String playServices(Phone phone, String[] args) {
        noPlayServices();
        location = location(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
        return "Play services: location " + args[0] + " " + args[1];
    }

    /** Play services goes away again (the real client answers). */
    public static void noPlayServices() {
        location = null;
        geofences.clear();
        geofenceIntents.clear();
        locationUpdates = null;
    }

    /** The region ids Play services monitors for the app. */
    public static String geofences(Phone phone, String[] args) {
        return "Play services monitors " + geofences.keySet();
    }

    /** The phone, where Play services has it, enters the geofence of a region id, as Play services tells the app. */
    public static String enter(Phone phone, String[] args) {
        return cross(Geofence.GEOFENCE_TRANSITION_ENTER, args[0]);
    }

    /** The phone leaves the geofence of a region id. */
    public static String exit(Phone phone, String[] args) {
        return cross(Geofence.GEOFENCE_TRANSITION_EXIT, args[0]);
    }

    /**
     * What Play services sends through the PendingIntent the app gave with a monitored geofence when
     * the phone crosses it: the transition, the geofence, and the phone's location.
     */
    public static String cross(int transition, String regionId) {
        Geofence geofence = geofences.get(regionId);
        if (geofence == null) {
            return "Play services monitors no geofence " + regionId;
        }
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        send(geofenceIntents.get(regionId), new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location));
        awaitWork();
        return (transition == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter " : "exit ") + regionId;
    }

    private static void send(PendingIntent intent, Intent fillIn) {
        try {
            intent.send(Phone.app(), 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits (10 s at most) until WorkManager has run the work the app queued. */
    public static void awaitWork() {
        try {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                boolean done = true;
                for (WorkInfo work : WorkManager.getInstance(Phone.app()).getWorkInfosByTag(GeofencingWorker.class.getName()).get()) {
                    done &= work.getState().isFinished();
                }
                if (done) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone moves to lat lng: Play services' last location from now on, sent through the app's
     * location PendingIntent while the app asks for updates.
     */
    public static String locationUpdate(Phone phone, String[] args) {
        if (location == null) {
            return "no Play services";
        }
        location = location(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
        if (locationUpdates == null) {
            return "location " + args[0] + " " + args[1] + "; the app asks for no updates";
        }
        send(locationUpdates, new Intent()
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location))));
        return "location update " + args[0] + " " + args[1];
    }

    /** What the SDK has stored of its regions. */
    public static String regions(Phone phone, String[] args) {
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        return "stored regions: started=" + prefs.getGeofenceStarted() + " version=" + prefs.getRegionsVersion(0)
                + " list=" + storedRegions();
    }

    /** The regions list as the SDK stored it (JSON), null if none. */
    public static String storedRegions() {
        return Phone.app().getSharedPreferences("com.melrerel.preferences", Context.MODE_PRIVATE).getString("regions_list", null);
    }

    /** Hours pass: the regions the SDK stored are that much older. */
    public static String hoursPass(Phone phone, String[] args) {
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        long hours = Long.parseLong(args[0]);
        prefs.setRegionUpdatedDate(prefs.getRegionUpdatedDate(0L) - TimeUnit.HOURS.toMillis(hours));
        return hours + " hours later";
    }

    /** The app asks for the geofencing permissions through PermissionHelper (its PermissionActivity). */
    public static String askLocationPermissions(Phone phone, String[] args) {
        requestLocationPermissions((PermissionsCallback) Phone.printing(PermissionsCallback.class));
        return "prompt: " + prompt();
    }

    public static void requestLocationPermissions(PermissionsCallback callback) {
        PermissionHelper.getInstance().requestPermissions(Phone.app(), GeofencePermissions.runtimeGeofencePermissions(), callback);
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        ActivityController<PermissionHelper.PermissionActivity> activity = Robolectric.buildActivity(PermissionHelper.PermissionActivity.class, started);
        // Robolectric lists that start among the activities started for a result too
        shadowOf(activity.get()).getNextStartedActivityForResult();
        prompting = activity.setup().get();
    }

    /** An app screen asks through GeofencePermissions. */
    public static String askGeofencePermissions(Phone phone, String[] args) {
        requestGeofencePermissions((GeofencingPermissionsCallback) Phone.printing(GeofencingPermissionsCallback.class));
        return "prompt: " + prompt();
    }

    public static void requestGeofencePermissions(GeofencingPermissionsCallback callback) {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
        GeofencePermissions permissions = new GeofencePermissions(screen.get(), callback);
        prompting = screen.start().resume().get();
        permissions.requestPermissions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The permissions the prompt on screen asks for (empty if there is none). */
    public static List<String> prompt() {
        List<String> names = new ArrayList<>();
        if (shadowOf(prompting).peekNextStartedActivityForResult() != null) {
            for (String permission : shadowOf(prompting).getLastRequestedPermission().requestedPermissions) {
                names.add(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        return names;
    }

    /** The user allows what the prompt asks for. */
    public static String allow(Phone phone, String[] args) {
        return answer(true, false);
    }

    /** The user denies it (the system will ask again). */
    public static String deny(Phone phone, String[] args) {
        return answer(false, true);
    }

    /** The user denies it and asks not to be asked again. */
    public static String denyForever(Phone phone, String[] args) {
        return answer(false, false);
    }

    /** Answers the prompt on screen as the system does, with the user's choice for each permission. */
    public static String answer(boolean granted, boolean askAgain) {
        String[] permissions = shadowOf(prompting).getLastRequestedPermission().requestedPermissions;
        Intent prompt = shadowOf(prompting).getNextStartedActivityForResult().intent;
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            if (granted) {
                shadowOf(Phone.app()).grantPermissions(permissions[i]);
            } else {
                shadowOf(Phone.app()).denyPermissions(permissions[i]);
            }
            shadowOf(Phone.app().getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], askAgain);
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(prompting).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> next = prompt();
        return (granted ? "allowed" : askAgain ? "denied" : "denied, don't ask again") + (next.isEmpty() ? "" : "; prompt: " + next);
    }

    static Location location(double lat, double lng) {
        Location at = new Location("fused");
        at.setLatitude(lat);
        at.setLongitude(lng);
        at.setAccuracy(10);
        at.setTime(System.currentTimeMillis());
        return at;
    }

    /** Play services' location API as the app reaches it through LocationServices. */
    @Implements(LocationServices.class)
    public static class PlayServicesLocation {

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return location == null ? reflector(Real.class).getFusedLocationProviderClient(context) : answering(FusedLocationProviderClient.class);
        }

        @Implementation
        protected static GeofencingClient getGeofencingClient(Context context) {
            return location == null ? reflector(Real.class).getGeofencingClient(context) : answering(GeofencingClient.class);
        }

        @SuppressWarnings("unchecked")
        private static <T> T answering(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getLastLocation":
                        // The stub answers whether or not the app holds a location permission.
                        return Tasks.forResult(location);
                    case "addGeofences":
                        // This always succeeds, with no check of the location permissions that
                        // Play services needs for geofences. It also sends no enter at once for a
                        // phone already inside, which Play services sends when the request asks
                        // for an initial enter trigger.
                        for (Geofence geofence : ((GeofencingRequest) args[0]).getGeofences()) {
                            geofences.put(geofence.getRequestId(), geofence);
                            geofenceIntents.put(geofence.getRequestId(), (PendingIntent) args[1]);
                        }
                        System.out.println("Play services: geofences added, monitoring " + geofences.keySet());
                        return Tasks.forResult(null);
                    case "removeGeofences":
                        // the geofences of the request ids given, or of the PendingIntent given
                        for (String id : new ArrayList<>(geofences.keySet())) {
                            if (args[0] instanceof List ? ((List<?>) args[0]).contains(id) : args[0].equals(geofenceIntents.get(id))) {
                                geofences.remove(id);
                                geofenceIntents.remove(id);
                            }
                        }
                        return Tasks.forResult(null);
                    case "requestLocationUpdates":
                        // Updates requested with a LocationCallback are accepted but never
                        // delivered, unlike Play services, which calls the callback.
                        if (args[1] instanceof PendingIntent) {
                            locationUpdates = (PendingIntent) args[1];
                        }
                        return Tasks.forResult(null);
                    case "removeLocationUpdates":
                        if (args[0].equals(locationUpdates)) {
                            locationUpdates = null;
                        }
                        return Tasks.forResult(null);
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return "Play services stand-in " + type.getSimpleName();
                    default:
                        // Any other method does nothing: it answers a finished Task of null where
                        // the method returns a Task, else null.
                        return method.getReturnType() == Task.class ? Tasks.forResult(null) : null;
                }
            });
        }
    }

    @ForType(LocationServices.class)
    interface Real {
        @Static
        @Direct
        FusedLocationProviderClient getFusedLocationProviderClient(Context context);

        @Static
        @Direct
        GeofencingClient getGeofencingClient(Context context);
    }
}
