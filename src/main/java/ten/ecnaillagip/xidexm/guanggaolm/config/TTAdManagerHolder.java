/*
 * Starts the ad SDK once per process: init is synchronized and guarded by sInit and passes the
 * application context, and get returns the SDK's manager for callers that ran init first.
 */
package ten.ecnaillagip.xidexm.guanggaolm.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    //只初始化一次广告SDK
    public static synchronized void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder().appId("YOUR_AD_APP_ID").build());
            sInit = true;
        }
    }
}
