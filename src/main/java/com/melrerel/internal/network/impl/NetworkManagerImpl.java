/*
 * Schedules network requests on a shared executor and reports each outcome on the event bus under
 * a key built from a random request id. Each id maps to an error resolution strategy that turns a
 * failure into a retry delay. The manager is handed to each NetworkRequestRunnable as its Callback
 * and receives onSuccess and onFail. A BadRegistrationException swaps the request for a fresh
 * Register request under the same id, tracked in a second map, and both maps are cleared on
 * success, on a NetworkResponseException or when no network is found.
 */
package com.melrerel.internal.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkClient;
import com.melrerel.internal.network.NetworkConnectivityListener;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadRegistrationException;
import com.melrerel.internal.network.exception.NetworkExceptionFactory;
import com.melrerel.internal.network.exception.NetworkResponseException;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.network.retry.ErrorResolutionStrategy;
import com.melrerel.internal.network.retry.ResolutionStrategiesFactory;
import com.melrerel.internal.service.AppExecutors;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

public class NetworkManagerImpl implements NetworkManager, NetworkRequestRunnable.Callback {
    private final NetworkClient networkClient;
    private final EventBus eventBus;
    private final ScheduledExecutorService executor;
    private final Logger devLog = LoggerFactory.getDevLogger();
    /**
     * Strategy for each live request id, read on ordinary failures.
     */
    private final Map<Long, ErrorResolutionStrategy> resolutionStrategies = new ConcurrentHashMap<>();
    /**
     * Holds only ids that were switched to re-registration; an entry here marks that the restart
     * already happened and that success is also posted on the retry key.
     */
    private final Map<Long, ErrorResolutionStrategy> resolutionStrategiesForRegistration = new ConcurrentHashMap<>();
    private final NetworkConnectivityListener networkConnectivityListener;
    private final ConnectivityManager connectivityManager;
    private final NetworkRequestFactoryProducer networkRequestFactoryProducer;
    private final Context context;

    public NetworkManagerImpl(NetworkClient networkClient,
                              EventBus eventBus,
                              Context context,
                              NetworkConnectivityListener networkConnectivityListener,
                              NetworkRequestFactoryProducer networkRequestFactoryProducer) {
        this.networkClient = networkClient;
        this.eventBus = eventBus;
        this.networkConnectivityListener = networkConnectivityListener;
        this.context = context.getApplicationContext();
        executor = AppExecutors.getInstance().getScheduledExecutorService();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkRequestFactoryProducer = networkRequestFactoryProducer;
    }

    @Override
    public long sendRequest(NetworkRequest networkRequest, ErrorResolutionStrategy resolutionStrategy, SSLSocketFactory sslSocketFactory) throws NoNetworkException {
        // Generated first so that the strategy can be stored under the id before the request can
        // call back.
        long id = createRequestId();

        ErrorResolutionStrategy errResolutionStrategy = getErrorResolutionStrategy(resolutionStrategy);
        resolutionStrategies.put(id, errResolutionStrategy);
        // The first attempt runs with no delay and a retry count of 0; without a network this
        // removes the map entry and throws NoNetworkException to the caller.
        executeRequest(networkRequest, id, 0, 0, sslSocketFactory);

        devLog.d("executed request", id);

        return id;
    }

    private ErrorResolutionStrategy getErrorResolutionStrategy(ErrorResolutionStrategy resolutionStrategy) {
        if (resolutionStrategy == null) {
            return ResolutionStrategiesFactory.getDefaultResolutionStrategy();
        }

        return resolutionStrategy;
    }

    private long createRequestId() {
        final UUID uuid = UUID.randomUUID();

        // Only the low 64 bits of a random UUID are used, so ids can be negative and are not
        // checked against ids already in use.
        return uuid.getLeastSignificantBits();
    }

    @Override
    public void onSuccess(long requestId, NetworkResponse result) {
        devLog.d("Successful request", requestId);

        // Ids restarted as registrations also post the result on the shared retry key, before the
        // per-id key below.
        if (resolutionStrategiesForRegistration.containsKey(requestId)) {
            eventBus.postEvent(EventKeyBuilder.getRetryKey(), result);
        }

        resolutionStrategies.remove(requestId);
        resolutionStrategiesForRegistration.remove(requestId);

        String responseKey = EventKeyBuilder.getKey(requestId);

        // The original caller listens on this key, whether the original request or the
        // re-registration produced the result.
        eventBus.postEvent(responseKey, result);
    }

