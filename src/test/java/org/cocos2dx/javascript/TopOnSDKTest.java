/*
 * Tests TopOnSDK on Robolectric against the stub ad SDK, judging each result from what the stubs
 * print to System.out and from what Adjust writes to the Android log. Each test takes a fresh
 * instance, launches AppActivity through AppStart.launch, then calls the sdk's show or hide
 * methods or fires listener callbacks directly. The stubs post every ad callback to the main
 * looper, so nothing is delivered until the looper is idled or its clock is advanced. The failure
 * tests empty a placement id before launch, because launch already starts the first loads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopOnSDKTest {
    /**
     * Kept so restoreOutput can hand System.out back and later tests print to the console again.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Shared handle on the main looper: idle runs the tasks due now, and idleFor also moves the
     * clock forward so delayed retries and banner refreshes run.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private TopOnSDK sdk;

    @Before
    public void captureOutput() {
        // The stubs for TDSDK, ATSDK, AppsFlyer and the JavaScript bridge all print with
        // System.out.println, so everything they report lands in this buffer; autoflush keeps it
        // current.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // s_self is cleared before getInstance so that edits a test makes to the instance, such as
        // an emptied RewardId, are made on an instance built for this test.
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

    private int count(String text) {
        // Counts occurrences: limit -1 keeps trailing empty pieces, so pieces minus one is the
        // count, and quote makes the brackets in "initVideoSdkResult(3)" literal. For example, "ab
        // ab" split on "ab" gives "", " ", "", that is 3 pieces and 2 occurrences.
        return printed().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** The ad revenue package that Adjust queued for this placement, as its verbose log shows it. */
    private String adjustAdRevenue(String placement) throws InterruptedException {
        // Polls the log up to 100 times, 100 ms apart, so Adjust has about 10 s to write the
        // package.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Whitespace is collapsed so that a package logged over several lines can be
                // matched as one line.
                String msg = item.msg.replaceAll("\\s+", " ");
                // The space after the placement keeps one id from matching a longer id that starts
                // with it.
                if (msg.startsWith("Path: /ad_revenue") && msg.contains("ad_revenue_placement " + placement + " ")) {
                    return msg;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Adjust queued no ad revenue for " + placement);
    }

    private void assertRevenueReported(String placement, String adType) throws InterruptedException {
        String adRevenue = adjustAdRevenue(placement);
        // The network 66 and unit 660001 are the fixed values of the ATAdInfo stub, which shows
        // that they reached Adjust.
        assertTrue(adRevenue, adRevenue.contains("ad_revenue_network 66 ") && adRevenue.contains("ad_revenue_unit 660001 "));
        // The text follows AFAdRevenueData.toString: monetization network, mediation network,
        // revenue, then currency.
        assertTrue(printed().contains("AppsFlyer logAdRevenue topon_sdk TOPON 0.002 USD"));
        assertTrue(printed().contains("ad_type=" + adType + ", placement=" + placement + "}"));
        // The country comes from ATAdInfo.getCountry, which returns the default Locale's country.
        assertTrue(printed().contains("{country=US,"));
    }

    /** The first failure has happened: a retry follows 2, 4 and 8 s later, then none. */
    private void assertRetriedAfter2And4And8SecondsOnly(String failed) {
        int failures = 1;
        // The clock is cumulative, so the checks fall at 0, 2, 6, 14 and 74 s. The expected count
        // runs 1, 2, 3, 4 and then min(5, 4) = 4, which proves that no fourth retry comes.
        for (int seconds : new int[] {0, 2, 4, 8, 60}) {
            main.idleFor(Duration.ofSeconds(seconds));
            assertEquals(Math.min(failures++, 4), count(failed));
        }
    }

    @Test
    public void startInitialisesTheSdkLoadsTheAdsAndPinsTheBanner() {
        AppActivity activity = AppStart.launch();

        // A non-null channel in this line shows that setChannel ran before ATSDK.init.
        assertTrue(printed().contains("ATSDK init YOUR_TOPON_APP_ID channel Cocos_test_subChannel"));
        // Ready only because launch idled the looper and delivered the posted load results.
        assertTrue(sdk.mRewardVideoAd.isAdReady());
        assertTrue(sdk.mInterstitialAd.isAdReady());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, sdk.frameLayout.getParent());
        assertSame(sdk.frameLayout, sdk.mBannerView.getParent());
        assertEquals(1, count("log onBannerLoaded"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sdk.mBannerView.getLayoutParams();
        // The banner is stretched to the screen width and pinned to the bottom of the frame.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.width);
        assertEquals(Gravity.BOTTOM, params.gravity);
    }

    @Test
    public void watchedRewardedVideoGrantsOnceAndReportsRevenue() throws InterruptedException {
        AppStart.launch();
        sdk.showVideo("double");
        main.idle();

        assertEquals(1, count("evalString window.javaToTs.initVideoSdkResult(1)"));
        assertTrue(printed().contains("log TDSDK onEvent user_add ads_cnt 1"));
        assertTrue(printed().contains("log TDSDK onVideo 激励奖励 0.002"));
        assertRevenueReported("YOUR_REWARD_PLACEMENT_ID", "Reward");
        // Ready again after the show, so closing a shown ad starts a new load.
        assertTrue(sdk.mRewardVideoAd.isAdReady());

        // The next ad is closed before its reward: the last grant is not carried into it.
        sdk.mRewardVideoAd.getAdListener().onRewardedVideoAdClosed(new ATAdInfo(sdk.RewardId));
        main.idle();
        assertEquals(1, count("evalString window.javaToTs.initVideoSdkResult(2)"));
        assertEquals(1, count("evalString window.javaToTs.initVideoSdkResult(1)"));
    }

    @Test
    public void rewardedLoadFailureAnswers3AndBacksOffThreeTimes() {
        // With an empty id, ATSDK.loadError returns an error for each load, so every load fails.
        sdk.RewardId = "";
        AppStart.launch();
        String failed = "evalString window.javaToTs.initVideoSdkResult(3)";
        assertRetriedAfter2And4And8SecondsOnly(failed);

        // No ad ready: the script gets 3 at once, and the reload that follows fails with 3 too.
        sdk.showVideo("not ready");
        main.idle();
        // Six results: four from the back-off, one given at once because no ad is ready, and one
        // from the reload that follows.
        assertEquals(6, count(failed));

        // A load callback and then a failing load: the count after a further 2 s shows that the
        // back-off starts over at 2 s.
        sdk.mRewardVideoAd.getAdListener().onRewardedVideoAdLoaded();
        sdk.mRewardVideoAd.load();
        main.idle();
        assertEquals(7, count(failed));
        main.idleFor(Duration.ofSeconds(2));
        assertEquals(8, count(failed));
    }

    @Test
    public void shownInterstitialReportsRevenueAtCloseAndReloads() throws InterruptedException {
        AppStart.launch();
        sdk.showInterstitialVideo("level end");
        main.idle();

        assertTrue(printed().contains("log onInterstitialAdClose"));
        assertRevenueReported("YOUR_INTERSTITIAL_PLACEMENT_ID", "Interstitial");
        assertTrue(sdk.mInterstitialAd.isAdReady());
    }

    @Test
    public void interstitialLoadFailureBacksOffAndNotReadyReloads() {
        sdk.InterPlacementId = "";
        AppStart.launch();
        String failed = "log onInterstitialAdLoadFail";
        assertRetriedAfter2And4And8SecondsOnly(failed);

        sdk.showInterstitialVideo("not ready");
        main.idle();
        // Five failures: the four from the back-off plus the reload set off by the show when no ad
        // is ready.
        assertEquals(5, count(failed));
        // The interstitial stub's show reports onInterstitialAdVideoError when nothing is ready,
        // so its absence shows that show was never called.
        assertFalse(printed().contains("log onInterstitialAdVideoError"));

        sdk.mInterstitialAd.getAdListener().onInterstitialAdLoaded();
        sdk.mInterstitialAd.load();
        // No idle comes first: idleFor also runs the immediate failure, and then the retry 2 s
        // later, which gives 7.
        main.idleFor(Duration.ofSeconds(2));
        assertEquals(7, count(failed));
    }

    @Test
    public void shownBannerReportsRevenueOnEachAutoRefresh() throws InterruptedException {
        AppStart.launch();
        sdk.showBannerVideo("home");
        main.idle();
        assertTrue(printed().contains("log onBannerShow"));

        // 30 s is the stub banner's refresh period: revenue is expected from the auto refresh, not
        // from the first show.
        main.idleFor(Duration.ofSeconds(30));
        assertRevenueReported("YOUR_BANNER_PLACEMENT_ID", "Banner");
    }

    @Test
    public void hiddenOrClosedBannerLeavesTheScreen() {
        AppStart.launch();
        sdk.showBannerVideo("home");
        main.idle();
        ATBannerView shown = sdk.mBannerView;

        // A hide puts a fresh banner in place, and it loads; the next show loads it again.
        sdk.hideBannerVideo("level");
        main.idle();
        assertNull(shown.getParent());
        assertSame(sdk.frameLayout, sdk.mBannerView.getParent());
        // Three loads: one at launch, one for the show and one for the fresh banner put in by the
        // hide.
        assertEquals(3, count("log onBannerLoaded"));
        sdk.showBannerVideo("home");
        main.idle();
        assertEquals(4, count("log onBannerLoaded"));

        // The callback is fired with a null info and the looper is not idled, so the banner must
        // leave its parent inside the callback itself.
        sdk.mBannerView.getBannerAdListener().onBannerClose(null);
        assertNull(sdk.mBannerView.getParent());
    }
}
