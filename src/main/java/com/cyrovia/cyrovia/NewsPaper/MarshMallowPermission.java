package com.cyrovia.cyrovia.NewsPaper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests runtime permissions for one activity. The answers arrive in that activity's
 * onRequestPermissionsResult under the request codes below.
 */
public class MarshMallowPermission {

    // ShopPaymentActivity and ShopCustomerDetailActivity open the camera on request code 3.
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    // AddShopCustomerActivity saves the contact on request code 5.
    private static final int WRITE_CONTACTS_PERMISSION_REQUEST_CODE = 5;
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    private final Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForCamera() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public boolean checkPermissionForREAD_CONTACTS() {
        return isGranted(Manifest.permission.READ_CONTACTS);
    }

    public boolean checkPermissionForWRITE_CONTACTS() {
        return isGranted(Manifest.permission.WRITE_CONTACTS);
    }

    public boolean checkPermissionForREAD_EXTERNAL_STORAGE() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean checkPermissionForACCESS_FINE_LOCATION() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean checkPermissionForACCESS_COARSE_LOCATION() {
        return isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The Bluetooth runtime permissions exist from Android 12 (API 31); below it they are granted
     * at install time, so the check passes.
     */
    public boolean checkPermissionForACCESS_BLUETOOTHCONNECT() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isGranted(Manifest.permission.BLUETOOTH_CONNECT);
    }

    public boolean checkPermissionForACCESS_BLUETOOTHSCAN() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || isGranted(Manifest.permission.BLUETOOTH_SCAN);
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                CAMERA_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForWRITE_CONTACTS() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS},
                WRITE_CONTACTS_PERMISSION_REQUEST_CODE);
    }

    public void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, PERMISSIONS_REQUEST_CODE);
    }
}
