/*
 * Tests DevicePersistentSnapshot over a Persistence whose save does nothing and whose load always
 * fails. loadedStore applies InitDevice and waits for the load listener, and the tests then show
 * that the store is still usable. The second test applies thousands of Tags.Add commands from two
 * threads in lockstep and expects every tag to be kept, so no concurrent update is lost.
 */
package com.melrerel.internal.commandstore;

import android.app.Application;

import com.melrerel.internal.api.command.InitDevice;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.Persistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentSnapshotCommandStoreTest {

    @Test
    public void aFailedLoadStartsEmptyAndCommandsStillApply() throws Exception {
        DevicePersistentSnapshot store = loadedStore();

        store.applyCommand(new Tags.Add(Collections.singleton("vip")));
        // The tag must be there even though nothing could be read from storage.
        assertEquals(Set.of("vip"), store.getSnapshot().getTags());
    }

    @Test
    public void commandsAppliedFromTwoThreadsAtOnceAreAllKept() throws Exception {
        DevicePersistentSnapshot store = loadedStore();
        // Each thread adds 2000 tags under its own prefix, "a" or "b", so the names never clash
        // and exactly 4000 distinct tags are expected.
        int tags = 2000;
        // A two-party barrier: both threads must arrive before either applies its next command,
        // which forces the adds to overlap.
        CyclicBarrier together = new CyclicBarrier(2);
        Thread other = new Thread(() -> addTags(store, "a", tags, together));
        other.start();
        addTags(store, "b", tags, together);
        other.join();

        assertEquals(2 * tags, store.getSnapshot().getTags().size());
    }

    private static void addTags(DevicePersistentSnapshot store, String prefix, int tags, CyclicBarrier together) {
        for (int i = 0; i < tags; i++) {
            try {
                // The 5-second limit makes a stuck partner fail the test instead of hanging it.
                // The checked exceptions are wrapped because the lambda cannot throw them.
                together.await(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            store.applyCommand(new Tags.Add(Collections.singleton(prefix + i)));
        }
    }

    /** A device store whose stored state could not be read, once its load is done. */
    private static DevicePersistentSnapshot loadedStore() throws InterruptedException {
        // load reports failure at once on the calling thread, so the store never gets a stored
        // state.
        Persistence unreadable = new Persistence() {
            @Override
            public void save(String key, Object obj) {
            }

            @Override
            public <T> void load(String key, Class<T> typeToken, PersistenceLoadListener<T> listener) {
                listener.onLoadFailed(new IOException("storage gone"));
            }
        };
        DevicePersistentSnapshot store = new DevicePersistentSnapshot(unreadable, "DeviceCommandStore");
        // InitDevice is applied straight after construction, before the test waits for the load to
        // finish.
        store.applyCommand(new InitDevice(Device.createDevice(RuntimeEnvironment.getApplication())));
        CountDownLatch loaded = new CountDownLatch(1);
        // The latch opens when the store reports that its load is done, and the assertion below
        // allows up to 5 seconds for that.
        store.setOnLoadListener(state -> loaded.countDown());
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        return store;
    }
}
