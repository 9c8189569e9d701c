package com.solsalio.lychee.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import com.solsalio.privatedownloader.R;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for the platform: installed apps and store pages, folders of the app, network,
 * screen, formatting, snackbars, keyboard, clipboard and small animations.
 */
public class AndroidUtils {

    private static final String hexlockPackageName = "com.ixravel.hexlock";
    private static final String youtubeWarningKey = "youtube_warning_shown";
    private static final String mediaFolderName = "media";
    private static final String[] sizeUnits = {"B", "KB", "MB", "GB", "TB"};

    /*
        installed apps and store pages
     */

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Version code of an installed package, or -1 when it is not installed.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Starts the app when it is installed; otherwise opens its store page, tagged with the source
     * of the offer as the install referrer.
     */
    public static void openApp(Context context, String packageName, String source) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            startActivity(context, launch);
        } else {
            openStore(context, packageName, "&referrer=" + Uri.encode("utm_source=" + source));
        }
    }

    public static void openMarketPage(Context context, String packageName) {
        openStore(context, packageName, "");
    }

    public static void openHexlockListing(Context context) {
        openMarketPage(context, hexlockPackageName);
    }

    private static void openStore(Context context, String packageName, String query) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + query));
        if (!startActivity(context, market)) {
            // No store app: the web listing is opened instead.
            startActivity(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + query)));
        }
    }

    /**
     * Hands an image or a video to a cast app; kind is "image" or "video". Web media goes as its
     * URL; a local file of the app goes through the app's FileProvider with read access granted.
     */
    public static void openWithCastbox(Context context, String urlOrPath, String kind) {
        Uri uri;
        if (urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://")) {
            uri = Uri.parse(urlOrPath);
        } else {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), new File(urlOrPath));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, kind + "/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, Intent.createChooser(intent, null));
    }

    /**
     * Opens an e-mail composer for feedback. The recipient is left for the user to fill in.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        startActivity(context, Intent.createChooser(intent, null));
    }

    /**
     * Tells Hexlock whether the app's passcode lock is on. The action follows the form of the one
     * Hexlock sends ("com.ixravel.hexlock_lockDpb") with this app's package, so the app's own
     * HexlockEventReceiver never takes it for a Hexlock event.
     */
    public static void sendLockDpbBroadcast(Context context, boolean enabled) {
        Intent intent = new Intent(context.getPackageName() + "_lockDpb");
        intent.setPackage(hexlockPackageName);
        intent.putExtra("enabled", enabled);
        context.sendBroadcast(intent);
    }

    private static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /*
        urls and files
     */

    /**
     * True for a full web address (host with a top-level domain, optional path); false for a bare
     * word or phrase, which the caller turns into a search.
     */
    public static boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Last segment of the URL's path, e.g. "b.jpg" for http://host/a/b.jpg?x=1.
     */
    public static String getFileName(URL url) {
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The app's private media folder (downloads, imports, migrated media), created when missing.
     */
    public static String getMediaDirectory(Context context) {
        File dir = new File(context.getFilesDir(), mediaFolderName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The public folder, named after the app, that receives the migrated files other than media.
     */
    public static String getExportDirectory(Context context) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A new file name in the media folder, unique and with the extension of the type, so that the
     * gallery lists it. The file itself is not created.
     */
    public static File createMediaFile(Context context, FileType type) {
        String prefix = "FILE_";
        String extension = "";
        if (type == FileType.IMAGE) {
            prefix = "IMG_";
            extension = ".png";
        } else if (type == FileType.VIDEO) {
            prefix = "VID_";
            extension = ".mp4";
        }
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = new File(getMediaDirectory(context));
        File file = new File(dir, name + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + extension);
        }
        return file;
    }

    /**
     * Opens the export folder in a file manager.
     */
    public static void openMediaFolder(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(getExportDirectory(context)), "resource/folder");
        startActivity(context, Intent.createChooser(intent, null));
    }

    /*
        network and screen
     */

    /**
     * ConnectivityManager.TYPE_* of the connected active network, or -1 when offline.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        return -1;
    }

    /**
     * Display density (px per dp), rounded.
     */
    public static int getScreenDensity(Context context) {
        return Math.round(context.getResources().getDisplayMetrics().density);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Share of the view's height that is on screen, 0 to 100; 0 for a null or hidden view.
     */
    public static int getVisiblePercent(View view) {
        android.graphics.Rect visible = new android.graphics.Rect();
        if (view == null || view.getHeight() <= 0 || !view.getGlobalVisibleRect(visible)) {
            return 0;
        }
        return visible.height() * 100 / view.getHeight();
    }

    /*
        formatting
     */

    /**
     * Size in 1024 steps with at most one decimal, e.g. "512 B", "1.5 MB"; 0 or less gives "0 B".
     */
    public static String formatFileSize(long bytes) {
        if (bytes <= 0) {
            return "0 B";
        }
        int unit = 0;
        double size = bytes;
        while (size >= 1024 && unit < sizeUnits.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(size) + " " + sizeUnits[unit];
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /*
        views
     */

    /**
     * Shows a short snackbar on the view; from a background thread it is posted to the main thread.
     */
    public static void showSnackbar(final View view, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Hides the soft keyboard; with a null view the activity's window is used.
     */
    public static void hideKeyboard(Context context, View view) {
        IBinder token = null;
        if (view != null) {
            token = view.getWindowToken();
        } else if (context instanceof Activity) {
            token = ((Activity) context).getWindow().getDecorView().getWindowToken();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Shows the soft keyboard when hidden; one that the user opened stays open.
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void fadeIn(View view) {
        fade(view, 0f, 1f);
    }

    public static void fadeOut(View view) {
        fade(view, 1f, 0f);
    }

    private static void fade(View view, float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
        view.startAnimation(animation);
    }

    /*
        preferences and feedback
     */

    public static boolean isYoutubeWarningShown(Context context) {
        return PreferenceHelper.getDefaultPreferences(context).getBoolean(youtubeWarningKey, false);
    }

    public static void setYoutubeWarningShown(Context context) {
        PreferenceHelper.getDefaultPreferences(context).edit().putBoolean(youtubeWarningKey, true).commit();
    }

    /**
     * A short vibration, e.g. when a download completes.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(200);
        }
    }
}
