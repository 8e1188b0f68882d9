package unnamed;

/** Whether an interstitial may be shown now; a saved collage turns it off. */
public class AdState {
    public static boolean isAdAllowed = true;
}
