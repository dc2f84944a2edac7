/*
 * Tests the location permission flow with GeoHost acting as the user. Each request opens a prompt
 * whose permissions are checked by their short names, and GeoHost.answer(granted, askAgain) gives
 * the user's choice for all of them at once. The outcomes the app reports are collected in call
 * order and compared at the end.
 */
package uk.co.minerel.apps.order;

import com.melrerel.internal.permission.GeofencingPermissionsCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.phone.GeoHost;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;

/** The location permission prompt, answered by the user (GeoHost). */
public class LocationPermissionsTest extends AppTestBase {
    /**
     * Short names in prompt order; the geofence test splits them into the first two (foreground)
     * and the last (background).
     */
    private static final List<String> ALL = Arrays.asList("ACCESS_COARSE_LOCATION", "ACCESS_FINE_LOCATION", "ACCESS_BACKGROUND_LOCATION");
    /**
     * Filled by the geofence callback, one word per outcome, in the order the callbacks fire.
     */
    private final List<Object> outcomes = new ArrayList<>();

    @Test
    public void permissionActivityReportsGrantedDeniedAndPermanentlyDenied() {
        List<Integer> fine = new ArrayList<>();
        // Each pair is {granted, askAgain}: {false, true} is a plain denial, {false, false} a
        // denial with don't ask again, {true, false} a grant.
        for (boolean[] answer : new boolean[][]{{false, true}, {false, false}, {true, false}}) {
            // Records the status reported for fine location alone.
            GeoHost.requestLocationPermissions(responses -> fine.add(responses.get(ACCESS_FINE_LOCATION)));
            assertEquals(ALL, GeoHost.prompt());
            GeoHost.answer(answer[0], answer[1]);
        }
        // denied, permanently denied, granted
        assertEquals(Arrays.asList(-1, 1, 0), fine);
    }

    @Test
    public void geofencePermissionsAskForegroundThenBackground() {
        GeofencingPermissionsCallback callback = new GeofencingPermissionsCallback() {
            public void onGranted() {
                outcomes.add("granted");
            }

            public void onPermissionsNotGranted(List<String> permissions) {
                outcomes.add("denied");
            }

            public void onPermanentlyDeniedPermissions(List<String> permissions) {
                outcomes.add("permanently denied");
            }
        };
        // The first request is denied with ask-again still allowed, which gives "denied".
        GeoHost.requestGeofencePermissions(callback);
        GeoHost.answer(false, true);
        GeoHost.requestGeofencePermissions(callback);
        // The second request asks for foreground only; allowing it opens a second prompt for
        // background, and denying that forever gives "permanently denied".
        assertEquals(ALL.subList(0, 2), GeoHost.prompt());
        GeoHost.answer(true, false);
        assertEquals(ALL.subList(2, 3), GeoHost.prompt());
        GeoHost.answer(false, false);
        GeoHost.requestGeofencePermissions(callback);
        // Foreground is already granted, so the third request prompts for background only;
        // allowing it gives "granted".
        assertEquals(ALL.subList(2, 3), GeoHost.prompt());
        GeoHost.answer(true, false);
        assertEquals(Arrays.asList("denied", "permanently denied", "granted"), outcomes);
    }
}
