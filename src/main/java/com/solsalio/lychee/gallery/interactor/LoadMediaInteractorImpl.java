/*
 * Scans the app's media directory recursively, turns readable files into Media objects and groups
 * them by day, size bucket or type, then delivers each grouping to a LoadCallback. Each load
 * method wraps the work in an RxJava Observable that runs on the IO scheduler and delivers the map
 * on the Android main thread. loadByDate and loadBySize group a caller-supplied list when it is
 * non-null, which avoids disk access, while loadByType scans the folder. isEmpty checks the
 * directory synchronously, and the filter option is stored in shared preferences.
 */
package com.solsalio.lychee.gallery.interactor;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsalio.lychee.gallery.model.Image;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.model.Video;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DayDate;
import com.solsalio.lychee.util.PreferenceHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads media from the media directory and groups it by date, size or type
 */

public class LoadMediaInteractorImpl implements LoadMediaInteractor {

    private static String TAG = "LoadMediaInteractor";

    /**
     * Called on the main thread with the grouped map; each load method invokes only its matching
     * method.
     */
    public interface LoadCallback {
        void onDateGrouped(Map<DayDate, List<Media>> dayDateListMap);
        void onSizeGrouped(Map<Integer, List<Media>> sizeListMap);
        void onTypeGrouped(Map<Integer, List<Media>> typeListMap);
    }

