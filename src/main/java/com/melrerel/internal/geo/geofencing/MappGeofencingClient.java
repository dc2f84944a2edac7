/*
 * Starts or stops geofence monitoring for the app through the Play services geofencing API, and
 * reports each outcome to an optional callback as a status string. Each static entry point builds
 * a new client. Its init sets up the location provider, the geofencing client, a broadcast
 * PendingIntent and the injected network objects. Starting fetches a location and sends a regions
 * request with or without coordinates. It then listens on the event bus for that call's response,
 * parses the regions, swaps the registered geofences for up to 100 new ones, and on success stores
 * the regions, version and update time in shared preferences. Stopping ends location updates,
 * removes the geofences and resets those stored values.
 */
package com.melrerel.internal.geo.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melrerel.MelrerelOptions;
import com.melrerel.internal.Configuration;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.di.ConfigurationModule;
import com.melrerel.internal.di.ContextModule;
import com.melrerel.internal.di.DaggerGeofenceComponent;
import com.melrerel.internal.di.NetworkModule;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.geo.Region;
import com.melrerel.internal.geo.RegionsData;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.util.ResultCallback;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappGeofencingClient {

    private final Logger devLog = LoggerFactory.getDevLogger();
    private GeofencingClient geofencingClient;
    /**
     * Geofences are added and removed against this one intent. A stop instance rebuilds an equal
     * intent (same request code and receiver class), so it removes geofences that an earlier start
     * instance added.
     */
    private PendingIntent geofencePendingIntent;
    private FusedLocationProvider locationProvider;
    @Inject
    EventBus eventBus;
    @Inject
    NetworkManager networkManager;
    @Inject
    NetworkRequestFactoryProducer networkRequestProducer;
    @Inject
    SSLSocketFactory sslSocketFactory;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * May be null, in which case every status report is silently dropped.
     */
    private ResultCallback<String> callback;

    /**
     * Keeps the application context, so the PendingIntent and clients are built from the app
     * rather than from the caller's component.
     */
    private MappGeofencingClient(Context context) {
        init(context.getApplicationContext());
    }

    private void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }

    private void init(Context context) {
        devLog.d("MappGeofencingClient created!");
        locationProvider = new FusedLocationProvider(context).setInterval(10).setFastestInterval(5);
        geofencingClient = LocationServices.getGeofencingClient(context);
        // On API 31 and later a PendingIntent must state its mutability; above R it is mutable so
        // the geofencing service can add event data to the broadcast.
        geofencePendingIntent = PendingIntent.getBroadcast(context, GeofenceBroadcastReceiver.REQUEST_CODE, new Intent(context, GeofenceBroadcastReceiver.class), Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        sharedPreferenceUtil = SharedPreferenceUtil.getInstance();
        // Must run after sharedPreferenceUtil is set, because getConfiguration reads the SDK key
        // and server from it to build the configuration module.
        DaggerGeofenceComponent.builder()
                .contextModule(new ContextModule(context))
                .networkModule(new NetworkModule())
                .configurationModule(new ConfigurationModule(getConfiguration()))
                .build().inject(this);
    }

    /**
     * Returns at once; the location fetch and the network call finish later and report through the
     * callback.
     */
    private void start() {
        devLog.d("Starting client...");
        locationProvider.startLocationUpdates();
        getRegions();
    }

    /**
     * Removing geofences is not awaited, so GEOFENCE_STOPPED_OK means the calls returned, not that
     * removal completed. Any exception raised while stopping is reported as
     * GEOFENCE_ERROR_STOPPING instead.
     */
    private void stop() {
        try {
            locationProvider.stopLocationUpdates();
            clearAllMonitoredRegions();
            if (callback != null)
                callback.onResult("GEOFENCE_STOPPED_OK");
        } catch (Exception e) {
            reportGeofenceStatus("GEOFENCE_ERROR_STOPPING");
        }

    }

    /**
     * No instance state links a start to a later stop; they share only shared preferences and the
     * equal PendingIntent.
     */
    public static void startGeofencing(Context context, ResultCallback<String> callback) {
        MappGeofencingClient mappGeofencingClient = new MappGeofencingClient(context);
        mappGeofencingClient.setCallback(callback);
        mappGeofencingClient.start();
    }


    public static void stopGeofencing(Context context, ResultCallback<String> callback) {
        MappGeofencingClient mappGeofencingClient = new MappGeofencingClient(context);
        mappGeofencingClient.setCallback(callback);
        mappGeofencingClient.stop();
    }

    /**
     * With no last location, the request carries only the stored version (default 0) and app id
     * (default empty). A NoNetworkException from sending is reported as
     * GEOFENCE_NO_INTERNET_CONNECTION.
     */
    private void getRegions() {
        devLog.d("Getting location...");
        locationProvider.getLocation()
                .addOnSuccessListener(location -> {
                    devLog.d("Last known location: " + location);
                    Regions payload;
                    if (location != null) {
                        payload = new Regions(sharedPreferenceUtil.getRegionsVersion(0), sharedPreferenceUtil.getAppId(""), location.getLongitude(), location.getLatitude());
                    } else {
                        payload = new Regions(sharedPreferenceUtil.getRegionsVersion(0), sharedPreferenceUtil.getAppId(""));
                    }
                    NetworkRequest networkRequest = networkRequestProducer.getNetworkRequestFactory(payload).createNetworkRequest(payload);
                    try {
                        sendRequest(networkRequest);
                    } catch (NoNetworkException e) {
                        reportGeofenceStatus("GEOFENCE_NO_INTERNET_CONNECTION");
                        e.printStackTrace();
                    }
                })
                .addOnFailureListener(e -> {
                    reportGeofenceStatus("GEOFENCE_LOCATION_NOT_AVAILABLE");
                    devLog.e(e);
                });
    }

    private void sendRequest(NetworkRequest request) throws NoNetworkException {
        devLog.d("Sending request...");
        // The returned call id is turned into the event key under which the response is posted.
        // onRequestSuccess listens on that key.
        long callId = networkManager.sendRequest(request, null, sslSocketFactory);
        String responseKey = NetworkManager.EventKeyBuilder.getKey(callId);
        eventBus.subscribe(onRequestSuccess, responseKey, NetworkResponse.class);
    }

    /**
     * The update time is stored as milliseconds since the epoch.
     */
    private void updateGeoRegionsData(List<Region> regions, int version) {
        sharedPreferenceUtil.setRegionsList(regions);
        sharedPreferenceUtil.setRegionsVersion(version);
        Date currentTime = Calendar.getInstance().getTime();
        sharedPreferenceUtil.setRegionUpdatedDate(currentTime.getTime());
    }


    /**
     * Returns null on any failure, for example a missing payload or get_regions object, so the
     * caller does nothing and reports nothing. A missing version reads as 0. Without a regions
     * key, the list stays as the RegionsData constructor set it.
     */
    private RegionsData getRegionsFromPayload(JSONObject bodyJson) {
        try {
            JSONObject payloadJson = bodyJson.getJSONObject("payload");
            JSONObject jsonObject = payloadJson.getJSONObject("get_regions");
            int version = jsonObject.optInt("version");
            RegionsData regionsData = new RegionsData(version);
            if (jsonObject.has("regions")) {
                JSONArray regions = jsonObject.getJSONArray("regions");
                List<Region> regionsList = parseRegionsListFromJson(regions);
                regionsData.regions = regionsList;
            }
            return regionsData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An item that lacks any field, or has one of the wrong type, is skipped without notice. For
     * example, three items where the second has no radius give a list of two.
     */
    private List<Region> parseRegionsListFromJson(JSONArray regionsArray) {
        List<Region> regionsList = new ArrayList<>();
        for (int i = 0; i < regionsArray.length(); i++) {
            try {
                JSONObject regionItem = regionsArray.getJSONObject(i);
                long id = regionItem.getLong("id");
                double lat = regionItem.getDouble("lat");
                double lng = regionItem.getDouble("lng");
                long radius = regionItem.getLong("radius");
                String name = regionItem.getString("name");
                long from = regionItem.getLong("durationFrom");
                long to = regionItem.getLong("durationTo");
                regionsList.add(new Region(id, lat, lng, radius, name, from, to));
            } catch (Exception ignored) {
            }
        }
        return regionsList;
    }

    private GeofencingRequest createGeofencingRequest(List<Geofence> geofences) {
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
    }

    /**
     * Null or empty input, or regions that have all ended, return before anything is registered
     * or reported.
     */
    private void monitorRegions(List<Region> responseRegions, int version) {
        devLog.i("monitor regions start");
        List<Geofence> geofenceList = new ArrayList<>();
        if (responseRegions == null || responseRegions.isEmpty())
            return;
        // A separate copy of the regions is kept for storage after a successful add.
        List<Region> regions = new ArrayList<>();
        // Only the first 100 regions are registered as geofences
        if (responseRegions.size() > 100) {
            // Reassigning to a 100-element view limits the loop below to the same regions. With
            // 150 regions, 100 are converted and 100 are stored.
            responseRegions = responseRegions.subList(0, 100);
            regions.addAll(responseRegions.subList(0, 100));
        } else {
            regions.addAll(responseRegions);
        }
        for (Region region : responseRegions) {
            Geofence geofence = region.toGeofence();
            // Regions whose toGeofence returns null are left out of the registration, but they
            // stay in the stored copy.
            if (geofence != null)
                geofenceList.add(geofence);
        }
        if (geofenceList.isEmpty())
            return;
        // Only on success are the started flag, the regions and the version saved. A failure
        // leaves the stored data untouched.
        geofencingClient.addGeofences(createGeofencingRequest(geofenceList), geofencePendingIntent)
                .addOnSuccessListener(v -> {
                    sharedPreferenceUtil.setGeofenceStarted(true);
                    updateGeoRegionsData(regions, version);
                    reportGeofenceStatus("GEOFENCE_STARTED_OK");
                    devLog.d("geofences added!", Arrays.toString(geofenceList.toArray()));
                })
                .addOnFailureListener(e -> {
                    if (e instanceof ApiException) {
                        resolveGeofenceFailure((ApiException) e);
                    } else {
                        reportGeofenceStatus("GEOFENCE_GENERAL_ERROR");
                        devLog.e("GEOFENCE ERROR: " + e);
                    }
                });
    }

    /**
     * Maps the Play services status code to a caller-facing string. Any code not listed here is
     * reported as GEOFENCE_GENERAL_ERROR.
     */
    private void resolveGeofenceFailure(ApiException e) {
        switch (e.getStatusCode()) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                reportGeofenceStatus("GEOFENCE_LOCATION_NOT_ACCURATE");
                devLog.e("GEOFENCE ERROR: Location is disabled or Improved Location Accuracy is disabled.");
                break;
            case GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION:
                reportGeofenceStatus("GEOFENCE_LOCATION_PERMISSIONS_NOT_GRANTED");
                devLog.e("GEOFENCE ERROR: Required location permissions are not granted!");
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                reportGeofenceStatus("GEOFENCE_TOO_MANY_GEOFENCES");
                devLog.e("GEOFENCE ERROR: Your app has registered more than 100 geofences.");
                break;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                reportGeofenceStatus("GEOFENCE_TOO_MANY_PENDING_INTENTS");
                devLog.e("GEOFENCE ERROR: You have provided more than 5 different PendingIntents");
                break;
            case GeofenceStatusCodes.GEOFENCE_REQUEST_TOO_FREQUENT:
                reportGeofenceStatus("GEOFENCE_TOO_MANY_GEOFENCE_CALLS");
                devLog.e("GEOFENCE ERROR: Your app has been adding Geofences too frequently.");
                break;
            default:
                reportGeofenceStatus("GEOFENCE_GENERAL_ERROR");
                devLog.e("GEOFENCE ERROR: " + e.getMessage());
                break;
        }
    }

    /**
     * The removal is not awaited. The stored list becomes null, the version 0 and the date -1,
     * whatever the removal's outcome.
     */
    private void clearAllMonitoredRegions() {
        geofencingClient.removeGeofences(geofencePendingIntent);
        sharedPreferenceUtil.setRegionsList(null);
        sharedPreferenceUtil.setRegionsVersion(0);
        sharedPreferenceUtil.setRegionUpdatedDate(-1);
        sharedPreferenceUtil.setGeofenceStarted(false);
    }

    /**
     * Runs during init, before injection, using only the stored SDK key and server.
     */
    private Configuration getConfiguration() {
        String sdk = sharedPreferenceUtil.getSDKKey("");
        MelrerelOptions options = new MelrerelOptions();
        options.sdkKey = sdk;
        options.server = MelrerelOptions.Server.get(sharedPreferenceUtil.getServer());
        return new Configuration(options);
    }

    private void reportGeofenceStatus(String status)
    {
        if (callback != null)
            callback.onResult(status);
    }

    /**
     * Unsubscribes first, so each response key is handled once. Only a body that is not valid JSON
     * is reported as GEOFENCE_FAILED_GETTING_REGIONS; other payload faults make
     * getRegionsFromPayload return null and end silently.
     */
    private final EventListener<NetworkResponse> onRequestSuccess = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String key, NetworkResponse networkResponse) {
            devLog.d("Response key: " + key, networkResponse);
            eventBus.unsubscribe(this, key);
            try {
                JSONObject json = new JSONObject(networkResponse.getBody());
                RegionsData regionsData = getRegionsFromPayload(json);
                if (regionsData != null) {
                    for (Region region : regionsData.regions) {
                        devLog.i("Geofences from server: name = " + region.name + " id = " + region.id);
                    }
                    // Old geofences on this intent are dropped before the new set is added, so
                    // regions no longer sent by the server stop being monitored.
                    geofencingClient.removeGeofences(geofencePendingIntent);
                    monitorRegions(regionsData.regions, regionsData.version);
                }
            } catch (JSONException e) {
                reportGeofenceStatus("GEOFENCE_FAILED_GETTING_REGIONS");
                e.printStackTrace();
            }
        }

        @Override
        public void onException(String key, Exception t) {
            reportGeofenceStatus("GEOFENCE_FAILED_GETTING_REGIONS");
            eventBus.unsubscribe(this, key);
            devLog.e(t, "Get Region failed", t.getMessage());
        }
    };
}
