// Stand-in for the ad SDK (no network): the SDK entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        // Nothing to set up: the stand-in has no network and no account.
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
