/*
 * Command that records the given user id under the "dmcUserId" key of the device's DMC attribute
 * map, changing the device in place and returning that same instance.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

/**
 * Stores the DMC user id the server gave this device.
 */
public class SetDmcUserId extends Command<Device> {

	public static final String NAME = "SetDmcUserId";
	private static final String DMC_USER_ID_KEY = "dmcUserId";

	private final String dmcUserId;

	public SetDmcUserId(String dmcUserId) {
		this.dmcUserId = dmcUserId;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device device) {
		// A null device passes through untouched.
		if (device != null) {
			device.getDmcAttributes().put(DMC_USER_ID_KEY, dmcUserId);
		}
		return device;
	}
}
