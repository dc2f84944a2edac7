/*
 * Lets code holding any Context ask for runtime permissions by starting PermissionActivity with an
 * intent that lists them. The result callback cannot travel in the intent, so it is kept in a
 * static field; the activity reads it, runs a PermissionsManager, forwards the result, clears the
 * field and finishes. Because there is only one field, a second request made before the first
 * result arrives replaces the first callback. The helper can also open this app's page in the
 * system settings.
 */
package com.melrerel.internal.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PermissionHelper {

    private static final String ACTION_REQUEST_PERMISSION = "request_permission";

    /**
     * Shared between the helper and PermissionActivity; it holds only the most recent request's
     * callback.
     */
    private static PermissionsCallback permissionsCallback;

    private PermissionHelper() {
        //hidden
    }

    /**
     * The holder class is initialised on the first call, and the JVM initialises a class once, so
     * every caller gets the same instance.
     */
    public static PermissionHelper getInstance() {
        return InstanceHolder.instance;
    }

    public void requestPermissions(Context context, List<String> permissions, PermissionsCallback callback) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.setAction(ACTION_REQUEST_PERMISSION);
        // Targeting this app's own package pairs with the package check in handleAction, which
        // ignores intents naming another package.
        intent.setPackage(context.getPackageName());
        // Stored before the activity starts, so it is already present when handleAction runs.
        permissionsCallback = callback;
        // putStringArrayListExtra requires an ArrayList, so any List is copied into one.
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        // NEW_TASK allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openAppSystemSettings(Context context) {
        // The package URI selects this app's page within the application details settings.
        Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
        Intent applicationDetailsSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        applicationDetailsSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list once the user leaves it.
        applicationDetailsSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        applicationDetailsSettingsIntent.setData(packageUri);
        context.startActivity(applicationDetailsSettingsIntent);
    }

    private static final class InstanceHolder {
        private static final PermissionHelper instance = new PermissionHelper();
    }

    public static class PermissionActivity extends FragmentActivity {

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            handleAction();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Without setIntent, getIntent() in handleAction would still return the intent the
            // activity was first created with.
            setIntent(intent);
            handleAction();
        }

        private void handleAction() {
            Intent intent = getIntent();
            String packageName = intent != null ? intent.getPackage() : null;
            String action = intent != null ? intent.getAction() : null;
            Bundle extras = intent != null ? intent.getExtras() : null;

            // Requests without an intent, a package or an action, or naming another package, are
            // ignored here.
            if (intent == null ||
                    packageName == null ||
                    action == null ||
                    !Objects.equals(getPackageName(), packageName)) {
                return;
            }


            if (ACTION_REQUEST_PERMISSION.equals(action)) {
                handlePermissionRequest(extras);
            }
        }

        private void handlePermissionRequest(@Nullable Bundle extras) {
            if (extras == null) {
                finish();
                return;
            }

            ArrayList<String> permissions = extras.getStringArrayList("permissions");

            // Without a pending callback no request is made and the activity is finished.
            if (permissionsCallback != null) {
                // The lambda reads the static field when the result arrives, then clears it so a
                // finished request's callback is not reused.
                PermissionsManager permissionsManager = new PermissionsManager(this, response -> {
                    permissionsCallback.onPermissionsResult(response);
                    permissionsCallback = null;
                    finish();
                });
                // The list comes from the intent extra written by requestPermissions.
                permissionsManager.requestPermissions(permissions);
            } else {
                finish();
            }
        }
    }
}
