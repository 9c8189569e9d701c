/*
 * Copies user-picked content into the app's media directory from a bound Android service. Each job
 * runs as an RxJava observable on the io scheduler and reports progress and completion to an
 * ImportListener on the main thread. importFiles streams a list of URIs, copyFile copies one URI
 * with optional byte progress, and saveBitmap writes a bitmap as PNG. importFiles and copyFile set
 * the shared volatile importing flag, but only importFiles checks it, so cancel() can stop a batch
 * between files. Clients bind, take the instance from LocalBinder, then call the job methods with
 * a WeakReference to a Context.
 */
package com.solsalio.lychee.gallery.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.OpenableColumns;
import android.support.v4.util.Pair;
import android.webkit.MimeTypeMap;

import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.FileType;

import rx.Subscriber;
import rx.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class ImportService extends Service {

    /**
     * Written by job threads and by cancel() from the caller's thread, and volatile so the loop in
     * importFiles sees a cancel between files. copyFile sets and clears it but never reads it.
     */
    private volatile boolean importing;

    private IBinder binder = new LocalBinder();

    /**
     * Lets a client bound in the same process call the service's methods directly on the returned
     * instance.
     */
    public class LocalBinder extends Binder {
        public ImportService getService() {
            return ImportService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent itself is not
        // read.
        return START_STICKY;
    }

    public void stopForegroundMode() {
        stopForeground(true);
    }

    /**
     * Copies each URI into the media directory and reports progress as (files saved so far, total
     * URIs). onComplete gets the number saved, which is below the total when a stream can't be
     * opened or written or when cancel() stops the loop.
     */
    public void importFiles( final WeakReference<Context> context,  List<Uri> uris, final ImportListener listener) {
        final List<Uri> urisFinal = uris;
        final int size=uris.size();
        final File destDir = new File(AndroidUtils.getMediaDirectory(context.get()) );
        final ContentResolver resolver=context.get().getContentResolver();
        // Locals captured by the anonymous OnSubscribe must be final, so the final count reaches
        // onCompleted through this mutable holder.
        final ProgressHolder holder=new ProgressHolder();

        rx.Observable<Pair<Integer,Integer>> o = rx.Observable.create(new rx.Observable.OnSubscribe<Pair<Integer,Integer>>() {
            @Override
            public void call(rx.Subscriber<? super Pair<Integer,Integer>> sub) {
                importing=true;
                int i=0;
                listener.onStep(1);
                for(Uri uri :urisFinal) {
                    // Checked once per URI, so a cancel only takes effect before the next file
                    // starts; a file already being written is finished.
                    if (importing==false) break;

                    String type = resolver.getType(uri);
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String extension = mime.getExtensionFromMimeType(type);
                    File sourceFile = new File(uri.toString());

                    InputStream is = null;
                    try {
                        is = resolver.openInputStream(uri);
                        if(saveStreamWithExtension(destDir, sourceFile, is, extension)) {
                            // The counter rises only on a successful save. With 3 URIs where the
                            // second fails, the reports are (1,3) and (2,3), and onComplete gets
                            // 2.
                            sub.onNext(new Pair<Integer, Integer>(++i, size));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                importing=false;
                holder.setValue(i);
                sub.onCompleted();
            }
        });

        rx.Subscriber<Pair<Integer,Integer>> sub=new rx.Subscriber<Pair<Integer,Integer>>() {
            @Override
            public void onCompleted() {
                if (listener!=null) listener.onComplete(holder.getValue());
            }

            @Override
            public void onNext(Pair<Integer, Integer> integerIntegerPair) {
                if (listener!=null) listener.onProgress(integerIntegerPair.first,integerIntegerPair.second);
            }

            @Override
            public void onError(Throwable e) { }
        };

        // The loop and file IO run on the io scheduler, while sub's callbacks run on the main
        // thread. onStep(1), though, is called directly from the io thread.
        o
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(sub);
    }

    /**
     * One URI is copied into the media directory. onComplete(1) is sent on success, onComplete(0)
     * when the copy throws.
     */
    public void copyFile(final WeakReference<Context> context, final Uri uri, final ImportListener listener) {
        // The Context is dereferenced here on the caller's thread, before the job is scheduled.
        final File destDir = new File(AndroidUtils.getMediaDirectory(context.get()) );
        final ContentResolver resolver=context.get().getContentResolver();



        rx.Observable<Pair<Long,Long>> o = rx.Observable.create(new rx.Observable.OnSubscribe<Pair<Long,Long>>() {
            @Override
            public void call(rx.Subscriber<? super Pair<Long,Long>> sub) {
                importing=true;
                InputStream in = null;
                FileOutputStream fout = null;
                try {
                    File sourceFile = new File(uri.toString());

                    in = resolver.openInputStream(uri);
                    // Both branches append the MIME extension; on API 23 and up no progress is sent,
                    // older versions report progress.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // plain copy, no progress updates
                        listener.onStep(3);
                        // Uses the same naming as importFiles: the last segment of the URI string,
                        // a dot, then the MIME extension.
                        File target = new File(destDir.getAbsolutePath() + File.separator + sourceFile.getName() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)));
                        fout = new FileOutputStream(target);

                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            fout.write(buf, 0, len);
                        }

                        in.close();
                        fout.close();
                    } else {
                        listener.onStep(4);
                        String type = resolver.getType(uri);
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String extension = mime.getExtensionFromMimeType(type);
                        File target = new File(destDir.getAbsolutePath() + File.separator + sourceFile.getName() + "." + extension);
                        fout = new FileOutputStream(target);

                        byte[] buf = new byte[1024];
                        int len;

                        // The total size comes from the OpenableColumns.SIZE column in the first
                        // row of the provider's query.
                        Cursor returnCursor = resolver.query(uri, null, null, null, null);
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        returnCursor.moveToFirst();

                        int SEGMENTS = 10;
                        int count = 1;
                        long progress=0;
                        long size = returnCursor.getLong(sizeIndex);
                        returnCursor.close();
                        // Progress is reported about every tenth of the size. With size 10000 the
                        // step is 1000. With 1024-byte reads, each of the first nine reads passes
                        // step*count and emits, leaving count at 10. The final 784-byte read
                        // brings progress to exactly 10000, which is not above 10000, so nine
                        // updates are sent.
                        int step = (int) (size/SEGMENTS);

                        while ((len = in.read(buf)) != -1) {
                            fout.write(buf, 0, len);
                            progress+=len;
                            // At most one update is sent per read and count advances by only one,
                            // so a read that crosses several thresholds still moves count a single
                            // step.
                            if(progress>step*count) {
                                sub.onNext(new Pair<Long, Long>(progress, size));
                                count++;
                            }
                        }

                        in.close();
                        fout.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleared before onError so the flag does not stay set after a failed copy;
                    // the return skips onCompleted.
                    importing=false;
                    sub.onError(e);
                    return;
                } finally {
                    // Closes whatever the error path left open. Close failures are ignored so they
                    // cannot replace the error already sent.
                    try { if (in != null) in.close(); } catch (IOException e) { }
                    try { if (fout != null) fout.close(); } catch (IOException e) { }
                }
                importing=false;
                sub.onCompleted();
            }
        });

        rx.Subscriber<Pair<Long,Long>> sub=new rx.Subscriber<Pair<Long,Long>>() {
            @Override
            public void onCompleted() {
                if(listener!=null) listener.onComplete(1);
            }

            @Override
            public void onNext(Pair<Long,Long> longLongPair) {
                if(listener!=null) listener.onProgress(longLongPair.first, longLongPair.second);
            }

            @Override
            public void onError(Throwable e) {
                if(listener!=null) listener.onComplete(0);
            }
        };

        // onBackpressureBuffer queues byte progress events when the main thread handles them more
        // slowly than the io thread emits them.
        o.onBackpressureBuffer()
         .subscribeOn(rx.schedulers.Schedulers.io())
         .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
         .subscribe(sub);

    }

    /**
     * The target is destDir plus the source name plus "." and the extension. Any existing file
     * with that name is overwritten. Returns true only when the whole stream was written. The
     * input stream is always closed.
     */
    public static boolean saveStreamWithExtension(File destDir, File sourceFile, InputStream is, String extension) {
        // With a null extension, string concatenation writes the word null, giving a name such as
        // 42.null.
        File target = new File(destDir.getAbsolutePath() + File.separator + sourceFile.getName() + "." + extension);
        // Any exception, including failure to create the target file, is caught and printed, so
        // callers only see false.
        try (is; FileOutputStream fout = new FileOutputStream(target)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fout.write(buf, 0, len);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works like saveStreamWithExtension, except the caller gives the full file name inside
     * destDir. It returns true after the stream is fully copied and false on any exception.
     */
    public static boolean saveStream(File destDir, InputStream is, String fileName) {
        File target = new File(destDir.getAbsolutePath() + File.separator + fileName);
        try (is; FileOutputStream fout = new FileOutputStream(target)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fout.write(buf, 0, len);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Encodes the bitmap to PNG in memory and writes the bytes to a new file from
     * AndroidUtils.createMediaFile. It calls onComplete(1) on success and onComplete(0) on an IO
     * error, never emits progress, and does not touch the importing flag.
     */
    public void saveBitmap(final WeakReference<Context> context, final Bitmap bitmap, final ImportListener listener) {

        rx.Observable<Pair<Integer,Integer>> o = rx.Observable.create(new rx.Observable.OnSubscribe<Pair<Integer,Integer>>() {
            @Override
            public void call(rx.Subscriber<? super Pair<Integer,Integer>> sub) {
                listener.onStep(2);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
                byte[] bytes = stream.toByteArray();

                File pictureFile = AndroidUtils.createMediaFile(context.get(), FileType.IMAGE);
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    fos.write(bytes);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // onError is sent once, and the return keeps onCompleted from also being sent.
                    sub.onError(e);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    sub.onError(e);
                    return;
                }

                sub.onCompleted();
            }
        });

        rx.Subscriber<Pair<Integer,Integer>> sub=new rx.Subscriber<Pair<Integer,Integer>>() {
            @Override
            public void onCompleted() {
                if(listener!=null) listener.onComplete(1);
            }

            @Override
            public void onNext(Pair<Integer,Integer> integerIntegerPair) {

            }


            @Override
            public void onError(Throwable e) {
                if(listener!=null) listener.onComplete(0);
            }
        };

        o
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(sub);
    }

    /**
     * Only stops importFiles, between URIs; copyFile and saveBitmap run to the end.
     */
    public void cancel() {
        importing=false;
    }


    /**
     * Holds one int written by the job thread before onCompleted and read in the subscriber's
     * onCompleted.
     */
    static class ProgressHolder {
        int value;
        public void setValue(int v) {value=v;}
        public int getValue() {return value;}
    };

    /**
     * Progress comes in two shapes: ints for file counts from importFiles and longs for bytes from
     * copyFile. onStep receives 1, 2, 3 or 4 depending on the job and branch. onComplete gets a
     * file count from importFiles, or 1 and 0 for success and failure from the other jobs.
     */
    public interface ImportListener {
        void onProgress(int step, int max);
        void onProgress(long step, long max);
        void onStep(int type);
        void onComplete(int result);
    }

}
