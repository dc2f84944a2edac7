/*
 * Sends a SetCustom for device "dev-1", which the ServerStub answers as an unknown device, through
 * NetworkManagerImpl. The test then waits on the event bus under the key built from the returned
 * request id. The server must end up with the device registered after exactly two requests, and
 * the caller must receive a NetworkResponse, not an exception, whose body contains "register".
 */
package com.melrerel.internal.network.impl;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.request.MelrerelDeviceRequestFactoryProducer;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.eventbus.SimpleEventBus;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.retry.ResolutionStrategiesFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkManagerImplTest {
    private final ServerStub server = start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aRequestTheServerAnswersWithUnknownDeviceRegistersAndItsCallerGetsTheAnswer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        EventBus bus = new SimpleEventBus();
        MelrerelDeviceRequestFactoryProducer producer = new MelrerelDeviceRequestFactoryProducer(server.getBaseUrl(), "sdk-key", "dev-1");
        // The fourth argument is null.
        NetworkManager network = new NetworkManagerImpl(new HttpNetworkClient(), bus, app, null, producer);
        SetCustom set = new SetCustom.StringAttribute("size", "M");

        // The returned id is the only link to the answer: EventKeyBuilder turns it into the bus
        // key subscribed to below.
        long id = network.sendRequest(producer.getNetworkRequestFactory(set).createNetworkRequest(set),
                ResolutionStrategiesFactory.getDefaultResolutionStrategy(), null);
        AtomicReference<Object> answer = new AtomicReference<>();
        // Records either the response or the exception, so the wait below also ends on failure,
        // and the assertion message then shows what arrived.
        bus.subscribe(new EventListener<NetworkResponse>() {
            @Override
            public void onEvent(String key, NetworkResponse response) {
                answer.set(response);
            }

            @Override
            public void onException(String key, Exception e) {
                answer.set(e);
            }
        }, NetworkManager.EventKeyBuilder.getKey(id), NetworkResponse.class);
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds, stopping
        // as soon as an answer is recorded.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull("the server has registered the device", server.device("dev-1"));
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof NetworkResponse);
        assertTrue(((NetworkResponse) answer.get()).getBody().contains("\"register\""));
        // Exactly two requests reached the server.
        assertEquals(2, server.requests().size());
    }

    private static ServerStub start() {
        try {
            return ServerStub.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
