// Stand-in for the AdMob SDK's interstitial, under the name the app's code uses: it never has an ad,
// so every load reports error 3 (no fill) to the listener.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ed {
    public xc listener;
    public String adUnitId;

    public ed(Context context) {
    }

    public void e(xc adListener) {
        listener = adListener;
    }

    public void g(String id) {
        adUnitId = id;
    }

    public String b() {
        return adUnitId;
    }

    public boolean c() {
        return false;
    }

    public void d(zc request) {
        final xc callback = listener;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.g(3);
                }
            });
        }
    }

    public void j() {
    }
}
