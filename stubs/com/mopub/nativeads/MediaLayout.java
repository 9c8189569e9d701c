// Stand-in for the MoPub SDK 4.x native-ads API (com.mopub:mopub-sdk, not served by any
// registry): a plain ad stand-in; no ad ever loads.
package com.mopub.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The video area named by the video-ad layouts; it stays empty. */
public class MediaLayout extends FrameLayout {

    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
