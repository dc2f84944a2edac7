package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.model.Device;

import java.util.Map;

/**
 * Registers the device. It is sent by the registration processor, never through the command
 * queue; applied to a store it marks the device as registered.
 */
public class Register extends Command<Device> implements NoNetworkOpCommand {

	public static final String NAME = "Register";

	private final Device device;

	public Register(Device device) {
		this.device = device;
	}

	public Map<String, String> getFields() {
		return device.getInternalFields();
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	/**
	 * The registered device takes its info, alias and DMC attributes from this command. What was
	 * set on the current device (push, tags, custom attributes) is kept, and so is its alias when
	 * the registration brought none.
	 */
	@Override
	public Device apply(Device state) {
		Device registered = device.copy();
		registered.isRegistered = true;
		if (state != null) {
			// Local push state wins over the registration's, so a token or opt-out set before
			// registering is not lost.
			registered.pushToken = state.pushToken;
			registered.pushEnabled = state.pushEnabled;
			registered.getTags().addAll(state.getTags());
			// Local custom attributes replace the registration's values of the same name.
			registered.getCustomAttributes().putAll(state.getCustomAttributes());
			if (registered.alias == null) {
				registered.alias = state.alias;
			}
			Map<String, String> dmcAttributes = state.getDmcAttributes();
			// The registration's DMC values win on shared keys: state {a:1, b:2} and registration
			// {b:3} give {a:1, b:3}.
			dmcAttributes.putAll(registered.getDmcAttributes());
			registered.setDmcAttributes(dmcAttributes);
		}
		return registered;
	}
}
