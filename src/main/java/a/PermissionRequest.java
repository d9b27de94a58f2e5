package a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * A task that needs permissions: it runs at once when they are granted, else they are requested.
 */
public class PermissionRequest {
    final String[] permissions;
    final Runnable task;
    final int requestCode;

    public PermissionRequest(String[] permissions, Runnable task, int requestCode) {
        this.permissions = permissions;
        this.task = task;
        this.requestCode = requestCode;
    }

    public void run(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        task.run();
    }

    /** Runs the task after the permissions were granted. */
    public void onGranted(Activity activity) {
        task.run();
    }

    public void onDenied(Activity activity) {
        Toast.makeText(activity, "Permission refused. Please allow it to go on.", Toast.LENGTH_LONG).show();
    }
}
