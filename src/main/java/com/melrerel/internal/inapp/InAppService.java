/*
 * Holds a context and the network dependencies passed to its constructor. The same fields are
 * marked @Inject, so an injector may also assign them. It also exposes a shared list of device
 * attribute keys.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

public class InAppService {
    private final Logger devLog = LoggerFactory.getDevLogger();
    @Inject
    EventBus eventBus;

    @Inject
    NetworkManager networkManager;

    private Context context;

    @Inject
    NetworkRequestFactoryProducer networkRequestProducer;

    @Inject
    SSLSocketFactory sslSocketFactory;

    public InAppService(final Context context, EventBus eventBus, NetworkManager networkManager, NetworkRequestFactoryProducer networkRequestProducer, SSLSocketFactory sslSocketFactory) {
        this.context = context;
        this.eventBus = eventBus;
        this.networkManager = networkManager;
        this.networkRequestProducer = networkRequestProducer;
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Public, static and non-final, so any code can read or replace it. Arrays.asList gives a
     * fixed-size list, so add and remove throw UnsupportedOperationException, while set works.
     */
    public static List<String> deviceKeys = Arrays.asList("alias", "dmc_user_id", "realUDID", "pushToken");

    /**
     * With a void return type this is an ordinary method, not a constructor; it runs only when
     * called and does nothing.
     */
    public void InAppService() {
    }
}
