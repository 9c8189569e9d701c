/*
 * Hosts the settings screen: a toolbar, a purchase or promotion button set up from remote config
 * keys, a banner, and a settings fragment in content_frame. Like the passcode screen, it gets its
 * presenter from a Mortar child scope on the application context, named "settings", and registers
 * itself with it. The presenter can call back into it to clear WebView history, cache and cookies,
 * and to broadcast the passcode lock state.
 */
package com.solsalio.lychee.settings.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import mortar.bundler.BundleServiceRunner;

import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.ads.BillingActivity;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.view.ToolbarButtonBinder;
import com.solsalio.lychee.settings.view.contract.StorageView;
import com.solsalio.lychee.settings.view.presenter.StoragePresenter;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.privatedownloader.R;

public class SettingsActivity extends BillingActivity implements StorageView {
    StoragePresenter settingsManager;
    private LinearLayout premiumLayout;
    private Button buyButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Takes the presenter before super.onCreate, which works because the service lookup needs
        // only the application context.
        initSettingsManager();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        setupPurchaseButton();
        // Both banner flags are read from remote config each time the screen is created.
        showBanner(RemoteConfigValues.getBoolean("Settings_Banner_isActive"), RemoteConfigValues.getBoolean("Settings_Banner_Premium"), getResources().getString(R.string.DFP_browser_banner_unit_id));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the fragment on every resume, so a fresh SettingsFragment is built each time
        // the screen returns to the foreground.
        showSettingsFragment();
    }

    private void setupPurchaseButton() {
        premiumLayout = (LinearLayout) findViewById(R.id.activity_buy_premium_lly);
        buyButton = (Button) premiumLayout.findViewById(R.id.buy_btn);

        // Passes the remote config key names for the purchase and promotion switches, the premium
        // SKU, and the analytics labels for this screen.
        new ToolbarButtonBinder(buyButton, premiumLayout).bind(this,
                "Settings_IAP_isActive",
                "Settings_BTN_RocketVPN_isActive",
                "Settings_BTN_RocketVPN_ifAppInstalled",
                "Settings_BTN_RocketVPN_Premium",
                getContext().getString(R.string.billing_sku_premium_settings),
                "buy_button_settings",
                AnalyticsEvents.settings);

    }


    private void showSettingsFragment() {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_activity_settings_id);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initSettingsManager() {
        settingsManager = (StoragePresenter) getSystemService("settings");
        settingsManager.takeView(this);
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
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter is released when the window detaches. The scope and presenter survive for
        // later instances.
        settingsManager.dropView(this);
    }

    // Services of this screen's scope (its presenter) are served before the system ones
    @Override
    public Object getSystemService(String name) {
        // Same lookup as the passcode screen but under "settings", so each screen keeps its own
        // presenter.
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), "settings");
        if (scope == null) {
            scope = mortar.MortarScope.buildChild(getApplicationContext())
                    .withService(mortar.bundler.BundleServiceRunner.SERVICE_NAME, new mortar.bundler.BundleServiceRunner())
                    .withService("settings", new StoragePresenter())
                    .build("settings");
        }
        if (scope.hasService(name)) {
            return scope.<Object>getService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void clearHistory() {
        // A throwaway WebView clears its history and is destroyed at once; the saved History
        // records are then deleted.
        WebView webView = new WebView(getContext());
        webView.clearHistory();
        webView.destroy();
        History.deleteAll(History.class);

    }

    @Override
    public void clearCache() {
        // clearCache(true) also removes disk files. The two named WebView databases are then
        // deleted from the app's database directory, which does nothing if they are absent.
        WebView webView = new WebView(getContext());
        webView.clearCache(true);
        webView.destroy();
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }

    @Override
    public void clearCookies() {
        // From API 22 the cookie store is cleared and flushed directly. Older versions go through
        // CookieSyncManager, whose final sync writes the removal to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager cm = CookieManager.getInstance();
            cm.removeAllCookies(null);
            cm.flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getContext());
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }


    }

    @Override
    public void onPause() {
        AdHelper.markInterstitialClosed();
        super.onPause();
    }

    @Override
    public void sendPasscodeLockState(boolean enabled) {
        // Sends the given state with the same broadcast helper the Hexlock receiver uses.
        AndroidUtils.sendLockDpbBroadcast(getContext(), enabled);
    }
}
