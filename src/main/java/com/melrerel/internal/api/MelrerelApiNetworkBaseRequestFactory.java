package com.melrerel.internal.api;

import com.melrerel.Melrerel;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.RequestMethod;
import com.melrerel.internal.network.impl.NetworkRequestImpl;
import com.melrerel.internal.network.request.NetworkRequestFactory;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class extended by all NetworkRequests to create the main request body
 * Creates the json body with the following format:
 * <pre>
 * <code>
 * {
 *     "alias": alias,
 *     "key": deviceId,
 *     "actions":
 *             {
 *                 "time": time,
 *                 "requestId": requestId,
 *                 "actionName": actionData
 *             }
 * }
 * </code>
 * </pre>
 * alias the current alias, only added when the SDK is ready.
 * deviceId the device identification.
 * actions contain the actions to perform when sending the request.
 * requestId the id of the command object sending the request.
 * actionName the name of the action.
 * actionData the data of the action.
 */
public abstract class MelrerelApiNetworkBaseRequestFactory<T extends Networkable> implements NetworkRequestFactory<T> {
	protected final static String SDK_KEY_HEADER = "X_KEY";
	protected static final String URI_SUFFIX = "/api/v3/device";
	protected final static String TIME_KEY = "time";
	protected final static String UUID_KEY = "requestId";
	protected final static String ACTIONS_KEY = "actions";
	protected final static String DEVICE_UUID_KEY = "key";
	protected final static String OLD_ALIAS = "oldAlias";
	protected final static String ALIAS = "alias";
    protected final static String PUSH_TOKEN = "pushToken";
	private static final String CONTENT_TYPE = "Content-Type";

	private final Logger devLog = LoggerFactory.getDevLogger();
	protected final String baseUrl;
	protected final String sdkKey;
	protected final String deviceId;
	public MelrerelApiNetworkBaseRequestFactory(String baseUrl, String sdkKey, String deviceId) {
		this.baseUrl = baseUrl;
		this.sdkKey = sdkKey;
		this.deviceId = deviceId;
	}

	@Override
	public NetworkRequest create(String commandName, Object commandData, T commandObject) {
		// The URI is baseUrl followed directly by "/api/v3/device", with no separator added, so a
		// baseUrl ending in "/" produces a double slash.
		NetworkRequestImpl.Builder builder = new NetworkRequestImpl.Builder(getMelrerelUri(baseUrl));
		builder.addHeader(SDK_KEY_HEADER, sdkKey);
		builder.addHeader(CONTENT_TYPE, "application/json");
		builder.setMethod(RequestMethod.PUT);
		// The body is null when the JSON cannot be built, and the request is still created with
		// that null body.
		builder.setBody(createBody(commandName, commandData,commandObject.getId(), commandObject));
		return builder.build();
	}


	/**
	 * Build the request uri for melrerel.
	 * all base melrerel url share the same end path
	 *
	 * @param melrerelBaseUrl the app melrerel base url
	 * @return the melrerel request uri
	 */
	private String getMelrerelUri(String melrerelBaseUrl) {
		return melrerelBaseUrl + URI_SUFFIX;
	}

	/**
	 * Create the request json body with all the required data, the data here represents the actions to send to the server.
	 * The format of the json is:
	 * <pre>
	 * {
	 *     "key": deviceId,
	 *     "actions":
	 *             {
	 *                 "actionName": actionData
	 *             }
	 * }
	 * </pre>
	 *
	 * @param actionName     the action name (as defined by the server)
	 * @param actionDataJson the action data
	 * @param id             the request id
	 * @param commandObject  the command sending the request
	 * @return the request json body, or null if it could not be built
	 */
	public String createBody(String actionName, Object actionDataJson, String id, T commandObject ) {
		String json = null;
		try {
			json = getRequestJson(actionName, actionDataJson,id,commandObject);
		} catch (JSONException e) {
			devLog.e(e);
		}

		return json;
	}

	protected String getRequestJson(String actionName, Object actionDataJson, String id, T commandObject) throws JSONException {
		JSONObject json = new JSONObject();
		JSONObject actionsJson = new JSONObject();
		String currentTime = getCurrentTime();
		actionsJson.put(TIME_KEY, currentTime);
		actionsJson.put(UUID_KEY, id);
		// The alias is only included once the SDK is ready. Any exception inside this block is
		// ignored, so the body is still sent with whatever alias fields were already put.
		if(Melrerel.instance().isReady())
			try{
				json.put(ALIAS,Melrerel.instance().getAlias());
				// an alias change also sends the previous alias and the push token
				if(commandObject instanceof SetAlias && ((SetAlias) commandObject).oldAlias!=null){
					json.put(ALIAS,((JSONObject) actionDataJson).get(ALIAS));
					json.put(OLD_ALIAS,((SetAlias) commandObject).oldAlias);
					((JSONObject)actionDataJson).put(PUSH_TOKEN,((SetAlias) commandObject).pushToken);
				}
			}catch (Exception e){

			}
		// The action sits beside time and requestId in actions, so an action named "time" or
		// "requestId" would overwrite those entries.
		actionsJson.put(actionName, actionDataJson);
		json.put(ACTIONS_KEY, actionsJson);
		// The device key is set last, but JSON object key order is not significant.
		json.put(DEVICE_UUID_KEY, deviceId);
		return json.toString();
	}


	private String getCurrentTime() {
		// Milliseconds since the epoch, sent as a string rather than a JSON number.
		return String.valueOf(Calendar.getInstance().getTimeInMillis());
	}

}
