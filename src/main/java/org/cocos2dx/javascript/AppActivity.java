package org.cocos2dx.javascript;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's start: starts Adjust, then hands itself to TopOnSDK and starts the ads.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdjustConfig adjustConfig = new AdjustConfig(this, "YOUR_ADJ_TKN", AdjustConfig.ENVIRONMENT_SANDBOX);
        adjustConfig.setLogLevel(LogLevel.VERBOSE);
        Adjust.initSdk(adjustConfig);

        TopOnSDK.appActivity = this;
        TopOnSDK.getInstance().initSDK();
    }
}
