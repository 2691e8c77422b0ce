// Stand-in for the ad SDK (no network): a reason offered for disliking an ad (the stand-in offers none).
package com.bytedance.sdk.openadsdk;

public class FilterWord {
}
