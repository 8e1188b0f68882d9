// Stand-in for the AdMob SDK's initialisation, under the name the app's code uses.
package unnamed;

import android.content.Context;

public class fd {
    public static void a(Context context, String appId) {
    }
}
