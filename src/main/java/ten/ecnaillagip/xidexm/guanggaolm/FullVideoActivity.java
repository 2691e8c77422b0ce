/*
 * Shows one full-screen video ad and then closes itself. onCreate starts the ad SDK through
 * TTAdManagerHolder and asks for a vertical ad. If the load fails, the activity finishes. If it
 * succeeds, the load callback attaches the interaction callbacks and shows the ad. While the ad
 * plays, its show and its bar click are reported to the backend through AppData.report under that
 * ad's request id, and closing the ad finishes the activity.
 */
package ten.ecnaillagip.xidexm.guanggaolm;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import ten.ecnaillagip.xidexm.guanggaolm.config.TTAdManagerHolder;
import ten.ecnaillagip.xidexm.guanggaolm.utils.AppData;

//全屏视频广告，广告关闭或加载失败时结束
public class FullVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TTAdManagerHolder.get only returns the SDK's manager and does not start the SDK, so init
        // has to run first; a repeated onCreate skips the second start.
        TTAdManagerHolder.init(this);
        TTAdNative adNative = TTAdManagerHolder.get().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                finish();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The request id ties both reports to this ad: for request id r7, a show reports
                // /3/1/r7 and a bar click reports /3/2/r7.
                String requestId = (String) ad.getMediaExtraInfo().get("request_id");
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        AppData.report(FullVideoActivity.this, "/3/1/" + requestId);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AppData.report(FullVideoActivity.this, "/3/2/" + requestId);
                    }

                    @Override
                    public void onAdClose() {
                        finish();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                ad.showFullScreenVideoAd(FullVideoActivity.this);
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }
}
