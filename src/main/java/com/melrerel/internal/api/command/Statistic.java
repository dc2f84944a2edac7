package com.melrerel.internal.api.command;

import com.melrerel.internal.api.model.PushEvent;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

/**
 * Reports a push event. It is sent directly and changes no device state.
 */
public class Statistic extends Command<Device> {

	public static final String NAME = "Statistic";

	public final PushEvent pushEvent;

	public Statistic(PushEvent pushEvent) {
		this.pushEvent = pushEvent;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Device apply(Device device) {
		// The device is returned as given, so applying this to a store leaves its snapshot as it
		// was.
		return device;
	}
}
