// Stand-in for the AdMob SDK's ad request, under the name the app's code uses.
package unnamed;

public class zc {
    public static class a {
        public zc d() {
            return new zc();
        }
    }
}
