// Stand-in for the TopOn ad SDK's interstitial: a viewer who watches each ad and closes it.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public ATInterstitialListener getAdListener() {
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
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    /**
     * Unlike the TopOn SDK, which shows the ad over the given activity, this stub ignores the
     * activity and only plays back callbacks.
     */
    public void show(Activity activity) {
        boolean shown = ready;
        ready = false;
        ATAdInfo adInfo = new ATAdInfo(placementId);
        ATSDK.post(() -> {
            if (!shown) {
                listener.onInterstitialAdVideoError(new AdError("no ad is ready"));
                return;
            }
            listener.onInterstitialAdShow(adInfo);
            listener.onInterstitialAdVideoStart(adInfo);
            listener.onInterstitialAdVideoEnd(adInfo);
            listener.onInterstitialAdClose(adInfo);
        });
    }
}
