/*
 * Shows one system notification for a file migration and keeps updating it. createNotification
 * builds the shared builder and returns the first Notification. updateProgress and showCompletion
 * then change that same builder and post it again through NotificationManager, so they must not be
 * called before createNotification. Tapping the notification opens MainActivity with an extra that
 * marks the migration.
 */
package com.solsalio.lychee.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.privatedownloader.R;

import java.lang.ref.WeakReference;

public class MigrationNotifier {

    private Context context;
    private int notificationId;
    /**
     * Null until buildNotification runs; every later update reuses it, so the icon, the tap action
     * and the auto-cancel carry over.
     */
    private NotificationCompat.Builder builder;

    public MigrationNotifier(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    /**
     * Strings come from the constructor's context, while the builder uses the weakly referenced
     * one, which must not have been cleared.
     */
    public Notification createNotification(WeakReference<Context> context) {
        String title = this.context.getResources().getString(R.string.migrate_file_notification_title);
        String content = this.context.getResources().getString(R.string.import_file_notification_content);
        return buildNotification(context,title, content);
    }

    private Notification buildNotification(WeakReference<Context> context, String title, String content) {
        builder = new NotificationCompat.Builder(context.get());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.ic_migration);
        builder.setAutoCancel(true);
        // The activity intent is built from the application context; the extra lets MainActivity
        // tell that it was opened from this notification.
        Intent i = new Intent(LycheeApplication.getAppContext(), MainActivity.class);
        i.putExtra("migration", "notification");
        i.setData(Uri.parse("http://www.placeholder.example"));
        // With FLAG_UPDATE_CURRENT and request code 1, an existing matching PendingIntent takes
        // this intent's extras instead of keeping its old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.get(), 1, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    public void updateProgress(int notificationId, int progress, int total) {
        // setProgress takes the maximum first: progress 3 of total 10 draws a bar 30% full, and
        // the text reads "3/10".
        builder.setProgress(total, progress, false);
        builder.setContentTitle(context.getResources().getString(R.string.migrate_file_notification_title));
        builder.setContentText(progress + "/" + total);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id replaces the earlier notification instead of adding a new one.
        mNotificationManager.notify(notificationId, builder.build());
    }

    public void showCompletion(int notificationId, int total) {
        builder.setContentTitle(context.getResources().getString(R.string.migrate_file_notification_completed));
        builder.setContentText(total + " " + context.getResources().getString(R.string.migrate_file_notification_files_moved));
        // A maximum and progress of 0 remove the progress bar from the finished notification.
        builder.setProgress(0, 0, false);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, builder.build());

    }


}
