package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the app config. It is sent directly and changes no device state.
 */
public class AppConfig extends Command<Device> {

	public static final String NAME = "AppConfig";

	/**
	 * The request carries no parameters.
	 */
	public Map getKeyValuePairs() {
		// A new empty map each call, so one caller's additions never reach another request.
		return new HashMap<String, String>();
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
