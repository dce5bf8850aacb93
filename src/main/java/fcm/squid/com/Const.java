/*
 * Gathers app-wide constants: endpoint URLs, intent extra keys, a log tag and a log switch. The
 * URLs are joined once, when the class loads, so they cannot change while the process runs.
 */
package fcm.squid.com;

public class Const {

    /**
     * The server's address, from the system property squid.host; every URL below is built on it.
     */
    public static final String SERVER = System.getProperty("squid.host", "https://app-host.example/");

    //HOST
    public static final String HOST = SERVER + "bomul_android/";
    /**
     * Plain string joining adds no separator, so a squid.host value must end with a slash.
     * ARBomulActivity appends image names to this prefix.
     */
    public static final String IMG_URL = SERVER + "uploads/";

    public static final String WEB_URL = SERVER + "theme/squid/main/index.php?checkapp=1";
    public static final String PARAM_URL = "url";
    public static final String DEVICE_ID = "";

    /**
     * Not final, so any code can reassign the tag at runtime.
     */
    public static String TAG = "apphost";
    public static final boolean SHOW_LOG = false;
    /**
     * BaseActivity.startWebActivity puts the page URL and the root flag into its intent under
     * these two keys.
     */
    public static String EXTRA_URL = "ex.url";
    public static String EXTRA_IS_ROOT = "ex.root";

    public static final String TOKEN_REG_ULR = SERVER + "api/api_token_reg_new.php";
    public static final String FB_TOKEN= "token";

    public static String KUBUN_IMG = "m1";

    public static final String EXTRA_ID1 = "extra.id1";
    public static final String EXTRA_ID2 = "extra.id2";
    public static final String EXTRA_ID3 = "extra.id3";
    public static final String EXTRA_ID4 = "extra.id4";
    public static final String EXTRA_MODE = "extra.mode";
}
