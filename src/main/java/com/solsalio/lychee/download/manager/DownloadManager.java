/*
 * Runs file downloads on the FileDownloader library and keeps each stored DownloadFile record's
 * status in step with its download's events. Start and resume requests go through
 * checkNetworkAndDownload. When the device is not on Wi-Fi and the large-file preference is set,
 * that method may first learn the file size and ask the user. Every path ends in enqueueDownload,
 * which hands only START records to the library. A per-task notification listener then writes
 * PENDING, START, PAUSE, RETRY or COMPLETE back to storage and forwards events to the four
 * listener fields of the one shared instance. NotificationHelper keeps the download service in the
 * foreground with a progress notification.
 */
package com.solsalio.lychee.download.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;
import android.util.Log;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.download.view.DownloadActivity;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.LargeFileHelper;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.analytics.AnalyticsTracker;
import com.solsalio.lychee.analytics.MediaTypes;
import com.solsalio.privatedownloader.R;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * A manager class for download entities
 */
public class DownloadManager implements DownloadOperations {

  /**
   * Created on the first getInstance call and reused after that; the private constructor leaves
   * getInstance as the only way to get a manager.
   */
  private static DownloadManager instance;
  /**
   * Each listener is optional: every callback checks for null before calling it, and each setter
   * replaces whatever was registered before.
   */
  private DownloadStatusListener statusListener;
  private DownloadCompleteListener completeListener;
  private DownloadFinishedListener finishedListener;
  private DownloadCountListener countListener;

  /**
   * Provides a instance of DownloadManager to be used for accessing download entities
   *
   * @return The DownloadManager instance
   */
  public static DownloadManager getInstance() {
    if (instance == null) {
      instance = new DownloadManager();
    }
    return instance;
  }

  private DownloadManager() {
  }

  @Override
  public void startDownload(final WeakReference<Context> context, final DownloadFile downloadFile) {
    // A null file is ignored and nothing is logged; queuing later happens only if the file's
    // status is already START (see enqueueDownload).
    if (downloadFile != null) {
      AnalyticsTracker.logEventWithParams(AnalyticsEvents.resumedDownload,
              new Pair<>(AnalyticsEvents.type, MediaTypes.getMediaType(downloadFile.getmFileType())),
              new Pair<>(AnalyticsEvents.conn, getNetworkType()));
      checkNetworkAndDownload(context, downloadFile);
    }
  }

  /**
   * Resumes download. It checks network connection and status and the user's
   * preference regarding large files.
   *
   * @param context      The context
   * @param downloadFile The download file
   */
  @Override
  public void resumeDownload(final WeakReference<Context> context, final DownloadFile downloadFile) {
    if (downloadFile != null) {
      AnalyticsTracker.logEventWithParams(AnalyticsEvents.startedDownload,
              new Pair<>(AnalyticsEvents.type, MediaTypes.getMediaType(downloadFile.getmFileType())),
              new Pair<>(AnalyticsEvents.conn, getNetworkType()));
      checkNetworkAndDownload(context, downloadFile);
    }
  }

  private void checkNetworkAndDownload(final WeakReference<Context> context, final DownloadFile downloadFile) {
    // On Wi-Fi the size check is skipped entirely; on other networks it runs only when the user
    // chose to keep large files for Wi-Fi.
    if (AndroidUtils.getNetworkType(context.get()) == ConnectivityManager.TYPE_WIFI) {
      enqueueDownload(context.get(), downloadFile);
    } else if (PreferenceHelper.isLargeFileOnWifiOnly(context.get())) {

      // A total stored by an earlier pause is reused; otherwise the size is fetched, and queuing
      // waits for that callback.
      if (downloadFile.getmTotal() > 0) {
        downloadWithSize(context, downloadFile, downloadFile.getmTotal());
      } else {
        /* try to see download size for large file detection */
        LargeFileHelper.SizeCallback lengthCallback = new LargeFileHelper.SizeCallback() {
          @Override
          public void onLengthReceived(int length) {
            downloadWithSize(context, downloadFile, length);
          }
        };
        try {
          // A malformed URL is queued as on Wi-Fi, so the downloader reports it as failed.
          URL url = new URL(downloadFile.getmFileUrl());
          LargeFileHelper.fetchContentLength(url, lengthCallback);
        } catch (MalformedURLException e) {
          e.printStackTrace();
          enqueueDownload(context.get(), downloadFile);
        }
      }
    } else {
      // Not on Wi-Fi and no Wi-Fi-only preference, so the file is queued at once.
      enqueueDownload(context.get(), downloadFile);
    }
  }

