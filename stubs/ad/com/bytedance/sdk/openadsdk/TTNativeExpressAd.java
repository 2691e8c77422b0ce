// Stand-in for the ad SDK (no network): a template ad whose view is a plain labelled box.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TTNativeExpressAd {

    /** Opens a page on click; never TTAdConstant.INTERACTION_TYPE_DOWNLOAD. */
    private static final int INTERACTION_TYPE = 2;
    private static final String CLOSE_TEXT = "不感兴趣";

    private final AdSlot slot;
    private final Map<String, Object> mediaExtra = StandIn.newMediaExtra();
    private final FrameLayout view;
    private ExpressAdInteractionListener interactionListener;
    private ExpressVideoAdListener videoListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TextView closeLabel;
    private Dialog dialog;
    private boolean shown;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new FrameLayout(context);
        view.setBackgroundColor(0xFFFFE0B2);
        TextView label = new TextView(context);
        label.setText("广告");
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setOnClickListener(v -> StandIn.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdClicked(view, INTERACTION_TYPE);
            }
        }));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    StandIn.post(() -> notifyShown());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void notifyShown() {
        if (interactionListener != null) {
            interactionListener.onAdShow(view, INTERACTION_TYPE);
        }
        if (videoListener != null) {
            videoListener.onVideoAdStartPlay();
            videoListener.onVideoAdComplete();
        }
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        videoListener = listener;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtra;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void setSlideIntervalTime(int intervalMs) {
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        // Never called back: no ad here is of the download type.
    }

    /**
     * Rendering cannot fail in this stub: it reports the slot's accepted width and height as the
     * rendered size, while the SDK renders the template and can call onRenderFail.
     */
    public void render() {
        StandIn.post(() -> {
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(),
                        slot.getExpressViewAcceptedHeight());
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    /**
     * Always an empty list in this stub, whereas the SDK can offer dislike reasons.
     */
    public List<FilterWord> getFilterWords() {
        return new ArrayList<>();
    }

    /**
     * Here the dislike choice is a text label added to the ad's own view, and tapping it selects
     * at once; the SDK instead opens its own dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
        if (closeLabel == null) {
            closeLabel = new TextView(view.getContext());
            closeLabel.setText(CLOSE_TEXT);
            closeLabel.setOnClickListener(v -> StandIn.post(() -> {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, CLOSE_TEXT);
                }
            }));
            view.addView(closeLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    public void showInteractionExpressAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissDialog();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> StandIn.post(() -> {
            if (interactionListener instanceof AdInteractionListener) {
                ((AdInteractionListener) interactionListener).onAdDismiss();
            }
        }));
        dialog.show();
    }

    public void destroy() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
