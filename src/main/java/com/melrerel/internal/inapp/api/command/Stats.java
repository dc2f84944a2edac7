/*
 * Carries one statistic and its extra attributes to the statistics request factory; applying the
 * command leaves the device unchanged.
 */
package com.melrerel.internal.inapp.api.command;

import android.content.Context;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.model.Device;

import java.util.HashMap;

/**
 * Sends one in-app statistic. Entries put into the DMC attributes map are sent beside it.
 */
public class Stats extends Command<Device> {
    public static final String NAME = "Stats";
    public Context context;
    private final InAppStatistics statistics;
    /**
     * Returned by reference, so callers fill it through the getter before the command is sent; the
     * factory copies each entry into the request body.
     */
    private final HashMap<String, String> dmcMapAttributes = new HashMap<>();

    public Stats(InAppStatistics statistics) {
        this.statistics = statistics;
    }

    public InAppStatistics getStatistics() {
        return statistics;
    }

    public HashMap<String, String> getDmcMapAttributes() {
        return dmcMapAttributes;
    }

    @Override
    public Device apply(Device device) {
        return device;
    }

    @Override
    protected String getCommandType() {
        return NAME;
    }
}
