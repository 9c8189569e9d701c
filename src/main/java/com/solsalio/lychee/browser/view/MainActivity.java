/*
 * Runs a tabbed browser screen. Each tab is a WebView kept in webViews and stacked in
 * webViewContainer, and its view id is the presenter's tab id; currentWebView is the tab on top.
 * Text from the URL bar and the search box goes through loadUrlFromInput to the presenter, which
 * calls back BrowserView methods such as showUrl, showTab, loadTabUrl and restoreTab to create or
 * raise WebViews. The presenter lives in a Mortar scope found through getSystemService, so the
 * same instance is reused whenever the activity is recreated. Page events from
 * BrowserWebViewClient and BrowserChromeClient drive the progress bar, history, tab snapshots,
 * site icons and media detection. Found media opens an action dialog guarded by the static
 * BrowserPresenter.sDialogShowing flag. Remote-config flags, with separate keys for free and
 * premium users, switch on the promos, autofill toolbar, homepage, rating dialog and exit dialogs.
 */
package com.solsalio.lychee.browser.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrToolbarView;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.ads.model.DpbPurchaseHandler;
import com.solsalio.lychee.browser.model.Favorites;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.model.SearchItem;
import com.solsalio.lychee.browser.model.UrlHolder;
import com.solsalio.lychee.browser.presenter.BrowserPresenter;
import com.solsalio.lychee.browser.view.adapter.SearchAdapter;
import com.solsalio.lychee.browser.view.callbacks.BrowserView;
import com.solsalio.lychee.browser.view.customview.SearchBox;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.download.view.DownloadActivity;
import com.solsalio.lychee.gallery.migration.dpb.activity.BaseMigrationActivity;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.view.GalleryActivity;
import com.solsalio.lychee.imageviewer.view.ImageViewerActivity;
import com.solsalio.lychee.settings.view.SettingsActivity;
import com.solsalio.lychee.tabs.model.Tab;
import com.solsalio.lychee.tabs.view.TabsActivity;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.lychee.util.PasscodeUtils;
import com.solsalio.lychee.util.PermissionHelper;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.analytics.AnalyticsTracker;
import com.solsalio.lychee.videoplayer.view.VideoPlayerActivity;
import com.solsalio.privatedownloader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The presenter drives this screen only through the BrowserView callbacks it implements. Many of
 * those callbacks dereference currentWebView without a null check, so they assume at least one tab
 * has been created.
 */
public class MainActivity extends BaseMigrationActivity implements BrowserView {

	//views
	private LinearLayout splashScreen;
	/**
	 * Start-page panel holding the search field and the native ad list. showTab, loadTabUrl and
	 * restoreTab show it only for about:blank tabs and hide it for real pages.
	 */
	private SearchBox searchBox;
	private LinearLayout containerLayout;

	private EditText googleSearchEdit;
	private EditText urlEdit;

	private View settingsImage;

	private ImageView googleSearchImage;
	private ImageView backArrowImage;
	private ImageView forwardArrowImage;
	private ImageView favoritesImage;

	private TextView tabCountText;
	private TextView newTabOption;
	private TextView favoritesOption;

	private Button googleSearchClearButton;
	private Button clearUrlButton;
	private Button reloadButton;
	private Button buyButton;

	private LinearLayout menuPopupView;
	private RecyclerView searchRecyclerView;
	private RecyclerView nativeAdRecyclerView;

	private RelativeLayout tabsLayout;
	private RelativeLayout historyLayout;
	private RelativeLayout favoritesLayout;
	private RelativeLayout backArrowLayout;
	private RelativeLayout forwardArrowLayout;

	private FrameLayout downloadsLayout;
	private FrameLayout customViewContainer;

	private CheckedTextView desktopSiteCheck;

	private LinearLayout filesOption;
	private LinearLayout passcodeOption;
	private LinearLayout settingsOption;
	private LinearLayout removeAdsOption;
	private LinearLayout buyPremiumLayout;

	/**
	 * Set by createWebView for non-hidden views, by showTab when it raises an existing tab, and by
	 * openNewTabAnimated once the scale animation ends. It may still point at a destroyed view
	 * right after closeAllTabs, until the replacement tab is created.
	 */
	private WebView currentWebView;

	private ViewGroup webViewContainer;
	/**
	 * Holds only the WebViews that have been added to webViewContainer; hidden views from
	 * createWebView join it later. An id of -1 marks a view opened by onCreateWindow that
	 * assignTabIdToBlankTab has not yet given a tab id.
	 */
	private ArrayList<WebView> webViews;

	private View customView;

	private ProgressBar progressBar2;

	private BrowserPresenter presenter;
	public FillrToolbarView fillrToolbar;
	private SearchAdapter searchAdapter;
	private WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * Set when this activity has just arranged the tabs itself, either on the initial homepage or
	 * on return from the tabs screen. The next showHomepageIfDue, run from onResume, then skips
	 * its timer check once and clears the flag.
	 */
	private boolean suppressHomepage = false;
	/**
	 * Rewritten by every createWebView call with that view's stock agent plus a suffix.
	 * setUserAgent falls back to it whenever desktop mode is off.
	 */
	private String defaultUserAgent;
	/**
	 * Fixed desktop agent that setUserAgent applies while presenter.isDesktopSite() is true.
	 */
	private String desktopUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/536.11 (KHTML, like Gecko) Chrome/20.0.1132.47 Safari/536.11";

	/**
	 * Shared by all tabs. Downloads that isVideoUrl does not accept are ignored here, so only
	 * video downloads reach the media action dialog.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
			// The mime type the server reports is passed on; isVideoUrl only guesses it from the
			// file extension when this is null.
			if(isVideoUrl(url, mimeType)) {
				showMediaActionDialog(url, "videoFile");
			}
		}
	};

	//remote config
	private boolean fillrEnabled = false;

	//notifications
	private RelativeLayout batteryPromo;
	private RelativeLayout batteryPromoContent;
	private TextView batteryInstallButton;
	private TextView batteryCancelButton;
	private String batteryPackageName;
	/**
	 * Battery percent at or below which the battery promo slides in. Remote config replaces this
	 * default in setupPromoNotifications when the promo is enabled.
	 */
	private int batteryThreshold = 20;

	private RelativeLayout cleanerPromo;
	private RelativeLayout cleanerPromoContent;
	private TextView cleanerInstallButton;
	private TextView cleanerCancelButton;
	private String cleanerPackageName;
	/**
	 * Number of successfulDownloads needed before the cleaner promo may appear.
	 */
	private int downloadsThreshold = 5;

	/**
	 * Kept only in memory, so it starts at 0 for each activity instance.
	 * incrementSuccessfulDownloads raises it, and either cleaner promo button resets it to 0.
	 */
	private int successfulDownloads = 0;
	/**
	 * Runs both promo polling loops on the main thread. onDestroy removes all of its callbacks,
	 * which is the only place the loops stop.
	 */
	private final Handler promoHandler = new Handler();

	/**
	 * Order matters here. The theme is set before super; the presenter is fetched and attached
	 * before any setup, because setupInitialPage calls into it; and setupListeners binds the views
	 * that setupInitialPage and the promos use. All of this assumes initLayout has already set the
	 * content view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);

		// Opens the legacy favicon database in an app-private "icons" directory. This is done only
		// on API 19 and lower.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
		}

		// The getSystemService override returns the BrowserPresenter registered as "main" in the
		// Mortar scope, so this cast holds.
		presenter = (BrowserPresenter) getSystemService("main");
		presenter.takeView(this);
		presenter.requestStoragePermissions();

		try {
			// Remote debugging of WebView contents is switched on only for debuggable builds on
			// API levels above 19. Any failure is logged, not thrown.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
					&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		} catch (Exception ex) {
			com.crashlytics.android.Crashlytics.logException(ex);
		}

		setupListeners();
		setupFillr();
		setupInitialPage();
		setupPromoNotifications();

		showBanner(RemoteConfigValues.getBoolean("Browser_Banner_isActive"),
				RemoteConfigValues.getBoolean("Browser_Banner_Premium"),
				getResources().getString(R.string.DFP_browser_banner_unit_id));

		AdHelper.loadHomepageNativeAds(MainActivity.this, nativeAdRecyclerView);

		// Same gate pattern as elsewhere: free users need Launch_Rating_isActive, premium users
		// need Launch_Rating_Premium, and PreferenceHelper must still allow the rating.
		if(PreferenceHelper.shouldShowRating(getContext())
				&& ((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Launch_Rating_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Launch_Rating_Premium")))) {
			// The first qualifying launch stamps the current time. maybeShowRatingDialog then
			// counts Launch_Rating_Timer hours from this stamp.
			if(PreferenceHelper.getRatingTimer(getContext()) == 0) {
				PreferenceHelper.setRatingTimer(getContext(), new Date().getTime());
			}
			maybeShowRatingDialog();
		}

		AnalyticsTracker.logEvent(AnalyticsEvents.browserView);
		checkPasscodeLock();
		openSettingsIfRequested();
		setAnalyticsFlags();
		checkPurchaseDialogExtra();
	}

	/**
	 * Acts only when the launching intent carries show_purchase_dlg_at_restart set to true.
	 * presenter.checkVpn answers through showVpnInstalled or showVpnNotInstalled.
	 */
	private void checkPurchaseDialogExtra()
	{
		Intent intent = getIntent();
		if (intent.hasExtra("show_purchase_dlg_at_restart")) {
			boolean boolShow = intent.getBooleanExtra("show_purchase_dlg_at_restart", false);
			if (boolShow) {
				presenter.checkVpn();
			}
		}
	}

	/**
	 * Records as user properties whether the user is premium and whether each of three companion
	 * packages is installed, the latter as "true" or "false" strings.
	 */
	private void setAnalyticsFlags() {
		AnalyticsTracker.setUserProperty(AnalyticsEvents.userType, (LycheeApplication.isPremium() ? AnalyticsEvents.premium : AnalyticsEvents.free));
		AnalyticsTracker.setUserProperty(AnalyticsEvents.hexlockInstalled, AndroidUtils.isAppInstalled(this, "com.ixravel.hexlock") ? "true" : "false");
		AnalyticsTracker.setUserProperty(AnalyticsEvents.thecleanerInstalled, AndroidUtils.isAppInstalled(this, "com.ixravel.thecleaner") ? "true" : "false");
		AnalyticsTracker.setUserProperty(AnalyticsEvents.rocketvpnInstalled, AndroidUtils.isAppInstalled(this, "com.ixravel.rocketvpn") ? "true" : "false");
	}

	private void checkPasscodeLock() {
		presenter.checkPasscodeLock(getContext());
	}

