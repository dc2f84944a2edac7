/*
 * Sets a new push token on the device and sends it together with an empty backup token attribute.
 */
package com.melrerel.internal.api.command;

import android.text.TextUtils;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class SetPushToken extends SetAttributes {

	public static final String NAME = "SetPushToken";
	protected static final String PUSH_TOKEN_KEY = "pushToken";
	protected static final String PUSH_TOKEN_BK_KEY = "pushToken_bk";
	protected final String pushToken;

	public SetPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	@Override
	public Map<String, String> getKeyValuePairs() {
		Map<String, String> keyValuePairs = new HashMap<>();

		keyValuePairs.put(PUSH_TOKEN_KEY, pushToken);
		// An empty backup value goes with every token, matching the opt-in case of PushOptInOut.
		keyValuePairs.put(PUSH_TOKEN_BK_KEY, "");

		return keyValuePairs;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public boolean alreadyAppliedToState(Device device) {
		// TextUtils.equals handles null, so a null token on both sides counts as already applied.
		return TextUtils.equals(device.pushToken, pushToken);
	}

	@Override
	public Device apply(Device device) {
		// Replaces the token, even with null.
		device.pushToken = pushToken;

		return device;
	}
}
