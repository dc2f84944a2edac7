/*
 * Commands that add a set of tags to a device's tag collection, or remove them from it, in place.
 * The constructor copies the set into a list, so later changes to the caller's set do not reach
 * the command. Add and Remove differ only in their action type, their command name, and whether
 * apply calls addAll or removeAll. A null device is returned unchanged.
 */
package com.melrerel.internal.api.command;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.model.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Adds tags to or removes tags from the device.
 */
public abstract class Tags extends Command<Device> {

	protected final List<String> tags;

	Tags(Set<String> tags) {
		this.tags = new ArrayList<>(tags);
	}

	public List<String> getTags() {
		// Returns the command's own list, not a copy.
		return tags;
	}

	public abstract ActionType getAction();

	public enum ActionType {
		ADD,
		REMOVE
	}

	public static class Add extends Tags {

		public static final String NAME = "AddTags";

		public Add(Set<String> tags) {
			super(tags);
		}

		@Override
		public ActionType getAction() {
			return ActionType.ADD;
		}

		@Override
		protected String getCommandType() {
			return NAME;
		}

		@Override
		public Device apply(Device device) {
			if (device != null) {
				device.getTags().addAll(tags);
			}
			return device;
		}
	}

	public static class Remove extends Tags {

		public static final String NAME = "RemoveTags";

		public Remove(Set<String> tags) {
			super(tags);
		}

		@Override
		public ActionType getAction() {
			return ActionType.REMOVE;
		}

		@Override
		protected String getCommandType() {
			return NAME;
		}

		@Override
		public Device apply(Device device) {
			if (device != null) {
				device.getTags().removeAll(tags);
			}
			return device;
		}
	}
}
