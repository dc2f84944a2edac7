package com.melrerel.internal.geo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions the server returned, with the version of that list.
 */
public class RegionsData {

    public int version;
    public List<Region> regions = new ArrayList<>();

    public RegionsData() {
    }

    /**
     * The list starts empty, so a RegionsData built here has no regions until some are added.
     */
    public RegionsData(int version) {
        this.version = version;
    }

    /**
     * Ignores this instance and returns the RegionsData read from its Gson JSON, or null for null
     * input.
     */
    public RegionsData fromJson(String json) {
        return new Gson().fromJson(json, RegionsData.class);
    }
}
