/*
 * Checks runtime permissions for accounts and external storage reads. On API 23 and above each
 * method asks the system whether the permission is held; below that it returns true. Two of the
 * methods also start the system prompt when the permission is missing and return false at once, so
 * the user's answer arrives later in the activity's permission result callback under the request
 * codes declared here.
 */
package alrera.photogallery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class Permission {

    /**
     * Request codes reported back in the permission result callback; the read-storage and account
     * codes are used below.
     */
    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_ASK_PERMISSIONS = 101;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_ASK_PERMISSIONS = 102;
    public static final int REQUEST_CODE_GET_ACCOUNT_ASK_PERMISSIONS = 103;
    /**
     * Must be an AppCompatActivity whenever a prompt is requested, because it is cast to one
     * there.
     */
    public final Context mContext;

    public Permission(Context mContext) {
        this.mContext = mContext;
    }

    @SuppressLint("WrongConstant")
    public boolean isAccountPermissionGranted() {
        boolean Permission = false;
        // Runtime permissions start at API 23; below that the install-time grant is enough, so the
        // else branch returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                Permission = true;
            } else {
                Log.v("Contact Persion", "Permission is revoked");
                // Starts the prompt and returns false for now; the user's answer comes back under
                // code 103.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_GET_ACCOUNT_ASK_PERMISSIONS);
            }
        } else { //permission is automatically granted
            Permission = true;

        }
        return Permission;
    }

    /**
     * Check-only variant: it reports the current state and never shows a prompt, so the caller
     * decides whether to ask.
     */
    @SuppressLint("WrongConstant")
    public boolean checkExternalStorageReadPermissionGranted() {
        boolean Permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                Permission = true;
            } else {
                Log.v("Contact Persion", "Permission is revoked");
            }
        } else { //permission is automatically granted
            Permission = true;
        }
        return Permission;
    }

    @SuppressLint("WrongConstant")
    public boolean isExternalStorageReadPermissionGranted() {
        boolean Permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                Permission = true;
            } else {
                Log.v("Contact Persion", "Permission is revoked");
                // Same flow as the account check, with the answer reported under code 101.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission
                        .READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_EXTERNAL_STORAGE_ASK_PERMISSIONS);
            }
        } else { //permission is automatically granted
            Permission = true;
        }
        return Permission;
    }


}
