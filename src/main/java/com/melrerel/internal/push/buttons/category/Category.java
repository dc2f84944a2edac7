package com.melrerel.internal.push.buttons.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one button category from the app config. A push names its category by id.
 */
public class Category {

	@SerializedName("id")
	@Expose
	private String id;
	/**
	 * Null when the config entry has no "buttons" array, because Gson leaves a missing field
	 * unset.
	 */
	@SerializedName("buttons")
	@Expose
	private List<Button> buttons;

	public String getId() {
		return id;
	}

	public List<Button> getButtons() {
		return buttons;
	}
}
