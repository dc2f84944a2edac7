/*
 * Checks two things about the persistence layer. First, commands queued in a DeviceCommandQueue
 * come back intact when a second queue loads through a freshly built persistence, built the way
 * PersistenceModule's factories build it at app start. Second, SingleThreadPerKeyScheduler runs
 * all of a key's operations on one thread, even when that key's first two operations arrive from
 * two threads at the same moment. The first test orders its steps with latches: the queue's
 * initial load, a load of the same key that finishes only after the saves, and the reload. The
 * second uses a two-party barrier so both threads reach each new key together.
 */
package com.melrerel.internal.persistence.impl;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.api.model.ClickActionType;
import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.api.model.PushEventType;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.commandstore.DeviceCommandQueue;
import com.melrerel.internal.di.PersistenceModule;
import com.melrerel.internal.di.PersistenceModule_ProvidesCommandFactoryFactory;
import com.melrerel.internal.di.PersistenceModule_ProvidesObfuscatorFactory;
import com.melrerel.internal.di.PersistenceModule_ProvidesPersistenceManagerFactory;
import com.melrerel.internal.di.PersistenceModule_ProvidesPersistenceSchedulerFactory;
import com.melrerel.internal.di.PersistenceModule_ProvidesSerializerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.persistence.Persistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric provides the Context whose internal storage the persistence writes to, with a plain
 * Application in place of any the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InternalStorageFilePersistenceTest {

    @Test
    public void queuedCommandsComeBackAfterARestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // One command of each kind goes in, including a date attribute and a Statistic holding a
        // nested PushEvent, so each must survive serializing and rebuilding. GregorianCalendar
        // months count from zero, so (1990, 4, 17, 8, 30) is 17 May 1990 at 08:30 local time.
        List<Command<Device>> queued = Arrays.asList(
                new Register(Device.createDevice(app)),
                new SetAlias("bob", "alice", "token-1"),
                new Tags.Add(Collections.singleton("vip")),
                new SetCustom.NumericAttribute("age", 42),
                new SetCustom.DateAttribute("born", new GregorianCalendar(1990, 4, 17, 8, 30).getTime()),
                new Statistic(new PushEvent(PushEventType.BUTTON_1, 7L, 8L, ClickActionType.OPEN_DEEP_LINK)));

        Persistence before = persistence();
        CountDownLatch loaded = new CountDownLatch(1);
        // The listener fires once the queue has loaded its stored state; the adds below wait for
        // it so they go onto the loaded state.
        DeviceCommandQueue queue = new DeviceCommandQueue(before, state -> loaded.countDown());
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        for (Command<Device> command : queued) {
            queue.add(command);
        }
        // a load of the key runs after its saves
        CountDownLatch saved = new CountDownLatch(1);
        // Both outcomes count down because only the moment matters here, not the value read. The
        // key must be the one the queue saves under, or this wait says nothing about those saves.
        before.load("DeviceCommandQueue", Object.class, new Persistence.PersistenceLoadListener<Object>() {
            public void onLoadFinished(Object result) {
                saved.countDown();
            }

            public void onLoadFailed(Exception e) {
                saved.countDown();
            }
        });
        assertTrue(saved.await(5, TimeUnit.SECONDS));

        AtomicReference<List<Command<Device>>> restored = new AtomicReference<>();
        CountDownLatch reloaded = new CountDownLatch(1);
        // A new persistence and a new queue, as after a restart; the listener gets the list the
        // queue loaded.
        new DeviceCommandQueue(persistence(), state -> {
            restored.set(state);
            reloaded.countDown();
        });
        assertTrue(reloaded.await(5, TimeUnit.SECONDS));
        Gson gson = new Gson();
        // Gson writes each element by its runtime class, so comparing the parsed trees checks
        // every command's fields by value. Command classes need no equals, and the order of
        // members within an object does not matter.
        assertEquals(JsonParser.parseString(gson.toJson(queued)), JsonParser.parseString(gson.toJson(restored.get())));
    }

    @Test
    public void operationsSentForANewKeyFromTwoThreadsAtOnceRunOnTheKeysOneThread() throws Exception {
        // With keys = 1000 and two senders, the latch expects 2 * 1000 = 2000 runs: one per key
        // from each thread.
        SingleThreadPerKeyScheduler scheduler = new SingleThreadPerKeyScheduler();
        int keys = 1000;
        Map<String, Set<Thread>> ranOn = new ConcurrentHashMap<>();
        CountDownLatch ran = new CountDownLatch(2 * keys);
        // Both threads wait here before every key, so each brand-new key is sent from both at
        // nearly the same instant. That is the case where the scheduler must set up the key's
        // thread only once.
        CyclicBarrier together = new CyclicBarrier(2);
        Runnable sender = () -> {
            for (int i = 0; i < keys; i++) {
                String key = "key-" + i;
                try {
                    // The timeout makes a dead partner thread surface as an exception rather than
                    // a hang; it is wrapped because a Runnable cannot throw checked exceptions.
                    together.await(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                scheduler.sendPersistenceMessage(key, () -> {
                    // Executor threads add to these sets concurrently, hence the concurrent map
                    // and the concurrent key sets.
                    ranOn.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(Thread.currentThread());
                    ran.countDown();
                });
            }
        };
        Thread other = new Thread(sender);
        other.start();
        // The test thread acts as the second sender while the other thread runs the same loop.
        sender.run();
        other.join();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Reads the scheduler's executorMap directly to shut down every per-key executor once all
        // 2000 tasks have run.
        scheduler.executorMap.values().forEach(ExecutorService::shutdown);
        for (Map.Entry<String, Set<Thread>> key : ranOn.entrySet()) {
            // A set of size 1 means both tasks for the key ran on the same thread; size 2 means
            // they ran on different threads. The key is the failure message.
            assertEquals(key.getKey(), 1, key.getValue().size());
        }
    }

    /** A new persistence as the app builds it at start (PersistenceModule and its factories). */
    private static Persistence persistence() {
        PersistenceModule module = new PersistenceModule();
        return PersistenceModule_ProvidesPersistenceManagerFactory.create(module, RuntimeEnvironment::getApplication,
                PersistenceModule_ProvidesSerializerFactory.create(module, PersistenceModule_ProvidesObfuscatorFactory.create(module),
                        PersistenceModule_ProvidesCommandFactoryFactory.create(module)),
                PersistenceModule_ProvidesPersistenceSchedulerFactory.create(module)).get();
    }
}
