/*
 * Describes one action button as read from JSON with Gson. It holds flags for background action,
 * authentication, destructive and foreground behaviour, an id and position index, a default title,
 * and per-locale titles. getTitle(locale) is the only method with logic: it looks the locale up in
 * localizedTitle and falls back to title.
 */
package com.melrerel.internal.push.buttons.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Button {

	@SerializedName("bgActionMandatory")
	@Expose
	private Boolean bgActionMandatory;
	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("index")
	@Expose
	private Integer index;
	@SerializedName("isAuthNeeded")
	@Expose
	private Boolean isAuthNeeded;
	@SerializedName("isDestructive")
	@Expose
	private Boolean isDestructive;
	@SerializedName("isForeground")
	@Expose
	private Boolean isForeground;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Starts as an empty map, so getTitle(locale) has a map to search when a Button is built in
     * code or the JSON omits localizedTitle. Keys are compared exactly as stored.
     */
    @SerializedName("localizedTitle")
    @Expose
	private Map<String,String> localizedTitle = new HashMap<>();

    public Boolean getBgActionMandatory() {
		return bgActionMandatory;
	}

	public void setBgActionMandatory(Boolean bgActionMandatory) {
		this.bgActionMandatory = bgActionMandatory;
	}

	public Button withBgActionMandatory(Boolean bgActionMandatory) {
		this.bgActionMandatory = bgActionMandatory;
		return this;
	}

	/**
	 * getAuthNeeded, getDestructive, getForeground and their setters read and write the same
	 * fields as the is-prefixed accessors further down. Only the is-prefixed set has with-methods.
	 */
	public Boolean getAuthNeeded() {
		return isAuthNeeded;
	}

	public void setAuthNeeded(Boolean isAuthNeeded) {
		this.isAuthNeeded = isAuthNeeded;
	}

	public Boolean getDestructive() {
		return isDestructive;
	}

	public void setDestructive(Boolean isDestructive) {
		this.isDestructive = isDestructive;
	}

	public Boolean getForeground() {
		return isForeground;
	}

	public void setForeground(Boolean isForeground) {
		this.isForeground = isForeground;
	}

    /**
     * Returns the live map, so entries a caller adds or removes change what getTitle(locale)
     * returns.
     */
    public Map<String, String> getLocalizedTitle() {

		return localizedTitle;
	}

	/**
	 * Keeps the given map itself rather than a copy.
	 */
	public void setLocalizedTitle(Map<String, String> localizedTitle) {

		this.localizedTitle = localizedTitle;
	}

    public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Button withId(Integer id) {
		this.id = id;
		return this;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public Button withIndex(Integer index) {
		this.index = index;
		return this;
	}

	public Boolean getIsAuthNeeded() {
		return isAuthNeeded;
	}

	public void setIsAuthNeeded(Boolean isAuthNeeded) {
		this.isAuthNeeded = isAuthNeeded;
	}

	public Button withIsAuthNeeded(Boolean isAuthNeeded) {
		this.isAuthNeeded = isAuthNeeded;
		return this;
	}

	public Boolean getIsDestructive() {
		return isDestructive;
	}

	public void setIsDestructive(Boolean isDestructive) {
		this.isDestructive = isDestructive;
	}

	public Button withIsDestructive(Boolean isDestructive) {
		this.isDestructive = isDestructive;
		return this;
	}

	public Boolean getIsForeground() {
		return isForeground;
	}

	public void setIsForeground(Boolean isForeground) {
		this.isForeground = isForeground;
	}

	public Button withIsForeground(Boolean isForeground) {
		this.isForeground = isForeground;
		return this;
	}

    public String getTitle() {
		return title;
	}

    /**
     * Returns the title for an exact locale key, or title otherwise. With title Open and
     * localizedTitle {fr=Ouvrir}: fr gives Ouvrir; de, null and empty give Open; fr-FR also gives
     * Open, because no prefix matching is done.
     */
    public String getTitle(String locale) {

		String out = null;

		if (locale != null && !locale.isEmpty()) {
			if (localizedTitle.containsKey(locale)) {
				String localizedValue = localizedTitle.get(locale);

				// A key that is present but maps to null counts as missing, so it also falls back
				// to title.
				if (localizedValue != null) {
					out = localizedValue;
				} else {
					out = title;
				}
			} else {
				out = title;
			}
		} else {
			out = title;
		}

		return out;

	}

	public void setTitle(String title) {
		this.title = title;
	}


	public Button withTitle(String title) {
		this.title = title;
		return this;
	}

}