  private void downloadWithSize(final WeakReference<Context> context, final DownloadFile downloadFile, int length) {
    // Only the bytes still to fetch are tested: a 50 MB file with 20 MB already saved is checked
    // as 30 MB.
    if (LargeFileHelper.isLargeFile(length - downloadFile.getmSoFar())) {
      LargeFileHelper.showLargeFileDialogForFile(context, downloadFile, new LargeFileHelper.LargeFileListener() {
        @Override
        public void onConfirm() {
          // Confirming turns off the Wi-Fi-only preference, so later downloads skip the size check
          // until the preference is set again.
          PreferenceHelper.setLargeFileOnWifiOnly(context.get(), false);
          enqueueDownload(context.get(), downloadFile);
        }

        @Override
        public void onCancel() {
          // Cancelling stores PENDING, so the record is not queued now and countPending, which
          // counts START, leaves it out.
          downloadFile.setmFileStatus(DownloadFile.PENDING);
          downloadFile.save();
        }
      });
    } else {
      enqueueDownload(context.get(), downloadFile);
    }

  }

  /**
   * Initialize the downloader
   *
   * @param context    Context
   * @param maxDownloads Max concurrent downloads
   */
  public void initDownloader(Context context, int maxDownloads) {
    // Init failures are sent to Crashlytics and swallowed, so app start goes on and callers are
    // not told that init failed.
    try {
      FileDownloader.init(context, new com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker().maxNetworkThreadCount(
              maxDownloads));
    } catch (Exception e) {
      com.crashlytics.android.Crashlytics.logException(e);
    }
  }

  private void enqueueDownload(Context context, DownloadFile downloadFile) {
    // Only START records are queued and any other status makes this a no-op, which is why
    // resumeAll sets START before calling startDownload.
    if (downloadFile.getmFileStatus() == DownloadFile.START) {
      // The library's task id is stored on the record so that a later pause(int) can target this
      // task. The progress setting caps how many progress callbacks the task delivers at 300.
      downloadFile.setmDownloadId(getDownloader()
              .create(downloadFile.getmFileUrl())
              .setPath(downloadFile.getmFilePath())
              .setCallbackProgressTimes(300)
              .setListener(createListener(downloadFile, context))
              .start()
      );
      downloadFile.save();
    }
  }

  @Override
  public void pause(int downloadId) {
    getDownloader().pause(downloadId);
  }

