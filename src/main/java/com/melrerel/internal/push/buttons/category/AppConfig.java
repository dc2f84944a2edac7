/*
 * Holds one configuration record read from JSON with Gson. Each field carries the JSON key it maps
 * to, and @Expose keeps the field in use when Gson is built to skip unannotated fields. Every
 * value has a plain getter, a setter, and a with-method that sets the same field and returns this
 * so calls can be chained. None of these accessors validate or convert anything. Switches such as
 * is_dev, coppa or RTL stay strings, so callers decide how to read them, and the Object-typed
 * fields take whatever JSON shape arrives.
 */
package com.melrerel.internal.push.buttons.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Instances are mutable, and a with-method changes the receiver itself rather than a copy, so any
 * holder of the same instance sees the change.
 */
public class AppConfig {

	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("mailboxTitle")
	@Expose
	private String mailboxTitle;
	/**
	 * The JSON key is upper-case RTL while the field is rTL. Renaming the field does not affect
	 * parsing, but changing the SerializedName value stops this key from being read.
	 */
	@SerializedName("RTL")
	@Expose
	private String rTL;
	@SerializedName("moreApps")
	@Expose
	private String moreApps;
	@SerializedName("feedback")
	@Expose
	private String feedback;
	@SerializedName("is_dev")
	@Expose
	private String isDev;
	/**
	 * Typed as Object, so Gson fills it with whatever the JSON holds: a String for text, a Double
	 * for any number, a Boolean, or a map or list for nested values. Callers must check the
	 * runtime type before casting.
	 */
	@SerializedName("powered")
	@Expose
	private Object powered;
	@SerializedName("inbox")
	@Expose
	private String inbox;
	@SerializedName("coppa")
	@Expose
	private String coppa;
	@SerializedName("customInbox")
	@Expose
	private String customInbox;
	/**
	 * Like powered, this may arrive as a number or as text. A JSON 30 becomes the Double 30.0, so
	 * casting it straight to Integer fails.
	 */
	@SerializedName("timeout")
	@Expose
	private Object timeout;
	/**
	 * Object-typed like timeout, with the same need to check the runtime type.
	 */
	@SerializedName("sleep")
	@Expose
	private Object sleep;
	@SerializedName("api_link")
	@Expose
	private String apiLink;
	/**
	 * Object-typed like timeout; a JSON null or an absent key leaves it null.
	 */
	@SerializedName("secret")
	@Expose
	private Object secret;
	@SerializedName("key")
	@Expose
	private Object key;
	@SerializedName("sqs_link")
	@Expose
	private String sqsLink;
	@SerializedName("has_integration")
	@Expose
	private String hasIntegration;
	@SerializedName("google_pid")
	@Expose
	private String googlePid;
	@SerializedName("display_last")
	@Expose
	private String displayLast;
	@SerializedName("has_fake_alias")
	@Expose
	private String hasFakeAlias;
	/**
	 * Starts as null rather than an empty list, so when the JSON has no categories key,
	 * getCategories returns null and callers must guard before iterating.
	 */
	@SerializedName("categories")
	@Expose
	private List<Category> categories = null;
	/**
	 * Filled from the key UDIDHashed and stored exactly as received; nothing in this class hashes
	 * it.
	 */
	@SerializedName("UDIDHashed")
	@Expose
	private String uDIDHashed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets id on this same object and returns it, so new AppConfig().withId(a).withInbox(b) builds
	 * one instance in a single expression. Every with-method below follows this pattern.
	 */
	public AppConfig withId(String id) {
		this.id = id;
		return this;
	}

	public String getMailboxTitle() {
		return mailboxTitle;
	}

	public void setMailboxTitle(String mailboxTitle) {
		this.mailboxTitle = mailboxTitle;
	}

	public AppConfig withMailboxTitle(String mailboxTitle) {
		this.mailboxTitle = mailboxTitle;
		return this;
	}

	public String getRTL() {
		return rTL;
	}

	public void setRTL(String rTL) {
		this.rTL = rTL;
	}

	public AppConfig withRTL(String rTL) {
		this.rTL = rTL;
		return this;
	}

	public String getMoreApps() {
		return moreApps;
	}

	public void setMoreApps(String moreApps) {
		this.moreApps = moreApps;
	}

