/*
 * A GridLayoutManager that passes its constructor arguments through unchanged and only turns off
 * predictive item animations.
 */
package com.solsalio.lychee.gallery.view.CustomViews;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class WrapGridlayoutManager extends GridLayoutManager {
    public WrapGridlayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapGridlayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrapGridlayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning false tells RecyclerView to skip the pre-layout pass used for predictive add and
     * remove animations, so item changes are laid out in one pass.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

}
