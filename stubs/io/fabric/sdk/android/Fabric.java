// Stand-in for Fabric 1.x (io.fabric.sdk.android:fabric, not served by any registry): a plain
// crash-reporting stand-in; no kit is started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        Log.d("Fabric", "kits not started: " + kits.length);
    }
}
