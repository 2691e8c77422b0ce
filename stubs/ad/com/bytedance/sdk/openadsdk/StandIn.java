// Stand-in for the ad SDK (no network): shared helpers for the other stand-in classes.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class StandIn {

    private StandIn() {
    }

    /** Runs the task later on the main thread, whatever thread calls this. */
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Extra info of one ad, holding a "request_id" unique to that ad. */
    static Map<String, Object> newMediaExtra() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("request_id", UUID.randomUUID().toString());
        return extra;
    }
}