    /**
     * Group Media from memory if needed to decrease IO
     */
    @Override
    public void loadByDate(WeakReference<Context> context, final LoadCallback callback, final List<Media> allMedia) {
        // The weak reference is read here, on the calling thread, before any background work
        // starts.
        final File folder = new File(AndroidUtils.getMediaDirectory(context.get()));
        rx.Observable<Map<DayDate, List<Media>>> observable = rx.Observable.create(new rx.Observable.OnSubscribe<Map<DayDate, List<Media>>>() {

            @Override
            public void call(rx.Subscriber<? super Map<DayDate, List<Media>>> subscriber) {
                // With allMedia null, the folder is walked, the files are filtered into Media and
                // the result is grouped; otherwise the given list is grouped directly. One map is
                // emitted, followed by completion.
                subscriber.onNext(allMedia == null ? groupByDate(filterMedia(listFilesRecursive(folder))) : groupByDate(allMedia));
                subscriber.onCompleted();
            }
        });

        // Errors and completion are ignored, so if grouping throws, the callback is never called.
        rx.Subscriber<Map<DayDate, List<Media>>> observer = new rx.Subscriber<Map<DayDate, List<Media>>>(){
            @Override
            public void onNext(Map<DayDate, List<Media>> dayDateListMap) {

                if (callback != null) {
                    callback.onDateGrouped(dayDateListMap);
                }
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onCompleted() {

            }
        };
        // Subscribing starts the work at once: call() runs on an IO thread and onNext on the main
        // thread, so the callback can touch views.
        observable
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Returns a HashMap, so key order is not kept and callers order the days themselves.
     */
    private Map<DayDate, List<Media>> groupByDate(List<Media> list) {
        Map<DayDate, List<Media>> mediaListMap = new HashMap<>();

        // Sorts the list in place, which also reorders a list supplied by the caller; this order
        // sets the item order inside each day's list.
        Collections.sort(list, Media.dateComparator);

        for (Media media : list) {
            DayDate dayDate = new DayDate(media.getLastModified());
            // A new list is created the first time a key is seen, and later items with an equal
            // key are appended to it.
            if (!mediaListMap.containsKey(dayDate)) {
                List<Media> mediaList = new ArrayList<>();
                mediaListMap.put(dayDate, mediaList);
            }
            mediaListMap.get(dayDate).add(media);
        }
        return mediaListMap;
    }

    @Override
    public void loadBySize(WeakReference<Context> context, final LoadCallback callback, final List<Media> allMedia) {
        final File folder = new File(AndroidUtils.getMediaDirectory(context.get()));
        rx.Observable<Map<Integer, List<Media>>> observable = rx.Observable.create(new rx.Observable.OnSubscribe<Map<Integer, List<Media>>>() {

            @Override
            public void call(rx.Subscriber<? super Map<Integer, List<Media>>> subscriber) {
                // Same choice as the date grouping: a non-null list skips the disk scan.
                subscriber.onNext(allMedia == null ? groupBySize(filterMedia(listFilesRecursive(folder))) : groupBySize(allMedia));
                subscriber.onCompleted();
            }
        });

        rx.Subscriber<Map<Integer, List<Media>>> observer = new rx.Subscriber<Map<Integer, List<Media>>>(){
            @Override
            public void onNext(Map<Integer, List<Media>> sizeListMap) {

                if (callback != null) {
                    callback.onSizeGrouped(sizeListMap);
                }
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onCompleted() {

            }
        };
        observable
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    private Map<Integer, List<Media>> groupBySize(List<Media> list) {
        Map<Integer, List<Media>> mediaListMap = new HashMap<>();
        for (Media media : list) {
            // Bucket by the size divided by 1024: over 100, 60 to 100, 20 to 60, the rest
            Integer sizeMb = media.getSizeKb() / 1024;
            // Integer division truncates. A 150000 KB file gives 146 and goes to bucket 1. A 61440
            // KB file gives exactly 60 and goes to bucket 3, because each upper bound is
            // inclusive.
            if (sizeMb > 100) {
                if (!mediaListMap.containsKey(1)) {
                    List<Media> mediaList = new ArrayList<>();
                    mediaListMap.put(1, mediaList);
                }
                mediaListMap.get(1).add(media);

            } else if (sizeMb > 60 && sizeMb <= 100) {
                if (!mediaListMap.containsKey(2)) {
                    List<Media> mediaList = new ArrayList<>();
                    mediaListMap.put(2, mediaList);
                }
                mediaListMap.get(2).add(media);

            } else if (sizeMb > 20 && sizeMb <= 60) {
                if (!mediaListMap.containsKey(3)) {
                    List<Media> mediaList = new ArrayList<>();
                    mediaListMap.put(3, mediaList);
                }
                mediaListMap.get(3).add(media);

            } else {
                // Everything at 20 or below, including zero-size files, goes to bucket 4.
                if (!mediaListMap.containsKey(4)) {
                    List<Media> mediaList = new ArrayList<>();
                    mediaListMap.put(4, mediaList);
                }
                mediaListMap.get(4).add(media);
            }
        }
        // Only buckets that received at least one file appear as keys.
        return mediaListMap;
    }

    @Override
    public void loadByType(WeakReference<Context> context, final LoadCallback callback, final List<Media> allMedia) {
        final File folder = new File(AndroidUtils.getMediaDirectory(context.get()));
        rx.Observable<Map<Integer, List<Media>>> observable = rx.Observable.create(new rx.Observable.OnSubscribe<Map<Integer, List<Media>>>() {

            @Override
            public void call(rx.Subscriber<? super Map<Integer, List<Media>>> subscriber) {
                // Scans the folder on each call and groups what it finds.
                List<Media> actualMedia = filterMedia(listFilesRecursive(folder));
                subscriber.onNext(actualMedia == null ? groupByType(filterMedia(listFilesRecursive(folder))) : groupByType(actualMedia));
                subscriber.onCompleted();
            }
        });

        rx.Subscriber<Map<Integer, List<Media>>> observer = new rx.Subscriber<Map<Integer, List<Media>>>(){
            @Override
            public void onNext(Map<Integer, List<Media>> typeListMap) {

                if (callback != null) {
                    callback.onTypeGrouped(typeListMap);
                }
            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onCompleted() {

            }
        };
        observable
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);
    }



    /**
     * Group media by class type
     */
    @Override
    public Map<Integer, List<Media>> groupByType(List<Media> list) {
        // Key 1 holds images and key 2 holds videos; other Media subtypes are left out of the map.
        Map<Integer, List<Media>> mediaListMap = new HashMap<>();
        for (Media media : list) {
            if(media instanceof Image){
                if (!mediaListMap.containsKey(1)) {
                    List<Media> mediaList = new ArrayList<>();
                    mediaListMap.put(1, mediaList);
                }
                mediaListMap.get(1).add(media);

            } else if(media instanceof Video){
                if (!mediaListMap.containsKey(2)) {
                    List<Media> mediaList = new ArrayList<>();
                    mediaListMap.put(2, mediaList);
                }
                mediaListMap.get(2).add(media);
            }
        }
        return mediaListMap;
    }



    /**
     * A depth-first walk that returns regular files only, never directories. listFiles returns
     * null for an unreadable path or a non-directory, and that case gives an empty list rather
     * than an error.
     */
    private List<File> listFilesRecursive(File parent) {
        List<File> paths = new ArrayList<>();
        File[] children = parent.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    paths.addAll(listFilesRecursive(child));
                } else {
                    paths.add(child);
                }
            }
        }
        return paths;
    }

    /**
     * 过滤出用户可读的文件
     */
    private List<Media> filterMedia(List<File> paths) {
        // Keeps files that Media.isAvailable accepts and for which Media.createMedia returns an
        // object; a null result is dropped.
        List<Media> allMedia = new ArrayList<>();
        for (File file : paths) {
            if (Media.isAvailable(file)) {
                Media media = Media.createMedia(file);
                if (media != null) {
                    allMedia.add(media);
                }
            }
        }
        return allMedia;
    }

    /**
     * Check if there is any media file in the media directory
     */
    @Override
    public boolean isEmpty(WeakReference<Context> context) {
        // Runs synchronously on the caller's thread and returns false at the first available file.
        // Top-level files are checked directly, while each subfolder is fully listed before its
        // files are checked. A missing or unreadable folder counts as empty.
        File folder = new File(AndroidUtils.getMediaDirectory(context.get()));
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    for (File nested : listFilesRecursive(child)) {
                        if (Media.isAvailable(nested)) {
                            return false;
                        }
                    }
                } else if (Media.isAvailable(child)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Store the current filter option
     */
    @Override
    public void setFilterOption(int option, Context context) {
        // The preference file name and key must match the ones getFilterOption reads.
        SharedPreferences sharedPreferences = PreferenceHelper.getSharedPreferences("FILE_FILTER", context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("FILE_FILTER_OPTION", option);
        // commit writes synchronously and returns only once the value is stored.
        editor.commit();
    }

    @Override
    public int getFilterOption(Context context) {
        SharedPreferences sharedPreferences = PreferenceHelper.getSharedPreferences("FILE_FILTER", context);
        // Returns 1 when no option has been stored yet.
        return sharedPreferences.getInt("FILE_FILTER_OPTION", 1);
    }
}
