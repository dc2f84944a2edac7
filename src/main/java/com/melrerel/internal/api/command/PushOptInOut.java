/*
 * Records a push opt-in or opt-out: the token moves between the main and backup attributes, and
 * the device's push flag follows optIn.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;
import com.melrerel.internal.util.Util;

import java.util.HashMap;
import java.util.Map;

public class PushOptInOut extends SetPushToken {

	public static final String NAME = "PushOptInOut";

	private final boolean optIn;
	private final String token;

	public PushOptInOut(boolean optIn, String token) {
		super(token);
		Util.topic(optIn);
		this.optIn = optIn;
		this.token = token;
	}

	@Override
	public Map<String, String> getKeyValuePairs() {
		Map<String, String> keyValuePairs = new HashMap<>();

		// Opting in sends the token under pushToken and clears pushToken_bk; opting out does the
		// reverse, e.g. optIn=false with token "t" gives pushToken "" and pushToken_bk "t".
		keyValuePairs.put(PUSH_TOKEN_KEY, optIn ? pushToken : "");
		keyValuePairs.put(PUSH_TOKEN_BK_KEY, optIn ? "" : pushToken);

		return keyValuePairs;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public boolean alreadyAppliedToState(Device device) {
		// Returning false means this command never counts as already applied.
		return false;
	}

	@Override
	public Device apply(Device device) {
		if (device != null) {
			device.pushEnabled = optIn;
			// A null token keeps the device's current token, so only the flag changes.
			if(this.token != null){
				device.pushToken=token;
			}
		}

		return device;
	}
}
