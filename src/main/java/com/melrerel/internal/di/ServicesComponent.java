/*
 * Declares the singleton-scoped object graph built from ten modules, covering services, network,
 * persistence, app config, device, configuration, push, geo, analytics and in-app. inject fills
 * the injectable members of a MelrerelService. The getters let other code pull individual shared
 * objects, such as the network, persistence, push and in-app managers, out of the same graph. The
 * @Singleton on the component is what lets @Singleton bindings from these modules belong to it.
 */
package com.melrerel.internal.di;

import android.content.Context;

import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.commandstore.ServerProxyDeviceCommandStore;
import com.melrerel.internal.device.DeviceManager;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.inapp.InAppEventService;
import com.melrerel.internal.inapp.InAppManager;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.push.PushManager;
import com.melrerel.internal.service.AppConfigManager;
import com.melrerel.internal.service.MelrerelService;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {
        ServicesModule.class,
        NetworkModule.class,
        PersistenceModule.class,
        AppConfigModule.class,
        DeviceManagerModule.class,
        ConfigurationModule.class,
        PushModule.class,
        GeoModule.class,
        AnalyticsModule.class,
        InAppModule.class})
public interface ServicesComponent{
    void inject(MelrerelService service);

    Context getContext();

    NetworkManager getNetworkManager();

    Persistence getPersistenceManager();

    ServerProxyDeviceCommandStore getServerProxyDeviceCommandStore();

    DeviceManager getDeviceManager();

    PushManager getPushManager();

    AppConfigManager getAppConfigManager();

    EventBus getEventBus();

    InAppManager getInAppManager();

    InAppEventService getInAppEventService();

    // A Device command marked NoNetworkOpCommand. Its type string is COMMAND_TYPE, and apply
    // ignores the device it is given and returns null.
    class CleanCommandStoreCommand extends Command<Device> implements NoNetworkOpCommand {
        public static final String COMMAND_TYPE = "CleanCommandStoreCommand";


        @Override
        protected String getCommandType() {
            return COMMAND_TYPE;
        }

        @Override
        public Device apply(Device device) {
            return null;
        }

    }
}
