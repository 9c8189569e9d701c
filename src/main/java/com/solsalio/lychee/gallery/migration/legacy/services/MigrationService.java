/*
 * Runs the legacy migration as a started and bound foreground service. The first start command
 * launches a background task that asks MigrationHelper for the primary and secondary items in the
 * legacy database. It copies each item's source file into its output directory through
 * ImportService.saveStream, then removes the item's row and files. Counts are kept in shared
 * preferences, so a restarted run resumes with the stored imported count and the total fixed on
 * the first run. A bound client registers a MigrationListener through the binder to receive the
 * total, per-item progress on the main thread and a finish callback, and the notification mirrors
 * the same progress.
 */
package com.solsalio.lychee.gallery.migration.legacy.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.gallery.service.ImportService;
import com.solsalio.lychee.util.MigrationNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The service that handles the migration of files from the old library.
 */
public class MigrationService extends Service {

    /**
     * Name of the legacy database file, which MigrationHelper opens, checks and deletes by this
     * name.
     */
    public static String databaseName = "F_TABLE.db";

    private String tag = "MigrationService";
    private IBinder binder = new MigrationBinder();

    private MigrationNotifier notification;

    /**
     * started stops a second migration from launching on repeated start commands, while running is
     * checked before each item so that clearing it ends the copy loop at the next item.
     */
    private boolean started;
    private boolean running;

    private MigrationListener listener;
    /**
     * Number of items found in this run, replaced by the stored total on every run after the
     * first.
     */
    private int totalCount = 0;
    /**
     * Seeded from preferences in startMigration, so progress continues across runs instead of
     * restarting at zero.
     */
    private int importedCount = 0;

    /**
     * Called to start this service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Further start commands during a migration skip this block and only return START_STICKY.
        if (!started) {
            started = true;
            startMigration();

            this.notification = new MigrationNotifier(LycheeApplication.getAppContext(), 17453);
            // The same id 17453 is passed for progress updates and completion, so they all change
            // this one notification.
            startForeground(17453, notification.createNotification(new WeakReference<Context>(this)));
        }
        // START_STICKY asks the system to recreate the service if it is killed; the new instance
        // starts with started false and resumes from the stored counts.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing started lets the next start command on a new instance launch the migration
        // again.
        started = false;
        super.onDestroy();
    }

    /**
     * Sets a MigrationListener object to update progress to a client.
     * <p/>
     * Make sure to call this function before startCommand to make sure that you don't miss anything.
     *
     * @param listener the listener
     */
    public void setListener(MigrationListener listener) {
        this.listener = listener;
    }

    /**
     * Start the migration of old files from the previous library.
     */
    private void startMigration() {
        // Read before the task starts so progress picks up where it stopped: with 40 imported
        // earlier, the first successful copy publishes 41.
        this.importedCount = MigrationHelper.getAlreadyImported(LycheeApplication.getAppContext());
        final MigrationHelper migrationHelper = new MigrationHelper();
        (new AsyncTask<Void, Integer, Boolean>() {

            // Runs off the main thread: it lists the items, settles the total, then copies the
            // items one at a time.
            @Override
            protected Boolean doInBackground(Void... nothings) {
                // list files of interest
                MigrationHelper helper = new MigrationHelper();
                List<MigrationItem> primaryItems;
                List<MigrationItem> secondaryItems;
                List<MigrationItem> items;

                primaryItems = helper.listPrimaryItems(LycheeApplication.getAppContext());
                secondaryItems = helper.listSecondaryItems(LycheeApplication.getAppContext());
                items = new ArrayList<MigrationItem>();
                if (primaryItems != null) {
                    for (MigrationItem migrationItem : primaryItems) {
                        items.add(migrationItem);
                        totalCount++;
                    }
                }
                // The misc-files flag is stored as soon as the secondary query returns rows,
                // before any of them is copied.
                if (secondaryItems != null) {
                    MigrationHelper.markMiscFilesDone(LycheeApplication.getAppContext());
                    for (MigrationItem migrationItem : secondaryItems) {
                        items.add(migrationItem);
                        totalCount++;
                    }
                }
                // Only a run that finds a stored total of 0 stores its count, because copied rows
                // are deleted and drop out of later queries. For example, 100 found and 60 copied
                // leaves 40 listed next time, but the total stays 100 and the first new copy reads
                // 61 of 100.
                int totalItemsCount = MigrationHelper.getTotalSize(LycheeApplication.getAppContext());
                if (totalItemsCount == 0) {
                    // first run
                    MigrationHelper.setTotalSize(LycheeApplication.getAppContext(), totalCount);
                } else {
                    // subsequent runs
                    totalCount = totalItemsCount;
                }

                running = true;
                if (listener != null) {
                    listener.onTotalKnown(totalCount);
                }

                File file;
                for (MigrationItem item : items) {
                    if (running) {
                        try {
                            file = new File(item.getOutputDirectory());
                            InputStream is = new FileInputStream(new File(item.getSourcePath()));
                            // A successful save stores the new count before the row and files are
                            // deleted and progress is published; a failed save or an exception
                            // only logs, which leaves the row in place for a later run.
                            if (ImportService.saveStream(file, is, item.getName())) {
                                importedCount++;
                                MigrationHelper.setAlreadyImported(LycheeApplication.getAppContext(), importedCount);
                                migrationHelper.deleteItem(LycheeApplication.getAppContext(), item);
                                publishProgress(importedCount, totalCount);
                            } else {
                                Log.i(tag, "moveMedia fails");
                            }
                        } catch (Exception e) {
                            Log.e(tag, e.toString());
                        }
                    } else {
                        break;
                    }
                }
                // Clearing both flags lets a later start command launch the migration again in
                // this instance.
                started = false;
                running = false;
                return true;
            }

            // Receives the imported count and the total on the main thread, in that order.
            @Override
            protected void onProgressUpdate(Integer... values) {
                if (listener != null) {
                    listener.onMigrationProgress(values[0], values[1]);
                }
                notification.updateProgress(17453, values[0], values[1]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The migration finishes only when the stored imported count equals the stored
                // total. In that case the database is deleted, completion is recorded, and the
                // foreground state is dropped while the notification is kept. Otherwise the
                // service stays in the foreground showing partial progress.
                if (MigrationHelper.getAlreadyImported(LycheeApplication.getAppContext()) == MigrationHelper.getTotalSize(LycheeApplication.getAppContext())) {
                    if (result && listener != null) {
                        listener.onFinished();
                    }
                    MigrationHelper.setCompleted(LycheeApplication.getAppContext(), true);
                    notification.showCompletion(17453, totalCount);
                    stopForeground(false);
                }
            }

        }).execute();
    }

    /**
     * Reads the stored flag written by setCompleted, so callers can check it without binding.
     */
    public static boolean isMigrationCompleted() {
        return MigrationHelper.isCompleted(LycheeApplication.getAppContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Gives bound clients in the same process the service instance, for example so they can call
     * setListener.
     */
    public class MigrationBinder extends Binder {
        public MigrationService getService() {
            return MigrationService.this;
        }
    }

    /**
     * Listener for migration progress.
     */
    public interface MigrationListener {
        /**
         * progress is the imported count over all runs, and total is the stored total.
         */
        void onMigrationProgress(int progress, int total);

        void onTotalKnown(int total);

        void onFinished();
    }

}