  /**
   * Counts records whose status is START and loads every record on each call; completeListener
   * receives this number.
   */
  public int countPending() {
    List<DownloadFile> list = loadAll();
    int c = 0;
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getmFileStatus() == DownloadFile.START) {
        c++;
      }
    }
    return c;
  }

  /**
   * Counts COMPLETE records, again over a full load; completed() passes this number to
   * countListener.
   */
  public int countCompleted() {
    List<DownloadFile> list = loadAll();
    int c = 0;
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getmFileStatus() == DownloadFile.COMPLETE) {
        c++;
      }
    }
    return c;
  }

  private FileDownloader getDownloader() {
    return FileDownloader.getImpl();
  }

  @Override
  public void save(DownloadFile f) {
    f.save();
  }

  @Override
  public void delete(DownloadFile f) {
    DownloadFile.delete(f);
  }

  @Override
  public void deleteAll(List<DownloadFile> f) {
    DownloadFile.deleteInTx(f);
  }

  @Override
  public List<DownloadFile> loadAll() {
    return DownloadFile.listAll(DownloadFile.class);
  }

  @Override
  public List<DownloadFile> loadSorted() {
    List<DownloadFile> l = loadAll();
    // Sorts the loaded list in place with DownloadFile's comparator before returning it.
    Collections.sort(l, DownloadFile.DownloadFileDateComparatorDesc);
    return l;
  }

  @Override
  public void setStatus(DownloadFile file, int status) {
    // The status is saved at once, so callbacks that later read the record by id see it.
    file.setmFileStatus(status);
    file.save();
  }

  @Override
  public void setStatusListener(DownloadStatusListener l) {
    statusListener = l;
  }

  @Override
  public void setCompleteListener(DownloadCompleteListener l) {
    completeListener = l;
  }

  @Override
  public void setFinishedListener(DownloadFinishedListener l) {
    finishedListener = l;
  }

  @Override
  public void resumeAll(int maxParallelRunningCount, Context context) {
    // Pausing every running task first means each unfinished record is queued again under the new
    // thread limit.
    getDownloader().pauseAll();
    getDownloader().setMaxNetworkThreadCount(maxParallelRunningCount);
    List<DownloadFile> items = loadAll();
    int size = items.size();
    // starts every unfinished download unless maxParallelRunningCount is not positive
    int count = maxParallelRunningCount;
    for (int i = 0; i < size && 0 < count; i++) {
      DownloadFile item = items.get(i);
      // Every record that is not COMPLETE, including paused, pending and failed ones, is reset to
      // START so that enqueueDownload accepts it.
      if (item.getmFileStatus() != DownloadFile.COMPLETE) {
        setStatus(item, DownloadFile.START);
        startDownload(new WeakReference<>(context), item);
        count++;
      }
    }
  }

  public void setCountListener(DownloadCountListener i) {
    countListener = i;
  }

  /**
   * Builds one listener per task, capturing that task's DownloadFile and context. The callbacks
   * look the record up again by id and change the stored copy, not the captured object.
   */
  private com.liulishuo.filedownloader.notification.FileDownloadNotificationListener createListener(final DownloadFile downloadFile, final Context context) {
    return new com.liulishuo.filedownloader.notification.FileDownloadNotificationListener(new com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper<>()) {
      // Set in create and used by later callbacks; it stays null until the downloader asks for a
      // notification model.
      NotificationHelper notificationHelper = null;

      @Override
      protected com.liulishuo.filedownloader.notification.BaseNotificationItem create(com.liulishuo.filedownloader.BaseDownloadTask task) {
        notificationHelper = new NotificationHelper(task.getId(), downloadFile.getmFileName(),
                downloadFile.getmFileType(),
                context);
        return notificationHelper;
      }

      @Override
      public void addNotificationItem(com.liulishuo.filedownloader.BaseDownloadTask task) {
        super.addNotificationItem(task);
      }

      @Override
      public void destroyNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
        super.destroyNotification(task);
      }

      @Override
      protected boolean interceptCancel(com.liulishuo.filedownloader.BaseDownloadTask task, com.liulishuo.filedownloader.notification.BaseNotificationItem model) {
        return true;
      }

      @Override
      protected boolean disableNotification(com.liulishuo.filedownloader.BaseDownloadTask task) {
        return super.disableNotification(task);
      }

      @Override
      protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.pending(task, soFarBytes, totalBytes);
        DownloadFile storedFile = DownloadFile.findById(DownloadFile.class, downloadFile.getId());
        if (storedFile != null) {
          storedFile.setmFileStatus(DownloadFile.PENDING);
          save(storedFile);
          Log.e("Pending", downloadFile.getmFileName());
        }
        if (statusListener != null)
          statusListener.onPending(downloadFile.getId(), soFarBytes, totalBytes);
      }

      @Override
      protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
        super.warn(task);
        DownloadFile storedFile = DownloadFile.findById(DownloadFile.class, downloadFile.getId());
        if (storedFile != null) {
          storedFile.setmFileStatus(DownloadFile.START);
          save(storedFile);
          Log.e("Pending", downloadFile.getmFileName());
        }
        if (completeListener != null) {
          completeListener.onComplete(countPending());
        }
      }

      @Override
      protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.paused(task, soFarBytes, totalBytes);
        DownloadFile storedFile = DownloadFile.findById(DownloadFile.class, downloadFile.getId());
        if (storedFile != null) {
          storedFile.setmSoFar(soFarBytes);
          storedFile.setmTotal(totalBytes);
          storedFile.setmFileStatus(DownloadFile.PAUSE);
          save(storedFile);
          Log.e("Paused", downloadFile.getmFileName());
        }
        if (statusListener != null)
          statusListener.onPaused(downloadFile.getId(), soFarBytes, totalBytes);
        if (completeListener != null) {
          completeListener.onComplete(countPending());

        }
        if (notificationHelper != null)
          notificationHelper.cancel();
      }

      @Override
      protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable ex) {
        super.error(task, ex);
        DownloadFile storedFile = DownloadFile.findById(DownloadFile.class, downloadFile.getId());
        if (storedFile != null) {
          storedFile.setmFileStatus(DownloadFile.RETRY);
          save(storedFile);
          AnalyticsTracker.logEventWithParams(AnalyticsEvents.failedDownload,
                  new Pair<>(AnalyticsEvents.type, MediaTypes.getMediaType(storedFile.getmFileType())),
                  new Pair<>(AnalyticsEvents.conn, getNetworkType()),
                  new Pair<>("failed_download_url", storedFile.getmFileUrl() != null ? storedFile.getmFileUrl() : ""));
          Log.e("retry", downloadFile.getmFileName());
        }
        if (statusListener != null)
          statusListener.onError(downloadFile.getId(), ex);
        if (completeListener != null)
          completeListener.onComplete(countPending());
        if (notificationHelper != null)
          notificationHelper.cancel();
      }

      @Override
      protected void started(com.liulishuo.filedownloader.BaseDownloadTask task) {
        super.started(task);
        if (statusListener != null)
          statusListener.onStart(downloadFile.getId());
        if (completeListener != null) {
          completeListener.onComplete(countPending());
        }
      }

      @Override
      protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        if (statusListener != null)
          statusListener.onProgress(soFarBytes, totalBytes, downloadFile.getId());
      }

      @Override
      protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
        // The COMPLETE check stops a repeated completed event from saving, notifying and logging
        // analytics twice. finishedListener, the notification cancel and the vibration still run
        // every time.
        super.completed(task);
        DownloadFile storedFile = DownloadFile.findById(DownloadFile.class, downloadFile.getId());
        if (storedFile != null && storedFile.getmFileStatus() != DownloadFile.COMPLETE) {
          storedFile.setmFileStatus(DownloadFile.COMPLETE);
          save(storedFile);
          if (statusListener != null)
            statusListener.onCompleted(task, downloadFile.getId());
          if (completeListener != null) {
            completeListener.onComplete(countPending());
          }
          if (countListener != null) {
            countListener.onCountChanged(countCompleted());
          }
          AnalyticsTracker.logEventWithParams(AnalyticsEvents.completedDownload,
                  new Pair<>(AnalyticsEvents.type, MediaTypes.getMediaType(storedFile.getmFileType())));
          Log.e("Completed", storedFile.getmFileName());
        }
        if (finishedListener != null) {
          finishedListener.onFinished();
        }
        if (notificationHelper != null) {
          notificationHelper.cancel();
        }
        // The device vibrates only if the preference named by pref_vibration is true; the default
        // is false.
        if (PreferenceHelper.getDefaultPreferences(context).getBoolean(context.getString(R.string.pref_vibration), false)) {
          AndroidUtils.vibrate(context);
        }
      }
    };
  }

  /**
   * Wi-Fi wins when both Wi-Fi and mobile report connected. When neither is connected, or there is
   * no ConnectivityManager, the result is unknown. It reads the application context, not a
   * caller's context.
   */
  private String getNetworkType() {
    String n = AnalyticsEvents.unknown;
    NetworkInfo infoWiFi;
    NetworkInfo mobile;
    ConnectivityManager cm = (ConnectivityManager)
            LycheeApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    if (cm != null) {
      infoWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (infoWiFi != null && infoWiFi.isConnected())
        n = AnalyticsEvents.wifi;
      else if (mobile != null && mobile.isConnected())
        n = AnalyticsEvents.lte;
    }
    return n;
  }

  /**
   * Notification model for one task that shows progress through the library's foreground service;
   * cancel leaves the foreground state and removes the notification.
   */
  public class NotificationHelper extends com.liulishuo.filedownloader.notification.BaseNotificationItem {
    Context context;
    PendingIntent pendingIntent;

    public NotificationHelper(int id, String title, String type, Context context) {
      super(id, title, type);
      this.context = context;
      Intent intent = new Intent(context, DownloadActivity.class);
      // Every helper uses request code 0, so with FLAG_UPDATE_CURRENT they all share one
      // PendingIntent that opens DownloadActivity.
      pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void show(boolean statusChanged, int status, boolean isShowProgress) {
      // The builder uses the library's app context, while the status strings come from the context
      // passed in.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext());
      // Text starts with the two formatted sizes joined by a slash, followed by a status word
      // picked by status.
      String text = AndroidUtils.formatFileSize(getSofar()) + "/" + AndroidUtils.formatFileSize(getTotal());
      // For example, sizes A and B with status paused give A/B followed directly by the paused
      // string, because no separator is added.
      switch (status) {
        case FileDownloadStatus.warn:
          text = text + context.getResources().getString(R.string.warn);
          break;
        case FileDownloadStatus.completed:
          text = text + context.getResources().getString(R.string.completed);
          break;
        case FileDownloadStatus.paused:
          text = text + context.getResources().getString(R.string.paused);
          break;
        case FileDownloadStatus.error:
          text = text + context.getResources().getString(R.string.error);
          break;
        case FileDownloadStatus.pending:
          text = text + context.getResources().getString(R.string.pending);
          break;
        case FileDownloadStatus.retry:
          text = text + context.getResources().getString(R.string.retry);
          break;
        case FileDownloadStatus.started:
          text = text + context.getResources().getString(R.string.started);
          break;
        // Any other status, such as progress, leaves only the two sizes.
        default:
          break;
      }
      // Marking the notification ongoing stops the user from swiping it away while it holds the
      // foreground.
      builder.setDefaults(Notification.DEFAULT_LIGHTS)
              .setOngoing(true)
              .setPriority(NotificationCompat.PRIORITY_MIN)
              .setContentTitle(getTitle())
              .setContentText(text)
              .setContentIntent(pendingIntent)
              .setAutoCancel(true)
              .setSmallIcon(R.mipmap.ic_launcher);
      // The extra text is set only when statusChanged is true.
      if (statusChanged) {
        builder.setTicker(text);
      }
      // The progress bar gets the two sizes and is indeterminate when no progress is to be shown.
      builder.setProgress(getTotal(),
              getSofar(), !isShowProgress);
      // Each call replaces the foreground notification under this task's id.
      FileDownloader.getImpl().startForeground(getId(),
              builder.build());
    }

    @Override
    public void cancel() {
      // Passing true removes the notification as the service leaves the foreground.
      FileDownloader.getImpl().stopForeground(true);
    }
  }

  /**
   * Receives per-file events keyed by the DownloadFile id; onProgress puts the id last, unlike the
   * other methods.
   */
  public interface DownloadStatusListener {

    void onCompleted(com.liulishuo.filedownloader.BaseDownloadTask task, long fileId);

    void onPending(long fileId, int sofar, int total);

    void onPaused(long fileId, int sofar, int total);

    void onError(long fileId, Throwable ex);

    void onStart(long fileId);

    void onProgress(int sofar, int total, long fileId);
  }

  /**
   * Receives the count of START records after warn, pause, error, start and first-completion
   * events.
   */
  public interface DownloadCompleteListener {
    void onComplete(int count);
  }

  /**
   * Called at the end of every completed event, even a repeated one.
   */
  public interface DownloadFinishedListener {
    void onFinished();
  }

  /**
   * Receives the count of COMPLETE records when a download first becomes complete.
   */
  public interface DownloadCountListener {
    void onCountChanged(int count);
  }
}
