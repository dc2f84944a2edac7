package uk.co.minerel.apps.order;

import com.melrerel.Melrerel;
import com.melrerel.internal.util.SharedPreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startRegistersTheDeviceAndFetchesTheAppConfig() {
        assertTrue(Melrerel.instance().isReady());
        assertEquals(serverDevice().dmcUserId, SharedPreferenceUtil.getInstance().getDmcID());
        assertEquals("1001", SharedPreferenceUtil.getInstance().getAppId(null));
    }
}
