package uk.co.minerel.apps.order;

import com.melrerel.internal.device.DeviceIdProducer;
import com.melrerel.internal.service.MelrerelServiceAdapter;

import java.util.Locale;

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
    /**
     * The default locale is taken once at class load and put back after every test, since a test
     * may change it.
     */
    private static final Locale LOCALE = Locale.getDefault();
    protected static ServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for all tests of the class. It is also handed to Phone.
        server = Phone.server = ServerStub.start(8080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void boot() throws Exception {
        Host.boot();
        // the app's start is done once its device is registered (a slow machine may take a while)
        for (int i = 0; i < 50 && !MelrerelServiceAdapter.getInstance().getDeviceManager().isRegistered(); i++) {
            // Settles up to 50 times, stopping early once the device is registered.
            Phone.settle();
        }
        // One more settle even after registration. It also runs when 50 tries were not enough, and
        // the test's own checks then fail.
        Phone.settle();
    }

    /** The app's process ends with the test, so the next test's app starts afresh. */
    @After
    public void endProcess() throws Exception {
        Host.endProcess();
        Locale.setDefault(LOCALE);
    }

    protected static ServerStub.Device serverDevice() {
        // The server's record for this phone's device id. It is null until the device has
        // registered.
        return server.device(DeviceIdProducer.getId(Phone.app()));
    }
}
