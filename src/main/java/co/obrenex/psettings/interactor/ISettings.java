/*
 * Gives settings screens access to stored preferences and session actions through EDataBoundary.
 * They cover reading and writing the auto-download setting, sending availability to the server,
 * mapping the cached availability to AVAILABLE or UNAVAILABLE, and a local logout.
 */
package co.obrenex.psettings.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.general.constants.Consts;

public class ISettings {
    EDataBoundary eDataBoundary = new EDataBoundary();

    public static final int LOGOUT = 0;
    public static final int UNAVAILABLE = 1;
    public static final int AVAILABLE = 3;

    public ISettings() {
    }

    public String getAutoDownloadStatus(Context context)
    {
        return eDataBoundary.getSettingsAutoDownload(context);
    }

    public void setAutoDownloadStatus(Context context, String status)
    {
        eDataBoundary.setSettingsAutoDownload(context,status);
    }

    /**
     * Same steps as ILogin.setAvailability: sends the stored token and code, then caches the code
     * only on success.
     */
    public String setAvailability(Context context, int status)
    {
        String errorStatus = eDataBoundary.setAvailabilityRest(Consts.BASE_URL,eDataBoundary.getMyToken(context), status);

        if(errorStatus == "SUCCESS")
        {
            eDataBoundary.setMyAvailability(context,String.valueOf(status));
        }

        return errorStatus;
    }

    /**
     * A never-set, empty cache counts as AVAILABLE. For example, "3" or "" gives AVAILABLE, while
     * "1" or "0" gives UNAVAILABLE.
     */
    public int getAvailability(Context context)
    {
        String status = eDataBoundary.getMyAvailability(context);
        if(status.equals(String.valueOf(ISettings.AVAILABLE)) || status.equals(""))
            return AVAILABLE;
        else
            return UNAVAILABLE;
    }

    /**
     * Logs out locally only: blanks the token, clears the cache, and returns "SUCCESS" without any
     * server call.
     */
    public String logout(Context context)
    {
        eDataBoundary.setMyToken(context,"");
        eDataBoundary.clearCache(context);
        return "SUCCESS";
    }
}
