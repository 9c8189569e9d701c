// Stand-in for the Fillr browser autofill SDK, renamed to com.quatalor.browsersdk (a vendor SDK
// not served by any registry): a plain autofill stand-in that does nothing.
package com.quatalor.browsersdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The autofill toolbar placed in layouts; it stays empty. */
public class FillrToolbarView extends View {

    public FillrToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
