// Stand-in for the ad SDK (no network): a full screen video that "plays" at once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

public class TTFullScreenVideoAd {

    private final Map<String, Object> mediaExtra = StandIn.newMediaExtra();
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    /**
     * Nothing plays: show, complete and close come together in one post.
     */
    public void showFullScreenVideoAd(Activity activity) {
        // The listener is read when this runs, not when it is posted.
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtra;
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
