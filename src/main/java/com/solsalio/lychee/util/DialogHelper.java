/*
 * Builds and shows custom AlertDialogs, each from its own inflated layout. Every method fills the
 * layout's texts and images from its arguments, attaches click listeners that call the caller's
 * callback first and then dismiss, sets the view and shows the dialog. The two- and three-option
 * dialogs also clear the shared static BrowserPresenter.sDialogShowing flag when they close. They
 * log premium-button impression and click events through AnalyticsTracker as well. The nested
 * interfaces define what each dialog reports back.
 */
package com.solsalio.lychee.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsalio.lychee.browser.model.Favorites;
import com.solsalio.lychee.browser.presenter.BrowserPresenter;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.analytics.AnalyticsTracker;
import com.solsalio.privatedownloader.R;
import com.reporting.errors.ErrorLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class DialogHelper {

    /**
     * Each visibility argument goes straight to setVisibility, so it takes View.VISIBLE, INVISIBLE
     * or GONE. The three option visibilities apply to the option images only, not to their rows or
     * texts, and the resource-image arguments are drawable ids for those images. activity is used
     * only to skip showing once it is finishing.
     */
    public static void showThreeOptionsDialog(final Context context, final Activity activity, final ThreeOptionsCallback callback, String
            optionOneText,
                                              String optionTwoText,
                                              String optionThreeText,
                                              int optionOneVisibility,
                                              int optionTwoVisibility,
                                              int optionThreeVisibility,
                                              int premiumBtnVisibility,
                                              int optionOneResourceImage,
                                              int optionTwoResourceImage,
                                              int optionThreeResourceImage,
                                              String dialogTitle){

        // create() builds the dialog without showing it, so the view and listeners can be attached
        // before show.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the layout's own root params are dropped; setView below
        // hosts it inside the dialog.
        final View dialogView = inflater.inflate(R.layout.dialog_three_options, null);

        ImageView optionOneImageView =   (ImageView) dialogView.findViewById(R.id.layout_dialog_three_options_one_ImgView);
        optionOneImageView.setImageResource(optionOneResourceImage);
        optionOneImageView.setVisibility(optionOneVisibility);

        ImageView optionTwoImageView =   (ImageView) dialogView.findViewById(R.id.layout_dialog_three_options_two_ImgView);
        optionTwoImageView.setImageResource(optionTwoResourceImage);
        optionTwoImageView.setVisibility(optionTwoVisibility);

        ImageView optionThreeImageView = (ImageView) dialogView.findViewById(R.id.layout_dialog_three_options_three_ImgView);
        optionThreeImageView.setImageResource(optionThreeResourceImage);
        optionThreeImageView.setVisibility(optionThreeVisibility);

        final Button togglePurchaseButton = (Button) dialogView.findViewById(R.id.layout_dialog_premium_btn);
        // The same value later decides whether an impression event is logged.
        togglePurchaseButton.setVisibility(premiumBtnVisibility);
        TextView mainTitle =(TextView) dialogView.findViewById(R.id.layout_dialog_three_options_title);

        mainTitle.setText(dialogTitle);

        final TextView optionOneTextView = (TextView) dialogView.findViewById(R.id.layout_dialog_three_options_one_TxtView);
        optionOneTextView.setText(optionOneText);
        final TextView optionTwoTextView = (TextView) dialogView.findViewById(R.id.layout_dialog_three_options_two_TxtView);
        optionTwoTextView.setText(optionTwoText);
        final TextView optionThreeTextView = (TextView) dialogView.findViewById(R.id.layout_dialog_three_options_three_TxtView);
        optionThreeTextView.setText(optionThreeText);

        LinearLayout optionsOne = (LinearLayout) dialogView.findViewById(R.id.dialog_three_options_optionOneLly);
        optionsOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so the dismiss listener below runs after it
                // and resets sDialogShowing to false whichever option was chosen.
                callback.onOptionOne();
                dialog.dismiss();
            }

        });

        LinearLayout optionsTwo = (LinearLayout) dialogView.findViewById(R.id.dialog_three_options_optionTwoLly);
        optionsTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOptionTwo();
                dialog.dismiss();
            }
        });

        LinearLayout optionsThree = (LinearLayout) dialogView.findViewById(R.id.dialog_three_options_optionThreeLly);
        optionsThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOptionThree();
                dialog.dismiss();
            }
        });

        togglePurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is logged before the callback runs, and its placement is always
                // fileFound whichever caller opened the dialog.
                AnalyticsTracker.logEventWithParams(AnalyticsEvents.inAppPurchaseButtonClicks,
                        new Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.premium),
                        new Pair<String, String>(AnalyticsEvents.placement, AnalyticsEvents.fileFound));
                callback.onPremium();
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);

        // Any way of closing the dialog, including a button, back or outside touch, ends with
        // sDialogShowing set to false.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface arg0)
            {
                BrowserPresenter.sDialogShowing = false;
                // Logged at error level under the tag IsDialog on every close.
                Log.e("IsDialog", BrowserPresenter.sDialogShowing + "");
            }
        });

        // Android follows a cancel, such as the back key, with a dismiss, so on cancel both
        // listeners run and both write false.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                BrowserPresenter.sDialogShowing = false;
                Log.e("IsDialog", BrowserPresenter.sDialogShowing + "");
            }
        });

        try {
            // A dialog shown for a finishing activity can fail to attach to its window, so that
            // case is skipped, and the catch logs any exception from show instead of rethrowing
            // it.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }catch (Exception e){
            ErrorLogger.log(e.toString());
        }
        // The impression is counted whenever the button is visible, even if the dialog was skipped
        // or show threw above.
        if (premiumBtnVisibility == View.VISIBLE)
            AnalyticsTracker.logEventWithParams(AnalyticsEvents.inAppPurchaseButtonImpressions,
                    new Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.premium),
                    new Pair<String, String>(AnalyticsEvents.placement, AnalyticsEvents.fileFound));
    }

    /**
     * Same as the three-option dialog but with two options and no activity check. Closing it
     * any way resets sDialogShowing, as the three-option dialog does.
     */
    public static void showTwoOptionsDialog(final Context context, final TwoOptionsCallback callback, String optionOneText,
                                            String optionTwoText,
                                            int optionOneVisibility,
                                            int optionTwoVisibility,
                                            int premiumBtnVisibility,
                                            int optionOneResourceImage,
                                            int optionTwoResourceImage,
                                            String dialogTitle){

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, as in the three-option dialog.
        final View dialogView = inflater.inflate(R.layout.dialog_two_options, null);

        ImageView optionOneImageView =   (ImageView) dialogView.findViewById(R.id.layout_dialog_two_options_one_ImgView);
        optionOneImageView.setImageResource(optionOneResourceImage);
        optionOneImageView.setVisibility(optionOneVisibility);

        ImageView optionTwoImageView =  (ImageView) dialogView.findViewById(R.id.layout_dialog_two_options_two_ImgView);
        optionTwoImageView.setImageResource(optionTwoResourceImage);
        optionTwoImageView.setVisibility(optionTwoVisibility);

        final Button togglePurchaseButton = (Button) dialogView.findViewById(R.id.layout_dialog_premium_btn);
        togglePurchaseButton.setVisibility(premiumBtnVisibility);
        TextView mainTitle =(TextView) dialogView.findViewById(R.id.layout_dialog_two_options_title);

        mainTitle.setText(dialogTitle);

        final TextView optionOneTextView = (TextView) dialogView.findViewById(R.id.layout_dialog_two_options_one_TxtView);
        optionOneTextView.setText(optionOneText);
        final TextView optionTwoTextView = (TextView) dialogView.findViewById(R.id.layout_dialog_two_options_two_TxtView);
        optionTwoTextView.setText(optionTwoText);

        LinearLayout optionsOne = (LinearLayout) dialogView.findViewById(R.id.dialog_two_options_optionOneLly);
        optionsOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOptionOne();
                dialog.dismiss();
            }

        });

        LinearLayout optionsTwo = (LinearLayout) dialogView.findViewById(R.id.dialog_two_options_optionTwoLly);
        optionsTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOptionTwo();
                dialog.dismiss();
            }
        });

        togglePurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEventWithParams(AnalyticsEvents.inAppPurchaseButtonClicks,
                        new Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.premium),
                        new Pair<String, String>(AnalyticsEvents.placement, AnalyticsEvents.fileFound));
                callback.onPremium();
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                BrowserPresenter.sDialogShowing = false;
            }
        });
        // Not wrapped in a try, so an exception from show reaches the caller.
        dialog.show();
        if (premiumBtnVisibility == View.VISIBLE)
            AnalyticsTracker.logEventWithParams(AnalyticsEvents.inAppPurchaseButtonImpressions,
                    new Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.premium),
                    new Pair<String, String>(AnalyticsEvents.placement, AnalyticsEvents.fileFound));
    }

    /**
     * favoriteUrl and favoriteTitle prefill the two fields. Each clear button shows only while its field has
     * text, but only after the first edit, because the watchers are added after the initial
     * setText.
     */
    public static void showFavoriteDialog(final Context context, final FavoriteCallback callback, String favoriteUrl, String
            favoriteTitle, String dialogTitle){

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_favorites, null);

        TextView title =  (TextView) dialogView.findViewById(R.id.dialog_title);
        title.setText(dialogTitle);
        final EditText favoriteTxtTitle = (EditText) dialogView.findViewById(R.id.favorite_dialog_txtTitle);
        final EditText favoriteTxtURI = (EditText) dialogView.findViewById(R.id.favorite_dialog_txtUrl);

        final Button clearTitleButton = (Button) dialogView.findViewById(R.id.clear_title_btn);
        final Button clearUrlButton = (Button) dialogView.findViewById(R.id.clear_url_btn);

        // After the field is cleared, the title watcher below sees length 0 and hides this button.
        clearTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteTxtTitle.setText("");
                AndroidUtils.toggleKeyboard(context);
            }
        });

        clearUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteTxtURI.setText("");
                AndroidUtils.toggleKeyboard(context);
            }
        });

        favoriteTxtURI.setText(favoriteUrl);
        favoriteTxtURI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: deleting the last character leaves length 0, so the clear button
                // becomes GONE; typing one character makes it VISIBLE again.
                if (favoriteTxtURI.getText().length() > 0)
                    clearUrlButton.setVisibility(View.VISIBLE);
                else
                    clearUrlButton.setVisibility(View.GONE);
            }
        });
        favoriteTxtTitle.setText(favoriteTitle);
        favoriteTxtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (favoriteTxtTitle.getText().length() > 0)
                    clearTitleButton.setVisibility(View.VISIBLE);
                else
                    clearTitleButton.setVisibility(View.GONE);
            }
        });

        final Button cancel =   (Button) dialogView.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel runs for this button only; closing the dialog any other way reports no
                // callback.
                callback.onCancel();
                dialog.dismiss();
            }
        });

        final Button save = (Button) dialogView.findViewById(R.id.dialog_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Favorites favorite = null;
                String host = null;
                try {
                    host = new URL(favoriteTxtURI.getText().toString()).getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // Stamped with the current time in epoch milliseconds; title and URL are saved as
                // typed, even if empty.
                favorite = new Favorites(favoriteTxtTitle.getText().toString(),
                        favoriteTxtURI.getText().toString(), host, new Date().getTime());
                callback.onSave(favorite);
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();

    }

    /**
     * okMsg and backMsg label the buttons that call onPositive and onNegative. Outside touches do
     * not close it, but a default AlertDialog stays cancelable by the back key, which closes it
     * with neither callback.
     */
    public static void showConfirmDialog(final Context context, final ConfirmCallback callback, String okMsg, String
            backMsg, String dialogTitle, String dialogMsg){

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_confirm, null);

        Button okButton = (Button) dialogView.findViewById(R.id.dialog_cancel_download_okTxtView);
        okButton.setText(okMsg);

        Button backButton = (Button) dialogView.findViewById(R.id.dialog_cancel_download_backTxtView);
        backButton.setText(backMsg);

        TextView title = (TextView) dialogView.findViewById(R.id.dialog_cancel_download_title);
        title.setText(dialogTitle);

        TextView message = (TextView) dialogView.findViewById(R.id.dialog_cancel_download_msg);
        message.setText(dialogMsg);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPositive();
                dialog.dismiss();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNegative();
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Returns the shown dialog so the caller can dismiss it when its work ends; the single button
     * calls onCancel, then dismisses. Outside touches are ignored.
     */
    public static Dialog showProgressDialog(final Context context, final CancelCallback callback, String okMsg, String
            dialogTitle){

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_progress, null);

        Button okButton = (Button) dialogView.findViewById(R.id.dialog_cancel_download_okTxtView);
        okButton.setText(okMsg);

        TextView title = (TextView) dialogView.findViewById(R.id.dialog_progress_title);
        title.setText(dialogTitle);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }
    /**
     * imageResId is a drawable resource id. An exception from show is logged and not rethrown.
     */
    public static void showExitDialog(final Context context, final ConfirmCallback callback, String okMsg, String
            backMsg, String dialogTitle, String dialogMsg,int imageResId){

            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.dialog_exit, null);

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.exitImg);
        // An id that does not resolve throws Resources.NotFoundException here, before the try
        // around show.
        imageView.setImageDrawable(context.getResources().getDrawable(imageResId));

        Button okButton = (Button) dialogView.findViewById(R.id.dialog_exit_ok);
        okButton.setText(okMsg);

        Button backButton = (Button) dialogView.findViewById(R.id.dialog_exit_cancle);
        backButton.setText(backMsg);

        TextView title = (TextView) dialogView.findViewById(R.id.dialog_exit_title);
        title.setText(dialogTitle);

        TextView message = (TextView) dialogView.findViewById(R.id.dialog_exit_msg);
        message.setText(dialogMsg);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPositive();
                dialog.dismiss();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNegative();
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        try {
            dialog.show();
        }catch (Exception e){
            ErrorLogger.log(e.toString());
        }

    }

    /**
     * Reads the boolean preference "miscelaneous_files". When it is true, the extra text shows a
     * gray message plus the export directory in blue, and tapping it opens the media folder and
     * closes the dialog; otherwise that text is hidden. The OK button only dismisses, and nothing
     * is reported back.
     */
    public static void showMigrationDialog(final Context context){

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.migration_dialog, null);

        Button okButton = (Button) dialogView.findViewById(R.id.dialog_cancel_download_okTxtView);
        TextView otherFiles = (TextView) dialogView.findViewById(R.id.dialog_migration_other_files);

        boolean miscExist = PreferenceHelper.getDefaultPreferences(context).getBoolean("miscelaneous_files", false);

        if(miscExist) {
            Spannable wordtoSpan = new SpannableString(context.getResources().getString(R.string.migrate_remaining_files_were_moved));
            // EXCLUSIVE_EXCLUSIVE over the whole string keeps the gray color from spreading to
            // text appended after it.
            wordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_main)), 0, wordtoSpan
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            otherFiles.setText(wordtoSpan);

            // The leading space separates the gray message from the blue directory path appended
            // to it.
            Spannable wordtoSpanHereLink = new SpannableString(" " + AndroidUtils.getExportDirectory(context));
            wordtoSpanHereLink.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0, wordtoSpanHereLink
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            otherFiles.append(wordtoSpanHereLink);
            otherFiles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtils.openMediaFolder(context);
                    dialog.dismiss();
                }
            });
        } else
            otherFiles.setVisibility(View.GONE);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Like showConfirmDialog, with the same button-to-callback mapping, but without a title
     * argument and with its own layout.
     */
    public static void showRatingDialog(final Context context, final ConfirmCallback callback, String okMsg, String
            backMsg, String dialogMsg){

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_rating, null);

        Button okButton = (Button) dialogView.findViewById(R.id.dialog_cancel_download_okTxtView);
        okButton.setText(okMsg);

        Button backButton = (Button) dialogView.findViewById(R.id.dialog_cancel_download_backTxtView);
        backButton.setText(backMsg);


        TextView message = (TextView) dialogView.findViewById(R.id.dialog_cancel_download_msg);
        message.setText(dialogMsg);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPositive();
                dialog.dismiss();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNegative();
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public static void showThankYouDialog(final Context context){

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_thankyou_for_purchase, null);

        Button okButton = (Button) dialogView.findViewById(R.id.dialog_thankyou_for_purchase_okBtn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        // Unlike the confirm, progress, migration and rating dialogs, this one closes on an
        // outside touch.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    public static void showDownloadRocketDialog(Context context, final ConfirmCallback
            callback) {


        // The button id must exist in the layout inflated on the same call, since showButtonDialog
        // looks it up there.
        DialogHelper.showButtonDialog(context,
                LayoutInflater.from(context).inflate(R.layout.dialog_download_rocket, null),
                R.id.dialog_download_rocket_downloadBtn,
                callback);
    }

    /**
     * v must contain a Button with okBtnId; clicking it calls onPositive and dismisses. This
     * helper never calls onNegative, and closing by outside touch or back reports nothing.
     */
    private static void showButtonDialog(final Context context, View v, int okBtnId, final ConfirmCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        Button okBtn = (Button) v.findViewById(okBtnId);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPositive();
                dialog.dismiss();
            }
        });
        dialog.setView(v);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * onNegative is called by the confirm, exit and rating dialogs for their back button;
     * showButtonDialog calls only onPositive.
     */
    public interface ConfirmCallback {
        void onPositive();
        void onNegative();
    }

    public interface CancelCallback {
        void onCancel();

    }

    /**
     * Exactly one of these runs per click, before the dialog is dismissed; onPremium follows the
     * click analytics event.
     */
    public interface ThreeOptionsCallback {
        void onOptionOne();
        void onOptionTwo();
        void onOptionThree();
        void onPremium();
    }

    /**
     * onPremium can run only when premiumBtnVisibility made the button visible.
     */
    public interface TwoOptionsCallback {
        void onOptionOne();
        void onOptionTwo();
        void onPremium();
    }

    public interface FavoriteCallback {
        /**
         * The Favorites passed may have a null host when the URL text did not parse.
         */
        void onSave(Favorites favorite);
        void onCancel();
    }
}
