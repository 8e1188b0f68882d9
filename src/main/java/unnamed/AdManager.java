/*
 * Checks and requests read and write access to external storage for the activity passed in.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the storage permissions the albums and the saved videos need.
 */
public class AdManager {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true as soon as either permission is not granted, and false only when both are.
     */
    public boolean needsPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public void requestPermission() {
        // Uses request code 1; the user's answer reaches the activity's
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
    }
}