    @Override
    public void onFail(long requestId, NetworkRequest networkRequest, Exception e, int retryCount, SSLSocketFactory sslSocketFactory) {
        ErrorResolutionStrategy resolutionStrategy = resolutionStrategies.get(requestId);

        try {
            // Bad registration takes its own path; every other failure asks the strategy stored
            // for the id.
            if (e instanceof BadRegistrationException) {
                retryDecisionForRegistration(requestId, networkRequest, e, retryCount, sslSocketFactory);
            } else {
                retryDecision(requestId, networkRequest, e, retryCount, resolutionStrategy, sslSocketFactory);
            }
        } catch (NetworkResponseException ex) {
            // A NetworkResponseException from either path ends the request: both entries are
            // dropped and the exception is posted under the request's key.
            handleBadRequest(requestId, ex);
        }
    }

    private void retryDecision(long requestId, NetworkRequest networkRequest, Exception e, int retryCount,
                               ErrorResolutionStrategy resolutionStrategy, SSLSocketFactory sslSocketFactory) throws NetworkResponseException {
        // The strategy returns the delay before the next attempt, which executeRequest schedules
        // in milliseconds.
        int delay = resolutionStrategy.resolveFailure(requestId, e, retryCount);

        devLog.d("Retry request", requestId);

        executeRequest(networkRequest, requestId, delay, retryCount, sslSocketFactory);
    }

    private void retryDecisionForRegistration(long requestId, NetworkRequest networkRequest, Exception e, int retryCount, SSLSocketFactory sslSocketFactory) throws NetworkResponseException {
        NetworkRequest internalRequest = networkRequest;
        int delay = 0;
        int internalRetryCount = retryCount;

        // On the first bad registration for this id, the original request is dropped. A fresh
        // register request then runs immediately under the same id with retry count 0, so the
        // original caller gets its result.
        if (!resolutionStrategiesForRegistration.containsKey(requestId)) {
            // restart registration with a fresh register request under the same request id
            resolutionStrategies.remove(requestId);

            ErrorResolutionStrategy errResolutionStrategy = ResolutionStrategiesFactory.getDefaultResolutionStrategy();
            resolutionStrategiesForRegistration.put(requestId, errResolutionStrategy);
            // Stored in both maps: the registration map marks the restart, and the general map
            // keeps a strategy for any other failures of the new request.
            resolutionStrategies.put(requestId, errResolutionStrategy);

            // The new request is built from this device's data through the factory that matches
            // the Register command.
            Register register = new Register(Device.createDevice(context));

            internalRequest = networkRequestFactoryProducer.getNetworkRequestFactory(register).createNetworkRequest(register);
            internalRetryCount = 0;
        } else {
            // Later bad registrations for the id use the registration strategy, with the delay it
            // returns and the current retry count.
            ErrorResolutionStrategy errResolutionStrategy = resolutionStrategiesForRegistration.get(requestId);

            delay = errResolutionStrategy.resolveFailure(requestId, e, retryCount);
        }

        devLog.d("Retry Registration request", requestId);

        // Example: a first bad registration at retry count 3 schedules the Register request with
        // delay 0 and count 0, while a second one uses the stored strategy's delay and its own
        // count.
        executeRequest(internalRequest, requestId, delay, internalRetryCount, sslSocketFactory);
    }

    private void handleBadRequest(long requestId, NetworkResponseException e) {
        devLog.e(e, "Bad request");
        resolutionStrategies.remove(requestId);
        resolutionStrategiesForRegistration.remove(requestId);

        String errorKey = EventKeyBuilder.getKey(requestId);

        eventBus.postException(errorKey, e);
    }

    private void executeRequest(NetworkRequest networkRequest, long requestId, int delay, int retryCount, SSLSocketFactory sslSocketFactory) throws NoNetworkException {
        // Checked before each attempt, retries included, so a request found offline is forgotten
        // before the exception leaves.
        if (!isNetworkAvailable()) {
            devLog.w("No network, can't send request", requestId);
            resolutionStrategies.remove(requestId);
            resolutionStrategiesForRegistration.remove(requestId);

            throw NetworkExceptionFactory.createNoNetworkException(requestId);
        }

        NetworkRequestRunnable runnable = new NetworkRequestRunnable(networkClient, requestId, networkRequest, this, retryCount, sslSocketFactory);

        // Runs on the shared scheduled executor after delay milliseconds; the runnable carries
        // this manager as its callback.
        executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);

        devLog.d("Request scheduled", requestId);
    }

    @Override
    public boolean isNetworkAvailable() {
        boolean isConnected = false;

        // The field serves only as a null check; each call asks the application context for the
        // service again and reads the active network.
        if (connectivityManager != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // No active network, or one that is not yet connected, counts as unavailable.
            isConnected = (networkInfo != null && networkInfo.isConnected());
        }

        return isConnected;
    }
}
