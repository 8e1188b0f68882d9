package unnamed;

/**
 * A promoted app of the app-list server: its package and the url of its icon.
 */
public class AppItem {
    public String packageName;
    public String iconUrl;

    public AppItem(String packageName, String iconUrl) {
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }
}
