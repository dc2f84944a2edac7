/*
 * Sends a single region crossing report to the server as background work. enqueueWork serializes a
 * RegionStatus to JSON in the work input and schedules a one-time request that runs only with a
 * network connection. WorkManager then constructs the worker, whose constructor injects network
 * dependencies configured from an SDK key and server stored in shared preferences. startWork
 * decodes the JSON and sends it, and the returned future completes with success after the send or
 * with the NoNetworkException it threw.
 */
package com.melrerel.internal.geo.geofencing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.ContextModule;
import com.melrerel.internal.di.DaggerGeofenceComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.melrerel.sdk.R;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

public class GeofencingWorker extends ListenableWorker {

    /**
     * Input data key shared by enqueueWork and startWork for the RegionStatus JSON.
     */
    public static final String REGION_STATUS = "com.melrerel.regionStatus";

    private final Logger devLog = LoggerFactory.getDevLogger();
    @Inject
    EventBus eventBus;
    @Inject
    SSLSocketFactory sslSocketFactory;
    @Inject
    NetworkManager networkManager;
    @Inject
    NetworkRequestFactoryProducer networkRequestProducer;

    private ListenableFuture<Result> future;

    public GeofencingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        devLog.d("GeofencingWorker created!");

        //@formatter:off
        DaggerGeofenceComponent.builder().contextModule(new ContextModule(context))
                .networkModule(new NetworkModule())
                .configurationModule( new ConfigurationModule(getConfiguration(context)))
                .build().inject(this);
        //@formatter:on
    }

    /**
     * Each call enqueues an independent unnamed request, so two crossings become two separate
     * reports.
     */
    public static void enqueueWork(@NonNull Context context, RegionStatus regionStatus) {
        String regionStatusJson = regionStatus.toJson();
        Data inputData = new Data.Builder().putString(REGION_STATUS, regionStatusJson).build();

        // NetworkType.CONNECTED keeps the work pending until any network is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GeofencingWorker.class)
                .setInputData(inputData)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context)
                .enqueue(request);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        Context context = getApplicationContext();

        // The completer is resolved in sendLocationCrossing. The value returned to the adapter
        // only labels the future for debugging.
        return CallbackToFutureAdapter.getFuture(completer -> {

            String inputData = getInputData().getString(REGION_STATUS);

            RegionStatus regionStatus = new RegionStatus().fromJson(inputData);
            // Nothing is sent when the decoded status is null.
            if (regionStatus != null) {
                // send location crossing
                sendLocationCrossing(regionStatus, context, completer);
            }
            return completer;
        });
    }

    /**
     * A factory picked for the status builds the request. Only NoNetworkException is caught, and
     * it fails the future. On success the future completes once sendRequest returns.
     */
    private void sendLocationCrossing(RegionStatus rs, final Context context, CallbackToFutureAdapter.Completer<Result> completer) {

        NetworkRequest request = networkRequestProducer.getNetworkRequestFactory(rs).createNetworkRequest(rs);
        try {
            networkManager.sendRequest(request, null, sslSocketFactory);
            devLog.i("Geofence id sent to server: id = " + rs.getRegionId());

            completer.set(Result.success());
        } catch (NoNetworkException e) {
            e.printStackTrace();
            completer.setException(e);
        }

        sslSocketFactory.getDefaultCipherSuites();
        devLog.i("socket factory is" + sslSocketFactory);
    }

    /**
     * Posts a high-priority local notification with the given text after creating its channel. The
     * id comes from random UUID bits, so each call adds a separate notification.
     */
    private void sendNotification(String s, Context context) {

        NotificationCompat.Builder builder = null;
        String CHANNEL_ID = "CHANNEL_ID";
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.common_google_signin_btn_icon_dark)
                .setContentTitle("Geofence Local Notification")
                .setContentText(s)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(s))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "geo",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("geo_test_description");

        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(channel);
        nm.notify((int) UUID.randomUUID().getLeastSignificantBits() , builder.build());
    }

    /**
     * Uses the stored SDK key, empty when unset, and the stored server name mapped through
     * MelrerelOptions.Server.get.
     */
    private Configuration getConfiguration(Context context) {
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        String sdkKey = prefs.getSDKKey("");
        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = sdkKey;
        options.server = MelrerelOptions.Server.get(SharedPreferenceUtil.getInstance().getServer());
        return new Configuration(options);
    }
}
