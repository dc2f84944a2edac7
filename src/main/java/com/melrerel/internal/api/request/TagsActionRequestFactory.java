/*
 * Builds the request that adds or removes tags. The tag list goes into a JSON array under "set"
 * for an ADD action, or under "remove" for any other action. That object is handed to the
 * inherited create under the key "tags".
 */
package com.melrerel.internal.api.request;

import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.network.NetworkRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsActionRequestFactory extends MelrerelApiNetworkBaseRequestFactory<Tags> {

    private static final String ADD_ACTION_FIELD_KEY = "set";
    private static final String DELETE_ACTION_FIELD_KEY = "remove";
    private static final String TAGS_FIELD_KEY = "tags";
    private final Logger devLog;

    public TagsActionRequestFactory(String baseUrl, String sdkKey, String deviceId) {
        super(baseUrl, sdkKey, deviceId);
        devLog = LoggerFactory.getDevLogger();
    }

    @Override
    public NetworkRequest createNetworkRequest(Tags command) {
        return create(TAGS_FIELD_KEY, getInternalJson(command.getTags(), getAction(command)), command);
    }

    /**
     * Any action other than ADD, including null, maps to removal.
     */
    private String getAction(Tags command) {
        return command.getAction() == Tags.ActionType.ADD ? ADD_ACTION_FIELD_KEY : DELETE_ACTION_FIELD_KEY;
    }

    /**
     * E.g. tags [a, b] with action "set" give {"set":["a","b"]}; a JSONException is logged and
     * yields null.
     */
    protected JSONObject getInternalJson(List<String> tags, String action) {
        JSONObject json = new JSONObject();
        try {
            json.put(action, new JSONArray(tags));
        } catch (JSONException e) {
            devLog.e(e);
            json = null;
        }
        return json;
    }

}
