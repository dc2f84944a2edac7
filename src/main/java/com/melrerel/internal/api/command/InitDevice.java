/*
 * Seeds the device state with a snapshot taken at construction, used only when no state exists
 * yet.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.InitCommand;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.model.Device;

import java.util.Map;

public class InitDevice extends Command<Device> implements NoNetworkOpCommand, InitCommand {

	public static final String NAME = "InitDevice";

	private final Device deviceInitialState;

	public InitDevice(Device device) {
		// Copying here keeps later changes to the caller's device out of the stored initial state.
		deviceInitialState = device.copy();
	}

	@Override
	public Device apply(Device device) {
		// An existing device is returned as is, so applying this command again never overwrites
		// real state.
		if (initializationNeeded(device)) {
			return deviceInitialState;
		}

		return device;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	public Map<String, String> getFields() {
		return deviceInitialState.getInternalFields();
	}

	private boolean initializationNeeded(Device device) {
		return device == null;
	}
}
