/*
 * Tests the SDK's start and app lifecycle against the server stub. After setup the SDK is ready,
 * the device is registered with a dmc user id that is also stored locally, and the fetched
 * categories are available. Opening the app records an activation. Changing the language and
 * restarting sends the new field under the same id. Closing records a further activation carrying
 * timeSpent.
 */
package uk.co.minerel.apps.order;

import com.melrerel.Melrerel;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.internal.util.Util;

import org.junit.Test;

import stubs.phone.Host;
import stubs.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startRegistersFetchesConfigActivatesAndSendsChangedFieldsNextTime() throws Exception {
        assertTrue(Melrerel.instance().isReady());
        String dmcUserId = serverDevice().dmcUserId;
        assertEquals(dmcUserId, SharedPreferenceUtil.getInstance().getDmcID());
        // the fetched config's categories, as push buttons read them
        assertEquals("Bestellung ansehen", Util.getCategory(Phone.app(), "2").getButtons().get(0).getTitle("de"));

        // Counted first, so only the entry added by opening is checked.
        int activations = server.activations().size();
        Host.open(null, null);
        Phone.settle();
        assertEquals(activations + 1, server.activations().size());
        // The activation sent on opening carries an empty JSON object.
        assertEquals("{}", server.activations().get(activations).data.toString());

        Host.language(null, new String[]{"de"});
        Host.restart(null, null);
        Phone.settle();
        assertEquals("de", serverDevice().fields.get("language"));
        // After the restart the device keeps the same id.
        assertEquals(dmcUserId, serverDevice().dmcUserId);
    }

    @Test
    public void goingToTheBackgroundSendsDeactivationWithTimeSpent() throws Exception {
        Host.open(null, null);
        Phone.settle();
        int activations = server.activations().size();
        Host.close(null, null);
        Phone.settle();
        assertEquals(activations + 1, server.activations().size());
        // timeSpent is only required to be non-negative.
        assertTrue(server.activations().get(activations).data.getAsJsonObject().get("timeSpent").getAsLong() >= 0);
    }
}
