/*
 * Describes a single region-crossing event with its location and identifiers, as a command that
 * sends them as string attributes without changing device state. The same values travel through an
 * Android Parcel in a fixed field order, and through a JSON string via toJson and fromJson, which
 * use camelCase keys rather than the snake_case keys sent by getKeyValuePairs.
 */
package com.melrerel.internal.api.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrerel.internal.model.Device;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionStatus extends SetAttributes implements Parcelable {

	protected static final String VERSION = "version";
	public static final String NAME = "RegionCrossing";

	protected static final String APPLICATION_ID = "application_id";
	protected static final String REGION_ID = "region_id";
	protected static final String ALIAS = "alias";
	protected static final String EVENT_TYPE = "event_type";
	protected static final String TIME_STAMP = "timeStamp";
	protected static final String TIME_ZONE = "time_zone";
	protected static final String DMC_USER_ID = "dmc_user_id";
	protected static final String LATITUDE = "latitude";
	protected static final String LONGITUDE = "longitude";
	/**
	 * Coordinates are kept as doubles and sent as their String.valueOf text, e.g. 12.5 becomes
	 * "12.5".
	 */
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public int getVersion() {
		return version;
	}

	public String getAlias() {
		return alias;
	}

	public int getEventType() {
		return eventType;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getDmcUserId() {
		return dmcUserId;
	}

	public String getEventKey() {
		return eventKey;
	}

	/**
	 * The Application id.
	 */
	protected String applicationId;
	protected int version;
	protected long regionId;
	protected String alias;
	protected int eventType;
	protected long timeStamp;
	protected String timeZone;
	protected String dmcUserId;
	protected String eventKey;

	public RegionStatus(String applicationId, int version, long regionId , String alias, int eventType, long timeStamp, String timeZone, String dmcUserId, double latitude, double longitude) {
		this.applicationId = applicationId;
		this.version = version;
		this.regionId = regionId;
		this.alias = alias;
		this.eventType = eventType;
		this.timeStamp = timeStamp;
		this.timeZone = timeZone;
		this.dmcUserId = dmcUserId;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other scrambles every later field.
	 */
	protected RegionStatus(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		applicationId = in.readString();
		version = in.readInt();
		regionId = in.readLong();
		alias = in.readString();
		eventType = in.readInt();
		timeStamp = in.readLong();
		timeZone = in.readString();
		dmcUserId = in.readString();
	}

	/**
	 * The no-argument form leaves strings null and numbers zero; it lets callers reach the
	 * instance method fromJson.
	 */
	public RegionStatus() {
	}

	public long getRegionId() {
		return regionId;
	}

	@Override
	public Map<String, String> getKeyValuePairs() {
		// Every value becomes a string, and null strings such as a missing alias go into the map
		// as null values.
		Map keyAndValues = new HashMap<String, String>();
		keyAndValues.put(VERSION, String.valueOf(version));
		keyAndValues.put(APPLICATION_ID, applicationId);
		keyAndValues.put(REGION_ID, String.valueOf(regionId));
		keyAndValues.put(ALIAS, alias);
		keyAndValues.put(EVENT_TYPE, String.valueOf(eventType));
		keyAndValues.put(TIME_STAMP, String.valueOf(timeStamp));
		keyAndValues.put(TIME_ZONE, timeZone);
		keyAndValues.put(DMC_USER_ID, dmcUserId);
		keyAndValues.put(LATITUDE, String.valueOf(latitude));
		keyAndValues.put(LONGITUDE, String.valueOf(longitude));
		return keyAndValues;
	}

	@Override
	public Device apply(Device device) {
		// Returns the device unchanged: the event only affects what is sent, not local state.
		return device;
	}

	@Override
	protected String getCommandType() {
		return NAME;
	}

	@Override
	public int describeContents() {
		// Zero: no file descriptors or other special objects are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeDouble(latitude);
		parcel.writeDouble(longitude);
		parcel.writeString(applicationId);
		parcel.writeInt(version);
		parcel.writeLong(regionId);
		parcel.writeString(alias);
		parcel.writeInt(eventType);
		parcel.writeLong(timeStamp);
		parcel.writeString(timeZone);
		parcel.writeString(dmcUserId);
	}

	/**
	 * Android uses this creator to rebuild single instances and arrays from a parcel.
	 */
	public static final Creator<RegionStatus> CREATOR = new Creator<RegionStatus>() {
		@Override
		public RegionStatus createFromParcel(Parcel in) {
			return new RegionStatus(in);
		}

		@Override
		public RegionStatus[] newArray(int size) {
			return new RegionStatus[size];
		}
	};


	/**
	 * Builds a new instance from a toJson string without touching this one; null or empty input
	 * returns null, and each missing key falls back to 0, 0.0 or an empty string, e.g.
	 * {"regionId":7} gives regionId 7 and alias "".
	 */
	public RegionStatus fromJson(String json) {
		if (json == null || json.isEmpty()) {
			return null;
		}
		try{
			JSONObject jsonObject = new JSONObject(json);

			double latitude = jsonObject.has("latitude") ?
					jsonObject.getDouble("latitude") : 0.0;

			double longitude = jsonObject.has("longitude") ?
					jsonObject.getDouble("longitude") : 0.0;

			String applicationId = jsonObject.has("applicationId") ?
					jsonObject.getString("applicationId") : "";

			int version = jsonObject.has("version") ?
					jsonObject.getInt("version") : 0;

			long regionId = jsonObject.has("regionId") ?
					jsonObject.getLong("regionId") : 0;
			String alias = jsonObject.has("alias") ?
					jsonObject.getString("alias") : "";
			int eventType = jsonObject.has("eventType") ?
					jsonObject.getInt("eventType") : 0;
			long timeStamp = jsonObject.has("timeStamp") ?
					jsonObject.getLong("timeStamp") : 0;
			String timeZone = jsonObject.has("timeZone") ?
					jsonObject.getString("timeZone") : "";
			String dmcUserId = jsonObject.has("dmcUserId") ?
					jsonObject.getString("dmcUserId") : "";

			return new RegionStatus(applicationId, version,regionId,alias,eventType, timeStamp, timeZone, dmcUserId,latitude, longitude);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the same ten values fromJson reads, under the same camelCase keys, so a round trip
	 * restores them, except that null strings are dropped by put and come back empty.
	 */
	public String toJson() {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject
					.put("latitude", latitude)
					.put("longitude", longitude)
					.put("applicationId", applicationId)
					.put("version", version)
					.put("regionId", regionId)
					.put("alias", alias)
					.put("eventType", eventType)
					.put("timeStamp", timeStamp)
					.put("timeZone", timeZone)
					.put("dmcUserId", dmcUserId);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
