// Stand-in for the TopOn ad SDK's banner view: a loaded banner shows at once, then refreshes its
// ad every 30 s for as long as it is on the screen.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private static final long REFRESH_MILLIS = 30_000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public ATBannerListener getBannerAdListener() {
        return listener;
    }

    /** The requested ad size; every ad of the stand-in network fits any size. */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void loadAd() {
        AdError error = ATSDK.loadError(placementId);
        handler.removeCallbacksAndMessages(null);
        ATSDK.post(() -> {
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            listener.onBannerLoaded();
            listener.onBannerShow(new ATAdInfo(placementId));
            handler.postDelayed(this::refresh, REFRESH_MILLIS);
        });
    }

    private void refresh() {
        if (getParent() != null) {
            listener.onBannerAutoRefreshed(new ATAdInfo(placementId));
            handler.postDelayed(this::refresh, REFRESH_MILLIS);
        }
    }
}
