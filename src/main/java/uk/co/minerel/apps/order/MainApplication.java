/*
 * Starts the SDK when the application process is created. It reads the server, SDK key, app id and
 * tenant id from string resources, collects them in an options object, and passes that object to
 * engage with this Application as the context.
 */
package uk.co.minerel.apps.order;

import android.app.Application;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelOptions;
import com.melrerel.sdk.R;

/**
 * Engages the Melrerel SDK with the settings in res/values/melrerel.xml.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MelrerelOptions options = new MelrerelOptions();
        // The server resource string is turned into a Server value by Server.get before it is
        // stored in the options.
        options.server = MelrerelOptions.Server.get(getString(R.string.melrerel_server));
        options.sdkKey = getString(R.string.melrerel_sdk_key);
        options.appId = getString(R.string.melrerel_app_id);
        options.tenantId = getString(R.string.melrerel_tenant_id);
        Melrerel.engage(this, options);
    }
}
