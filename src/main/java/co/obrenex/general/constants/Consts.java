package co.obrenex.general.constants;

/**
 * App-wide settings. The fields are plain statics because callers assign some of them at run time
 * (RouterActivity sets the app version, IMandatoryChecks copies the stored token into TOKEN).
 */
public class Consts {

    /**
     * The server every REST call goes to. It must end in "/". Set the system property
     * "obrenex.baseUrl" to point the app at another server.
     */
    public static String BASE_URL = System.getProperty("obrenex.baseUrl", "http://localhost:8080/");

    public static String TOKEN = "";

    public static int ANDROID_APP_VERSION;

    // Log switches read by Slog and SlogAsync
    public static boolean LOCAL_LOGS = true;
    public static boolean SERVER_LOGS = true;
    public static boolean SERVER_LOGS_ASYNC = true;
}
