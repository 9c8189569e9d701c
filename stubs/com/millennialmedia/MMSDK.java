// Stand-in for the Millennial Media 6.x ad SDK (com.millennialmedia:android-ads, not served by
// any registry): a plain ad stand-in.
package com.millennialmedia;

import android.app.Application;

public final class MMSDK {

    private MMSDK() {
    }

    /** Nothing to initialise: no Millennial Media ad is ever requested. */
    public static void initialize(Application application) throws MMException {
    }
}
