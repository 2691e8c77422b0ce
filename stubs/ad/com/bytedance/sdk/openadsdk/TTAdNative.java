// Stand-in for the ad SDK (no network): loads made-up ads and answers later on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAds(slot, listener);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        StandIn.post(() -> listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot)));
        StandIn.post(listener::onRewardVideoCached);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        StandIn.post(() -> listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd()));
        StandIn.post(listener::onFullScreenVideoCached);
    }

    private void loadExpressAds(AdSlot slot, NativeExpressAdListener listener) {
        StandIn.post(() -> {
            // The ads (and their views) are made here, on the main thread.
            List<TTNativeExpressAd> ads = new ArrayList<>();
            // This stub always loads at least one ad, even for a count of zero, and never calls
            // onError, unlike the SDK, which fetches over the network and can report an error.
            int count = Math.max(1, slot.getAdCount());
            for (int i = 0; i < count; i++) {
                ads.add(new TTNativeExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }
}
