package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TopOnSDKTest {
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private TopOnSDK sdk;

    @Before
    public void captureOutput() {
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        TopOnSDK.s_self = null;
        sdk = TopOnSDK.getInstance();
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    private String printed() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void startInitialisesTheSdkLoadsTheAdsAndPinsTheBanner() {
        AppActivity activity = AppStart.launch();

        assertTrue(printed().contains("ATSDK init YOUR_TOPON_APP_ID channel Cocos_test_subChannel"));
        assertTrue(sdk.mRewardVideoAd.isAdReady());
        assertTrue(sdk.mInterstitialAd.isAdReady());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, sdk.frameLayout.getParent());
        assertSame(sdk.frameLayout, sdk.mBannerView.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sdk.mBannerView.getLayoutParams();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.width);
        assertEquals(Gravity.BOTTOM, params.gravity);
    }
}
