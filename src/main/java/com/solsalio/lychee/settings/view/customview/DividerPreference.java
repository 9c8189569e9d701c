/*
 * A settings row that shows the settings_divider widget layout. On each bind it forces the row to
 * full width and a height of one pixel, so it draws as a thin line.
 */
package com.solsalio.lychee.settings.view.customview;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsalio.privatedownloader.R;

public class DividerPreference extends Preference {

    public DividerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidgetLayoutResource(R.layout.settings_divider);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // LayoutParams sizes are in pixels, so the height is exactly 1 px on every screen density.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
    }

}
