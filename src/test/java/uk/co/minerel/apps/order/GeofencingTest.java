/*
 * Exercises geofencing through the Melrerel instance, with Play services' location API shadowed by
 * GeoHost and regions served by the stub server. Before each test, the server's recorded requests
 * and region crossings are cleared. After each test, Play services is removed again, so a test
 * that does not call start() has none. start() gives Play services a last location, starts
 * geofencing and settles. regionsRequests() picks the get_regions actions out of the recorded
 * request bodies.
 */
package uk.co.minerel.apps.order;

import com.google.android.gms.location.Geofence;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrerel.Melrerel;
import com.melrerel.internal.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubs.phone.GeoHost;
import stubs.phone.Phone;
import stubs.server.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Geofencing against Play services' location part (GeoHost) and the server stand-in. */
@Config(shadows = GeoHost.PlayServicesLocation.class)
public class GeofencingTest extends AppTestBase {
    /**
     * The status strings the start and stop callbacks report, in the order they came.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void forgetEarlierRequests() {
        // The server is static and shared by every test in the class, so its logs from earlier
        // tests are cleared here.
        server.requests().clear();
        server.regionCrossings().clear();
    }

    @After
    public void playServicesGone() {
        GeoHost.noPlayServices();
    }

    @Test
    public void startFetchesTheRegionsNearTheLastLocationAndMonitorsThem() throws Exception {
        start();
        assertEquals(Collections.singletonList("GEOFENCE_STARTED_OK"), statuses);
        JsonObject asked = regionsRequests().get(0);
        // The location in the get_regions request is the one start() handed to Play services.
        assertEquals("51.5072", asked.get("latitude").getAsString());
        assertEquals("-0.1276", asked.get("longitude").getAsString());
        assertEquals(Arrays.asList("501", "502"), new ArrayList<>(GeoHost.geofences.keySet()));
        assertTrue(GeoHost.storedRegions().contains("\"name\":\"Riverside pickup\""));
        // The regions version kept in preferences must be 1; the 0 passed in is the default when
        // none is stored.
        assertEquals(1, SharedPreferenceUtil.getInstance().getRegionsVersion(0));
    }

    @Test
    public void regionsThatHaveAllEndedRegisterNoGeofences() throws Exception {
        // Swaps the device PUT route for one answering a single region with durationFrom 0 and
        // durationTo 1, which the test expects to count as ended. The lenient parser accepts the
        // unquoted keys and single quotes. route returns the previous handler, which the finally
        // block puts back.
        ServerStub.Handler device = server.route("PUT", ServerStub.DEVICE_PATH, request -> ServerStub.Response.json(JsonParser.parseString("{payload: {get_regions: {version: 2, "
                + "regions: [{id: 503, lat: 51.5, lng: -0.12, radius: 100, name: 'Pop-up', durationFrom: 0, durationTo: 1}]}}}")));
        try {
            start();
            assertTrue(GeoHost.geofences.isEmpty());
        } finally {
            server.route("PUT", ServerStub.DEVICE_PATH, device);
        }
    }

    @Test
    public void startWithoutPlayServicesReportsTheLocationNotAvailable() throws Exception {
        // No playServices() call here, and the previous test's @After removed it, so no location
        // is available and no regions are asked for.
        Melrerel.instance().startGeoFencing(statuses::add);
        Phone.settle();
        assertEquals(Collections.singletonList("GEOFENCE_LOCATION_NOT_AVAILABLE"), statuses);
        assertTrue(regionsRequests().isEmpty());
    }

    @Test
    public void stopRemovesTheGeofencesAndClearsTheStoredRegions() throws Exception {
        start();
        Melrerel.instance().stopGeoFencing(statuses::add);
        // Checked without settling, so the stop status, the removed geofences, the cleared stored
        // regions and the stopped flag must all hold straight after the call.
        assertEquals(Arrays.asList("GEOFENCE_STARTED_OK", "GEOFENCE_STOPPED_OK"), statuses);
        assertTrue(GeoHost.geofences.isEmpty());
        assertNull(GeoHost.storedRegions());
        assertFalse(SharedPreferenceUtil.getInstance().getGeofenceStarted());
    }

    @Test
    public void enterAndExitReachTheServerOncePerChange() throws Exception {
        start();
        GeoHost.cross(Geofence.GEOFENCE_TRANSITION_ENTER, "501");
        GeoHost.cross(Geofence.GEOFENCE_TRANSITION_EXIT, "501");
        // The second exit repeats the state already reached, so only two crossings should reach
        // the server, "501:0" for the enter and "501:1" for the exit.
        GeoHost.cross(Geofence.GEOFENCE_TRANSITION_EXIT, "501");
        Phone.settle();
        List<String> crossings = server.regionCrossings().stream().map(crossing -> crossing.data.getAsJsonObject())
                .map(data -> data.get("region_id").getAsString() + ":" + data.get("event_type").getAsString())
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("501:0", "501:1"), crossings);
    }

    @Test
    public void locationUpdateRestartsGeofencingOnlyWhenTheRegionsAreOld() throws Exception {
        start();
        GeoHost.locationUpdate(null, new String[]{"51.508", "-0.127"});
        Phone.settle();
        assertEquals(1, regionsRequests().size());
        // A location update right after start must not fetch regions again, so the count stays 1.
        // After three hours pass, the same update must fetch again, making 2, and must record an
        // update time within the last 60,000 ms.
        GeoHost.hoursPass(null, new String[]{"3"});
        GeoHost.locationUpdate(null, new String[]{"51.508", "-0.127"});
        Phone.settle();
        assertEquals(2, regionsRequests().size());
        assertTrue(System.currentTimeMillis() - SharedPreferenceUtil.getInstance().getRegionUpdatedDate(0L) < 60_000);
    }

    /** Play services has the phone near the central store; the app starts geofencing. */
    private void start() throws Exception {
        // The two strings are the latitude and longitude Play services reports as the last
        // location.
        GeoHost.playServices(null, new String[]{"51.5072", "-0.1276"});
        Melrerel.instance().startGeoFencing(statuses::add);
        Phone.settle();
    }

    /** The get_regions actions this device sent, oldest first. */
    private static List<JsonObject> regionsRequests() {
        // Filters on the quoted action name in the raw body, then reads the action's object from
        // the parsed request.
        return server.requests().stream().filter(request -> request.body.contains("\"get_regions\""))
                .map(request -> request.json().getAsJsonObject("actions").getAsJsonObject("get_regions"))
                .collect(Collectors.toList());
    }
}
