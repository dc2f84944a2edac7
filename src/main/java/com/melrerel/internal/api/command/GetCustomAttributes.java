package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.Map;
import java.util.Set;

/**
 * Asks the server for the values of the named custom attributes. The answer is set on the command
 * and, once applied, on the device.
 */
public class GetCustomAttributes extends Command<Device> {

	public static final String NAME = "GetCustomAttributes";

	private final Set<String> keys;
	private final boolean isGetIfFromAnonymous;
	private Map<String, String> customAttributes;

	public GetCustomAttributes(Set<String> keys, boolean isGetIfFromAnonymous) {
		this.keys = keys;
		this.isGetIfFromAnonymous = isGetIfFromAnonymous;
	}

	public Set<String> getKeys() {
		return keys;
	}

	public void setCustomAttributes(Map<String, String> customAttributes) {
		this.customAttributes = customAttributes;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device device) {
		// Before the answer is set this changes nothing. After that the values are merged in:
		// returned values replace local ones of the same name, and the others are kept.
		if (device != null && customAttributes != null) {
			device.getCustomAttributes().putAll(customAttributes);
		}
		return device;
	}
}
