/*
 * A list preference whose dialog is a custom single-choice list, replacing the stock title, radio
 * list and buttons. Tapping a row records its index and simulates a positive button click, so the
 * dialog closes as confirmed. The dialog is then dismissed a quarter second later, and
 * onDialogClosed turns selectedIndex into an entry value. That value is stored only if the change
 * listener accepts it.
 */
package com.solsalio.lychee.settings.view.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsalio.privatedownloader.R;

public class SearchEngineListPreference extends ListPreference implements AdapterView.OnItemClickListener {

    /**
     * Position in getEntryValues of the choice to save. It is reset from the stored value each
     * time the dialog is prepared and replaced by the tapped row; findIndexOfValue gives -1 when
     * the stored value is not in the list.
     */
    private int selectedIndex;

    public SearchEngineListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        View view = View.inflate(getContext(), R.layout.settings_search_engine_dialog, null);

        view.findViewById(R.id.dialog_cancel_textView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing without a button click closes the dialog as not positive, so
                // onDialogClosed saves nothing.
                getDialog().dismiss();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.settings_search_engine_dialog_list);
        // Rows show the human-readable entries; the matching entry values are looked up only when
        // saving.
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.settings_dialog_row, getEntries()));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.addFooterView(new View(getContext()));
        // Pre-checks the row of the stored value, so the dialog opens showing the current choice.
        listView.setItemChecked(findIndexOfValue(getValue()), true);

        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Without entries or values there is nothing to map a tap to, so the stock ListPreference
        // setup is used instead.
        if (getEntries() == null || getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
        } else {
            // Reset on every opening, so a tap left over from an earlier, cancelled opening cannot
            // be saved.
            selectedIndex = findIndexOfValue(getValue());
            // Clear the default title and buttons
            builder.setTitle(null);

            // Null buttons leave only the list rows and the custom cancel text as ways to close
            // the dialog.
            builder.setNegativeButton(null, null);
            builder.setPositiveButton(null, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        // With no header views, the list position equals the entry index.
        selectedIndex = which;

        // Simulate button clicking so that callbacks are called
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);

        // Dismiss dialog after a short delay
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 250 ms after the tap, so the checked mark is visible briefly before the
                // dialog closes.
                getDialog().dismiss();
            }
        }, 250);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Cancel, outside taps and an index of -1 leave the stored value unchanged. For example,
        // tapping the third row sets selectedIndex to 2, so getEntryValues()[2] is offered to the
        // listener and saved only if the listener returns true.
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            String searchEngine = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(searchEngine)) {
                setValue(searchEngine);
            }
        }
    }

}