	/**
	 * Clears both cancelled flags on every onCreate, so dismissing a promo only lasts until the
	 * activity is recreated. Each enabled promo then reads its texts from remote config and starts
	 * its own polling loop.
	 */
	private void setupPromoNotifications() {
		PreferenceHelper.setBatteryPopUpCancelled(getContext(), false);
		PreferenceHelper.setCleanerPopUpCancelled(getContext(), false);

		if((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Notification_Battery_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Notification_Battery_Premium"))) {
			batteryThreshold = RemoteConfigValues.getInt("Notification_Battery_Level");
			batteryPackageName = RemoteConfigValues.getString("Notification_Battery_PackageName");

			// These views are looked up only when the promo is enabled. When the config is off,
			// batteryPromo and its buttons stay null.
			batteryPromo = (RelativeLayout) findViewById(R.id.battery_promo);

			TextView notificationText = (TextView) batteryPromo.findViewById(R.id.notification_text);
			notificationText.setText(RemoteConfigValues.getString("Notification_Battery_Text"));

			batteryInstallButton = (Button) batteryPromo.findViewById(R.id.notification_install);
			batteryInstallButton.setText(RemoteConfigValues.getString("Notification_Battery_InstallText"));
			batteryCancelButton = (Button) batteryPromo.findViewById(R.id.notification_cancel);
			batteryCancelButton.setText(RemoteConfigValues.getString("Notification_Battery_CancelText"));

			batteryPromoContent = (RelativeLayout) batteryPromo.findViewById(R.id.notification_relative_layout);

			// Clears any stale open flag from an earlier run so the first poll is allowed to
			// register a receiver.
			PreferenceHelper.setBatteryPopUpOpen(getContext(), false);

			// Self-rescheduling poll. run() is called directly once, then the runnable reposts
			// itself every 5000 ms until onDestroy clears promoHandler.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// registerBatteryReceiver sets the open flag before registering. While a
					// reading is pending or the popup is shown, later polls therefore skip, and
					// they also skip after a cancel or once the target package is installed.
					if (!(PreferenceHelper.isBatteryPopUpOpen(getContext())) && !(PreferenceHelper.isBatteryPopUpCancelled(getContext())) && !AndroidUtils.isAppInstalled(getContext(), batteryPackageName)) {
						registerBatteryReceiver();
					}

					promoHandler.postDelayed(this, 5000);
				}
			};

			runnable.run();
		}

		if((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Notification_Cleaner_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Notification_Cleaner_Premium"))) {
			downloadsThreshold = RemoteConfigValues.getInt("Notification_Cleaner_SuccessfulDownloads");
			cleanerPackageName = RemoteConfigValues.getString("Notification_Cleaner_PackageName");

			cleanerPromo = (RelativeLayout) findViewById(R.id.cleaner_promo);

			TextView notificationText = (TextView) cleanerPromo.findViewById(R.id.notification_text);
			notificationText.setText(RemoteConfigValues.getString("Notification_Cleaner_Text"));

			cleanerInstallButton = (Button) cleanerPromo.findViewById(R.id.notification_install);
			cleanerInstallButton.setText(RemoteConfigValues.getString("Notification_Cleaner_InstallText"));
			cleanerCancelButton = (Button) cleanerPromo.findViewById(R.id.notification_cancel);
			cleanerCancelButton.setText(RemoteConfigValues.getString("Notification_Cleaner_CancelText"));

			cleanerPromoContent = (RelativeLayout) cleanerPromo.findViewById(R.id.notification_relative_layout);

			ImageView cleanerIcon = (ImageView) cleanerPromo.findViewById(R.id.notification_icon);
			cleanerIcon.setImageDrawable(getResources().getDrawable(R.drawable.storage_alert));

			PreferenceHelper.setCleanerPopUpOpen(getContext(), false);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// With no successful downloads, which is also the state right after a
					// dismissal reset the count, the cancelled flag is cleared. A dismissed
					// cleaner promo can then return once the count reaches the threshold again.
					if(successfulDownloads == 0) {
						PreferenceHelper.setCleanerPopUpCancelled(getContext(), false);
					}

					// showCleanerPromo sets the open flag and clears it again when below the
					// threshold, so this poll re-checks every 5 seconds.
					if(!(PreferenceHelper.isCleanerPopUpOpen(getContext())) && !(PreferenceHelper.isCleanerPopUpCancelled(getContext())) && !AndroidUtils.isAppInstalled(getContext(), cleanerPackageName)) {
						showCleanerPromo();
					}

					promoHandler.postDelayed(this, 5000);
				}
			};

