package unnamed;

public class AppConfig {
    /** True when the player was opened from the album, false when the video creation opened it. */
    public static boolean hasBackStack;
}
