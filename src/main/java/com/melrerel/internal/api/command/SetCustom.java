/*
 * Builds commands that each set one named custom attribute, with one subclass per value type. Each
 * subclass supplies its value through getValue. The base class turns that value into a
 * single-entry map for the request and, when applied, writes its text form into the device's
 * custom attributes. DateAttribute differs: it stores epoch milliseconds and writes a formatted
 * timestamp to the device instead of the text from Date.toString.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.model.Device;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sets one custom attribute. The device keeps the value as the text the server stores for it.
 */
public abstract class SetCustom extends SetAttributes {

	protected final String name;

	/**
	 * Package-private, so the value-type subclasses can only be defined in this package.
	 */
	SetCustom(String name) {
		this.name = name;
	}

	protected abstract Object getValue();

	@Override
	public Map getKeyValuePairs() {
		// Typed Map<String, Object>, so the value keeps its Java type for the request factory. The
		// map holds one entry keyed by the attribute name.
		Map<String, Object> keyValuePairs = new HashMap<>();
		keyValuePairs.put(name, getValue());
		return keyValuePairs;
	}

	@Override
	public Device apply(Device device) {
		if (device != null) {
			Object value = getValue();
			// toString gives the stored text; for example, Integer 5 becomes "5" and Boolean.TRUE
			// becomes "true". A null value is put as null under the name rather than removing it.
			device.getCustomAttributes().put(name, value != null ? value.toString() : null);
		}
		return device;
	}

	public static class StringAttribute extends SetCustom {

		public static final String NAME = "SetCustomString";
		private final String value;

		public StringAttribute(String name, String value) {
			super(name);
			this.value = value;
		}

		@Override
		protected Object getValue() {
			return value;
		}

		@Override
		protected String getCommandType() {
			return NAME;
		}
	}

	public static class NumericAttribute extends SetCustom {

		public static final String NAME = "SetCustomNumeric";
		private final Number value;

		public NumericAttribute(String name, Number value) {
			super(name);
			this.value = value;
		}

		@Override
		protected Object getValue() {
			return value;
		}

		@Override
		protected String getCommandType() {
			return NAME;
		}
	}

	public static class BooleanAttribute extends SetCustom {

		public static final String NAME = "SetCustomBoolean";
		private final Boolean value;

		public BooleanAttribute(String name, Boolean value) {
			super(name);
			this.value = value;
		}

		@Override
		protected Object getValue() {
			return value;
		}

		@Override
		protected String getCommandType() {
			return NAME;
		}
	}

	/**
	 * The date is kept as epoch milliseconds, so a persisted command reads back the same in any
	 * locale. getKeyValuePairs gives Date values, which the date request factory formats.
	 */
	public static class DateAttribute extends SetCustom {

		public static final String NAME = "SetCustomDate";
		private final long time;

		public DateAttribute(String name, Date value) {
			super(name);
			// getTime requires a non-null date; a null value throws here, before any command
			// exists.
			this.time = value.getTime();
		}

		@Override
		protected Object getValue() {
			// A new Date is built on each call, so a caller changing the returned object cannot
			// change the stored time.
			return new Date(time);
		}

		@Override
		protected String getCommandType() {
			return NAME;
		}

		@Override
		public Device apply(Device device) {
			if (device != null) {
				// The pattern has no zone, so the formatter's default time zone applies; for
				// example, time 0 in a UTC zone gives "1970-01-01T00:00:00".
				device.getCustomAttributes().put(name, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(time)));
			}
			return device;
		}
	}
}
