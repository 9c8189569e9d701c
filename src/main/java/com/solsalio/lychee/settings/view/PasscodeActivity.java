/*
 * Shows a passcode screen whose texts and images depend on the stored passcode lock value, with a
 * button that opens the Hexlock listing and closes the screen. The presenter lives in a Mortar
 * child scope named "settings_passcode" on the application context and is reached through the
 * overridden getSystemService. onCreate hands this view to the presenter and onDestroy drops it.
 * Because the scope is looked up by name, later instances of this screen get the same presenter.
 */
package com.solsalio.lychee.settings.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.settings.view.contract.ContextView;
import com.solsalio.lychee.settings.view.presenter.ContextPresenter;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.privatedownloader.R;

public class PasscodeActivity extends AppCompatActivity implements ContextView {
    private LinearLayout headerLayout;
    private ContextPresenter passcodeManager;
    private Button hexlockButton;
    private TextView optionTwoHeader;
    private TextView titleOne;
    private TextView descOne;
    private ImageView threeImage;
    private TextView titleThree;
    private TextView descThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. This works because the getSystemService override needs only
        // the application context, not the window or the layout.
        initPasscodeManager();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        setupToolbar();
        bindViews();
        setupContent();
    }

    private void bindViews() {
        headerLayout = (LinearLayout) findViewById(R.id.header_lly);
        hexlockButton = (Button) findViewById(R.id.get_hexlock_btn);
        optionTwoHeader = (TextView) findViewById(R.id.txtOptionTwoHeader);
        titleOne = (TextView) findViewById(R.id.txtTitleOne);
        descOne = (TextView) findViewById(R.id.txtDescOne);
        threeImage = (ImageView) findViewById(R.id.imgThree);
        titleThree = (TextView) findViewById(R.id.txtTitleThree);
        descThree = (TextView) findViewById(R.id.txtDescThree);

    }

    private void setupContent() {
        // A nonzero stored value selects the first set of texts and images; zero selects the
        // second.
        if (PreferenceHelper.getPasscodeLockValue(getContext()) !=0) {

            headerLayout.setBackgroundResource(R.drawable.passcode_header_creative);
            optionTwoHeader.setText(getResources().getString(R.string.enter_your_pin_or_pattern));
            titleOne.setText(getResources().getString(R.string.try_new_passcode_lock));
            descOne.setText(getResources().getString(R.string.for_better_security));
            threeImage.setImageResource(R.drawable.passcode_pin);
            titleThree.setText(getResources().getString(R.string.use_your_existing_pin));
            descThree.setText(getResources().getString(R.string.hexlock_will_detect));

        }

        else {
            headerLayout.setBackgroundResource(R.drawable.passcode_header);
            optionTwoHeader.setText(getResources().getString(R.string.set_pin_or_pattern));
            titleOne.setText(getResources().getString(R.string.passcode_lock_any_app));
            descOne.setText(getResources().getString(R.string.lock_games_email_gallery));
            threeImage.setImageResource(R.drawable.passcode_secure_icon);
            titleThree.setText(getResources().getString(R.string.protect_your_privacy));
            descThree.setText(getResources().getString(R.string.lock_your_private_apps));

        }

        hexlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes right after starting the listing, so pressing back from the listing
                // skips this screen.
                AndroidUtils.openHexlockListing(getContext());
                finish();
            }
        });


    }

    private void initPasscodeManager() {
        passcodeManager = (ContextPresenter) getSystemService("settings_passcode");
        passcodeManager.takeView(this);
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_activity_passcode_id);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.passcode));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    // Services of this screen's scope (its presenter) are served before the system ones
    @Override
    public Object getSystemService(String name) {
        // Builds the scope once, on the first lookup, with a bundle runner and a new presenter.
        // Later calls, including those from later instances, find it by name and reuse it.
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), "settings_passcode");
        if (scope == null) {
            scope = mortar.MortarScope.buildChild(getApplicationContext())
                    .withService(mortar.bundler.BundleServiceRunner.SERVICE_NAME, new mortar.bundler.BundleServiceRunner())
                    .withService("settings_passcode", new ContextPresenter())
                    .build("settings_passcode");
        }
        // Names the scope serves return its service, so "settings_passcode" yields the presenter.
        // Names it lacks go to the platform lookup.
        if (scope.hasService(name)) {
            return scope.<Object>getService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public void onPause() {
        // Calls the ad helper on every pause, before the platform's own pause handling.
        AdHelper.markInterstitialClosed();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the presenter's hold on this activity. The scope and presenter stay alive for the
        // next instance.
        passcodeManager.dropView(this);
        super.onDestroy();
    }
}
