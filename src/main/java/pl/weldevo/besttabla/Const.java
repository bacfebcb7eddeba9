/*
 * Holds shared string constants: two logging tags and the AdMob app, banner and full-screen ad
 * unit identifiers.
 */
package pl.weldevo.besttabla;

/**
 * Constants Class
 */
class Const {
    public static final String LOG_TAG = "TablaBox";
    /**
     * TAG is not final, so any code in the package can reassign it at run time.
     */
    public static String TAG = "devlog";

    // Admob STARTS
    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String FULL_SCREEN_ID = "ca-app-pub-0000000000000000/0000000001";
    // Admob ENDS
}
