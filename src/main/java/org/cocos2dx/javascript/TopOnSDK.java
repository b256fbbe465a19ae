/*
 * Wraps the AnyThink ad SDK for a Cocos JavaScript game. initSDK initializes the SDK with
 * appActivity, then creates and loads a rewarded video, an interstitial and a bottom banner. Game
 * code calls the show and hide methods. The SDK listener callbacks reload ads, retry failed loads
 * with exponential backoff, and report revenue to Adjust and AppsFlyer through
 * handleAdjustRevenueReport. Rewarded outcomes go back to JavaScript as
 * window.javaToTs.initVideoSdkResult(n), evaluated on the GL thread: 1 means the reward was
 * granted, 2 means the ad closed without one, and 3 means a load, play or readiness failure.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class TopOnSDK {
    /**
     * Created on the first getInstance call, and reused afterwards; the listener callbacks reach
     * this same object through getInstance.
     */
    static  TopOnSDK s_self = null;
    /**
     * Must be set before initSDK runs. The ad constructors use it as their context, the banner
     * container is added to its content, and it performs the switches to the UI and GL threads.
     */
    public static AppActivity appActivity = null;
    public static TopOnSDK getInstance()
    {
        if (s_self == null) {
            s_self = new TopOnSDK();
        }
        return s_self;
    }

    /**
     * Placement ids passed to the ad constructors; YourScenarioId is passed to show for the
     * rewarded video only.
     */
    String RewardId = "YOUR_REWARD_PLACEMENT_ID";
    String InterPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    String BannerPlacementId = "YOUR_BANNER_PLACEMENT_ID";
    String YourScenarioId = "";

    // 广告播放完毕可以发奖标识
    Boolean canGiveReward = false;
    /**
     * Each init method replaces its ad object, and the listeners reload through these fields, so
     * they always act on the latest instance.
     */
    ATRewardVideoAd mRewardVideoAd;
    ATInterstitial mInterstitialAd;
    ATBannerView mBannerView;
    /**
     * Full-screen overlay added once to the activity content. It is created only while null, so
     * repeated initBannerAd calls add new banners to the same container instead of stacking
     * containers.
     */
    FrameLayout frameLayout;

    /**
     * Starts all three ad types loading; initSDK calls it right after ATSDK.init.
     */
    public void preLoadVideoAd() {
        System.out.println("log preLoadVideoAd ");
        initVideoAd();
        initInterstitialAd();
        initBannerAd();
    }

    public void initSDK () {
        System.out.println("log initSDK ");
        // 渠道信息
        ATSDK.setChannel("Cocos_test_subChannel");
        // ATSDK.init runs first, so the ad objects created in preLoadVideoAd load against an
        // initialized SDK.
        ATSDK.init(appActivity, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
        preLoadVideoAd();
    }

// 重载次数，可按需求自定义
    int retryAttempt = 0;

    /**
     * Builds the rewarded ad, attaches a listener that drives reload, retry and the reward result,
     * then starts the first load.
     */
    public void initVideoAd() {
        mRewardVideoAd = new ATRewardVideoAd(appActivity, RewardId);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            // 激励视频加载成功
            @Override
            public void onRewardedVideoAdLoaded() {
                System.out.println("log onRewardedVideoAdPlayStart 加载成功回调");
                // 加载成功，重置重试次数
                retryAttempt = 0;
            }

            // 激励视频加载失败
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                System.out.println("log onRewardedVideoAdFailed 加载失败回调");
                // The JS bridge is evaluated on the GL thread. Reporting 3 tells the game that no
                // rewarded ad is available, and clearing the flag drops any pending reward.
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.javaToTs.initVideoSdkResult(3)");
                        canGiveReward = false;
                    }
                });
                // 加载视频出错，设置延迟重试
                //加载失败，如重试次数小于3次，指数退避
                if (retryAttempt >= 3) return;
                // Backoff example: attempts 1, 2 and 3 wait 2, 4 and 8 seconds. After the third
                // failure no retry is scheduled until a successful load resets the counter to 0.
                // The min cap of 3 equals the largest attempt, so the delay never exceeds 8
                // seconds.
                retryAttempt++;
                int delaySec = (int) Math.pow(2, Math.min(3, retryAttempt));
                long delayMillis = TimeUnit.SECONDS.toMillis(delaySec);
                // Posted to the main looper, so the reload runs on the UI thread whichever thread
                // delivered the failure.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRewardVideoAd.load();
                    }
                }, delayMillis);

            }

            // 开始播放激励视频
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
                System.out.println("log onRewardedVideoAdPlayStart 开始播放");

            }

            // 激励视频播放完毕
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
                System.out.println("log onRewardedVideoAdPlayEnd 播放结束");
                // Starts loading the next ad as soon as playback ends, so one is ready for the
                // next show.
                mRewardVideoAd.load();
            }

            // 激励视频播放失败
            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
                System.out.println("log showVideo 展示失败回调");
                // Failure during playback: report 3, clear the reward flag and start a fresh load.
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("window.javaToTs.initVideoSdkResult(3)");
                        canGiveReward = false;
                        mRewardVideoAd.load();
                    }
                });
            }

            // 激励视频播放被关闭
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
                System.out.println("log showVideo 广告关闭回调");
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // canGiveReward is only set by onReward, so this branch depends on that
                        // callback arriving before the close. For example, if the player watches
                        // to the end, onReward sets the flag, and the close sends 1 and records
                        // one ad event. If the player skips early, the flag stays false and the
                        // close sends 2.
                        if (canGiveReward) {
                            // 发放奖励
                            System.out.println("log onRewardedVideoAdPlayEnd 播放结束");
                            Cocos2dxJavascriptJavaBridge.evalString("window.javaToTs.initVideoSdkResult(1)");
                            TDSDK.getInstance().onEvent("user_add", "ads_cnt", "1");
                        } else {
                            Cocos2dxJavascriptJavaBridge.evalString("window.javaToTs.initVideoSdkResult(2)");
                        }
                        // Resets the flag so no reward carries over into the next ad, then
                        // preloads that next ad.
                        canGiveReward = false;
                        mRewardVideoAd.load();
                    }
                });
            }

            // 激励视频点击
            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
                System.out.println("log onRewardedVideoAdPlayClicked 点击");
            }

            // 激励视频奖励发放
            @Override
            public void onReward(ATAdInfo adInfo) {
                System.out.println("log showVideo 发奖励");
                // Only marks the reward; the game is told when the ad closes. Revenue for rewarded
                // ads is reported here rather than at the close.
                canGiveReward = true;
                TDSDK.getInstance().onVideo("激励奖励", adInfo.getPublisherRevenue().toString());
                TopOnSDK.getInstance().handleAdjustRevenueReport(adInfo, "Reward");
            }
        });
        mRewardVideoAd.load();
    }

    /**
     * The readiness check and show run on the UI thread. If no ad is ready, the game gets 3 at
     * once and a new load starts, so a later call can succeed. eventName is only logged.
     */
    public void showVideo(String eventName) {
        System.out.println("log showVideo " + eventName);
        appActivity.runOnUiThread(() -> {
            if (mRewardVideoAd.isAdReady()) {
                mRewardVideoAd.show(appActivity, YourScenarioId);
            } else {
                appActivity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("window.javaToTs.initVideoSdkResult(3)"));
                mRewardVideoAd.load();
            }
        });
    }

    // 处理计算广告回调的逻辑
    public void handleAdjustRevenueReport(ATAdInfo atAdInfo, String adType) {
        System.out.println("log handleAdjustRevenueReport atAdInfo" + atAdInfo);
        // Sends the same impression revenue, amount and currency, to both Adjust and AppsFlyer,
        // with the source labeled topon_sdk. For Adjust, the network is the numeric network firm
        // id turned into a string.
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("topon_sdk");

        adjustAdRevenue.setRevenue(atAdInfo.getPublisherRevenue(), atAdInfo.getCurrency());
        adjustAdRevenue.setAdRevenueNetwork(String.valueOf(atAdInfo.getNetworkFirmId()));
        adjustAdRevenue.setAdRevenueUnit(atAdInfo.getAdsourceId());
        adjustAdRevenue.setAdRevenuePlacement(atAdInfo.getPlacementId());
        Adjust.trackAdRevenue(adjustAdRevenue);

        // 将AdRevenue数据通过AppsFlyerTracker发送到AppsFlyer。
        Map<String, Object> additionalParameters = new HashMap<>();
        // Extra AppsFlyer fields. adType is the caller's label: Reward, Interstitial or Banner.
        additionalParameters.put("country", atAdInfo.getCountry());
        additionalParameters.put("ad_unit", atAdInfo.getAdsourceId());
        additionalParameters.put("ad_type", adType);
        additionalParameters.put("placement", atAdInfo.getPlacementId());
        System.out.println("log 广告收入 additionalParameters " + additionalParameters);
        AppsFlyerLib.getInstance().logAdRevenue(
                new AFAdRevenueData("topon_sdk", MediationNetwork.TOPON, atAdInfo.getCurrency(), atAdInfo.getPublisherRevenue()),
                additionalParameters
        );
    }

    /**
     * Kept separate from retryAttempt, so interstitial and rewarded failures back off
     * independently.
     */
    int interRetryAttempt = 0;
    //初始化mInterstitialAd
    public void initInterstitialAd() {
        mInterstitialAd = new ATInterstitial(appActivity, InterPlacementId);
        mInterstitialAd.setAdListener(new ATInterstitialListener() {

            @Override
            public void onInterstitialAdLoaded() {
                System.out.println("log onInterstitialAdLoaded 加载成功回调");
                interRetryAttempt = 0;

            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                System.out.println("log onInterstitialAdLoadFail 加载失败回调");

                //加载失败，如重试次数小于3次，指数退避
                if (interRetryAttempt >= 3) return;
                // Same schedule as the rewarded ad: 2, 4 and then 8 seconds, with at most three
                // retries until a successful load resets the counter.
                interRetryAttempt++;

                int delaySec = (int) Math.pow(2, Math.min(3, interRetryAttempt));
                long delayMillis = TimeUnit.SECONDS.toMillis(delaySec);
                // A Handler built with no argument binds to the looper of the thread running this
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInterstitialAd.load();
                    }
                }, delayMillis);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                System.out.println("log onInterstitialAdClicked ");
                //再次加载
                mInterstitialAd.load();
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                // The interstitial reloads on show, click, video end, video error and close, so
                // one impression can issue several load calls.
                System.out.println("log onInterstitialAdShow ");
                //再次加载
                mInterstitialAd.load();
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                System.out.println("log onInterstitialAdClose 广告关闭回调");
                mInterstitialAd.load();
                // Interstitial revenue is reported at close, using the closed ad's info.
                TopOnSDK.getInstance().handleAdjustRevenueReport(adInfo, "Interstitial");
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
                System.out.println("log onInterstitialAdVideoStart 开始播放");
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
                System.out.println("log onInterstitialAdVideoEnd 播放结束");
                mInterstitialAd.load();
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                System.out.println("log onInterstitialAdVideoError 展示失败回调");
                mInterstitialAd.load();
            }

        });
        mInterstitialAd.load();
    }

    /**
     * Unlike showVideo, this sends the game no result when no ad is ready; it only starts a load.
     */
    public void showInterstitialVideo(String eventName) {
        System.out.println("log showInterstitialVideo " + eventName);
        appActivity.runOnUiThread(() -> {
            if (mInterstitialAd.isAdReady()) {
                mInterstitialAd.show(appActivity);
            } else {
                mInterstitialAd.load();
            }
        });
    }

    //初始化mBannerView
    public void initBannerAd() {
        // Builds a new banner view on each call and adds it to the shared frameLayout.
        mBannerView = new ATBannerView(appActivity);
        mBannerView.setPlacementId(BannerPlacementId);

        if (frameLayout == null) {
            frameLayout = new FrameLayout(appActivity);
            appActivity.addContentView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        DisplayMetrics displayMetrics = appActivity.getResources().getDisplayMetrics();

        // The banner spans the full screen width in pixels, sits at the bottom and wraps its
        // height to its content.
        int width = displayMetrics.widthPixels;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        mBannerView.setLayoutParams(layoutParams);

        frameLayout.addView(mBannerView);

        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                System.out.println("log onBannerLoaded ");
            }

            @Override
            public void onBannerFailed(AdError adError) {
                System.out.println("log onBannerFailed ");
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                System.out.println("log onBannerClicked ");
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                System.out.println("log onBannerShow ");
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                // On close, the view is detached from its parent, but the field still holds it.
                System.out.println("log onBannerClose ");
                // 广告关闭时移除视图
                if (mBannerView != null && mBannerView.getParent() != null) {
                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                System.out.println("log onBannerAutoRefreshed ");
                // Banner revenue is reported on each auto refresh, not on the first show.
                TopOnSDK.getInstance().handleAdjustRevenueReport(atAdInfo, "Banner");
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                System.out.println("log onBannerAutoRefreshFail ");
            }
        });

        // Size hints passed to the SDK match the layout: width in pixels, and WRAP_CONTENT (-2) as
        // the height.
        Map<String, Object> localExtra = new HashMap<String, Object>();
        localExtra.put("key_width", width);
        localExtra.put("key_height", FrameLayout.LayoutParams.WRAP_CONTENT);
        mBannerView.setLocalExtra(localExtra);
        mBannerView.loadAd();
    }

    /**
     * If there is no banner, this builds and loads one through initBannerAd; otherwise it asks the
     * existing view to load again.
     */
    public void showBannerVideo(String eventName) {
        System.out.println("log showBannerVideo " + eventName);
        if (mBannerView == null) {
            initBannerAd();
        } else {
            mBannerView.loadAd();
        }
    }

    public void hideBannerVideo(String eventName) {
        System.out.println("log hideBannerVideo " + eventName);
        if (mBannerView != null) {
            System.out.println("log 移除横屏页面 ");
            // Runs on the container's UI queue. Because the field is nulled first, the
            // showBannerVideo call that follows takes the initBannerAd path and builds and loads a
            // fresh banner. Hiding therefore replaces the banner rather than leaving the bottom of
            // the screen empty.
            frameLayout.post(() -> {
                frameLayout.removeView(mBannerView);
                frameLayout.postInvalidate();
                frameLayout.requestLayout();
                mBannerView = null;
                TopOnSDK.getInstance().showBannerVideo("增加横屏页面");
            });
        } else {
            System.out.println("log 已经移除横屏页面 " + eventName);
        }
    }
}
