package uk.co.minerel.apps.order;

import com.melrerel.internal.device.DeviceIdProducer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** The app's process ends with the test, so the next test's app starts afresh. */
    @After
    public void endProcess() throws Exception {
        Host.endProcess();
    }

    protected static ServerStub.Device serverDevice() {
        return server.device(DeviceIdProducer.getId(Phone.app()));
    }
}
