/*
 * A settings row whose widget shows the stored number of simultaneous downloads. Each bind resets
 * the row to full width, 220 pixels high with no padding, and writes the number read from
 * PreferenceHelper into the row's text view.
 */
package com.solsalio.lychee.settings.view.customview;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.privatedownloader.R;

public class SimultaneousDownloadsPreference extends Preference {

    public SimultaneousDownloadsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidgetLayoutResource(R.layout.settings_simultaneous_downloads);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 220));
        // Padding is cleared after super.onBindView, so it overrides whatever padding the layout
        // gave the row.
        view.setPadding(0, 0, 0, 0);

        PreferenceHelper.getDefaultPreferences(getContext());

        ((TextView)view.findViewById(R.id.simultaneous_downloads_number_TextView)).setText(PreferenceHelper.getSimultaneousDownloads(getContext())+"");
    }
}
