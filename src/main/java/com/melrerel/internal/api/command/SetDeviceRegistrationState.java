/*
 * Command that writes the stored Boolean, null included, into the device's isRegistered flag,
 * changing the device in place and returning that same instance.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

/**
 * Sets whether the device counts as registered.
 */
public class SetDeviceRegistrationState extends Command<Device> {

	public static final String NAME = "SetDeviceRegistrationState";

	private final Boolean state;

	public SetDeviceRegistrationState(Boolean state) {
		this.state = state;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device device) {
		// A null device is returned as is, with nothing set.
		if (device != null) {
			device.isRegistered = state;
		}
		return device;
	}
}
