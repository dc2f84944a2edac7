package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

/**
 * Asks the server for the device alias. The answer is set on the command and, once applied,
 * on the device.
 */
public class GetAlias extends Command<Device> {

	public static final String NAME = "GetAlias";
	private static final String ALIAS_KEY = "alias";

	private final boolean isGetIfFromAnonymous;
	private String alias;

	public GetAlias(boolean isGetIfFromAnonymous) {
		this.isGetIfFromAnonymous = isGetIfFromAnonymous;
	}

	public String getKey() {
		return ALIAS_KEY;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device device) {
		// The alias stays null until the answer is set, so applying before then leaves the device
		// alias as it was.
		if (device != null && alias != null) {
			device.alias = alias;
		}
		return device;
	}
}
