/*
 * Turns a finished request's response or failure into effects outside the queue: values set on the
 * command, user callbacks, shared preferences and persistentState. processCommands picks branches
 * by class for GetAlias and GetCustomAttributes and by getCommandTypeForError() for "SetAlias".
 * Each branch parses the body again, and the branches are independent ifs, so a command matching
 * several runs each one. processCommandErrors only notifies the matching callback or listener.
 */
package com.melrerel.internal.commandstore;

import android.content.Context;

import com.melrerel.AliasErrorCallback;
import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetDmcUserId;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.util.SharedPreferenceUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class ServerProxyDeviceCommandStoreUtils {
    private static final String PAYLOAD_JSON_KEY = "payload";
    private static final String ALIAS_JSON_KEY = "alias";
    private static final String GET_JSON_KEY = "get";
    private static final Logger devLog = LoggerFactory.getDevLogger();

    static void processCommands(Context context, NetworkResponse networkResponse, Command command, DevicePersistentSnapshot persistentState,
                                GetAliasCallback getAliasCallback, GetCustomAttributesCallback getCustomAttributesCallback) {
        // Both payload and get must be present and non-null; if either is missing, no callback is
        // called at all.
        if(command instanceof GetAlias ) {
        try {
            JSONObject rootJsonObject = new JSONObject(networkResponse.getBody());
            if (!rootJsonObject.isNull(PAYLOAD_JSON_KEY)) {
                JSONObject payloadObject = rootJsonObject.getJSONObject(PAYLOAD_JSON_KEY);
                if (!payloadObject.isNull(GET_JSON_KEY)) {
                    JSONObject aliasObject = payloadObject.getJSONObject(GET_JSON_KEY);
                    // A missing alias throws JSONException. It is caught below and reported to
                    // getAliasCallback as an error.
                    String aliasValue = aliasObject.getString(ALIAS_JSON_KEY);
                    ((GetAlias) command).setAlias(aliasValue);
                    // Callbacks are optional; with none set, the alias is only stored on the
                    // command.
                    if (getAliasCallback != null)
                        getAliasCallback.onSuccess(aliasValue);
                }
            }
        } catch (JSONException e) {
            // Parse errors and a missing alias both end here and reach onError with the exception
            // message.
            e.printStackTrace();
            devLog.e(e);
            if (getAliasCallback != null)
                getAliasCallback.onError(e.getMessage());
        }
    }

        if(command instanceof GetCustomAttributes) {
            try {
                JSONObject rootJsonObject = new JSONObject(networkResponse.getBody());
                if (!rootJsonObject.isNull(PAYLOAD_JSON_KEY)) {
                    JSONObject payloadObject = rootJsonObject.getJSONObject(PAYLOAD_JSON_KEY);
                    if (!payloadObject.isNull(GET_JSON_KEY)) {
                        JSONObject getObject = payloadObject.getJSONObject(GET_JSON_KEY);
                        Iterator<String> keys = getObject.keys();
                        // LinkedHashMap keeps keys in the order the JSON object's iterator gives
                        // them.
                        Map<String, String> map = new LinkedHashMap<>();
                        while(keys.hasNext()) {
                            String key = keys.next();
                            // One unreadable value aborts the whole map. The callback then gets
                            // an error, not partial data.
                            String value = getObject.getString(key);
                            map.put(key, value);
                        }
                        // An empty get object leaves the command's attributes untouched, but
                        // onSuccess still receives the empty map.
                        if(!map.isEmpty())
                            ((GetCustomAttributes) command).setCustomAttributes(map);
                        if (getCustomAttributesCallback != null)
                            getCustomAttributesCallback.onSuccess(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                devLog.e(e);
                if (getCustomAttributesCallback != null)
                    getCustomAttributesCallback.onError(e.getMessage());
            }
        }

        //the response payload may include the dmc user id
        if (command.getCommandTypeForError().equals("SetAlias")) {
            // Parse errors in this branch are only logged; no callback is told.
            try {
                JSONObject rootJsonObject = new JSONObject(networkResponse.getBody());
                if (!rootJsonObject.isNull(PAYLOAD_JSON_KEY)) {
                    JSONObject payloadObject = rootJsonObject.getJSONObject(PAYLOAD_JSON_KEY);
                    if (!payloadObject.isNull("dmcUserId")) {
                        // The value is cast straight to String, so it must be a JSON string.
                        String dmcID = (String) payloadObject.get("dmcUserId");
                        SharedPreferenceUtil instance = SharedPreferenceUtil.getInstance();

                        //save dmc id in a shared preference
                        if(!dmcID.equals("")) {
                            // An empty id is not stored as the dmc id, but the device info map
                            // below still gets it.
                            instance.setDmcID(dmcID);
                        }

                        //save dmc user id in shared preference
                        Map<String, String> DMCDeviceInfoMapFromSP = instance.getDMCDeviceInfoMapfromSP();
                        // Replaces any earlier dmcUserId entry in the saved map.
                        DMCDeviceInfoMapFromSP.put("dmcUserId", dmcID);
                        instance.saveDMCDeviceInfoSPfromMap(DMCDeviceInfoMapFromSP);


                        //persist lastAliasValue

                        if (command instanceof SetAlias) {
                            // Only true SetAlias instances reach this; a command that merely
                            // reports the type "SetAlias" skips storing the alias.
                            instance.setAlias(((SetAlias) command).alias);
                            persistentState.applyCommand(command);

                        }
                        //save in device and persist it
                        Device device = persistentState.getSnapshot();
                        // The dmc id is set on the current snapshot object and is then also
                        // applied through persistentState, before the original command is applied.
                        Command setDmcUserIdCommand = new SetDmcUserId(dmcID);
                        setDmcUserIdCommand.apply(device);
                        persistentState.applyCommand(setDmcUserIdCommand);
                        persistentState.applyCommand(command);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                devLog.e(e);
            }
        }
    }

    /**
     * getMessage() may be null, and the callbacks receive it as it is.
     */
    static void processCommandErrors(Exception exception, Command<Device> command, GetAliasCallback getAliasCallback,
                                     GetCustomAttributesCallback getCustomAttributesCallback) {

        if(command instanceof GetAlias) {
            if(getAliasCallback != null)
                getAliasCallback.onError(exception.getMessage());
        }
        if(command instanceof GetCustomAttributes) {
            if(getCustomAttributesCallback != null)
                getCustomAttributesCallback.onError(exception.getMessage());
        }

        if (command.getCommandTypeForError().equals("SetAlias")) {
            // After notifying, the listener is unsubscribed, so a later SetAlias failure is
            // reported only if a listener is registered again.
            if (AliasErrorCallback.getAliasErrorListener() != null) {
                AliasErrorCallback.getAliasErrorListener().onAliasErrorEvent("SetAlias", exception.getMessage());
                AliasErrorCallback.unsubscribe();
            }
        }
    }


}
