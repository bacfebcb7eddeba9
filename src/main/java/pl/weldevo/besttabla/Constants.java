package pl.weldevo.besttabla;

/**
 * Const holds an identical LOG_TAG; DrawItem, LoadItem and LoadScreen log with this one.
 */
public class Constants {

    /** Log tag */
    public static final String LOG_TAG = "TablaBox";

    /** Google Play version */
    public static final boolean PLAY = true;
}
