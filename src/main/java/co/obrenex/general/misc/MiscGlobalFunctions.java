/*
 * Static helpers with no shared state: one asks the system ConnectivityManager whether a network
 * is up, and the other two show a long Toast with either the no-internet text from the string
 * resources or any given text.
 */
package co.obrenex.general.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import co.obrenex.app.R;

/**
 * Small helpers shared by the screens.
 */
public class MiscGlobalFunctions {

    /**
     * True when the device has an active network that is connected or connecting.
     */
    public static boolean isInternetPresent(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // gives false there instead of a crash.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void showNoInternetError(Context context) {
        Toast.makeText(context, context.getString(R.string.noInternetMessage), Toast.LENGTH_LONG).show();
    }

    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
