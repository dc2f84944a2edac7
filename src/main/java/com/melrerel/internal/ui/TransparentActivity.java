/*
 * Invisible pass-through activity that hands each intent it receives, on create or as a new
 * intent, to PushOpenIntentHelper, but only when the intent is addressed to this app's own
 * package. Whether or not the intent was handled, the activity finishes itself one second later.
 */
package com.melrerel.internal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.push.PushOpenIntentHelper;

import java.util.Objects;

public class TransparentActivity extends AppCompatActivity {

    private static final String TAG = TransparentActivity.class.getCanonicalName();
    /**
     * Built during construction, which runs on the main thread, so the delayed finish is posted to
     * the main looper.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private final Logger devLog = LoggerFactory.getDevLogger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        devLog.d(TAG, "onCreate: ", intent);
        passIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        devLog.d(TAG, "onNewIntent: ", intent);
        passIntent(intent);
    }

    private void passIntent(Intent intent) {
        // getPackage() returns only an explicitly set package, so intents without one are not
        // forwarded.
        if (intent != null && Objects.equals(getPackageName(), intent.getPackage())) {
            new PushOpenIntentHelper().handleIntent(this, intent);
            devLog.d(TAG, "called handleIntent()");
        }

        // Each call posts its own delay, so a new intent arriving within the second gets handled
        // and then a second finish is queued.
        handler.postDelayed(() -> {
            finish();
            devLog.d(TAG, "finishedActivity!!!");
        },1000);
    }
}
