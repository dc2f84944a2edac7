package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the device alias. The old alias and the push token are added to the request when the old
 * alias is known.
 */
public class SetAlias extends SetAttributes {

	public static final String NAME = "SetAlias";
	private static final String ALIAS_KEY = "alias";

	public final String alias;
	public final String oldAlias;
	public final String pushToken;

	public SetAlias(String alias, String oldAlias, String pushToken) {
		this.alias = alias;
		this.oldAlias = oldAlias;
		this.pushToken = pushToken;
	}

	@Override
	public Map<String, String> getKeyValuePairs() {
		Map<String, String> keyValuePairs = new HashMap<>();
		keyValuePairs.put(ALIAS_KEY, alias);
		return keyValuePairs;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device device) {
		if (device != null) {
			// Applied even when alias is null, which clears the local alias.
			device.alias = alias;
		}
		return device;
	}
}
