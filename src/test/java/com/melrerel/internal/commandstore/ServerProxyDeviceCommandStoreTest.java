/*
 * Drives ServerProxyDeviceCommandStore against a local ServerStub, with real file persistence,
 * HTTP client and network manager wired as registeredStore shows. The route rejects attribute "b"
 * with 400 and fails the first "c" with 500. Six commands are queued while the SDK's single thread
 * is blocked, and are then released. The recorded bodies must show the commands sent one at a time
 * in order: b sent once and dropped, c sent twice, and the repeated push token skipped. The final
 * snapshot must hold only the accepted values. settleUntil idles the main looper between polls.
 */
package com.melrerel.internal.commandstore;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrerel.internal.api.CommandFactoryImpl;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetPushToken;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.SimpleEventBus;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.impl.HttpNetworkClient;
import com.melrerel.internal.network.impl.NetworkManagerImpl;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.impl.GsonSerializer;
import com.melrerel.internal.persistence.impl.GzipObfuscator;
import com.melrerel.internal.persistence.impl.InternalStorageFilePersistence;
import com.melrerel.internal.persistence.impl.SingleThreadPerKeyScheduler;
import com.melrerel.internal.service.AppExecutors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.server.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerProxyDeviceCommandStoreTest {
    /**
     * Started on port 0, which takes any free port, for each test instance, and stopped after each
     * test.
     */
    private final ServerStub server = start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void commandsGoOneByOneInOrderABadOneIsDroppedAFailedOneSentAgain() throws Exception {
        // A thread-safe list, because the route handler runs on server threads while the test
        // thread reads it.
        List<JsonElement> sets = new CopyOnWriteArrayList<>();
        AtomicBoolean failedOnce = new AtomicBoolean();
        // Records each set body before choosing the answer, so retries and rejected commands also
        // show up in sets.
        server.route("PUT", ServerStub.DEVICE_PATH, request -> {
            JsonObject set = request.json().getAsJsonObject("actions").getAsJsonObject("set");
            sets.add(set);
            if (set.has("b")) {
                return new ServerStub.Response(400, "bad value");
            }
            // getAndSet makes only the first "c" request fail; the retry finds the flag already
            // true and gets 200.
            if (set.has("c") && !failedOnce.getAndSet(true)) {
                return new ServerStub.Response(500, "");
            }
            return new ServerStub.Response(200, "{\"payload\":{}}");
        });
        ServerProxyDeviceCommandStore store = registeredStore();

        // the SDK's one thread is busy (another request) while the app makes its calls
        CountDownLatch busy = new CountDownLatch(1);
        // The task blocks until busy is counted down below, with a 5-second cap, so all six
        // commands queue before any of them is sent.
        AppExecutors.getInstance().runOnSingleThread(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        store.applyCommand(new SetCustom.StringAttribute("a", "1"));
        store.applyCommand(new SetCustom.StringAttribute("b", "2"));
        store.applyCommand(new SetCustom.StringAttribute("c", "3"));
        store.applyCommand(new SetPushToken("token-1"));
        // already the server's token when its turn comes: skipped, the queue goes on
        store.applyCommand(new SetPushToken("token-1"));
        store.applyCommand(new SetCustom.StringAttribute("d", "4"));
        // Releasing the thread here lets the queued commands go out in the order they were
        // applied.
        busy.countDown();
        // "d" is the last command, so its presence in the snapshot means the queue has drained.
        settleUntil(() -> store.getSnapshot().getCustomAttributes().containsKey("d"));

        // Expected trace: a gets 200, b gets 400 and is not resent, c gets 500 and is then resent
        // and gets 200, then the token, then d. The second SetPushToken never reaches the server.
        assertEquals(json("[{a:'1'}, {b:'2'}, {c:'3'}, {c:'3'}, {pushToken:'token-1',pushToken_bk:''}, {d:'4'}]"),
                JsonParser.parseString(sets.toString()));
        Device device = store.getSnapshot();
        // b is missing because its 400 kept it out of the snapshot. c is kept because its retry
        // succeeded.
        assertEquals(Map.of("a", "1", "c", "3", "d", "4"), device.getCustomAttributes());
        assertEquals("token-1", device.pushToken);
    }

    /** The store as DeviceManagerModule builds it, its persisted queues loaded and the device registered. */
    private ServerProxyDeviceCommandStore registeredStore() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Persistence persistence = new InternalStorageFilePersistence(app,
                new GsonSerializer(new GzipObfuscator(), new CommandFactoryImpl()), new SingleThreadPerKeyScheduler());
        EventBus bus = new SimpleEventBus();
        MelrerelDeviceRequestFactoryProducer producer = new MelrerelDeviceRequestFactoryProducer(server.getBaseUrl(), "sdk-key", "dev-1");
        // The server-state snapshot uses the store's own persistence key, and its load must finish
        // before the store is built on it.
        DevicePersistentSnapshot serverState = new DevicePersistentSnapshot(persistence, ServerProxyDeviceCommandStore.PERSISTENCE_SERVER_STATE_KEY);
        CountDownLatch loaded = new CountDownLatch(1);
        serverState.setOnLoadListener(state -> loaded.countDown());
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        // The store gets the loaded server state plus a second snapshot under
        // "DeviceCommandStore"; the last argument is null.
        ServerProxyDeviceCommandStore store = new ServerProxyDeviceCommandStore(app,
                new NetworkManagerImpl(new HttpNetworkClient(), bus, app, null, producer), bus, producer, persistence,
                serverState, new DevicePersistentSnapshot(persistence, "DeviceCommandStore"), null);
        // Register goes first, and the test waits for isReady before queuing any other command.
        store.applyCommand(new Register(Device.createDevice(app)));
        settleUntil(() -> store.isReady());
        assertTrue(store.isReady());
        return store;
    }

    private static JsonElement json(String lenient) {
        return JsonParser.parseString(lenient.replace('\'', '"'));
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 10 ms, which gives about 5
     * seconds in all. It returns without error on timeout, so the caller's assertions report the
     * failure.
     */
    private static void settleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Port 0 takes any free port. The IOException is wrapped because a field initializer cannot
     * throw a checked exception.
     */
    private static ServerStub start() {
        try {
            return ServerStub.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
