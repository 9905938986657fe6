// Stand-in for the Pangle ad SDK: init logs the config's app id and name. It shows no ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    public static void init(Context context, TTAdConfig adConfig) {
        Log.i("TTAdSdk", "init appId: " + adConfig.appId + " appName: " + adConfig.appName);
    }
}
