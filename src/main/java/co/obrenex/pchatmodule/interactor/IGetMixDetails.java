/*
 * Reads two stored values through EDataBoundary: the user's own id and the auto-download setting.
 */
package co.obrenex.pchatmodule.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;

public class IGetMixDetails {

    EDataBoundary eDataBoundary = new EDataBoundary();

    public String getMyId(Context context) {
        return eDataBoundary.getMyId(context);
    }

    public boolean isAutoDownloadTrue(Context context) {
        // Only the exact value "yes" counts as on.
        return eDataBoundary.getSettingsAutoDownload(context).equals("yes");
    }
}
