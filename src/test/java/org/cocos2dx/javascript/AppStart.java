package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.adjust.sdk.SystemLifecycleContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app on Robolectric as a device would, then plays the script layer's calls. Not part
 * of the default test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Does the device's part (INTERNET granted, Adjust's lifecycle provider set up) and launches AppActivity. */
    static AppActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(SystemLifecycleContentProvider.class);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        launch();
        TopOnSDK sdk = TopOnSDK.getInstance();
        sdk.showVideo("start");
        shadowOf(Looper.getMainLooper()).idle();
        sdk.showInterstitialVideo("start");
        shadowOf(Looper.getMainLooper()).idle();
        sdk.showBannerVideo("start");
        shadowOf(Looper.getMainLooper()).idle();
        sdk.hideBannerVideo("start");
        shadowOf(Looper.getMainLooper()).idle();
        // Adjust queues its packages on its own thread: give it time to log them.
        Thread.sleep(3000);
    }
}
