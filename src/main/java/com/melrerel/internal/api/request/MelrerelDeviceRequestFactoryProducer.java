/*
 * Maps each command class to one request factory instance, created once in the constructor. For
 * every registration, reflection finds a constructor taking exactly three String parameters and
 * calls it with baseUrl, sdkKey and deviceId in that order. getNetworkRequestFactory then looks up
 * the factory by the command's exact runtime class. A factory that cannot be built is skipped
 * after its stack trace is printed, so its command type gets null from the lookup.
 */
package com.melrerel.internal.api.request;

import com.melrerel.analytics.Event;
import com.melrerel.internal.api.MelrerelApiNetworkBaseRequestFactory;
import com.melrerel.internal.api.command.AppConfig;
import com.melrerel.internal.api.command.DeviceInfo;
import com.melrerel.internal.api.command.FieldsUpdate;
import com.melrerel.internal.api.command.GetAlias;
import com.melrerel.internal.api.command.GetCustomAttributes;
import com.melrerel.internal.api.command.PushOptInOut;
import com.melrerel.internal.api.command.RegionStatus;
import com.melrerel.internal.api.command.Regions;
import com.melrerel.internal.api.command.Register;
import com.melrerel.internal.api.command.SetAlias;
import com.melrerel.internal.api.command.SetCustom;
import com.melrerel.internal.api.command.SetPushToken;
import com.melrerel.internal.api.command.Statistic;
import com.melrerel.internal.api.command.Tags;
import com.melrerel.internal.api.event.EventRequestFactory;
import com.melrerel.internal.network.Networkable;
import com.melrerel.internal.network.request.NetworkRequestFactory;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Melrerel API command request factory creator
 */
public class MelrerelDeviceRequestFactoryProducer implements NetworkRequestFactoryProducer {

    /**
     * Keyed by exact class and filled only during construction. A later registration for the same
     * class replaces the earlier factory.
     */
    private Map<Class<? extends Networkable>, NetworkRequestFactory<? extends Networkable>> factoryMap = new HashMap<>();
    /**
     * Read only while addFactories builds the factories, so later changes would not reach
     * factories already in the map.
     */
    private String deviceId;
    private final String sdkKey;
    protected final String baseUrl;

    public MelrerelDeviceRequestFactoryProducer(String baseUrl, String sdkKey, String deviceId) {
        this.baseUrl = baseUrl;
        this.sdkKey = sdkKey;
        this.deviceId = deviceId;
        // Runs inside the constructor. A subclass override of addFactories executes before the
        // subclass's own field initializers have run.
        addFactories();
    }

    /**
     * Each call builds a separate instance. SetAttributesRequestFactory, for example, is created
     * once for each of its seven command types, and each instance is reused for every command of
     * its type.
     */
    protected void addFactories() {
        addCommandTypeToFactoriesMap(Event.class, EventRequestFactory.class);
        addCommandTypeToFactoriesMap(Register.class, RegistrationRequestFactory.class);
        addCommandTypeToFactoriesMap(SetCustom.StringAttribute.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(SetCustom.NumericAttribute.class, SetAttributesRequestFactory.class);
        // Date attributes get the subclass that formats Date values as strings; the other
        // SetCustom attribute types share the plain SetAttributesRequestFactory.
        addCommandTypeToFactoriesMap(SetCustom.DateAttribute.class, CustomDateFieldRequestFactory.class);
        addCommandTypeToFactoriesMap(SetCustom.BooleanAttribute.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(SetAlias.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(SetPushToken.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(PushOptInOut.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(FieldsUpdate.class, SetAttributesRequestFactory.class);
        addCommandTypeToFactoriesMap(Tags.Add.class, TagsActionRequestFactory.class);
        addCommandTypeToFactoriesMap(Tags.Remove.class, TagsActionRequestFactory.class);
        addCommandTypeToFactoriesMap(Regions.class, RegionsRequestFactory.class);
        addCommandTypeToFactoriesMap(RegionStatus.class, CrossRegionRequestFactory.class);
        addCommandTypeToFactoriesMap(AppConfig.class, AppConfigRequestFactory.class);
        addCommandTypeToFactoriesMap(DeviceInfo.class, DeviceRequestFactory.class);
        addCommandTypeToFactoriesMap(Statistic.class, RegistrationStatisticFactory.class);
        addCommandTypeToFactoriesMap(GetAlias.class, GetAliasRequestFactory.class);
        addCommandTypeToFactoriesMap(GetCustomAttributes.class, GetCustomAttributesRequestFactory.class);
    }

    @SuppressWarnings("unchecked")
    protected void addCommandTypeToFactoriesMap(Class<? extends Networkable> classType, Class<? extends MelrerelApiNetworkBaseRequestFactory> factoryType) {
        Constructor factoryConstructor = getMelrerelApiCommandConstructor(factoryType);
        if (factoryConstructor != null) {
            try {
                // The argument order must match the factories' (baseUrl, sdkKey, deviceId)
                // parameters. The types alone cannot catch a swap, because all three parameters
                // are String.
                NetworkRequestFactory networkRequestFactory = (NetworkRequestFactory) factoryConstructor.newInstance(baseUrl, sdkKey, deviceId);
                factoryMap.put(classType, networkRequestFactory);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @SuppressWarnings("unchecked")
    private Constructor getMelrerelApiCommandConstructor(Class factoryClass) {
        // getDeclaredConstructors includes non-public ones, and the first three-String constructor
        // in reflection order is returned; null means none exists.
        List<Constructor> constructors = Arrays.asList(factoryClass.getDeclaredConstructors());
        for (Constructor constructor : constructors) {
            if (isMelrerelApiFactoryConstructor(constructor))
                return constructor;
        }
        return null;
    }

    // a factory constructor takes exactly three String arguments
    @SuppressWarnings("unchecked")
    private boolean isMelrerelApiFactoryConstructor(Constructor constructor) {
        // An argument count other than three rejects the constructor, even when its parameters are
        // Strings.
        Class[] types = constructor.getParameterTypes();
        if (types == null || types.length != 3)
            return false;

        for (Class type : types) {
            if (type != String.class)
                return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Networkable> NetworkRequestFactory<T> getNetworkRequestFactory(T networkableCommand) {
        // A subclass or other unregistered command class finds no entry, so callers receive null
        // rather than an exception.
        return (NetworkRequestFactory<T>) factoryMap.get(networkableCommand.getClass());
    }
}
