package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.Set;

/**
 * Asks the server for the stored values of the given device keys. It is sent directly and
 * changes no device state.
 */
public class DeviceInfo extends Command<Device> {

	public static final String NAME = "DeviceInfo";

	private final Set<String> keys;

	public DeviceInfo(Set<String> keys) {
		// The set is kept as given, not copied; later changes to it show in the request.
		this.keys = keys;
	}

	public Set<String> getKeys() {
		return keys;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device device) {
		return device;
	}
}
