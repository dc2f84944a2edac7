/*
 * Checks that getDeviceDmcInfo asks the server only once. It calls it twice, collecting what is
 * posted on the event bus under "getDeviceDmc". Then it checks that the stub saw one device-info
 * request, that the first map's UDIDHashed matches the registered device's, and that both posts
 * are equal.
 */
package uk.co.minerel.apps.order;

import com.melrerel.Melrerel;
import com.melrerel.internal.eventbus.DefaultEventBus;
import com.melrerel.internal.eventbus.EventListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.phone.InAppHost;
import stubs.phone.Phone;

import static org.junit.Assert.assertEquals;

public class DeviceDmcInfoTest extends AppTestBase {

    @Test
    public void deviceInfoIsFetchedFromTheServerOnceAndKept() throws Exception {
        // the device info is the registered device's: its registration may come late after start
        for (int i = 0; i < 20 && serverDevice() == null; i++) {
            Phone.settle();
        }
        final List<Object> posted = new ArrayList<>();
        // Exceptions are stored in the same list, so an error shows up as a non-Map entry and
        // makes the cast below fail.
        EventListener<Map> listener = new EventListener<Map>() {
            @Override
            public void onEvent(String key, Map value) {
                posted.add(value);
            }

            @Override
            public void onException(String key, Exception e) {
                posted.add(e);
            }
        };
        DefaultEventBus.getInstance().subscribe(listener, "getDeviceDmc", Map.class);
        try {
            Melrerel.instance().getDeviceDmcInfo();
            Phone.settle();
            Melrerel.instance().getDeviceDmcInfo();
            Phone.settle();
        } finally {
            // Unsubscribing in finally keeps this listener off the singleton bus for later tests,
            // even when a call throws.
            DefaultEventBus.getInstance().unsubscribe(listener, "getDeviceDmc");
        }
        // One request for two calls, and the second post equals the first, so the second answer
        // came without a new fetch.
        assertEquals(1, InAppHost.deviceInfoRequests());
        assertEquals(serverDevice().fields.get("UDIDHashed"), ((Map<?, ?>) posted.get(0)).get("UDIDHashed"));
        assertEquals(posted.get(0), posted.get(1));
    }
}
