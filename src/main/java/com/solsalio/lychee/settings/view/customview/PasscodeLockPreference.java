/*
 * A settings row with a switch widget that mirrors whether the passcode lock is in effect. Each
 * bind gives the row a fixed height with no padding, then sets the switch from isLockShown. That
 * check needs PasscodeUtils to report Hexlock installed and at a supported version, and
 * PreferenceHelper to report the setting enabled.
 */
package com.solsalio.lychee.settings.view.customview;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.solsalio.lychee.util.PasscodeUtils;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.privatedownloader.R;

public class PasscodeLockPreference extends Preference {

    public PasscodeLockPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidgetLayoutResource(R.layout.passcode_lock_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // 220 is in pixels, not dp, so the row's visual height varies with screen density.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 220));
        view.setPadding(0, 0, 0, 0);

        // whenever the row is bound, as SettingsFragment sets a row already laid out
        ((Switch) view.findViewById(R.id.switchPasscode)).setChecked(isLockShown(getContext()));
    }

    /**
     * True only when all three checks pass; && stops at the first false one, so later checks are
     * skipped.
     */
    public static boolean isLockShown(Context context) {
        return PasscodeUtils.isHexlockInstalled(context) && PasscodeUtils.isHexlockVersionSupported(context)
                && PreferenceHelper.isPasscodeLockEnabled(context);
    }
}
