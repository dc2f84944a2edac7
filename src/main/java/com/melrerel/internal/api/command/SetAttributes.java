package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.Map;

/**
 * A device command sent as key/value pairs under the "set" action.
 */
public abstract class SetAttributes extends Command<Device> {

	/**
	 * A raw Map, since values may be Number, Boolean or Date, not only String.
	 */
	public abstract Map getKeyValuePairs();
}
