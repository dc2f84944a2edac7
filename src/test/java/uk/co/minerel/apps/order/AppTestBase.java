package uk.co.minerel.apps.order;

import com.melrerel.internal.device.DeviceIdProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.phone.Host;
import stubs.phone.Phone;
import stubs.server.ServerStub;

/**
 * The app as the phone starts it (MainApplication engages the SDK), against the server stand-in on
 * the port the app ships.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Phone.server = ServerStub.start(8080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void boot() throws Exception {
        Host.boot();
        Phone.settle();
    }

    /** The next test's app is a new process: the SDK's preferences singleton starts over. */
    @After
    public void endProcess() {
        ReflectionHelpers.setStaticField(SharedPreferenceUtil.class, "instance", null);
    }

    protected static ServerStub.Device serverDevice() {
        return server.device(DeviceIdProducer.getId(Phone.app()));
    }
}
