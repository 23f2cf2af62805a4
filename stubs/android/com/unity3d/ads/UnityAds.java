// Stand-in for com.unity3d.ads.UnityAds of the Unity Ads SDK (not served here).
package com.unity3d.ads;

import android.content.Context;

/** Initialisation completes at once; no ad is fetched. */
public final class UnityAds {

    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        if (context == null || gameId == null || gameId.isEmpty()) {
            return;
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
