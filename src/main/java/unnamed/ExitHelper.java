/*
 * Builds and shows a two-button confirmation dialog on the given activity: the positive button
 * ends the app's activities, the negative one only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.videostatus.slowmotion.like.R;

public class ExitHelper {
    /**
     * Shows the exit dialog; its Exit closes the app. themeResId 0 takes the activity's dialog theme.
     */
    public static void show(final Activity activity, int themeResId) {
        new AlertDialog.Builder(activity, themeResId)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity, not just the current screen.
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
