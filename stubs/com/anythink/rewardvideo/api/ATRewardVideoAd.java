// Stand-in for the TopOn ad SDK's rewarded video: a viewer who watches each ad to the end.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public ATRewardVideoListener getAdListener() {
        return listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        AdError error = ATSDK.loadError(placementId);
        ATSDK.post(() -> {
            ready = error == null;
            if (ready) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailed(error);
            }
        });
    }

    /**
     * This stub ignores the activity and the scenario that the TopOn SDK uses to show the ad, and
     * only plays back callbacks.
     */
    public void show(Activity activity, String scenario) {
        boolean shown = ready;
        ready = false;
        ATAdInfo adInfo = new ATAdInfo(placementId);
        ATSDK.post(() -> {
            if (!shown) {
                listener.onRewardedVideoAdPlayFailed(new AdError("no ad is ready"), adInfo);
                return;
            }
            listener.onRewardedVideoAdPlayStart(adInfo);
            listener.onReward(adInfo);
            listener.onRewardedVideoAdPlayEnd(adInfo);
            listener.onRewardedVideoAdClosed(adInfo);
        });
    }
}
