/*
 * Starts an activity through the context of the view given as its origin.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

public class ActivityNavigator {
    public static void start(View from, Intent intent) {
        from.getContext().startActivity(intent);
    }
}
