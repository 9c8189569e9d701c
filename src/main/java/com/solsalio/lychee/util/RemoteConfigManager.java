/*
 * Keeps one Firebase Remote Config instance and refreshes it in the background. init registers a
 * job creator with the android-job JobManager and schedules a periodic job that needs a network.
 * Each run calls fetchConfig, which fetches new values and activates them on success. getConfig
 * creates and configures the instance on first use and starts an initial fetch; until fetched
 * values are activated, lookups return the bundled XML defaults.
 */
package com.solsalio.lychee.util;

import android.content.Context;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.solsalio.privatedownloader.R;

import java.util.concurrent.TimeUnit;

public class RemoteConfigManager {


    private static com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    public static void init(Context context){
        // JobManager.create must run before any JobRequest is scheduled, and the creator must be
        // registered before the tag can be turned into a job, so this order matters.
        JobManager.create(context).addJobCreator(new SyncJobCreator());
        scheduleSync();

    }
    public static void scheduleSync() {
        // setUpdateCurrent(true) replaces a pending job with the same tag, so repeated init calls
        // keep a single schedule; setPersisted keeps it across reboots.
        new JobRequest.Builder(SyncJob.TAG)
                .setPeriodic(TimeUnit.HOURS.toMillis(6)) // every 6 hours
                .setUpdateCurrent(true)
                .setPersisted(true)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .schedule();
    }

    public static com.google.firebase.remoteconfig.FirebaseRemoteConfig getConfig() {
        // On first use the instance is created and configured; any exception makes this call
        // return null, which RemoteConfigValues turns into default values.
        if(remoteConfig == null){
            try {
                remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
                com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
                remoteConfig.setConfigSettings(configSettings);
                remoteConfig.setDefaults(R.xml.remote_config_defaults);
                // The first fetch starts only here, when the instance is created.
                fetchConfig();
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return remoteConfig;
    }

    public static void fetchConfig() {
        // Does nothing until getConfig has created the instance, so a job run before that point
        // fetches nothing.
        if (remoteConfig != null){
            // An expiry of 0 treats cached values as stale, so each call goes to the server.
            long cacheExpiration = 0;
            remoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.i("RemoteConfig", "Fetch Succeeded");
                                // Apply the fetched values
                                remoteConfig.activateFetched();
                            } else {
                                Log.i("RemoteConfig", "Fetch failed");
                            }
                        }
                    });
        }
    }

    public static class SyncJob extends Job {

        public static final String TAG = "sync_remote_config_job";

        @Override
        protected Result onRunJob(final Params params) {
            fetchConfig();
            // The fetch is asynchronous, so SUCCESS is returned before its outcome is known, and a
            // failed fetch is not retried by the scheduler.
            return Result.SUCCESS;
        }
    }

    public static class SyncJobCreator implements JobCreator {

        @Override
        public Job create(String tag) {
            Job job;
            switch (tag) {
                case SyncJob.TAG:
                    job = new SyncJob();
                    break;
                default:
                    // Returning null tells JobManager that this creator does not handle the tag.
                    job = null;
                    break;
            }
            return job;
        }

    }

}
