/*
 * Base for screens that show the progress of a file migration run by MigrationService. onResume
 * binds to the service and onPause unbinds from it. Once connected, the activity registers itself
 * as the service's listener, and it shows the progress panel and starts the service only if the
 * migration database file exists. The service's progress callbacks are posted to the UI thread to
 * update the bar, the counter and the title. An intent carrying the migration extra key opens the
 * migration dialog, whether it arrives at creation or later.
 */
package com.solsalio.lychee.gallery.migration.dpb.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsalio.lychee.ads.BillingActivity;
import com.solsalio.lychee.gallery.migration.legacy.services.MigrationService;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.privatedownloader.R;

import java.io.File;

public abstract class BaseMigrationActivity extends BillingActivity implements MigrationService.MigrationListener {
    /**
     * Static, so the most recently connected service is shared by every instance of every subclass
     * and outlives the activity that bound it.
     */
    public static MigrationService migrationService;
    /**
     * Only the presence of this key in the intent extras matters; its value is never read.
     */
    public static String migrationExtraKey = "migration";
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView totalFilesText;
    private TextView titleText;
    private TextView moreInfoText;
    /**
     * onServiceConnected runs after the bind in onResume succeeds; it registers the listener and
     * sets up the panel, and the flag tells onPause that it must unbind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            migrationService = ((MigrationService.MigrationBinder)service).getService();
            migrationService.setListener(getContextActivity());
            updateProgressVisibility();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Also set from the return value of bindService, so it is already true once the bind request
     * succeeds, before the connection arrives.
     */
    private boolean serviceBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout must set the content view before initProgressViews looks up the progress
        // views; otherwise findViewById returns null.
        initLayout();
        initProgressViews();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(migrationExtraKey)) {
                DialogHelper.showMigrationDialog(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey(migrationExtraKey)) {
                DialogHelper.showMigrationDialog(this);
            }
        }
    }

    @Override
    protected void onPause() {
        if (serviceBound) {
            // The listener is detached before unbinding so the service stops calling back into a
            // paused activity. Unbinding also drops a connection that has not arrived yet.
            if (migrationService != null) migrationService.setListener(null);
            unbindService(this.serviceConnection);
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, MigrationService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The bind is paired with the
        // unbind in onPause.
        serviceBound = bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
    }

    private void initProgressViews() {
        progressLayout = (LinearLayout)findViewById(R.id.migration_progress_lly);
        progressBar = (ProgressBar)progressLayout.findViewById(R.id.migration_progressBar);
        totalFilesText = (TextView)progressLayout.findViewById(R.id.migration_total_files_textView);
        titleText = (TextView)progressLayout.findViewById(R.id.migration_title_textView);
        moreInfoText = (TextView)progressLayout.findViewById(R.id.migration_more_info_textView);

        moreInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showMigrationDialog(getContextActivity());
            }
        });
    }

    /**
     * The panel is hidden when the database file is absent. Otherwise startService is also called,
     * so the service keeps running as a started service after onPause unbinds it.
     */
    private void updateProgressVisibility() {
        boolean databaseMissing = !hasDatabase();
        progressLayout.setVisibility(databaseMissing ? View.GONE : View.VISIBLE);
        if (!databaseMissing) {
            startService(new Intent(this, MigrationService.class));
        }
    }

    /**
     * getDatabasePath resolves the name inside the app's database directory; only the file's
     * existence is checked, not its contents.
     */
    private boolean hasDatabase() {
        File databaseFile = getDatabasePath(MigrationService.databaseName);
        return databaseFile.exists();
    }

    @Override
    public void onTotalKnown(final int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(total);
                totalFilesText.setText("0/" + total);
                progressBar.setVisibility(View.VISIBLE);
                totalFilesText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the bar's space in the layout, while GONE removes the counter's
                // space; the more-info link, set up in initProgressViews, then opens the migration
                // dialog.
                progressBar.setVisibility(View.INVISIBLE);
                totalFilesText.setVisibility(View.GONE);
                titleText.setText(getResources().getString(R.string.migrate_file_notification_completed));
                moreInfoText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onMigrationProgress(final int processed, final int totalMedia) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setMax(totalMedia);
                totalFilesText.setText("0/" + totalMedia);
                progressBar.setVisibility(View.VISIBLE);
                totalFilesText.setVisibility(View.VISIBLE);

                totalFilesText.setText(processed + "/" + totalMedia);
                progressBar.setProgress(processed);
            }
        });
    }

    /**
     * Must set a content view that contains the migration progress views, because onCreate calls
     * initProgressViews right after it.
     */
    public abstract void initLayout();

    /**
     * Returns the instance that is registered as the service listener and used as the context for
     * the migration dialog.
     */
    public abstract BaseMigrationActivity getContextActivity();
}
