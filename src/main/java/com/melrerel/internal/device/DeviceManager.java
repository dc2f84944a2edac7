/*
 * Keeps the device record in two places, a persisted snapshot and a server proxy command store,
 * and expresses each change as a Command applied to one or both. When the snapshot reports it has
 * loaded, the listener set in the constructor marks the manager initialized, posts INIT_EVENT_KEY
 * and calls init. If the snapshot shows the device as registered, init sends only changed fields.
 * Otherwise it stores a new Device and registers it through RegistrationProcessor. A successful
 * registration builds a fresh Device carrying the user ID and alias returned by the server,
 * applies Register to both stores and posts REGISTERED_EVENT_KEY. It also listens for retried
 * registration responses, which are handled the same way. Getters read the snapshot and return
 * null or defaults until it exists.
 */
package com.melrerel.internal.device;

import android.content.Context;
import android.text.TextUtils;

import com.melrerel.DeviceInfo;
import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.api.command.InitDevice;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetDeviceRegistrationState;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.commandstore.DevicePersistentSnapshot;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.eventbus.DefaultEventBus;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.persistence.PersistedCache;
import com.melrerel.internal.util.SharedPreferenceUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager implements PersistedCache {

    public static final String PERSISTENCE_STATE_KEY = "DeviceRealState";
    public static final String REGISTERED_EVENT_KEY = "device_registered";
    public static final String INIT_EVENT_KEY = "finished_init_" + DeviceManager.class.getName();
    /**
     * Key for the server-issued user ID inside the device's dmc attributes map; onRegistered
     * writes it and getDmcUserId reads it back.
     */
    private static final String DMC_USER_ID_KEY = "dmcUserId";
    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();
    private final Context context;
    private final EventBus eventBus;
    private final DevicePersistentSnapshot persistedState;
    private final ServerProxyDeviceCommandStore serverStateProxy;
    private final RegistrationProcessor registrationProcessor;
    /**
     * Outcome handler passed to RegistrationProcessor on every registerAtServer call. On success
     * it records the result, then subscribes to the network manager's retry key so a retried
     * registration response also reaches onRegistered, and it announces the device on the shared
     * default bus.
     */
    private final RegistrationProcessor.Callback onRegistered = new RegistrationProcessor.Callback() {
        @Override
        public void onSuccess(NetworkResponse response) {
            onRegistered(false, response);
            eventBus.subscribe(onRetryRegistrationRequest, NetworkManager.EventKeyBuilder.getRetryKey(), NetworkResponse.class);
            DefaultEventBus.getInstance().postEvent("registerDevice", getDevice());
        }

        @Override
        public void onFail(Exception e) {
            devLog.d("Registration failed", e.getMessage());

            // The failure goes to both the local bus and the shared default bus, and a pending
            // logout callback gets the error message.
            eventBus.postException(REGISTERED_EVENT_KEY, e);
            DefaultEventBus.getInstance().postException("registerDevice", e);
            if (logoutDeviceCallback != null) {
                logoutDeviceCallback.onError(e.getMessage());
            }
        }
    };
    /**
     * Handles one retried registration response. It unsubscribes itself first so each subscription
     * is used by one event or exception, then processes the response with isRetry true, which also
     * turns push back on.
     */
    private final EventListener<NetworkResponse> onRetryRegistrationRequest = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String eventLabel, NetworkResponse response) {
            eventBus.unsubscribe(this, eventLabel);
            onRegistered(true, response);
        }

        @Override
        public void onException(String eventLabel, Exception e) {
            eventBus.unsubscribe(this, eventLabel);
            devLog.d("Registration failed", e.getMessage());
            devLog.e(e, "Registration failed");
            eventBus.postException(REGISTERED_EVENT_KEY, e);
            if (logoutDeviceCallback != null) {
                logoutDeviceCallback.onError(e.getMessage());
            }
        }
    };
    /**
     * Set by logOutDevice and not cleared anywhere in this class, so every later registration
     * result, including retries, is reported to the last callback given.
     */
    private GetAliasCallback logoutDeviceCallback;
    /**
     * Stays false until the snapshot load listener runs; getDeviceInfo uses it to choose between
     * snapshot fields and freshly collected ones.
     */
    private boolean deviceProxyInitialized;

    public DeviceManager(Context context, EventBus eventBus, RegistrationProcessor registrationProcessor, DevicePersistentSnapshot persistedState, ServerProxyDeviceCommandStore serverStateProxy) {
        this.context = context;
        this.eventBus = eventBus;
        this.persistedState = persistedState;
        this.serverStateProxy = serverStateProxy;
        this.registrationProcessor = registrationProcessor;
        // The flag is set and INIT_EVENT_KEY posted before init runs, so listeners on the init
        // event hear of it before any registration starts.
        this.persistedState.setOnLoadListener(device -> {
            deviceProxyInitialized = true;
            eventBus.postEvent(INIT_EVENT_KEY, true);
            init();
        });
    }

    public void init() {
        // A null snapshot counts as not registered, so it leads to a new device being created and
        // registered.
        if (isRegistered()) {
            updateDeviceInfoState();
            DefaultEventBus.getInstance().postEvent("registerDevice", getDevice());
        } else {
            Device device = Device.createDevice(context);
            // The new device is written to the snapshot before the network call, so the snapshot
            // holds it while registration is pending.
            initPersistedState(device);
            registerAtServer(device);
        }
    }

    private void initPersistedState(Device device) {
        InitDevice initCommand = new InitDevice(device);
        persistedState.applyCommand(initCommand);
    }

    /**
     * Changes only the local snapshot; the server proxy is not sent this command.
     */
    public void setDeviceRegistrationFlag(Boolean state) {
        Command command = new SetDeviceRegistrationState(state);
        applyCommandToPersistedState(command);
    }

    public boolean isRegistered() {
        Device persistedDevice = persistedState.getSnapshot();
        if (persistedDevice == null) {
            return false;
        }

        return persistedDevice.isRegistered;
    }

    private void registerAtServer(final Device device) {
        registrationProcessor.register(device, onRegistered);
    }

    /**
     * Logout re-registers whatever getDevice returns. The callback receives the alias from the
     * server reply, or the error message if registration fails.
     */
    public void logOutDevice(GetAliasCallback logoutDeviceCallback) {
        this.logoutDeviceCallback = logoutDeviceCallback;
        registerAtServer(getDevice());
    }

    /**
     * The snapshot is updated first, then the server proxy.
     */
    private void applyCommandToBothStates(Command command) {
        persistedState.applyCommand(command);
        serverStateProxy.applyCommand(command);
    }

    private void applyCommandToPersistedState(Command command) {
        persistedState.applyCommand(command);
    }

    public void setNewAlias(String alias) {
        SharedPreferenceUtil.getInstance().setAlias(alias);
        // The previous alias comes from getAlias before the command is applied. The new alias goes
        // to shared preferences and the snapshot only, unlike setAlias, which sends to the server
        // proxy only.
        Command command = new SetAlias(alias, getAlias(), getPushToken());
        applyCommandToPersistedState(command);
    }

    public void getAliasFromServer(boolean isGetIfFromAnonymous, GetAliasCallback getAliasCallback) {
        GetAlias getAlias = new GetAlias(isGetIfFromAnonymous);
        // The callback is handed to the proxy before the command is applied; this request goes to
        // the server proxy only, not the snapshot.
        serverStateProxy.setGetAliasCallback(getAliasCallback);
        serverStateProxy.applyCommand(getAlias);
    }

    public void getCustomAttributes(boolean isGetIfFromAnonymous, List<String> attributesNames, GetCustomAttributesCallback getCustomAttributesCallback) {
        // Repeated attribute names collapse into one entry in the HashSet; a null list makes the
        // HashSet constructor throw NullPointerException.
        GetCustomAttributes attributes = new GetCustomAttributes(new HashSet<>(attributesNames), isGetIfFromAnonymous);
        serverStateProxy.setGetCustomAttributesCallback(getCustomAttributesCallback);
        serverStateProxy.applyCommand(attributes);
    }

    /**
     * Starts from a freshly collected Device rather than the snapshot, then overlays the server's
     * reply. For example, a payload.register of ["u1", "bob"] sets dmcUserId to u1 and alias to
     * bob; ["u1"] sets only the user ID; an unreadable body gives an empty list and sets neither.
     */
    private void onRegistered(boolean isRetry, NetworkResponse response) {
        Device deviceClean = Device.createDevice(context);
        List<String> responseValues = toArray(response);
        String DMCUserID = responseValues.size() > 0 ? responseValues.get(0) : null;
        String Alias = responseValues.size() > 1 ? responseValues.get(1) : null;
        if (DMCUserID != null && !DMCUserID.isEmpty()) {
            Map<String, String> map = deviceClean.getDmcAttributes();
            map.put(DMC_USER_ID_KEY, DMCUserID);
            deviceClean.setDmcAttributes(map);
            SharedPreferenceUtil.getInstance().setDmcID(DMCUserID);
        }

        if (Alias != null && !Alias.isEmpty()) {
            deviceClean.alias = Alias;
            SharedPreferenceUtil.getInstance().setAlias(Alias);
        }

        devLog.i("Registration successful");
        Command command = new Register(deviceClean);
        // The Register command goes to both stores before REGISTERED_EVENT_KEY is posted, so
        // listeners see the stored registration.
        applyCommandToBothStates(command);
        eventBus.postEvent(REGISTERED_EVENT_KEY, true);
        // Only a retried registration turns push back on, and it does so asynchronously once
        // Firebase returns a token.
        if (isRetry) {
            setPushEnabled(true);
        }
        if (logoutDeviceCallback != null) {
            // The alias passed here is null when the reply held fewer than two values or an empty
            // second value.
            logoutDeviceCallback.onSuccess(Alias);
        }
    }

    /**
     * Reads the string array at payload.register in the response body. A missing key, a wrong type
     * or invalid JSON gives an empty list, which callers treat as no values.
     */
    private List<String> toArray(NetworkResponse response) {
        List<String> result = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(response.getBody());
            JSONObject jPayload = jObject.getJSONObject("payload");
            JSONArray jSubArray = jPayload.getJSONArray("register");
            for (int i = 0; i < jSubArray.length(); i++) {
                result.add(jSubArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        return result;
    }

    private void updateDeviceInfoState() {
        // getUpdatedFields compares the snapshot with current values taken from the context; an
        // empty result means no command is applied to either store.
        FieldsUpdate command = getFieldsUpdateCommand(persistedState.getSnapshot());
        if (isUpdateNeeded(command)) {
            applyCommandToBothStates(command);
        }
    }

    private boolean isUpdateNeeded(FieldsUpdate command) {
        return !(command.getKeyValuePairs().size() == 0);
    }

    /**
     * @return the device info as known at DeviceManager (persisted) state.
     */
    public DeviceInfo getDeviceInfo() {
        // Before the load listener has run, the fields are collected live from the context rather
        // than read from the snapshot.
        Map<String, String> deviceFields = isInitialized() ? persistedState.getSnapshot().getInternalFields() : collectDeviceInfo();

        return new DeviceInfo(deviceFields);
    }

    private FieldsUpdate getFieldsUpdateCommand(Device device) {
        Map<Device.InternalFieldsType, String> updatedFieldQueue = device.getUpdatedFields(context);
        return new FieldsUpdate(updatedFieldQueue);
    }

    @Override
    public boolean isInitialized() {
        return deviceProxyInitialized;
    }

    @Override
    public String getInitEventKey() {
        return INIT_EVENT_KEY;
    }

    private Map<String, String> collectDeviceInfo() {
        return Device.collectDeviceInfo(context);
    }

    public Set<String> getTags() {
        Device device = persistedState.getSnapshot();
        // Before the snapshot has loaded no tags are known.
        return device != null ? device.getTags() : new HashSet<>();
    }

    public void addTags(String... tags) {
        // Repeated tags collapse in the HashSet before the command is built; a call with no
        // arguments still applies a command with an empty set.
        Set<String> withDuplicates = new HashSet<>(Arrays.asList(tags));
        Tags.Add addTagsCommand = new Tags.Add(withDuplicates);
        applyCommandToBothStates(addTagsCommand);
    }

    public void removeTags(String... tags) {
        Set<String> withDuplicates = new HashSet<>(Arrays.asList(tags));
        Tags.Remove removeTagsCommand = new Tags.Remove(withDuplicates);
        applyCommandToBothStates(removeTagsCommand);
    }

    public void setAlias(String alias) {
        // Sent to the server proxy only, and only after Firebase returns a token. The token is
        // included only when isPushEnabled is true at that moment, otherwise null; if the token
        // request fails, nothing is sent.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            Command command = new SetAlias(alias, getAlias(), isPushEnabled() ? token : null);
            serverStateProxy.applyCommand(command);
        });

    }

    public void setPushToken(String token) {
        String pToken = token != null ? token : "";
        // The current opt-in flag is kept from the snapshot, and the token is sent as opted in
        // before the snapshot exists. A null token becomes an empty string.
        boolean optedIn = persistedState != null && persistedState.getSnapshot() != null ? persistedState.getSnapshot().pushEnabled : true;
        PushOptInOut command = new PushOptInOut(optedIn, pToken);
        applyCommandToBothStates(command);
    }

    public void setPushEnabled(final boolean pushEnabled) {
        // The command is applied only when Firebase delivers a token; if the token request fails,
        // nothing is applied.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> setPushEnabled(pushEnabled, token));
    }

    public void setPushEnabled(boolean pushEnabled, String token) {
        PushOptInOut command = new PushOptInOut(pushEnabled, token);
        applyCommandToBothStates(command);
    }

    /**
     * Each setCustomField overload wraps the value in the SetCustom command for its type and
     * applies it to both stores.
     */
    public void setCustomField(String customFieldName, String customFieldValue) {
        SetCustom.StringAttribute command = new SetCustom.StringAttribute(customFieldName, customFieldValue);
        applyCommandToBothStates(command);
    }

    public void setCustomField(String customFieldName, Number customFieldValue) {
        SetCustom.NumericAttribute command = new SetCustom.NumericAttribute(customFieldName, customFieldValue);
        applyCommandToBothStates(command);
    }

    public void setCustomField(String customFieldName, Date customFieldValue) {
        SetCustom.DateAttribute command = new SetCustom.DateAttribute(customFieldName, customFieldValue);
        applyCommandToBothStates(command);
    }

    public void setCustomField(String customFieldName, Boolean customFieldValue) {
        SetCustom.BooleanAttribute command = new SetCustom.BooleanAttribute(customFieldName, customFieldValue);
        applyCommandToBothStates(command);
    }

    public String getAlias() {
        Device persistedDevice = persistedState.getSnapshot();
        return persistedDevice != null ? persistedDevice.alias : null;
    }

    public String getDmcUserId() {
        Device persistedDevice = persistedState.getSnapshot();
        // Gives null both when there is no snapshot and when registration stored no user ID.
        return persistedDevice != null ? persistedDevice.getDmcAttributes().get(DMC_USER_ID_KEY) : null;
    }

    public String getPushToken() {
        Device persistedDevice = persistedState.getSnapshot();
        return persistedDevice != null ? persistedDevice.pushToken : null;
    }

    public boolean isPushEnabled() {
        Device persistedDevice = persistedState.getSnapshot();
        // Push counts as enabled only with a loaded snapshot, the flag set and a non-empty token.
        return persistedDevice != null && persistedDevice.pushEnabled && !TextUtils.isEmpty(persistedDevice.pushToken);
    }

    public Device getDevice() {
        return persistedState.getSnapshot();
    }

    public String getAttributeStringValue(String attributeName) {
        Device persistedDevice = persistedState.getSnapshot();
        if (persistedDevice != null) {
            return persistedDevice.getAttributeStringValue(attributeName);
        }

        return null;
    }

    /**
     * Deletes the Firebase token, then every entry directly under the app's files directory and
     * every shared preferences file, including the one holding DeviceIdProducer's fallback ID.
     * File.delete does not remove a directory that still has contents. In-memory state, such as
     * the snapshot and DeviceIdProducer's static cache, is left as it is.
     */
    public void reset() {
        FirebaseMessaging.getInstance().deleteToken();

        if (context != null) {
            File cacheDirectory = context.getFilesDir();

            if (cacheDirectory != null) {
                File[] fileList = cacheDirectory.listFiles();

                if (fileList != null) {
                    for (File file : fileList) {
                        file.delete();
                    }
                }
            }
            //also delete shared pref
            File sharedPreferences = new File(context.getApplicationInfo().dataDir, "shared_prefs");

            // isDirectory is false when the folder does not exist, so nothing is deleted in that
            // case.
            if (sharedPreferences.isDirectory()) {
                File[] fileList = sharedPreferences.listFiles();

                if (fileList != null) {
                    for (File file : fileList) {
                        file.delete();
                    }
                }
            }
        }
    }
}
