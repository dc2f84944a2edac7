/*
 * Applies a set of internal device field changes, keyed by field type, both to the local device
 * state and to the attributes sent with the command.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

public class FieldsUpdate extends SetAttributes {

	public static final String NAME = "FieldsUpdate";
	private final Map<Device.InternalFieldsType, String> fieldsToUpdate;

	public FieldsUpdate(Map<Device.InternalFieldsType, String> fieldsToUpdate) {
		this.fieldsToUpdate = fieldsToUpdate;
	}

	@Override
	public Device apply(Device device) {
		return new Device(device, fieldsToUpdate);
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public Map getKeyValuePairs() {
		Map keyAndValues = new HashMap();
		// Each field type is turned into its getName() string, so the sent keys are those names
		// rather than the enum constants.
		for (Map.Entry<Device.InternalFieldsType, String> entry : fieldsToUpdate.entrySet()) {
			keyAndValues.put(entry.getKey().getName(), entry.getValue());
		}
		return keyAndValues;
	}
}
