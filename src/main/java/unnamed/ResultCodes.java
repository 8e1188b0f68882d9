package unnamed;

/** The position handed back by a screen that returns a result. */
public class ResultCodes {
    public static int value;
}
