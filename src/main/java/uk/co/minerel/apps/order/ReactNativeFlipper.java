package uk.co.minerel.apps.order;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

/**
 * No-op hook; callers may invoke it unconditionally, nothing is set up.
 */
public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    // Flipper is not initialized in this build
  }
}
