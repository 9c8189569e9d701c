/*
 * Collects the storage and camera permissions the app lacks, then asks the system for all of them
 * in one request. The check methods must run first, because they fill missingPermissions and clear
 * allGranted; requestMissingPermissions only reads that state.
 */
package com.solsalio.lychee.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionHelper {

    private ArrayList<String> missingPermissions;
    /**
     * Starts true, so calling requestMissingPermissions with no check beforehand invokes the
     * callback at once.
     */
    private boolean allGranted;
    private Context context;

    public ArrayList<String> getMissingPermissions() {
        return missingPermissions;
    }

    public void setAllGranted(boolean allGranted) {
        this.allGranted = allGranted;
    }

    public PermissionHelper(Context context) {
        this.context = context;
        this.missingPermissions = new ArrayList<String>();
        this.allGranted = true;
    }

    public void checkStoragePermissions() {
        if (!hasPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            setAllGranted(false);
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!hasPermission(this.context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            setAllGranted(false);
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    public void checkCameraPermission() {
        if (!hasPermission(this.context, Manifest.permission.CAMERA)) {
            setAllGranted(false);
            missingPermissions.add(Manifest.permission.CAMERA);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When anything is missing, the system dialog opens with request code 2 and the callback is
     * not called; the outcome arrives in the activity's onRequestPermissionsResult. Running a
     * check twice adds the same permission twice.
     */
    public void requestMissingPermissions(Activity activity, PermissionCallback callback) {
        if (!allGranted) {
            String[] array = new String[getMissingPermissions().size()];
            array = getMissingPermissions().toArray(array);
            ActivityCompat.requestPermissions(activity, array, 2);
        } else {
            callback.onPermissionsGranted();
        }
    }

    public interface PermissionCallback {
        void onPermissionsGranted();
    }

}
