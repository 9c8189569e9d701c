/*
 * Builds the settings screen from a preference XML resource and wires its rows to a
 * StoragePresenter taken from the host activity. onCreate fetches that presenter, inflates the
 * preferences and calls setupPreferences, which picks the search-engine list and default and
 * attaches click handlers for passcode lock, clearing browsing data, simultaneous downloads and
 * file access. Dialog choices call into the presenter, and a new download limit rebuilds the whole
 * screen through reloadPreferences, which reruns setupPreferences. While resumed, the fragment
 * listens to shared-preference changes to refresh summaries, show snackbars and keep the passcode
 * switch in step with the stored lock state.
 */
package com.solsalio.lychee.settings.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.lychee.util.PasscodeUtils;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.util.Vendors;
import com.solsalio.lychee.settings.view.presenter.StoragePresenter;
import com.solsalio.lychee.settings.view.customview.PasscodeLockPreference;
import com.solsalio.lychee.settings.view.customview.SearchEngineListPreference;
import com.solsalio.privatedownloader.R;

/**
 * Preference fragment
 * Contains all of the settings pieces
 */

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    //Obtained from the activity's "settings" system service
    StoragePresenter settingsService;

    /**
     * Switch inside the passcode row's layout; looked up again on each update because the row's
     * views can be recreated when the list is rebuilt or scrolled.
     */
    private Switch passcodeSwitch;
    /**
     * View returned by the framework's onCreateView; kept so later callbacks can search it for the
     * passcode switch.
     */
    private View rootView;
    /**
     * Zero-based index of the chosen row in the simultaneous-downloads dialog, so the stored limit
     * is this value plus one (index 2 means 3 downloads). It is shared between the list's click
     * listener and the OK button, which reads it after the user taps a row.
     */
    private int downloadLimit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setupPreferences, which calls the presenter for the download-folder
        // check and inside the passcode click handler.
        initSettingsService();

        // The preference screen has to be inflated first, since setupPreferences finds every row
        // by key and casts or dereferences the result.
        addPreferencesFromResource(R.xml.preferences);

        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Posting defers the lookup until after the current layout pass, when the list rows and
        // their switch exist inside rootView.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                updatePasscodeSwitch();
            }
        });

        return rootView;
    }

    private void updatePasscodeSwitch() {
        passcodeSwitch = (Switch) rootView.findViewById(R.id.switchPasscode);

        // The posted runnable or a preference change can arrive while the fragment is detached, or
        // while the passcode row lies below the visible rows (landscape), so the switch is only
        // updated while an activity is present and the row is laid out; a row laid out later
        // sets its switch when it is bound (PasscodeLockPreference).
        if (getActivity() != null && passcodeSwitch != null) {
            passcodeSwitch.setChecked(PasscodeLockPreference.isLockShown(getActivity()));
        }
    }

    private void initSettingsService() {
        // The cast assumes the activity returns a StoragePresenter for this service name; the
        // field stays unset if getActivity() were null, which cannot happen in onCreate while
        // attached.
        settingsService = (StoragePresenter) getActivity().getSystemService("settings");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means snackbars and switch updates fire
        // only while the screen is in the foreground. onCreate's default-value writes happen
        // before this, so they raise no callback.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so no change callback reaches the fragment once
        // pausing begins.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    private void setupPreferences() {
        // Runs on first creation and again after every reloadPreferences, so the default-engine
        // rules below are applied to a freshly inflated list each time.
        SearchEngineListPreference searchEngines = (SearchEngineListPreference) getPreferenceScreen().findPreference(getString(R.string.pref_search_engine));

        //Choose which search engine collection to use
        if (RemoteConfigValues.getBoolean("Settings_Solsalio_SearchEngine_isActive")) {
            // With the remote flag on, the full engine array is offered, and entries double as
            // values, so the stored value and the summary are the engine's display name.
            String[] entries = getActivity().getResources().getStringArray(R.array.searchEngineAll);
            searchEngines.setEntries(entries);
            searchEngines.setEntryValues(entries);

            if (searchEngines.getValue() != null) {
                // An existing choice is kept and only mirrored into the summary.
                searchEngines.setSummary(searchEngines.getValue());
            } else {
                //Set in-house engine as default search engine
                searchEngines.setDefaultValue(Vendors.inHouseEngineName);
                searchEngines.setSummary(Vendors.inHouseEngineName);
                searchEngines.setValue(Vendors.inHouseEngineName);
            }
        } else {
            // With the remote flag off, the reduced engine array is offered instead.
            String[] entries = getActivity().getResources().getStringArray(R.array.searchEngine);
            searchEngines.setEntries(entries);
            searchEngines.setEntryValues(entries);

            if (searchEngines.getValue() != null) {
                // A stored in-house choice, matched case-insensitively (for example any casing of
                // inHouseEngineName), is replaced by the Google name so the stored value follows
                // the flag's switch-off.
                if (searchEngines.getValue().equalsIgnoreCase(Vendors.inHouseEngineName)) {
                    //Set Google as default search engine
                    searchEngines.setSummary(Vendors.googleName);
                    searchEngines.setDefaultValue(Vendors.googleName);
                    searchEngines.setValue(Vendors.googleName);
                } else {
                    searchEngines.setSummary(searchEngines.getValue());
                }
            } else {
                //Set Google as default search engine
                searchEngines.setSummary(Vendors.googleName);
                searchEngines.setDefaultValue(Vendors.googleName);
                searchEngines.setValue(Vendors.googleName);
            }
        }

        //Add listener to PasscodeLockPreference
        Preference passcodePref = getPreferenceScreen().findPreference(getString(R.string.pref_passcode_lock));
        passcodePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //Check if the hexlock is installed
                if (PasscodeUtils.isHexlockInstalled(getActivity())) {
                    //Check if the installed hexlock is up to date and it supports passcode feature
                    if (PasscodeUtils.isHexlockVersionSupported(getActivity())) {
                        //Toggle the value from preference and update UI
                        PreferenceHelper.setPasscodeLockEnabled(getActivity(), !PreferenceHelper.isPasscodeLockEnabled(getActivity()));
                        // The value passed on is read back after the toggle rather than computed,
                        // so the presenter receives whatever the helper actually stored.
                        settingsService.onPasscodeLockToggled(PreferenceHelper.isPasscodeLockEnabled(getActivity()));
                    } else {
                        // Shown when the installed app is too old for the passcode feature; the
                        // stored lock flag is left unchanged on this path.
                        showPasscodeUpdateDialog();
                    }
                } else {
                    //Open hexlock as it is not present on this device
                    PasscodeUtils.openPasscodeSettings(getActivity());
                }

                // Returning true marks the click as handled so the framework takes no default
                // action for the row.
                return true;
            }
        });

        //Add listener to clear browsing data
        Preference clearBrowsingData = getPreferenceScreen().findPreference(getString(R.string.pref_clear_browsing_data));
        clearBrowsingData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showClearBrowsingDialog();
                return true;
            }
        });

        //Add listener to simultaneous downloads
        Preference simultaneousDownloads = getPreferenceScreen().findPreference(getString(R.string.pref_simultaneous_downloads));
        simultaneousDownloads.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSimultaneousDownloadsDialog();
                return true;
            }
        });

        //Add listener to access files and folders
        if (settingsService.isDownloadDirEmpty(getActivity())) {
            // When the download folder is empty, the row under the title key is removed from this
            // screen instance only; a later reloadPreferences inflates it again and repeats this
            // check.
            getPreferenceScreen().removePreference(findPreference(getResources().getString(R.string.pref_access_files_title)));
        } else {
            Preference accessFilesAndFolders = getPreferenceScreen().findPreference(getString(R.string.pref_access_files));
            accessFilesAndFolders.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Only attached when the folder holds something, so the click never opens an
                    // empty folder.
                    AndroidUtils.openMediaFolder(getActivity());
                    return true;
                }
            });
        }
    }

    //Present user with options on which type of browsing data to clear
    private void showClearBrowsingDialog() {
        //Present dialog on which user can make choice
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.settings_clear_browsing_dialog, null);

        // The custom layout supplies its own cancel and clear text views, so the builder gets no
        // buttons.
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setView(layout);

        final AlertDialog dialog = b.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // show() must come before the findViewById calls below, because the dialog's content view
        // is only set up once it is shown.
        dialog.show();

        //Attach onclick listener to cancel
        dialog.findViewById(R.id.dialog_cancel_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Attach onclick listener to clear
        dialog.findViewById(R.id.dialog_clear_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first is fine because the checkboxes are read from the dismissed
                // dialog's views, which still hold their checked state.
                dialog.dismiss();

                CheckBox historyCheckbox = (CheckBox) dialog.findViewById(R.id.clear_history_checkBox);
                CheckBox cookiesCheckbox = (CheckBox) dialog.findViewById(R.id.clear_cookies_checkBox);
                CheckBox cacheCheckbox = (CheckBox) dialog.findViewById(R.id.clear_cache_checkBox);

                // Stays empty when no box is checked, since none of the seven branches matches;
                // then nothing is cleared and no snackbar appears.
                String message = "";

                // Each checkbox maps to one service call: history calls clearHistory, cache calls
                // clearCache, and cookies calls clearCookies. Every combination below
                // calls exactly the ones checked.
                if (historyCheckbox.isChecked() && cacheCheckbox.isChecked() && cookiesCheckbox.isChecked()) {

                    settingsService.clearHistory();
                    settingsService.clearCache();
                    settingsService.clearCookies();

                    message = getString(R.string.all_browsing_data_cleared);
                } else if (!historyCheckbox.isChecked() && cacheCheckbox.isChecked() && cookiesCheckbox.isChecked()) {

                    settingsService.clearCache();
                    settingsService.clearCookies();

                    message = getString(R.string.cache_and_cookies_cleared);

                } else if (historyCheckbox.isChecked() && !cacheCheckbox.isChecked() && cookiesCheckbox.isChecked()) {

                    settingsService.clearHistory();
                    settingsService.clearCookies();

                    message = getString(R.string.history_and_cookies_cleared);

                } else if (historyCheckbox.isChecked() && cacheCheckbox.isChecked() && !cookiesCheckbox.isChecked()) {

                    settingsService.clearHistory();
                    settingsService.clearCache();

                    message = getString(R.string.history_and_cache_cleared);

                } else if (!historyCheckbox.isChecked() && !cacheCheckbox.isChecked() && cookiesCheckbox.isChecked()) {

                    settingsService.clearCookies();

                    message = getString(R.string.cookies_cleared);

                } else if (!historyCheckbox.isChecked() && cacheCheckbox.isChecked() && !cookiesCheckbox.isChecked()) {

                    settingsService.clearCache();

                    message = getString(R.string.cache_cleared);

                } else if (historyCheckbox.isChecked() && !cacheCheckbox.isChecked() && !cookiesCheckbox.isChecked()) {

                    settingsService.clearHistory();

                    message = getString(R.string.history_cleared);
                }

                // The snackbar is anchored to the activity's container view rather than this
                // fragment's view.
                if (message.length() > 0)
                    Snackbar.make(getActivity().findViewById(R.id.activity_settings_container_lly), message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void showSimultaneousDownloadsDialog() {
        //Prepare list of values
        final String[] items = new String[10];
        // Builds the labels "1" through "10", so index i stands for a limit of i + 1.
        for (int i = 0; i < items.length; i++) {
            items[i] = (i + 1) + "";
        }

        //Highlight item as checked
        downloadLimit = PreferenceHelper.getSimultaneousDownloads(getActivity()) - 1;

        //Present dialog on which user can make choice
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(getResources().getString(R.string.simultaneous_downloads));
        // Pre-selects the row matching the stored limit; for example a stored limit of 3 checks
        // index 2.
        b.setSingleChoiceItems(items, downloadLimit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Remembered for the OK button; taps below 5 only change this field and apply
                // nothing until OK is pressed.
                downloadLimit = which;

                //Display warning if limit reaches 5 or more
                if (which + 1 >= 5) {
                    dialog.dismiss();

                    //Present dialog to confirm settings change
                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.settings_warning_dialog, null);

                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                    b.setView(layout);

                    final AlertDialog warningDialog = b.create();
                    warningDialog.setCancelable(true);
                    warningDialog.setCanceledOnTouchOutside(true);
                    dialog.dismiss();
                    warningDialog.show();

                    //Attach onclick listener to cancel
                    warningDialog.findViewById(R.id.dialog_cancel_textView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warningDialog.dismiss();
                        }
                    });

                    //Attach onclick listener to ok
                    ((TextView) warningDialog.findViewById(R.id.dialog_ok_textView)).setText(getResources().getString(R.string.set_to) + " " + (which + 1));
                    warningDialog.findViewById(R.id.dialog_ok_textView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warningDialog.dismiss();
                            // which is still the zero-based index here; applyDownloadLimit adds
                            // one before storing.
                            applyDownloadLimit(which);

                            // The snackbar reports the value read back from preferences, not the
                            // tapped number, so it shows what was actually stored.
                            String message = getResources().getString(R.string.simultaneous_downloads) + " " + PreferenceHelper.getSimultaneousDownloads(getActivity());
                            AndroidUtils.showSnackbar(getActivity().findViewById(R.id.activity_settings_container_lly), message);
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        b.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the last tapped index, or the pre-selected one if nothing was tapped, so
                // pressing OK without a choice rewrites the current limit.
                applyDownloadLimit(downloadLimit);

                String message = getResources().getString(R.string.simultaneous_downloads) + " " + PreferenceHelper.getSimultaneousDownloads(getActivity());
                AndroidUtils.showSnackbar(getActivity().findViewById(R.id.activity_settings_container_lly), message);
                dialog.dismiss();
            }
        });

        b.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling leaves the stored limit untouched even though downloadLimit may
                // already hold a new index; the next opening resets it from preferences.
                dialog.dismiss();
            }
        });

        b.create().show();
    }

    private void applyDownloadLimit(int limit) {
        //Change setting
        settingsService.setSimultaneousDownloads(limit + 1);

        //Refresh displayed setting
        reloadPreferences();
    }

    private void showPasscodeUpdateDialog() {
        DialogHelper.ConfirmCallback listener = new DialogHelper.ConfirmCallback() {

            @Override
            public void onPositive() {
                //Goto app details
                AndroidUtils.openHexlockListing(getActivity());
            }

            @Override
            public void onNegative() {

            }
        };

        // On the positive choice the user is sent to the app listing; the negative callback does
        // nothing and leaves the lock setting as it was.
        DialogHelper.showConfirmDialog(getActivity(),
                listener,
                getResources().getString(R.string.update_hexlock),
                getResources().getString(R.string.later), getResources().getString(R.string.update_hexlock), getResources().getString(R.string.update_hexlock_msg));
    }

    private void reloadPreferences() {
        // Clearing and re-inflating creates new Preference objects, so setupPreferences must run
        // again to reattach every click listener and refresh the search-engine summary.
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences);

        setupPreferences();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key check below is independent; only one key arrives per call, so at most one
        // message is built.
        String snackBarMessage = "";

        if (key.equals(getString(R.string.pref_search_engine))) {
            SearchEngineListPreference preference = (SearchEngineListPreference) findPreference(getString(R.string.pref_search_engine));
            // The stored value is the engine name itself, so it serves directly as both summary
            // and message text.
            preference.setSummary(preference.getValue());

            snackBarMessage = preference.getValue() + " " + getString(R.string.was_set_as_default_search_engine);
        }

        if (key.equals(getString(R.string.pref_large_file_on_wifi))) {
            //Describe new state
            String status;
            // The helper is read again instead of the callback's SharedPreferences, so the status
            // reflects the helper's view of the new value.
            if (PreferenceHelper.isLargeFileOnWifiOnly(getActivity())) {
                status = getString(R.string.on);
            } else {
                status = getString(R.string.off);
            }

            snackBarMessage = getString(R.string.large_files_on_wifi_only_is) + " " + status;
        }

        if (key.equals(getString(R.string.pref_vibration))) {
            //Describe new state
            String status;
            if (PreferenceHelper.isVibrationEnabled(getActivity())) {
                status = getString(R.string.on);
            } else {
                status = getString(R.string.off);
            }

            snackBarMessage = getString(R.string.vibration_is) + " " + status;
        }

        // A passcode change shows no snackbar; it only syncs the switch, which also covers toggles
        // made by the row's click handler.
        if (key.equals(getResources().getString(R.string.pref_passcode_lock))) {
            updatePasscodeSwitch();
        }

        //Show snackBar if there is a message
        if (snackBarMessage.length() > 0)
            Snackbar.make(getActivity().findViewById(R.id.activity_settings_container_lly), snackBarMessage, Snackbar.LENGTH_SHORT).show();
    }
}
