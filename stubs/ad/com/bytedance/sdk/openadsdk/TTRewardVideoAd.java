// Stand-in for the ad SDK (no network): a reward video that "plays" at once and always rewards.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

public class TTRewardVideoAd {

    private final AdSlot slot;
    private final Map<String, Object> mediaExtra = StandIn.newMediaExtra();
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    /**
     * Nothing plays: show, completion, a verified reward and close come together, unlike the real
     * SDK, where they follow the viewing.
     */
    public void showRewardVideoAd(Activity activity) {
        // The listener is read when this runs: the app may set it after calling show.
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName(), 0, "");
            listener.onAdClose();
        });
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        // Never called back: no ad here is of the download type.
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtra;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }
}