			runnable.run();
		}
	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state right
	 * after registering. It unregisters itself on the first delivery, which gives exactly one
	 * reading per poll.
	 */
	private void registerBatteryReceiver() {
		PreferenceHelper.setBatteryPopUpOpen(getContext(), true);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// Unregistering a receiver that is already gone throws
					// IllegalArgumentException; that is caught and printed here.
					unregisterReceiver(this);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Percent is computed from level and scale; for example, raw 15 and scale 50 gives
				// 15*100/50 = 30. Missing extras leave level at -1, which is at or below any
				// non-negative threshold, so the promo still shows.
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}

				if(level <= batteryThreshold) {
					final Animation popupWindow = AnimationUtils.loadAnimation(getContext(), R.anim.battery_popup_top_down);
					final Animation hideWindow = AnimationUtils.loadAnimation(getContext(), R.anim.battery_popup_top_up);

					// Only one promo is on screen at a time: a visible cleaner promo slides up
					// before the battery promo slides down.
					if(PreferenceHelper.isCleanerPopUpOpen(getContext())) {
						cleanerPromo.startAnimation(hideWindow);
						cleanerPromo.setVisibility(View.INVISIBLE);
					}

					batteryPromo.startAnimation(popupWindow);
					batteryPromo.setVisibility(View.VISIBLE);

					// The empty listener makes the content view clickable. Taps on the card are
					// then consumed instead of reaching the page beneath it.
					batteryPromoContent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});

					batteryInstallButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							batteryPromo.startAnimation(hideWindow);

							AndroidUtils.openApp(getContext(), batteryPackageName, "BrowserNotification");

							batteryPromo.setVisibility(View.INVISIBLE);

							// Both buttons mark the promo cancelled, which stops further polls
							// from showing it until setupPromoNotifications runs again in a new
							// onCreate.
							PreferenceHelper.setBatteryPopUpCancelled(getContext(), true);
							PreferenceHelper.setBatteryPopUpOpen(getContext(), false);
						}
					});

					batteryCancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							batteryPromo.startAnimation(hideWindow);
							batteryPromo.setVisibility(View.INVISIBLE);

							PreferenceHelper.setBatteryPopUpCancelled(getContext(), true);
							PreferenceHelper.setBatteryPopUpOpen(getContext(), false);
						}
					});
				} else {
					// Battery is above the threshold, so the open flag is cleared and the next
					// poll registers a fresh receiver.
					PreferenceHelper.setBatteryPopUpOpen(getContext(), false);
				}
			}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

	}

	/**
	 * Claims the open flag first, then either shows the popup or releases the flag when too few
	 * downloads have succeeded.
	 */
	private void showCleanerPromo() {
		PreferenceHelper.setCleanerPopUpOpen(getContext(), true);

		// For example, with a threshold of 5, the poll after the fifth
		// incrementSuccessfulDownloads call shows the promo.
		if(successfulDownloads >= downloadsThreshold) {
			final Animation popupWindow = AnimationUtils.loadAnimation(getContext(), R.anim.battery_popup_top_down);
			final Animation hideWindow = AnimationUtils.loadAnimation(getContext(), R.anim.battery_popup_top_up);

			// A battery promo that is showing is hidden first, so the two never overlap.
			if(PreferenceHelper.isBatteryPopUpOpen(getContext())) {
				batteryPromo.startAnimation(hideWindow);
				batteryPromo.setVisibility(View.INVISIBLE);
			}

			cleanerPromo.startAnimation(popupWindow);
			cleanerPromo.setVisibility(View.VISIBLE);

			cleanerPromoContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			cleanerInstallButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cleanerPromo.startAnimation(hideWindow);

					AndroidUtils.openApp(getContext(), cleanerPackageName, "BrowserNotification");

					cleanerPromo.setVisibility(View.INVISIBLE);
					// Resetting the count means the promo needs another full threshold of
					// downloads before it can appear again.
					successfulDownloads = 0;

					PreferenceHelper.setCleanerPopUpCancelled(getContext(), true);
					PreferenceHelper.setCleanerPopUpOpen(getContext(), false);
				}
			});

			cleanerCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cleanerPromo.startAnimation(hideWindow);
					cleanerPromo.setVisibility(View.INVISIBLE);
					successfulDownloads = 0;

					PreferenceHelper.setCleanerPopUpCancelled(getContext(), true);
					PreferenceHelper.setCleanerPopUpOpen(getContext(), false);
				}
			});
		} else {
			PreferenceHelper.setCleanerPopUpOpen(getContext(), false);
		}
	}

	/**
	 * When enabled by config, initialises the Fillr SDK with the app label, a label string and a
	 * toolbar icon, and enables it. A global layout listener then shows its toolbar only while the
	 * content is squeezed, such as by the soft keyboard.
	 */
	private void setupFillr() {
		if((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Fillr_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Fillr_Premium"))) {
			containerLayout = (LinearLayout) findViewById(R.id.activity_main_container_lly);
			fillrToolbar = (FillrToolbarView) findViewById(R.id.fillrToolbarView);
			String application_name = getContext().getApplicationInfo().loadLabel(getPackageManager()).toString();
			String this_browser = getResources().getString(R.string.this_browser);
			FillrBrowserProperties properties = new FillrBrowserProperties(application_name, this_browser, com.quatalor.browsersdk.R.drawable.com_quatalor_icon_toolbar__dpb);
			Fillr.getInstance().initialise(getResources().getString(R.string.fillr_key), this, Fillr.BROWSER_TYPE.WEB_KIT, properties);
			Fillr.getInstance().setEnabled(true);
			fillrEnabled = true;

			containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The gap is root view height minus container height. At density 3 the
							// offset is 450 px: a 900 px gap shows the toolbar, a 100 px gap hides
							// it, and a gap of exactly 450 changes nothing.
							int currentSize = containerLayout.getRootView().getHeight() - containerLayout.getHeight();
							int offset = 150 * AndroidUtils.getScreenDensity(getContext());

							if (currentSize > offset) {
								if (fillrEnabled) {
									showFillrToolbar();
								}
							} else if (currentSize < offset) {
								if (fillrEnabled) {
									hideFillrToolbar();
								}
							}
						}
					});
		}
	}

	/**
	 * Shows the toolbar by giving it a height of 50 dp converted to pixels, for example 150 px at
	 * 3x density. hideFillrToolbar sets the height to 0, so the view never leaves the layout.
	 */
	private void showFillrToolbar() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fillrToolbar.getLayoutParams();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		layoutParams.height = (int) px;
		fillrToolbar.setLayoutParams(layoutParams);
	}

	private void hideFillrToolbar() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fillrToolbar.getLayoutParams();
		layoutParams.height = 0;
		fillrToolbar.setLayoutParams(layoutParams);
	}

	/**
	 * A launch intent with extra_hexlock set to true opens SettingsActivity on top of the browser.
	 */
	private void openSettingsIfRequested()
	{
		boolean boolHexLock = getIntent().getBooleanExtra("extra_hexlock", false);
		if (boolHexLock)
		{
			startActivity(new Intent(getContext(), SettingsActivity.class));
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.activity_main);
	}

	/**
	 * Binds the views first, because every listener below refers to the cached fields. Then it
	 * wires the search box, the URL bar, the toolbar buttons and the menu popup.
	 */
	private void setupListeners() {
		bindSearchViews();

		searchBox.setVisibility(View.VISIBLE);
		googleSearchEdit.setHint(" " + googleSearchEdit.getHint());

		// Any editor action, whatever its actionId, submits the search text. Returning true
		// consumes the action.
		googleSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				String browserUrl = googleSearchEdit.getText().toString();
				loadUrlFromInput(browserUrl);
				progressBar2.setProgress(0);
				googleSearchClearButton.setVisibility(View.GONE);
				return true;
			}
		});

		googleSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The focus check means only typing toggles the clear button, not the programmatic
				// setText calls such as those in showTab.
				if (getCurrentFocus() == googleSearchEdit) {
					updateSearchClearButton();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		googleSearchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = googleSearchEdit.getText().toString();
				loadUrlFromInput(url);
				progressBar2.setProgress(0);
				googleSearchClearButton.setVisibility(View.GONE);
			}
		});

		googleSearchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearSearchField();
			}
		});

		clearUrlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearUrlField();
			}
		});

		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reloadPage();
			}
		});

		// Focus changes drive the swap between the page and the suggestion list in
		// onSearchFocusChanged.
		urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				onSearchFocusChanged(b, view);
			}
		});

		urlEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The same focus guard stops setText calls from page loads and tab switches from
				// starting online suggestion lookups.
				if (getCurrentFocus() == urlEdit) {
					onUrlTyped();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				String keyword = urlEdit.getText().toString();

				// about:blank in the bar is not submitted. Returning false then lets the default
				// editor action run.
				if(!keyword.equals("about:blank")) {
					loadUrlFromInput(keyword);
					progressBar2.setProgress(0);
					handled = true;
				}

				return handled;
			}
		});

		urlEdit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press on a non-empty bar offers open, open in a new tab, or copy. The
				// static sDialogShowing flag is shared with the link and media dialogs, so only
				// one of them opens at a time, and each option clears it again.
				if(urlEdit.getText().length() > 0) {
					DialogHelper.ThreeOptionsCallback callback = new DialogHelper.ThreeOptionsCallback() {
						@Override
						public void onOptionOne() {
							loadUrlFromInput(urlEdit.getText().toString());
							BrowserPresenter.sDialogShowing = false;
						}

						@Override
						public void onOptionTwo() {
							progressBar2.setVisibility(View.VISIBLE);
							progressBar2.setProgress(0);
							searchRecyclerView.setVisibility(View.GONE);

							// Repeats the UI reset of loadUrlFromInput, hiding suggestions and
							// showing the page container, but sends the text to a new tab instead
							// of the current one.
							urlEdit.setText(urlEdit.getText().toString());
							urlEdit.clearFocus();
							findViewById(R.id.activity_main_container).setVisibility(View.VISIBLE);

							presenter.setPending(true);
							loadUrlInNewTab(urlEdit.getText().toString());
							BrowserPresenter.sDialogShowing = false;
						}

						@Override
						public void onOptionThree() {
							AndroidUtils.copyToClipboard(getContext(), urlEdit.getText().toString());
							searchRecyclerView.setVisibility(View.GONE);
							urlEdit.clearFocus();
							BrowserPresenter.sDialogShowing = false;
						}

						@Override
						public void onPremium() {

						}
					};

					// Shows the dialog only when no other three-option or media dialog is up, and
					// then raises the shared flag.
					if (!BrowserPresenter.sDialogShowing) {
						DialogHelper.showThreeOptionsDialog(getContext(), MainActivity.this, callback,
								getContext().getString(R.string.open),
								getContext().getString(R.string.open_in_tab),
								getContext().getString(R.string.copy_link),
								View.GONE,
								View.GONE,
								View.GONE,
								View.GONE,
								R.drawable.ic_play,
								R.drawable.ic_download_black,
								R.drawable.ic_cast,
								urlEdit.getText().toString());
						BrowserPresenter.sDialogShowing = true;
					}
				}
				// Returning false lets the EditText's own long-press handling run as well.
				return false;
			}
		});

		searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// One shared listener serves all three toolbar views and dispatches on the view id.
		tabsLayout.setOnClickListener(menuClickListener);
		downloadsLayout.setOnClickListener(menuClickListener);
		settingsImage.setOnClickListener(menuClickListener);

		progressBar2.setMax(100);

		inflateMenuPopup();
		setupBuyPremium();
	}

	@Override
	public void showVpnInstalled() {
		DialogHelper.showThankYouDialog(this);
	}
	
	@Override
	public void showVpnNotInstalled() {
		DialogHelper.showDownloadRocketDialog(this, rocketVpnCallback);
	}

	/**
	 * Hands the toolbar buy button and its layout to ToolbarButtonBinder, together with the
	 * remote-config keys, the premium sku and the analytics labels it needs.
	 */
	private void setupBuyPremium() {
		final String sku = getContext().getString(R.string.billing_sku_premium);
		new ToolbarButtonBinder(buyButton, buyPremiumLayout).bind(this,
				"Browser_IAP_isActive",
				"Browser_BTN_RocketVPN_isActive",
				"Browser_BTN_RocketVPN_ifInstalled",
				"Browser_BTN_RocketVPN_Premium",
				sku,
				"buy_button_browser",
				AnalyticsEvents.browser);
	}

	/**
	 * Inflated once, with no parent, and reused by every showMenu call. showMenu re-binds all the
	 * listeners on these views each time it opens the popup.
	 */
	private void inflateMenuPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuPopupView = (LinearLayout) inflater.inflate(R.layout.menu_popup_window, null);

		backArrowLayout = (RelativeLayout) menuPopupView.findViewById(R.id.menu_popup_window_backArrow_rlyView);
		forwardArrowLayout = (RelativeLayout) menuPopupView.findViewById(R.id.menu_popup_window_forwardArrow_rlyView);
		favoritesLayout = (RelativeLayout) menuPopupView.findViewById(R.id.menu_popup_window_favorites_rlyView);

		backArrowImage = (ImageView) menuPopupView.findViewById(R.id.menu_popup_window_backArrow_imgView);
		forwardArrowImage = (ImageView) menuPopupView.findViewById(R.id.menu_popup_window_forwardArrow_imgView);
		favoritesImage = (ImageView) menuPopupView.findViewById(R.id.menu_popup_window_favorites_imgView);

		newTabOption = (TextView) menuPopupView.findViewById(R.id.menu_popup_window_new_tabs_option);
		favoritesOption = (TextView) menuPopupView.findViewById(R.id.menu_popup_window_favorites_option);

		desktopSiteCheck = (CheckedTextView) menuPopupView.findViewById(R.id.menu_popup_window_request_desktop_site);

		filesOption = (LinearLayout) menuPopupView.findViewById(R.id.menu_popup_window_files_option);
		passcodeOption = (LinearLayout) menuPopupView.findViewById(R.id.menu_popup_window_passcode_option);
		settingsOption = (LinearLayout) menuPopupView.findViewById(R.id.menu_popup_window_settings_option);
		historyLayout = (RelativeLayout) menuPopupView.findViewById(R.id.menu_popup_window_history_rlyView);
		removeAdsOption = (LinearLayout) menuPopupView.findViewById(R.id.menu_popup_window_remove_ads_option);
	}

	/**
	 * For request code 2, a snackbar appears if any of storage write, storage read or camera is
	 * still missing, whichever of them this particular request asked for.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 2) {
			if(!PermissionHelper.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| !PermissionHelper.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
					|| !PermissionHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
				View container  = findViewById(R.id.activity_main_container);
				Snackbar.make(container, getString(R.string.please_set_permissions), Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Decides whether launch starts on the homepage or on the presenter's current tab. For
	 * example, a Browser_Homepage_Timer of 30 means 30 * 60000 = 1,800,000 ms. The homepage opens
	 * when no stamp exists (-1) or the stamp is older than that; every path restamps the time.
	 */
	private void setupInitialPage() {
		tabCountText = (TextView) findViewById(R.id.activity_main_tabs_textview);
		webViewContainer = (ViewGroup) findViewById(R.id.activity_main_webview_container_rly);
		webViews = new ArrayList<>();

		if((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Browser_Homepage_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Browser_Homepage_Premium"))) {
			int timerValue = RemoteConfigValues.getInt("Browser_Homepage_Timer");
			long homepageTimer = PreferenceHelper.getHomepageAdsTimer(getContext());
			long timeNow = new Date().getTime();

			if((homepageTimer == -1) || (timeNow - homepageTimer > timerValue * 60000)) {
				String url = buildHomepageUrl();

				if(url != null && url.length() > 0) {
					// Stops showHomepageIfDue in the following onResume from opening a second
					// homepage right after this one.
					suppressHomepage = true;

					searchBox.setVisibility(View.GONE);

					// The homepage URL is passed as both title and URL of the new tab.
					presenter.createTab(url, url, true, null);

					//Store a time stamp when the home page is loaded
					PreferenceHelper.setHomepageAdsTimer(getContext(), new Date().getTime());
				}
			} else {
				PreferenceHelper.setHomepageAdsTimer(getContext(), new Date().getTime());
				presenter.loadCurrentTab();
			}
		} else {
			PreferenceHelper.setHomepageAdsTimer(getContext(), new Date().getTime());
			presenter.loadCurrentTab();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes come from this screen: 2 is favorites and 3 is history (both from
		// showMenu), 100 is the tabs screen, and 101 is handled for the Fillr SDK. Only results
		// marked OK carry data used here.
		if (resultCode == RESULT_OK) {
			if(requestCode == 2 || requestCode == 3 ){
				String url = data.getStringExtra("url");
				loadUrlFromInput(url);
			}

			if (requestCode == 100) {
				// Coming back from the tabs screen counts as arranging tabs, so the next homepage
				// check is skipped.
				suppressHomepage = true;

				if(data.getBooleanExtra("newtab", false)){
					loadUrlInNewTab("about:blank");
				}

				// With selectTab set, a deleteTab id list closes those tabs, and closeTabsById
				// then shows the current tab; without a list it just shows the current tab.
				if(data.getBooleanExtra("selectTab", false)) {
					ArrayList<Integer> tabsId = (ArrayList<Integer>) data.getSerializableExtra("deleteTab");

					if(tabsId != null) {
						closeTabsById(tabsId);
					} else {
						showCurrentTabs();
					}
				}

				if(data.getBooleanExtra("deleteAllTabs", false)) {
					closeAllTabs();
				}

				// Deletions sent without selectTab are handled here; the selectTab branch above
				// already covered the other case.
				if(!data.getBooleanExtra("selectTab", false) && data.getSerializableExtra("deleteTab") != null) {
					ArrayList<Integer> tabsId = (ArrayList<Integer>) data.getSerializableExtra("deleteTab");
					closeTabsById(tabsId);
				}
			}

			if(requestCode == 101) {
				// An OK result for code 101 is passed to Fillr's processForm. For code 101 the
				// interstitial is marked closed whatever the result.
				Fillr.getInstance().processForm(data);
				AdHelper.markInterstitialClosed();
			}
		} else {
			if(requestCode == 101) {
				AdHelper.markInterstitialClosed();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Leaves any fullscreen custom view, such as HTML5 video, when the activity stops, so the
		// WebView gets its onCustomViewHidden callback.
		hideCustomView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the tab on top is paused and resumed here; the other WebViews get no lifecycle
		// calls from this code.
		if(currentWebView != null) {
			try {
				currentWebView.onPause();
			} catch (Exception ex) {
				com.crashlytics.android.Crashlytics.logException(ex);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shows the launch interstitial over the splash screen first, then checks whether the
		// homepage is due.
		AdHelper.showLaunchInterstitial(getContext(), splashScreen);

		showHomepageIfDue();

		if(fillrEnabled) {
			checkFillrClipboard();
			Fillr.getInstance().onResume();
		}

		try {
			if(currentWebView != null) {
				currentWebView.onResume();
			}
		} catch (Exception ex) {
			com.crashlytics.android.Crashlytics.logException(ex);
		}
	}

	/**
	 * Reads the first clipboard item. When its text equals the marker string, the interstitial is
	 * marked closed. String.valueOf turns null text into "null", so a non-text clip cannot throw
	 * here.
	 */
	private void checkFillrClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();

		if (clip != null && clip.getItemCount() > 0) {
			ClipData.Item item = clip.getItemAt(0);
			String content = String.valueOf(item.getText());
			if (content.equals("com.quatalor.load.yes")) {
				AdHelper.markInterstitialClosed();
			}
		}
	}

	/**
	 * Runs on every resume. When the homepage is enabled, not suppressed and the timer has
	 * expired, it restamps the time, then either selects an existing homepage tab or creates one.
	 * The suppress flag is cleared whenever the feature is enabled, used or not.
	 */
	public void showHomepageIfDue() {
		if((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Browser_Homepage_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Browser_Homepage_Premium"))) {
			if (!suppressHomepage) {
				int timerValue = RemoteConfigValues.getInt("Browser_Homepage_Timer");

				long homepageTimer = PreferenceHelper.getHomepageAdsTimer(getContext());
				long timeNow = new Date().getTime();

				// Unlike setupInitialPage there is no -1 check, but none is needed: now minus -1
				// is always larger than any positive interval, so a missing stamp counts as due.
				if (((timeNow - homepageTimer) > timerValue * 60000)) {
					searchBox.setVisibility(View.GONE);

					PreferenceHelper.setHomepageAdsTimer(getContext(), new Date().getTime());

					boolean hasHomepage = false;
					// A lower-cased contains match also catches homepage tabs whose URL carries
					// the ?installed= query. Only the first match is selected.
					for (WebView web : webViews) {
						if (web.getUrl() != null) {
							if (web.getUrl().toLowerCase().contains("http://m.startpage.example/dpb")) {
								hasHomepage = true;
								presenter.selectTab(web.getId());
								break;
							}
						}
					}
					if(!hasHomepage) {
						String url = buildHomepageUrl();
						if(url != null && url.length() > 0) {
							presenter.createTab(url, url, true, null);
						}
					}
				}
			}
			suppressHomepage = false;
		}
	}

	/**
	 * Starts from the fixed homepage address and appends the configured packages that are
	 * installed. For example, a config of "a.b;c.d;e.f" with a.b and e.f installed gives
	 * "a.b;e.f", encoded to "a.b%3Be.f", as ?installed=a.b%3Be.f. The result is never null or
	 * empty, so the callers' checks always pass.
	 */
	private String buildHomepageUrl() {
		String url = "http://m.startpage.example/dpb";

		String installed = "";
		if(RemoteConfigValues.getString("Browser_Homepage_InstalledApps").length() > 0) {
			String[] packages = RemoteConfigValues.getString("Browser_Homepage_InstalledApps").split(";");

			for(int i = 0; i < packages.length; i++) {
				if(AndroidUtils.isAppInstalled(getContext(), packages[i])) {
					installed += packages[i] + ";";
				}
			}

			if(installed.length() > 0) {
				// Strips the trailing ";" left by the loop.
				installed = installed.substring(0, installed.length() - 1);
			}
		}
		// No query is added when the config is empty or none of its packages is installed.
		if(installed.length() > 0) {
			try {
				installed = URLEncoder.encode(installed, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url += "?installed=" + installed;
		}

		return url;
	}

	@Override
	public void onDestroy() {
		// Clears the static dialog flag so a dialog left open when this instance is destroyed
		// cannot block dialogs in the next one. It also removes every queued promo poll.
		BrowserPresenter.sDialogShowing = false;
		promoHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void clearUrlField() {
		urlEdit.setText("");
		urlEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void clearSearchField() {
		googleSearchEdit.setText("");
		googleSearchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		googleSearchClearButton.setVisibility(View.GONE);
	}

	public void updateSearchClearButton() {
		if (googleSearchEdit.getText().length() > 0) {
			googleSearchClearButton.setVisibility(View.VISIBLE);
		} else {
			googleSearchClearButton.setVisibility(View.GONE);
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * The settings image asks the presenter to open the menu, which comes back as showMenu. The
	 * tabs view opens the tabs screen with code 100, whose result onActivityResult handles, and
	 * the downloads view opens DownloadActivity.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.activity_main_settings_imgView:
					presenter.openMenu();
					break;
				case R.id.activity_main_tabs_rly:
					Intent tabsIntent = new Intent(MainActivity.this, TabsActivity.class);
					startActivityForResult(tabsIntent, 100);
					break;
				case R.id.downloadsLayout:
					Intent intent = new Intent(MainActivity.this, DownloadActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	public void openRocketVpn() {
		AndroidUtils.openMarketPage(MainActivity.this, "com.ixravel.rocketvpn");
	}

	private DialogHelper.ConfirmCallback rocketVpnCallback = new DialogHelper.ConfirmCallback() {
		@Override
		public void onPositive() {
			openRocketVpn();
		}

		@Override
		public void onNegative() {
		}
	};

	/**
	 * While the user types, the suggestion list replaces the page container. Non-empty text asks
	 * the presenter for online suggestions; empty text shows history suggestions and hides the
	 * clear button.
	 */
	public void onUrlTyped() {
		clearUrlButton.setVisibility(View.VISIBLE);

		searchRecyclerView.setVisibility(View.VISIBLE);
		findViewById(R.id.activity_main_container).setVisibility(View.GONE);

		if (urlEdit.getText().length() > 0) {
			try {
				// searchOnline declares both checked exceptions. They are printed, and the
				// suggestion list keeps whatever it showed before.
				presenter.searchOnline(urlEdit.getText().toString());
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			clearUrlButton.setVisibility(View.VISIBLE);
		} else {
			setupAdapter(presenter.getHistorySuggestions(), "");
			clearUrlButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new adapter for every update, passing the term along with the items.
	 */
	@Override
	public void setupAdapter(List<SearchItem> items, String term) {
		searchAdapter = new SearchAdapter(items, this, term);
		searchRecyclerView.setAdapter(searchAdapter);
	}

	/**
	 * A chosen suggestion takes the same path as typed input, so it gets the same URL-or-search
	 * decision.
	 */
	@Override
	public void search(String term) {
		loadUrlFromInput(term);
	}

	/**
	 * Gaining focus hides the menu buttons, the reload button and the bar's drawables; an empty
	 * bar also shows history suggestions in place of the page. Losing focus reverses this, hides
	 * the keyboard, and moves the cursor to the start so the URL shows from its beginning.
	 */
	public void onSearchFocusChanged(boolean hasFocus, View view) {
		if(hasFocus) {
			findViewById(R.id.activity_main_layout_menu_buttons).setVisibility(View.GONE);

			urlEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			reloadButton.setVisibility(View.GONE);

			if (urlEdit.getText().length() > 0) {
				clearUrlButton.setVisibility(View.VISIBLE);
			} else {
				setupAdapter(presenter.getHistorySuggestions(), "");
				searchRecyclerView.setVisibility(View.VISIBLE);

				findViewById(R.id.activity_main_container).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.activity_main_layout_menu_buttons).setVisibility(View.VISIBLE);

			clearUrlButton.setVisibility(View.GONE);

			if(urlEdit.getText().length() > 0) {
				reloadButton.setVisibility(View.VISIBLE);
			}

			AndroidUtils.hideKeyboard(getContext(), view);
			urlEdit.setSelection(0);
			searchRecyclerView.setVisibility(View.GONE);

			findViewById(R.id.activity_main_container).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On first lookup, builds a Mortar child scope named "main" on the application context,
	 * holding a BundleServiceRunner and a new BrowserPresenter. Later lookups find the same scope,
	 * so the presenter survives activity recreation. Names the scope lacks, such as the inflater
	 * or clipboard services, fall through to the platform.
	 */
	@Override
	public Object getSystemService(String name) {
		mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), "main");
		if (scope == null) {
			Log.d("MainActivity", "init scope and presenter");

			scope = mortar.MortarScope.buildChild(getApplicationContext())
				.withService(mortar.bundler.BundleServiceRunner.SERVICE_NAME, new mortar.bundler.BundleServiceRunner())
				.withService("main", new BrowserPresenter())
				.build("main");
		}
		return scope.hasService(name) ? scope.<Object>getService(name) : super.getSystemService(name);
	}

	/**
	 * Checks storage and camera permissions and requests whatever is missing. The granted callback
	 * does nothing; a denial is reported in onRequestPermissionsResult.
	 */
	@Override
	public void requestStoragePermissions() {
		PermissionHelper.PermissionCallback permissionsCallback = new PermissionHelper.PermissionCallback() {
			@Override
			public void onPermissionsGranted() {
			}
		};

		PermissionHelper permissionHelper = new PermissionHelper(getContext());
		permissionHelper.checkStoragePermissions();
		permissionHelper.checkCameraPermission();
		permissionHelper.requestMissingPermissions(this, permissionsCallback);
	}

	/**
	 * Caches the views used by the listeners and tab methods. This must run after the content view
	 * is set, because findViewById would return null before that.
	 */
	private void bindSearchViews() {
		splashScreen = (LinearLayout) findViewById(R.id.splash_screen_lly);

		searchBox = (SearchBox) findViewById(R.id.activity_main_websearch_container_lly);

		googleSearchImage = (ImageView) searchBox.findViewById(R.id.activity_main_google_search_imgView);
		googleSearchEdit = (EditText) searchBox.findViewById(R.id.activity_main_google_search_edittext);
		googleSearchClearButton = (Button) searchBox.findViewById(R.id.activity_main_google_search_clear_txt_btn);

		nativeAdRecyclerView = (RecyclerView)  searchBox.findViewById(R.id.native_ad_recycler_view);
		nativeAdRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		urlEdit = (EditText) findViewById(R.id.activity_main_search_edittext);

		clearUrlButton = (Button) findViewById(R.id.clear_txt_btn);
		reloadButton = (Button) findViewById(R.id.reload_url_btn);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar);

		tabsLayout = (RelativeLayout) findViewById(R.id.activity_main_tabs_rly);
		downloadsLayout = (FrameLayout) findViewById(R.id.downloadsLayout);
		settingsImage = (ImageView) findViewById(R.id.activity_main_settings_imgView);

		searchRecyclerView = (RecyclerView) findViewById(R.id.activity_main_searchRecyclerView);

		buyPremiumLayout = (LinearLayout) findViewById(R.id.activity_buy_premium_lly);
		buyButton = (Button) buyPremiumLayout.findViewById(R.id.buy_btn);

		customViewContainer = (FrameLayout) findViewById(R.id.custom_view_container);
	}

	/**
	 * Loads the URL into the tab on top and saves the tab state with the URL as both title and
	 * address, since the real title is not known yet. With no tab, nothing happens; any exception
	 * is logged.
	 */
	@Override
	public void showUrl(UrlHolder urlHolder) {
		try {
			AndroidUtils.hideKeyboard(getContext(), getCurrentFocus());
			searchBox.setVisibility(View.GONE);
			if(currentWebView != null) {
				currentWebView.loadUrl(urlHolder.getUrl());
				presenter.saveTabState(getContext(), urlHolder.getUrl(), urlHolder.getUrl(), null, currentWebView.getId());
			}
		} catch (Exception ex) {
			com.crashlytics.android.Crashlytics.logException(ex);
		}
	}

	/**
	 * Builds a new focusable PopupWindow around the reused menuPopupView each time. It is placed
	 * at the top right, inset 25 px and pushed below the status bar by the visible frame's top.
	 * Back and forward icons are refreshed before the listeners are bound.
	 */
	@Override
	public void showMenu() {
		final PopupWindow popup = new PopupWindow(MainActivity.this);
		popup.setContentView(menuPopupView);

		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_light)));
		popup.setFocusable(true);

		Rect r = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(r);

		final int top = r.top;

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// showAtLocation can throw while the window is not yet ready. One retry is then posted 300
		// ms later, and a failure there is only logged.
		try {
			popup.showAtLocation(menuPopupView, Gravity.TOP | Gravity.RIGHT, 25, top + 25);
		} catch (Exception e) {
			try {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						popup.showAtLocation(menuPopupView, Gravity.TOP | Gravity.RIGHT, 25, top + 25);
					}
				}, 300);

			} catch (Exception ex) {
				com.crashlytics.android.Crashlytics.log(ex.toString());
			}
		}

		updateBackButton();

		backArrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back and forward only act, and only dismiss the popup, when the current tab's
				// history allows the move. The presenter then calls back goBack or goForward on
				// this view.
				boolean canGoBack = currentWebView.canGoBack();

				if(canGoBack) {
					currentWebView.copyBackForwardList();
					presenter.goBack(canGoBack);
					updateBackButton();
					updateForwardButton();

					try {
						popup.dismiss();
					} catch (Exception ex) {
						com.crashlytics.android.Crashlytics.logException(ex);
					}
				}
			}
		});

		updateForwardButton();

		forwardArrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean canGoForward = currentWebView.canGoForward();

				if(canGoForward) {
					WebBackForwardList backForwardList = currentWebView.copyBackForwardList();

					int currentPageIndex = backForwardList.getCurrentIndex();
					if (currentPageIndex + 1 <= backForwardList.getSize()) {
						presenter.goForward(canGoForward);
					}

					updateBackButton();
					updateForwardButton();

					try {
						popup.dismiss();
					} catch (Exception ex) {
						com.crashlytics.android.Crashlytics.logException(ex);
					}
				}
			}
		});

		favoritesImage.setImageResource(R.drawable.ic_favorites);

		favoritesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogHelper.FavoriteCallback callback = new DialogHelper.FavoriteCallback() {
					@Override
					public void onSave(Favorites favorite) {
						presenter.addFavorite(favorite);
						// Stores the current page favicon under the new favorite's icon key.
						presenter.saveSiteIcon(MainActivity.this.getContext(), favorite.getFaviconIcon(), currentWebView.getFavicon(), null);
						AndroidUtils.showSnackbar(findViewById(R.id.activity_main_container),
								MainActivity.this.getContext().getString(R.string.added_to_favorite));
					}

					@Override
					public void onCancel() {
					}
				};

				DialogHelper.showFavoriteDialog(MainActivity.this.getContext(), callback, currentWebView.getUrl(), currentWebView.getTitle(), getContext().getString(R.string.added_to_favorite));

				try {
					popup.dismiss();
				} catch (Exception ex) {
					com.crashlytics.android.Crashlytics.logException(ex);
				}
			}
		});

		newTabOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openBlankTab();

				try {
					popup.dismiss();
				} catch (Exception ex) {
					com.crashlytics.android.Crashlytics.logException(ex);
				}
			}
		});

		favoritesOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent favIntent = new Intent(getContext(), FavoritesActivity.class);
				startActivityForResult(favIntent, 2);

				try {
					popup.dismiss();
				} catch (Exception ex) {
					com.crashlytics.android.Crashlytics.logException(ex);
				}
			}
		});

		historyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent histIntent = new Intent(getContext(), HistoryActivity.class);
				startActivityForResult(histIntent, 3);
				
				try {
					popup.dismiss();
				} catch (Exception ex) {
					com.crashlytics.android.Crashlytics.logException(ex);
				}
			}
		});

		// The check mark is refreshed from the presenter on each open. A click toggles it, stores
		// the setting, applies the matching agent to the current tab, and reloads that tab.
		desktopSiteCheck.setChecked(presenter.isDesktopSite());
		desktopSiteCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (desktopSiteCheck.isChecked()) {
					desktopSiteCheck.setChecked(false);
				} else {
					desktopSiteCheck.setChecked(true);
				}

				presenter.setDesktopSite(desktopSiteCheck.isChecked());
				setUserAgent();
				currentWebView.reload();

				try {
					popup.dismiss();
				} catch (Exception ex) {
					com.crashlytics.android.Crashlytics.logException(ex);
				}
			}
		});

		filesOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(getContext(), GalleryActivity.class);
					startActivity(intent);

					popup.dismiss();
				} catch (Exception ex) {
					com.crashlytics.android.Crashlytics.logException(ex);
				}
			}
		});

		passcodeOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Three outcomes: an installed but unsupported companion version prompts an
				// update, a supported one opens settings, and otherwise PasscodeUtils opens its
				// passcode settings.
				if (PasscodeUtils.isHexlockInstalled(getContext()) && !PasscodeUtils.isHexlockVersionSupported(getContext())) {
					showHexlockUpdateDialog();
				} else if (PasscodeUtils.isHexlockInstalled(getContext()) && PasscodeUtils.isHexlockVersionSupported(getContext())) {
					openSettings();
				} else {
					PasscodeUtils.openPasscodeSettings(getContext());
				}

				try {
					popup.dismiss();
				} catch (Exception ex) {
					com.crashlytics.android.Crashlytics.logException(ex);
				}
			}
		});

		// The passcode entry is hidden once a passcode lock is enabled.
		if(PreferenceHelper.isPasscodeLockEnabled(getContext())) {
			passcodeOption.setVisibility(View.GONE);
		} else {
			passcodeOption.setVisibility(View.VISIBLE);
		}

		settingsOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSettings();

				try {
					popup.dismiss();
				} catch (Exception ex) {
					com.crashlytics.android.Crashlytics.logException(ex);
				}
			}
		});

		// The remove-ads entry appears only for non-premium users. It starts a purchase of the
		// premium sku with a DpbPurchaseHandler for that sku.
		if (!LycheeApplication.isPremium()) {
			removeAdsOption.setVisibility(View.VISIBLE);
			removeAdsOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final String sku = MainActivity.this.getContext().getString(R.string.billing_sku_premium);
					startPurchase(sku, new DpbPurchaseHandler(sku));

					try {
						popup.dismiss();
					} catch (Exception ex) {
						com.crashlytics.android.Crashlytics.logException(ex);
					}
				}
			});
		} else {
			removeAdsOption.setVisibility(View.GONE);
		}

		// Both ad slots start hidden; AdHelper.showOpenxMenuAd is given each slot and the popup
		// along with an ad unit string.
		LinearLayout ad1 = (LinearLayout) menuPopupView.findViewById(R.id.openx_native_ad_first);
		LinearLayout ad2 = (LinearLayout) menuPopupView.findViewById(R.id.openx_native_ad_second);

		ad1.setVisibility(View.GONE);
		ad2.setVisibility(View.GONE);

		AdHelper.showOpenxMenuAd(getContext(), popup, ad1, getResources().getString(R.string.openx_native_menu_1));
		AdHelper.showOpenxMenuAd(getContext(), popup, ad2, getResources().getString(R.string.openx_native_menu_2));
	}

	private void openSettings() {
		Intent intent = new Intent(getContext(), SettingsActivity.class);
		startActivity(intent);
	}

	@Override
	public void showHexlockUpdateDialog() {
		DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
			@Override
			public void onPositive() {
				AndroidUtils.openHexlockListing(getContext());
			}

			@Override
			public void onNegative() {
			}
		};

		DialogHelper.showConfirmDialog(getContext(), callback,
				getResources().getString(R.string.update_hexlock),
				getResources().getString(R.string.later),
				getResources().getString(R.string.update_hexlock),
				getResources().getString(R.string.update_hexlock_msg));
	}

	@Override
	public void showHexlockPasscodeDialog() {
		DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
			@Override
			public void onPositive() {
				AndroidUtils.openHexlockListing(getContext());
			}

			@Override
			public void onNegative() {
			}
		};

		DialogHelper.showConfirmDialog(getContext(), callback,
				getResources().getString(R.string.use_hexlock),
				getResources().getString(R.string.later),
				getResources().getString(R.string.use_new_passcode_lock),
				getResources().getString(R.string.use_new_passcode_lock_msg));
	}

	/**
	 * Converts Launch_Rating_Timer from hours to milliseconds. For example, 48 hours is 48 *
	 * 3,600,000 = 172,800,000 ms, and the dialog shows once that much time has passed since the
	 * stored timer.
	 */
	public void maybeShowRatingDialog() {
		long ratingTimer = PreferenceHelper.getRatingTimer(getContext());

		long timeNow = System.currentTimeMillis();
		int ratingHours = RemoteConfigValues.getInt("Launch_Rating_Timer");

		if(timeNow >= ratingTimer + (ratingHours * 60 * 60 * 1000)) {
			showRatingDialog();
		}
	}

	/**
	 * Either answer switches rating off for good. "Yes" leads on to the store prompt; "not really"
	 * leads to the feedback prompt.
	 */
	private void showRatingDialog() {
		DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
			@Override
			public void onPositive() {
				openRatingPage();

				PreferenceHelper.setRatingEnabled(getContext(), false);
			}

			@Override
			public void onNegative() {
				showFeedbackDialog();

				PreferenceHelper.setRatingEnabled(getContext(), false);
			}
		};

		DialogHelper.showRatingDialog(getContext(), callback,
				getResources().getString(R.string.yes),
				getResources().getString(R.string.not_really),
				getResources().getString(R.string.enjoying_app_dialog_msg));
	}

	private void openRatingPage() {
		DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
			@Override
			public void onPositive() {
				AndroidUtils.openMarketPage(MainActivity.this.getContext(), getPackageName());
			}

			@Override
			public void onNegative() {
			}
		};

		DialogHelper.showRatingDialog(getContext(), callback,
				getResources().getString(R.string.ok_sure),
				getResources().getString(R.string.no_thanks),
				getResources().getString(R.string.rating_dialog_msg));
	}

	private void showFeedbackDialog() {
		DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
			@Override
			public void onPositive() {
				AndroidUtils.sendFeedbackEmail(getContext());
			}

			@Override
			public void onNegative() {
			}
		};

		DialogHelper.showRatingDialog(getContext(), callback,
				getResources().getString(R.string.ok_sure),
				getResources().getString(R.string.no_thanks),
				getResources().getString(R.string.feedback_dialog_msg));
	}

	/**
	 * Both arrow icons reflect the current tab's history, and show inactive when there is no tab.
	 */
	private void updateForwardButton() {
		boolean canGoForward = false;

		if (currentWebView != null) {
			canGoForward = currentWebView.canGoForward();
		}

		forwardArrowImage.setImageResource((canGoForward ? R.drawable.ic_next_white : R.drawable.ic_next_inactive));
	}

	private void updateBackButton() {
		boolean canGoBack = false;

		if (currentWebView != null) {
			canGoBack = currentWebView.canGoBack();
		}

		backArrowImage.setImageResource((canGoBack ? R.drawable.ic_back_white : R.drawable.ic_back_inactive));
	}

	/**
	 * Applies the agent to the current tab only; other tabs keep whatever agent they last had. A
	 * missing tab ends up in the logged exception.
	 */
	private void setUserAgent() {
		try {
			currentWebView.getSettings().setUserAgentString(presenter.isDesktopSite() ? desktopUserAgent : defaultUserAgent);
		} catch (Exception ex) {
			com.crashlytics.android.Crashlytics.logException(ex);
		}
	}

	/**
	 * Empty input only hides the keyboard. Otherwise the UI is reset to page mode, the presenter
	 * is marked pending, and the desktop or default agent is applied before the input is turned
	 * into a URL.
	 */
	private void loadUrlFromInput(String url) {
		if (url.equals("")) {
			AndroidUtils.hideKeyboard(this, getCurrentFocus());
		} else {
			progressBar2.setVisibility(View.VISIBLE);
			progressBar2.setProgress(0);

			searchRecyclerView.setVisibility(View.GONE);
			urlEdit.setText(url);
			urlEdit.clearFocus();
			findViewById(R.id.activity_main_container).setVisibility(View.VISIBLE);

			presenter.setPending(true);

			setUserAgent();

			String fullUrl = url.trim();

			if (!fullUrl.startsWith("http://") && !fullUrl.startsWith("https://") && !fullUrl.startsWith("ftp://")) {
				fullUrl = "http://" + fullUrl;
			}

			// When isValidUrl rejects even the prefixed form, the untrimmed input is encoded and
			// appended to the chosen search engine's URL. For example, "cat videos" becomes
			// "cat%20videos". Analytics records a domain in the first case and a search term in
			// the second.
			if (AndroidUtils.isValidUrl(fullUrl)) {
				AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserUrlBar, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.domain, fullUrl));
				presenter.openUrl(fullUrl);
			} else {
				AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserUrlBar, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.searchTerm, url));

				// Not a valid address: search for the input, encoded
				String searchEngine = PreferenceHelper.getSearchEngine(getContext());
				String searchUrl = presenter.getSearchUrl(searchEngine) + Uri.encode(url);
				presenter.openUrl(searchUrl);
			}
		}
	}

	/**
	 * Called from onProgressChanged with values from 0 to 100, which matches the progress bar's
	 * setMax(100).
	 */
	public void updateProgress(int progress) {
		progressBar2.setProgress(progress);
	}

	/**
	 * Shows the progress bar and re-applies the user agent before reloading, so a changed desktop
	 * setting takes effect. Errors, such as there being no tab, are logged.
	 */
	public void reloadPage() {
		try {
			progressBar2.setVisibility(View.VISIBLE);
			progressBar2.setProgress(0);

			setUserAgent();

			currentWebView.reload();
		} catch (Exception ex) {
			com.crashlytics.android.Crashlytics.logException(ex);
		}
	}

	/**
	 * Ignored while a fullscreen custom view is showing, so the back step does not move the page
	 * underneath it.
	 */
	@Override
	public void goBack() {
		try {
			if (customView == null && currentWebView.canGoBack()) {
				currentWebView.goBack();
			}
		} catch (Exception e) {
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}

	@Override
	public void goForward() {
		currentWebView.goForward();
	}

	/**
	 * The first press only leaves the URL bar. After that, a tab with history goes back through
	 * the presenter; no history, or no tab at all, asks the presenter to confirm exit, which
	 * arrives as confirmExit.
	 */
	@Override
	public void onBackPressed() {
		if (getCurrentFocus() == urlEdit) {
			urlEdit.clearFocus();
		} else {
			if(currentWebView != null) {
				boolean canGoBack = currentWebView.canGoBack();
				if (canGoBack) {
					currentWebView.copyBackForwardList();
					presenter.goBack(canGoBack);
				} else {
					presenter.confirmExit();
				}
			} else {
				 presenter.confirmExit();
			}
		}
	}

	/**
	 * Exit is a chain. If the configured package is installed, the app step is skipped. Otherwise,
	 * if enabled, an app promo dialog appears whose cancel finishes the activity, and then the
	 * cleaner step follows the same pattern before a plain close confirmation. Choosing install in
	 * a promo opens that app without finishing.
	 */
	@Override
	public void confirmExit() {
		String hexLockPackageName = RemoteConfigValues.getString("ExitDialog_PackageName");

		if(AndroidUtils.isAppInstalled(getContext(), hexLockPackageName)) {
			confirmExitWithCleaner();
		} else if((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("ExitDialog_App_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("ExitDialog_App_Premium"))) {
			DialogHelper.ConfirmCallback callBack = new DialogHelper.ConfirmCallback() {
				@Override
				public void onPositive() {
					AndroidUtils.openApp(getContext(), "com.ixravel.hexlock", "ExitDialog");
				}

				@Override
				public void onNegative() {
					finish();
				}
			};

			DialogHelper.showExitDialog(getContext(), callBack,
					RemoteConfigValues.getString("ExitDialog_Install"),
					RemoteConfigValues.getString("ExitDialog_Cancel"),
					RemoteConfigValues.getString("ExitDialog_App_Title"),
					RemoteConfigValues.getString("ExitDialog_Description"),
					R.drawable.exit_hexlock);
		} else {
			confirmExitWithCleaner();
		}
	}

	/**
	 * Second step of the exit chain: skipped when its package is installed, shown when its config
	 * pair allows, and otherwise falling through to the plain confirmation.
	 */
	private void confirmExitWithCleaner() {
		if (AndroidUtils.isAppInstalled(getContext(), "com.ixravel.thecleaner")) {
			confirmCloseApp();
		} else if((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("ExitDialog_Cleaner_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("ExitDialog_Cleaner_Premium"))) {
			DialogHelper.ConfirmCallback cleanerCallback = new DialogHelper.ConfirmCallback() {
				@Override
				public void onPositive() {
					AndroidUtils.openApp(getContext(), "com.ixravel.thecleaner", "ExitDialog");
				}

				@Override
				public void onNegative() {
					finish();
				}
			};

			DialogHelper.showExitDialog(getContext(), cleanerCallback,
					RemoteConfigValues.getString("ExitDialog_Cleaner_Install"),
					RemoteConfigValues.getString("ExitDialog_Cleaner_Cancel"),
					RemoteConfigValues.getString("ExitDialog_Cleaner_Title"),
					RemoteConfigValues.getString("ExitDialog_Cleaner_Description"),
					R.drawable.exit_cleaner);
		} else {
			confirmCloseApp();
		}
	}

	private void confirmCloseApp() {
		DialogHelper.ConfirmCallback confirmCallback = new DialogHelper.ConfirmCallback() {
			@Override
			public void onPositive() {
				finish();
			}

			@Override
			public void onNegative() {
			}
		};

		DialogHelper.showConfirmDialog(getContext(), confirmCallback,
				getContext().getString(R.string.ok),
				getContext().getString(R.string.cancel),
				getContext().getString(R.string.close_application),
				getContext().getString(R.string.close_application_msg));
	}

	/**
	 * Both viewers get the chosen item plus the whole list under "MEDIALIST", started with request
	 * codes 5 and 6, for which onActivityResult does nothing.
	 */
	@Override
	public void openVideoPlayer(Media media, List<Media> medias) {
		Intent videoIntent = new Intent(getContext(), VideoPlayerActivity.class);
		videoIntent.putExtra("videoFile", media);
		launchMediaActivity(videoIntent, 5, medias);
	}

	@Override
	public void openImageViewer(Media media, List<Media> medias) {
		Intent imageIntent = new Intent(getContext(), ImageViewerActivity.class);
		imageIntent.putExtra("imageFile", media);
		launchMediaActivity(imageIntent, 6, medias);
	}

	private void launchMediaActivity(Intent intent, int code, List<Media> list) {
		Bundle mediaBundle = new Bundle();
		// The list must really be an ArrayList; any other List type throws ClassCastException
		// here.
		mediaBundle.putParcelableArrayList("MEDIALIST", (ArrayList<Media>) list);
		intent.putExtras(mediaBundle);
		startActivityForResult(intent, code);
	}

	/**
	 * The download badge shows the count and hides at zero or below.
	 */
	@Override
	public void showDownloadCount(int downloadCount) {
		TextView downloadsView = (TextView) findViewById(R.id.downloadsCounter);

		if(downloadCount > 0) {
			downloadsView.setVisibility(View.VISIBLE);
			downloadsView.setText(downloadCount + "");
		} else {
			downloadsView.setVisibility(View.GONE);
		}
	}

	@Override
	public void incrementSuccessfulDownloads(int count) {
		successfulDownloads++;
	}

	/**
	 * Keeps at most 10 WebViews by closing the first tabs in list order. For example, 13 tabs
	 * means the first 3 are examined. A current tab among them is skipped rather than replaced, so
	 * 11 can remain. Only WebViews are destroyed; the presenter's tab list is not touched here.
	 */
	@Override
	public void closeExcessTabs(ArrayList<Tab> tabs) {
		if(tabs != null && tabs.size() > 10) { // Only close tabs over max limit
			int tabsToClose = tabs.size() - 10;

			for(int i = 0; i < tabsToClose; i++) {
				Tab tab = tabs.get(i);

				if(!tab.isCurrent()) {
					WebView view = findWebViewById(tab.getTabId());

					if(view != null) {
						webViews.remove(view);
						webViewContainer.removeView(view);
						view.destroy();
					}
				}
			}
		}
	}

	/**
	 * Raises the matching WebView, creating it when none exists, then switches between the
	 * start-page panel and the URL bar based on the tab URL. Views before the match in list order
	 * are stopped; the break leaves later ones loading. Any exception is printed.
	 */
	@Override
	public void showTab(Tab tab) {
		try {
			urlEdit.setText("");
			progressBar2.setVisibility(View.GONE);

			boolean found = false;

			for (WebView view : webViews) {
				if (view.getId() != tab.getTabId()) {
					view.stopLoading();
				} else {
					found = true;
					view.bringToFront();
					currentWebView = view;
					currentWebView.bringToFront();
					break;
				}
			}

			if (!found) {
				// createWebView with hidden false has already made the new view current, so
				// raising currentWebView raises this view.
				createWebView(tab.getUrl(), tab.getTabId(), null, false).bringToFront();
				currentWebView.bringToFront();

				if (!tab.getUrl().equalsIgnoreCase("about:blank")) {
					progressBar2.setVisibility(View.VISIBLE);
					progressBar2.setProgress(0);
				}
			}

			if (tab.getUrl().equalsIgnoreCase("about:blank")) {
				searchBox.setVisibility(View.VISIBLE);
				googleSearchEdit.setText("");
				googleSearchClearButton.setVisibility(View.GONE);
			} else {
				urlEdit.setText(tab.getUrl());
				searchBox.setVisibility(View.GONE);
			}

			presenter.countTabs();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Always creates a new visible WebView for the tab, with no reuse, then resets both text
	 * fields. A blank tab also reloads the homepage native ads.
	 */
	@Override
	public void loadTabUrl(int tabId, String url) {
		createWebView(url, tabId, null, false);

		googleSearchEdit.setText("");
		urlEdit.setText("");

		if (url.contains("about:blank")) {
			searchBox.setVisibility(View.VISIBLE);
			googleSearchClearButton.setVisibility(View.GONE);
			reloadButton.setVisibility(View.GONE);

			AdHelper.reloadHomepageNativeAds(getContext());
		} else {
			urlEdit.setText(url);
			searchBox.setVisibility(View.GONE);
		}

		progressBar2.setVisibility(View.GONE);

		presenter.countTabs();
		presenter.loadTabs();
	}

	/**
	 * Builds the new tab hidden, then shrinks the current tab from 100% to 80% around its centre
	 * over 500 ms. When that ends, the new view is added, made current, and the container slides
	 * up from one screen height. After the slide, the start-page UI shows and every WebView is
	 * made visible again, undoing openBlankTab.
	 */
	@Override
	public void openNewTabAnimated(int tabId) {
		final WebView newView = createWebView("about:blank", tabId, null, true);

		presenter.countTabs();

		final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_PARENT, 0.5f,
				Animation.RELATIVE_TO_PARENT, 0.5f);

		scaleAnimation.setDuration(500);

		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		Point size = new Point();
		display.getSize(size);
		
		int height = size.y;

		final TranslateAnimation fromBottom = new TranslateAnimation(0, 0, height, 0);

		fromBottom.setDuration(500);

		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				webViewContainer.addView(newView);
				currentWebView = newView;
				webViews.add(currentWebView);
				webViewContainer.startAnimation(fromBottom);
			}
		});

		fromBottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				urlEdit.setText("");
				reloadButton.setVisibility(View.GONE);
				progressBar2.setVisibility(View.GONE);
				searchBox.setVisibility(View.VISIBLE);
				googleSearchEdit.setText("");
				googleSearchClearButton.setVisibility(View.GONE);

				AdHelper.reloadHomepageNativeAds(getContext());

				for (WebView view : webViews) {
					view.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// currentWebView is still the old tab here, because the new view was created hidden and
		// only becomes current when the scale animation ends.
		currentWebView.startAnimation(scaleAnimation);
	}

	/**
	 * A window opened through onCreateWindow starts with id -1. This gives the first such view the
	 * real tab id, so findWebViewById and showTab can match it.
	 */
	@Override
	public void assignTabIdToBlankTab(int tabId) {
		WebView existingWeb = findWebViewById(-1);

		if (existingWeb != null) {
			existingWeb.setId(tabId);
			existingWeb.bringToFront();
		}

		currentWebView.bringToFront();
		presenter.countTabs();
	}

	@Override
	public void restoreTab(Tab tab) {
		if(tab != null) {
			if(tab.getUrl() != null) {
				createWebView(tab.getUrl(), tab.getTabId(), null, false);

				if(tab.getUrl().contains("about:blank")) {
					searchBox.setVisibility(View.VISIBLE);
					googleSearchEdit.setText("");
					googleSearchClearButton.setVisibility(View.GONE);
				} else {
					searchBox.setVisibility(View.GONE);
					progressBar2.setVisibility(View.VISIBLE);
					progressBar2.setProgress(0);
				}

				urlEdit.setText(tab.getUrl());
				presenter.countTabs();
			} else {
				presenter.createTab("about:blank", "about:blank", true, null);
			}
		} else {
			presenter.createTab("about:blank", "about:blank", true, null);
		}
	}

	@Override
	public void setTabCount(int count) {
		tabCountText.setText(count + "");
	}

	public WebView findWebViewById(int id) {
		for (WebView view : webViews) {
			if (view.getId() == id) {
				return view;
			}
		}

		return null;
	}

	/**
	 * The new WebView is wired to the opener's transport message with the placeholder id -1, then
	 * the presenter creates and selects a blank tab record for it.
	 */
	public void onNewWindowRequested(Message resultMsg) {
		createWebView(null, -1, resultMsg, false);
		presenter.createTabAndSelect("about:blank", "about:blank", true, null);
	}

	public void showCurrentTabs() {
		presenter.showCurrentTab();
	}

	/**
	 * Destroys every tab view and starts over with one blank tab. The blank tab comes from the
	 * presenter, because webViews is empty afterwards.
	 */
	public void closeAllTabs() {
		for(WebView view : webViews) {
			webViewContainer.removeView(view);
			view.destroy();
		}

		webViews.clear();

		loadUrlInNewTab("about:blank");
	}

	/**
	 * Ids with no matching view are skipped. If any tab is left, the presenter shows its current
	 * tab; otherwise a blank tab is created.
	 */
	public void closeTabsById(ArrayList<Integer> tabsId) {
		for(Integer id : tabsId) {
			WebView web = findWebViewById(id);

			if(web != null) {
				webViews.remove(web);
				webViewContainer.removeView(web);
				web.destroy();
			}
		}

		if(webViews.size() > 0) {
			presenter.showCurrentTab();
		} else {
			loadUrlInNewTab("about:blank");
		}
	}

	public void loadUrlInNewTab(String url) {
		presenter.createTab(url, url, true, null);
	}

	/**
	 * Hides every WebView and the search box before the presenter opens the new tab.
	 * openNewTabAnimated makes them visible again when its slide ends.
	 */
	public void openBlankTab() {
		searchBox.setVisibility(View.GONE);

		for (WebView view : webViews) {
			view.setVisibility(View.GONE);
		}

		final String aboutBlank = "about:blank";
		presenter.createTabAndOpen(aboutBlank, aboutBlank, true, null);
	}
	
	@Override
	public BaseMigrationActivity getContextActivity() {
		return this;
	}

	/**
	 * Builds one tab's WebView with JavaScript, DOM storage, multiple windows and wide viewport
	 * on, its own client instances, the download hooks and an optional Fillr tracker. It either
	 * hands the view to a new-window transport or loads the URL. A hidden view is neither added to
	 * the container nor made current, so the caller must do that.
	 */
	private WebView createWebView(String url, int webViewId, Message resultMsg, boolean hidden) {
		final WebView webView = new WebView(this);

		WebSettings webSettings = webView.getSettings();

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// The default agent is the stock string plus "/TansoDL". Desktop mode is not applied here,
		// so a new tab loads with the default agent until setUserAgent runs.
		defaultUserAgent = webView.getSettings().getUserAgentString() + "/TansoDL";
		webSettings.setUserAgentString(defaultUserAgent);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);

        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());

		webView.setDrawingCacheEnabled(true);
		webView.setId(webViewId);

		// For onCreateWindow, the message's WebViewTransport carries the new view back to the
		// WebView that asked for a window, and url is null then. Otherwise the URL loads directly.
		if (resultMsg != null) {
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(webView);
			resultMsg.sendToTarget();
		} else {
			webView.loadUrl(url);
		}

		webView.setDownloadListener(downloadListener);
		// Lets the script injected in onPageFinished call DownloadBridge.download under the name
		// DPB.
		webView.addJavascriptInterface(new DownloadBridge(getContext()), "DPB");

		if(fillrEnabled) {
			Fillr.getInstance().trackWebView(webView);
		}

		// Long click: media actions on images, a link menu on links.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The hit test decides what a long press offers: images, including image links,
				// get the media dialog; plain links get open, open in a new tab, or copy; other
				// types do nothing. Returning false keeps the WebView's default long-press
				// handling.
				final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

				if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
						hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					showMediaActionDialog(hitTestResult.getExtra(), "imageFile");
				} else if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
					DialogHelper.ThreeOptionsCallback linkCallback = new DialogHelper.ThreeOptionsCallback() {
						@Override
						public void onOptionOne() {
							try {
								// MalformedURLException is a subclass of IOException, so a bad
								// link is only printed, and the dialog flag is still cleared
								// afterwards.
								URL linkUrl = new URL(hitTestResult.getExtra());
								currentWebView.loadUrl(linkUrl.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							BrowserPresenter.sDialogShowing = false;
						}

						@Override
						public void onOptionTwo() {
							try {
								URL linkUrl = new URL(hitTestResult.getExtra());
								loadUrlInNewTab(linkUrl.toString());
							} catch (IOException e) {
								e.printStackTrace();
							}
							BrowserPresenter.sDialogShowing = false;
						}

						@Override
						public void onOptionThree() {
							AndroidUtils.copyToClipboard(getContext(), hitTestResult.getExtra());
							BrowserPresenter.sDialogShowing = false;
						}

						@Override
						public void onPremium() {
							startPurchase(getContext().getString(R.string.billing_sku_premium_popup), new DpbPurchaseHandler(getContext().getString(R.string.billing_sku_premium_popup)));
							BrowserPresenter.sDialogShowing = false;
						}
					};

					if (!BrowserPresenter.sDialogShowing) {
						DialogHelper.showThreeOptionsDialog(getContext(), MainActivity.this, linkCallback,
								getContext().getString(R.string.open),
								getContext().getString(R.string.open_in_tab),
								getContext().getString(R.string.copy_link),
								View.GONE,
								View.GONE,
								View.GONE,
								View.GONE,
								R.drawable.ic_play,
								R.drawable.ic_download_black,
								R.drawable.ic_cast,
								hitTestResult.getExtra());
						BrowserPresenter.sDialogShowing = true;
					}
				} else if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
				}

				return false;
			}
		});

		if (!hidden) {
			webViewContainer.addView(webView);
			currentWebView = webView;
			webViews.add(currentWebView);
		}

		return webView;
	}

	private boolean isVideoUrl(String url, String mimeType) {
		if(url != null && !url.contains("youtube")) {
			// Supported video mime types
			ArrayList<String> acceptTypes = new ArrayList<>();
			acceptTypes.add("video/mp4");
			acceptTypes.add("video/3gp");
			acceptTypes.add("video/3gpp");
			acceptTypes.add("video/mpg");

			// Matroska only from API 14 on
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				acceptTypes.add("video/x-matroska");
			}

			if(mimeType == null) {
				// Guess the mime type from the url's file extension
				String extension = MimeTypeMap.getFileExtensionFromUrl(url);
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}

			if (currentWebView != null && !currentWebView.canGoForward() && mimeType != null && acceptTypes.contains(mimeType)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes the fullscreen view, tells the WebView it is hidden, and clears the field so a new
	 * one can be shown. With no custom view this does nothing.
	 */
	private void hideCustomView() {
		try {
			if (customView != null) {
				customViewContainer.setVisibility(View.GONE);
				customView.setVisibility(View.GONE);
				customViewContainer.removeView(customView);
				customViewCallback.onCustomViewHidden();
				customView = null;
			}
		} catch (Exception ex) {
			com.crashlytics.android.Crashlytics.logException(ex);
		}
	}

	/**
	 * Confirming records the warning as shown, so it never returns. "Remind" leaves it unrecorded,
	 * so it appears again on the next YouTube page.
	 */
	private void showYoutubeDownloadDenied() {
		DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
			@Override
			public void onPositive() {
				AndroidUtils.setYoutubeWarningShown(getContext());
			}

			@Override
			public void onNegative() {
			}
		};

		DialogHelper.showConfirmDialog(getContext(), callback,
				getResources().getString(R.string.youtube_download_denied_ok),
				getResources().getString(R.string.youtube_download_denied_remind),
				getResources().getString(R.string.youtube_download_denied_title),
				getResources().getString(R.string.youtube_download_denied_msg));
	}

	/**
	 * The shared flag is raised at once, because onLoadResource can fire this for many resources
	 * in a row and further calls must not stack dialogs. Remote config chooses between a
	 * three-option dialog with cast and a two-option one; castVisibility passed to the dialog is
	 * GONE for premium users.
	 */
	private void showMediaActionDialog(String url, String type) {
		if (!BrowserPresenter.sDialogShowing) {
			BrowserPresenter.sDialogShowing = true;

			int castVisibility = View.VISIBLE;

			if (LycheeApplication.isPremium()) {
				castVisibility = View.GONE;
			}

			final String mediaUrl = url;

			switch (type) {
				case "imageFile": {
					if((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingImage_Castbox_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingImage_Castbox_Premium"))) {
						DialogHelper.ThreeOptionsCallback imageCallback = new DialogHelper.ThreeOptionsCallback() {
							@Override
							public void onOptionOne() {
								presenter.openImage(mediaUrl);
								BrowserPresenter.sDialogShowing = false;
								AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.image), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.open));
							}

							@Override
							public void onOptionTwo() {
								try {
									// A download is named from the URL, placed under the media
									// directory, and marked START. The presenter then records and
									// starts it, the flag is cleared, and a download interstitial
									// is shown.
									URL downloadUrl = new URL(mediaUrl);
									String fileExt = MimeTypeMap.getFileExtensionFromUrl(mediaUrl);
									DownloadFile file = new DownloadFile(AndroidUtils.getMediaDirectory(MainActivity.this) + File.separator + AndroidUtils.getFileName(downloadUrl), mediaUrl.toString(), AndroidUtils.getFileName(downloadUrl), fileExt);
									file.setmFileStatus(DownloadFile.START);
									presenter.addDownload(file);
									presenter.startDownload(getContext(), file);
									BrowserPresenter.sDialogShowing = false;
									AdHelper.showDownloadInterstitial(getContext());
									AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.image), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.download));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onOptionThree() {
								AndroidUtils.openWithCastbox(getContext(), mediaUrl, "image");
								BrowserPresenter.sDialogShowing = false;
								AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.image), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.cast));
							}

							@Override
							public void onPremium() {
								startPurchase(getContext().getString(R.string.billing_sku_premium_popup), new DpbPurchaseHandler(getContext().getString(R.string.billing_sku_premium_popup)));
								BrowserPresenter.sDialogShowing = false;
							}
						};

						DialogHelper.showThreeOptionsDialog(getContext(), MainActivity.this, imageCallback,
								getContext().getString(R.string.view),
								getContext().getString(R.string.download),
								getContext().getString(R.string.cast),
								View.VISIBLE,
								View.VISIBLE,
								View.VISIBLE,
								castVisibility,
								R.drawable.ic_view,
								R.drawable.ic_download_black,
								R.drawable.ic_cast,
								getContext().getString(R.string.image_found));
					} else {
						DialogHelper.TwoOptionsCallback imageCallback = new DialogHelper.TwoOptionsCallback() {
							@Override
							public void onOptionOne() {
								presenter.openImage(mediaUrl);
								BrowserPresenter.sDialogShowing = false;
								AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.image), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.open));
							}

							@Override
							public void onOptionTwo() {
								try {
									URL downloadUrl = new URL(mediaUrl);
									String fileExt = MimeTypeMap.getFileExtensionFromUrl(mediaUrl);
									DownloadFile file = new DownloadFile(AndroidUtils.getMediaDirectory(MainActivity.this) + File.separator + AndroidUtils.getFileName(downloadUrl), mediaUrl.toString(), AndroidUtils.getFileName(downloadUrl), fileExt);
									file.setmFileStatus(DownloadFile.START);
									presenter.addDownload(file);
									presenter.startDownload(getContext(), file);
									BrowserPresenter.sDialogShowing = false;
									AdHelper.showDownloadInterstitial(getContext());
									AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.image), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.download));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onPremium() {
								startPurchase(getContext().getString(R.string.billing_sku_premium_popup), new DpbPurchaseHandler(getContext().getString(R.string.billing_sku_premium_popup)));
								BrowserPresenter.sDialogShowing = false;
							}
						};

						DialogHelper.showTwoOptionsDialog(getContext(), imageCallback,
								getContext().getString(R.string.view),
								getContext().getString(R.string.download),
								View.VISIBLE,
								View.VISIBLE,
								castVisibility,
								R.drawable.ic_view,
								R.drawable.ic_download_black,
								getContext().getString(R.string.image_found));
					}
					break;
				}
				case "videoFile": {
					if((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingVideo_Castbox_isActive")) || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("CastingVideo_Castbox_Premium"))) {
						DialogHelper.ThreeOptionsCallback videoCallback = new DialogHelper.ThreeOptionsCallback() {
							@Override
							public void onOptionOne() {
								presenter.playVideo(mediaUrl);
								BrowserPresenter.sDialogShowing = false;
								AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.video), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.open));
							}

							@Override
							public void onOptionTwo() {
								try {
									URL downloadUrl = new URL(mediaUrl);
									String fileExt = MimeTypeMap.getFileExtensionFromUrl(mediaUrl);
									DownloadFile file = new DownloadFile(AndroidUtils.getMediaDirectory(MainActivity.this) + File.separator + AndroidUtils.getFileName(downloadUrl), downloadUrl.toString(), AndroidUtils.getFileName(downloadUrl), fileExt);
									file.setmFileStatus(DownloadFile.START);
									presenter.addDownload(file);
									presenter.startDownload(getContext(), file);
									BrowserPresenter.sDialogShowing = false;
									AdHelper.showDownloadInterstitial(getContext());
									AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.video), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.download));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onOptionThree() {
								AndroidUtils.openWithCastbox(getContext(), mediaUrl, "video");
								BrowserPresenter.sDialogShowing = false;
								AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.video), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.cast));
							}

							@Override
							public void onPremium() {
								startPurchase(getContext().getString(R.string.billing_sku_premium_popup), new DpbPurchaseHandler(getContext().getString(R.string.billing_sku_premium_popup)));
								BrowserPresenter.sDialogShowing = false;
							}
						};

						DialogHelper.showThreeOptionsDialog(getContext(), MainActivity.this, videoCallback,
								getContext().getString(R.string.play),
								getContext().getString(R.string.download),
								getContext().getString(R.string.cast),
								View.VISIBLE,
								View.VISIBLE,
								View.VISIBLE,
								castVisibility,
								R.drawable.ic_play,
								R.drawable.ic_download_black,
								R.drawable.ic_cast,
								getContext().getString(R.string.video_found));
					} else {
						DialogHelper.TwoOptionsCallback videoCallback = new DialogHelper.TwoOptionsCallback() {
							@Override
							public void onOptionOne() {
								presenter.playVideo(mediaUrl);
								BrowserPresenter.sDialogShowing = false;
								AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.video), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.open));
							}

							@Override
							public void onOptionTwo() {
								try {
									URL downloadUrl = new URL(mediaUrl);
									String fileExt = MimeTypeMap.getFileExtensionFromUrl(mediaUrl);
									DownloadFile file = new DownloadFile(AndroidUtils.getMediaDirectory(MainActivity.this) + File.separator + AndroidUtils.getFileName(downloadUrl), downloadUrl.toString(), AndroidUtils.getFileName(downloadUrl), fileExt);
									file.setmFileStatus(DownloadFile.START);
									presenter.addDownload(file);
									presenter.startDownload(getContext(), file);
									BrowserPresenter.sDialogShowing = false;
									AdHelper.showDownloadInterstitial(getContext());
									AnalyticsTracker.logEventWithParams(AnalyticsEvents.browserFileFound, new android.support.v4.util.Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.video), new android.support.v4.util.Pair<String, String>(AnalyticsEvents.action, AnalyticsEvents.download));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onPremium() {
								startPurchase(getContext().getString(R.string.billing_sku_premium_popup), new DpbPurchaseHandler(getContext().getString(R.string.billing_sku_premium_popup)));
								BrowserPresenter.sDialogShowing = false;
							}
						};

						DialogHelper.showTwoOptionsDialog(getContext(), videoCallback,
								getContext().getString(R.string.play),
								getContext().getString(R.string.download),
								View.VISIBLE,
								View.VISIBLE,
								castVisibility,
								R.drawable.ic_play,
								R.drawable.ic_download_black,
								getContext().getString(R.string.video_found));
					}
					break;
				}
				default:
					break;
			}
		}
	}

	public class DownloadBridge {
		Context context;

		DownloadBridge(Context c) {
			context = c;
		}

		@JavascriptInterface
		public void download(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMediaActionDialog(url, "videoFile");
				}
			});
		}
	}

	/**
	 * Each WebView gets its own client, so pendingLoads and the current* fields are per tab.
	 */
	private class BrowserWebViewClient extends WebViewClient {
		private int pendingLoads = 0;
		String currentUrl = "";
		String currentTitle = "";
		String currentHost = "";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each overridden URL counts one more expected finish. For example, a load that starts
			// (1), is overridden once (2) and then finishes twice reaches 0 only on the second
			// finish, so the end-of-load work runs once.
			pendingLoads++;
			progressBar2.setVisibility(View.VISIBLE);

			// Shouldn't load market:// links in WebView
			if (url.startsWith("https://play.google.com/")) {
				String[] tokens = url.split("\\?");
				// Intercept Google Play link and open App directly
				if (tokens.length >= 2) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?" + tokens[1])));
					return true;
				} else {
					return false;
				}
			} else if (url != null && url.startsWith("market://")) {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else {
				// Every other URL is loaded explicitly into the same view and reported as handled.
				view.loadUrl(url);
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Loads that never went through shouldOverrideUrlLoading, such as loadUrl calls, still
			// need the counter at 1 so their finish brings it to 0.
			pendingLoads = Math.max(pendingLoads, 1);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Only act once the last pending load has finished
			pendingLoads--;

			// On the final finish, the page's drawing cache is turned into PNG bytes and saved
			// with title, URL and tab id; without a bitmap, null is saved instead. Large pages can
			// run out of memory, which is caught like other errors.
			if (pendingLoads == 0) {
				if (view != null) {
					try {
						view.setDrawingCacheEnabled(true);

						view.setDrawingCacheQuality(WebView.DRAWING_CACHE_QUALITY_HIGH);

						Bitmap imageBitmap = Bitmap.createBitmap(view.getDrawingCache(true));

						if (imageBitmap != null) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							imageBitmap.compress(Bitmap.CompressFormat.PNG, 75 /*ignored for PNG*/, bos);
							byte[] imageByte = bos.toByteArray();

							presenter.saveTabState(getContext(), view.getTitle(), view.getUrl(), imageByte, view.getId());
						} else {
							presenter.saveTabState(getContext(), view.getTitle(), view.getUrl(), null, view.getId());
						}

						view.setDrawingCacheEnabled(false);
					} catch (Exception ex) {
						com.crashlytics.android.Crashlytics.logException(ex);
					} catch (OutOfMemoryError error) {
						com.crashlytics.android.Crashlytics.logException(error);
					}
				}

				// The first YouTube page shows the download warning until the user confirms it.
				if(!AndroidUtils.isYoutubeWarningShown(getContext()) && url.contains("youtube.com")) {
					showYoutubeDownloadDenied();
				}

				// Inject JS that passes clicked HTML5 video sources to the download bridge
				if (url != null && !url.contains("youtube")) {
					// The injected script hooks clicks on every video element and re-runs whenever
					// the DOM changes. It removes the listener before adding it so repeated runs
					// never attach it twice. A click sends the video's currentSrc to the DPB
					// bridge.
					view.loadUrl("javascript:function onHTML5VideoTagClicked(event){" +
							"DPB.download(event.target.currentSrc);}" +
							"function onDOMSubtreeModifiedListener() {" +
							"\tvar videos = document.getElementsByTagName('video');" +
							"\tif(videos){" +
							"\t\tfor(var i=0;i<videos.length;i++){" +
							"\t\t\tvar video = videos[i];" +
							"\t\t\tvideo.removeEventListener ('click', onHTML5VideoTagClicked, false);" +
							"\t\t\tvideo.addEventListener('click', onHTML5VideoTagClicked, false);" +
							"\t\t}" +
							"\t}" +
							"}" +
							"document.addEventListener('DOMSubtreeModified', onDOMSubtreeModifiedListener, false);" +
							"onDOMSubtreeModifiedListener();");
				}

				// The URL bar takes the address of the tab on top, and the reload button becomes
				// available once loading is done.
				urlEdit.setText(currentWebView.getUrl());
				progressBar2.setVisibility(View.GONE);

				reloadButton.setVisibility(View.VISIBLE);
			}

			super.onPageFinished(view, url);
		}

		/**
		 * Adds a history entry for each new visit, skipping reloads and about:blank. If the host
		 * cannot be parsed, the entry keeps the host from the previous visit.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			if (!isReload && !url.equalsIgnoreCase("about:blank")) {

				currentUrl = view.getUrl();
				currentTitle = view.getTitle();
				try {
					currentHost = new URL(currentUrl).getHost();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				History history = new History(currentTitle, currentUrl, currentHost, new Date().getTime());
				presenter.addHistory(history);
			}

			super.doUpdateVisitedHistory(view, url, isReload);
		}

		/**
		 * Every error callback only hides the progress bar.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			progressBar2.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			progressBar2.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			progressBar2.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			progressBar2.setVisibility(View.GONE);
		}

		/**
		 * On API 19 and up, each resource of a non-YouTube page is tested with isVideoUrl. The URL
		 * bar text is checked too, before the video dialog may open.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view.getUrl() != null && !view.getUrl().contains("youtube")) {
				// Intercept video URL for H5 Video on SDK >= 19 (Android 4.4)
				if(isVideoUrl(url, null)) {
					if(!urlEdit.getText().toString().contains("youtube")) {
						showMediaActionDialog(url, "videoFile");
					}
				}
			}
		}
	}

	private class BrowserChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			try {
				// Icons are saved under the page's host. A null URL throws NullPointerException
				// and a bad one throws MalformedURLException; both are only printed.
				presenter.saveSiteIcon(getContext(), new URL(view.getUrl()).getHost(), icon, null);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one fullscreen view at a time: a second request is refused at once through its
			// own callback. Otherwise the view goes into the container and the callback is kept
			// for hideCustomView.
			super.onShowCustomView(view, callback);

			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			customView = view;
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(customView);
			customViewCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();

			hideCustomView();
		}

		/**
		 * Every new-window request is accepted by creating a new tab for it.
		 */
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			onNewWindowRequested(resultMsg);
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			updateProgress(progress);
			super.onProgressChanged(view, progress);
		}
	}
}
