/*
 * String constants shared by the analytics code: event names, parameter keys, parameter values and
 * user property names. AnalyticsTracker sends them to Firebase and Google Analytics, and
 * MediaTypes returns two of them. The fields are plain static Strings, so every caller reads the
 * same instances.
 */
package com.solsalio.lychee.analytics;

public class AnalyticsEvents {
    /**
     * Event names are passed as eventName to AnalyticsTracker.logEvent or logEventWithParams. With
     * logEvent, the same name also becomes a Google Analytics screen name.
     */
    public static String browserFileFound = "browser_file_found";
    public static String browserMainMenu = "browser_main_menu";
    public static String startedDownload = "started_download";
    public static String completedDownload = "completed_download";
    public static String failedDownload = "failed_download";
    public static String browserUrlBar = "browser_url_bar";

    /**
     * Purchase funnel events: button impressions, button clicks and the completed purchase.
     */
    public static String inAppPurchaseButtonImpressions = "in_app_purchase_button_impressions";
    public static String inAppPurchaseButtonClicks = "in_app_purchase_button_clicks";
    public static String inAppPurchase = "in_app_purchase";
    public static String resumedDownload = "resumed_download";

    //PARAMS
    public static String type = "type";
    /**
     * Parameter keys become Bundle keys in logEventWithParams. The position of a pair, not its
     * key, decides whether its value becomes the Google Analytics action, label or value.
     */
    public static String action = "action";
    public static String menuItem = "menu_item";
    public static String conn = "conn";
    public static String placement = "placement";

    /**
     * A currency or value pair only becomes the numeric Google Analytics value when it is passed
     * as the third pair and its text parses as a long.
     */
    public static String currency = "currency";
    public static String value = "value";

    //VALUES
    public static String video = "video";
    /**
     * This value and the video value above are what MediaTypes.getMediaType returns for recognised
     * image and video mime types.
     */
    public static String image = "image";
    public static String open = "open";
    public static String download = "download";
    public static String cast = "cast";
    public static String back = "back";
    public static String forward = "forward";
    public static String addToFavorites = "add_to_favorites";
    public static String newTab = "new_tab";
    public static String favorites = "favorites";
    public static String history = "history";
    public static String passcode = "passcode";
    public static String install = "install";
    public static String tap = "tap";
    public static String domain = "domain";
    public static String searchTerm = "search_term";
    public static String unknown = "unknown";
    public static String wifi = "wifi";
    public static String lte = "lte";
    public static String premium = "premium";
    public static String subscription = "subscription";
    public static String rocketVpn = "rocket_vpn";

    public static String browser = "browser";
    public static String downloads = "downloads";
    public static String fileFound = "file_found";
    public static String personalFiles = "personal_files";
    public static String settings = "settings";
    public static String free = "free";

    /**
     * View names that can be logged as events or passed as parameter values.
     */
    public static String browserView = "browser_view";
    public static String downloadsView = "downloads_view";
    public static String historyView = "history_view";

    //USER PROPERTIES
    public static String userType = "user_type";

    /**
     * User property names, set through AnalyticsTracker.setUserProperty, which reaches Firebase
     * only.
     */
    public static String rocketvpnInstalled = "rocketvpn_installed";
    public static String thecleanerInstalled = "thecleaner_installed";
    public static String hexlockInstalled = "hexlock_installed";
}