	public AppConfig withMoreApps(String moreApps) {
		this.moreApps = moreApps;
		return this;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public AppConfig withFeedback(String feedback) {
		this.feedback = feedback;
		return this;
	}

	public String getIsDev() {
		return isDev;
	}

	public void setIsDev(String isDev) {
		this.isDev = isDev;
	}

	public AppConfig withIsDev(String isDev) {
		this.isDev = isDev;
		return this;
	}

	public Object getPowered() {
		return powered;
	}

	public void setPowered(Object powered) {
		this.powered = powered;
	}

	public AppConfig withPowered(Object powered) {
		this.powered = powered;
		return this;
	}

	public String getInbox() {
		return inbox;
	}

	public void setInbox(String inbox) {
		this.inbox = inbox;
	}

	public AppConfig withInbox(String inbox) {
		this.inbox = inbox;
		return this;
	}

	public String getCoppa() {
		return coppa;
	}

	public void setCoppa(String coppa) {
		this.coppa = coppa;
	}

	public AppConfig withCoppa(String coppa) {
		this.coppa = coppa;
		return this;
	}

	public String getCustomInbox() {
		return customInbox;
	}

	public void setCustomInbox(String customInbox) {
		this.customInbox = customInbox;
	}

	public AppConfig withCustomInbox(String customInbox) {
		this.customInbox = customInbox;
		return this;
	}

	public Object getTimeout() {
		return timeout;
	}

	public void setTimeout(Object timeout) {
		this.timeout = timeout;
	}

	public AppConfig withTimeout(Object timeout) {
		this.timeout = timeout;
		return this;
	}

	public Object getSleep() {
		return sleep;
	}

	public void setSleep(Object sleep) {
		this.sleep = sleep;
	}

	public AppConfig withSleep(Object sleep) {
		this.sleep = sleep;
		return this;
	}

	public String getApiLink() {
		return apiLink;
	}

	public void setApiLink(String apiLink) {
		this.apiLink = apiLink;
	}

	public AppConfig withApiLink(String apiLink) {
		this.apiLink = apiLink;
		return this;
	}

	public Object getSecret() {
		return secret;
	}

	public void setSecret(Object secret) {
		this.secret = secret;
	}

	public AppConfig withSecret(Object secret) {
		this.secret = secret;
		return this;
	}

	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public AppConfig withKey(Object key) {
		this.key = key;
		return this;
	}

	public String getSqsLink() {
		return sqsLink;
	}

	public void setSqsLink(String sqsLink) {
		this.sqsLink = sqsLink;
	}

	public AppConfig withSqsLink(String sqsLink) {
		this.sqsLink = sqsLink;
		return this;
	}

	public String getHasIntegration() {
		return hasIntegration;
	}

	public void setHasIntegration(String hasIntegration) {
		this.hasIntegration = hasIntegration;
	}

	public AppConfig withHasIntegration(String hasIntegration) {
		this.hasIntegration = hasIntegration;
		return this;
	}

	public String getGooglePid() {
		return googlePid;
	}

	public void setGooglePid(String googlePid) {
		this.googlePid = googlePid;
	}

	public AppConfig withGooglePid(String googlePid) {
		this.googlePid = googlePid;
		return this;
	}

	public String getDisplayLast() {
		return displayLast;
	}

	public void setDisplayLast(String displayLast) {
		this.displayLast = displayLast;
	}

	public AppConfig withDisplayLast(String displayLast) {
		this.displayLast = displayLast;
		return this;
	}

	public String getHasFakeAlias() {
		return hasFakeAlias;
	}

	public void setHasFakeAlias(String hasFakeAlias) {
		this.hasFakeAlias = hasFakeAlias;
	}

	public AppConfig withHasFakeAlias(String hasFakeAlias) {
		this.hasFakeAlias = hasFakeAlias;
		return this;
	}

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getCategories.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public AppConfig withCategories(List<Category> categories) {
		this.categories = categories;
		return this;
	}

	public String getUDIDHashed() {
		return uDIDHashed;
	}

	public void setUDIDHashed(String uDIDHashed) {
		this.uDIDHashed = uDIDHashed;
	}

	public AppConfig withUDIDHashed(String uDIDHashed) {
		this.uDIDHashed = uDIDHashed;
		return this;
	}
}
