// Stand-in for the AdMob SDK's ad listener, under the name the app's code uses:
// k() loaded, l() opened, f() closed, g(int) failed to load.
package unnamed;

public abstract class xc {
    public void k() {
    }

    public void l() {
    }

    public void f() {
    }

    public void g(int errorCode) {
    }
}
