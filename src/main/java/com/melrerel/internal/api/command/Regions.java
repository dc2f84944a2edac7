/*
 * Requests regions near a location as a command whose attributes carry app version, application
 * id, coordinates and a page size; when it holds region data, applying it stores that data on the
 * device. fromJson rebuilds an instance, including nested region data, from a JSON string.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.geo.RegionsData;
import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Regions extends Command<Device> {

    protected static final String GEO_VERSION = "version";

    protected static final String LATITUDE = "latitude";
    protected static final String LONGITUDE = "longitude";
    protected static final String PAGE_SIZE = "page_size";
    protected static final String Application_Id = "application_id";
    public static final String NAME = "GetRegions";
    /**
     * Null unless set by the RegionsData constructor or fromJson; apply passes it to the device
     * even when null.
     */
    RegionsData regionsData;
    protected String applicationId;
    protected int version;
    protected double latitude = 0, longitude = 0;


    /**
     * Kept private for fromJson, which fills the fields directly.
     */
    private Regions() {
    }

    public Regions(int appVersion, String appID) {
        version = appVersion;
        applicationId = appID;
    }

    public Regions(RegionsData regionsData) {
        this.regionsData = regionsData;
    }

    /**
     * Takes longitude before latitude; swapping the arguments silently swaps the coordinates.
     */
    public Regions(int appVersion, String appID, double longitude, double latitude) {
        version = appVersion;
        applicationId = appID;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public Map getKeyValuePairs() {

        Map keyAndValues = new HashMap<String, String>();
        keyAndValues.put(GEO_VERSION, String.valueOf(version));
        keyAndValues.put(LATITUDE, String.valueOf(latitude));
        keyAndValues.put(LONGITUDE, String.valueOf(longitude));
        keyAndValues.put(Application_Id, applicationId);
        // The page size is fixed at 50 for every request.
        keyAndValues.put(PAGE_SIZE, String.valueOf(50));

        return keyAndValues;
    }

    @Override
    public Device apply(Device device) {
        // Replaces whatever region data the device held with this command's data.
        device.setRegionsData(regionsData);
        return device;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }

    /**
     * Null or empty input returns null; missing keys give a null applicationId, zero coordinates
     * and version, and no region data. The nested regionsData value is read as a string and parsed
     * by RegionsData.fromJson.
     */
    public Regions fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            Regions regions = new Regions();
            RegionsData regionsData = new RegionsData();
            JSONObject jsonObject = new JSONObject(json);

            regions.applicationId = jsonObject.has("applicationId") ?
                    jsonObject.getString("applicationId") :
                    null;

            regions.latitude = jsonObject.has("latitude") ?
                    jsonObject.getDouble("latitude") : 0.0;

            regions.longitude = jsonObject.has("longitude") ?
                    jsonObject.getDouble("longitude") : 0.0;

            regions.version = jsonObject.has("version") ?
                    jsonObject.getInt("version") :
                    0;
            regions.regionsData = jsonObject.has("regionsData") ?
                    regionsData.fromJson(jsonObject.getString("regionsData")) : null;

            return regions;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
