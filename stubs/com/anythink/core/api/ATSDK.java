// Stand-in for the TopOn (AnyThink) ad SDK's entry point. It reaches no ad network: once init has
// run, every placement with an id is filled at once, and each result is posted to the main looper.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ATSDK {
    private static boolean initialised;
    private static String channel;

    public static void setChannel(String channel) {
        ATSDK.channel = channel;
    }

    public static void init(Context context, String appId, String appKey) {
        initialised = true;
        System.out.println("ATSDK init " + appId + " channel " + channel);
    }

    /** The error that a load of this placement ends in, or null when an ad is filled. */
    public static AdError loadError(String placementId) {
        if (!initialised) {
            return new AdError("ATSDK.init has not run");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new AdError("placement id is empty");
        }
        return null;
    }

    /** Delivers a callback on the main looper, as the SDK delivers its callbacks. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
