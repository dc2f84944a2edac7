package com.melrerel.internal.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the system for permissions on behalf of an activity and hands each answer to the callback.
 * It registers for the result when built, so it must be built before the activity is started
 * (for example in onCreate).
 */
public class PermissionsManager {
    /**
     * Chosen apart from the platform's 0 for granted and -1 for denied.
     */
    static final int PERMANENTLY_DENIED = 1;

    /**
     * The OS version that decides which permissions are asked for.
     */
    static int osVersion = Build.VERSION.SDK_INT;

    private final FragmentActivity activity;
    private final ActivityResultLauncher<String[]> permissionsLauncher;

    public PermissionsManager(FragmentActivity activity, PermissionsCallback callback) {
        this.activity = activity;
        // Registering after the activity has started throws IllegalStateException, hence the rule
        // in the class comment.
        permissionsLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            Map<String, Integer> responses = new HashMap<>();
            for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                int response = PackageManager.PERMISSION_GRANTED;
                if (!entry.getValue()) {
                    // Once the user has refused for good, the system stops offering a rationale.
                    response = ActivityCompat.shouldShowRequestPermissionRationale(activity, entry.getKey())
                            ? PackageManager.PERMISSION_DENIED : PERMANENTLY_DENIED;
                }
                responses.put(entry.getKey(), response);
            }
            callback.onPermissionsResult(responses);
        });
    }

    public void requestPermissions(List<String> permissions) {
        // The answer arrives through the callback, not here.
        permissionsLauncher.launch(permissions.toArray(new String[0]));
    }

    /**
     * The only way left to grant permanently denied permissions.
     */
    public void openPermissionSettings() {
        PermissionHelper.getInstance().openAppSystemSettings(activity);
    }
}
