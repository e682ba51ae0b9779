/*
 * Runs start-up checks against Consts.BASE_URL. It stores the fetched number list, turns the
 * app-version reply into a stored update status, and copies the stored token into the shared
 * static Consts.TOKEN for other code to read.
 */
package co.obrenex.pmyconsultations.interactor;

import android.content.Context;
import android.os.Bundle;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.general.constants.Consts;

public class IMandatoryChecks {

    EDataBoundary eDataBoundary;

    public IMandatoryChecks() {
        eDataBoundary  = new EDataBoundary();
    }

    public void setObrenexNumbers(Context context) {
        String obrenexNumbers[] = eDataBoundary.getObrenexNumbersFromRest(Consts.BASE_URL);

        // A null reply stores nothing, leaving any earlier list in place.
        if (obrenexNumbers != null) {
            eDataBoundary.setObrenexNumbers(context, obrenexNumbers);
        }
    }


    public void checkAppVersion(Context context)
    {
        Bundle appVersionBundle = eDataBoundary.getAppVersionBundleFromRest(Consts.BASE_URL);

        // Both keys must be present; otherwise no status is written and getUpdateStatus keeps
        // returning the earlier value.
        if (appVersionBundle != null && appVersionBundle.containsKey("isOk") && appVersionBundle.containsKey("newVersion"))
        {
            // An isOk of "no" wins over newVersion and gives "force". For example, isOk "yes" with
            // newVersion "yes" stores "yes", and any other newVersion stores "no".
            if (appVersionBundle.getString("isOk").equals("no"))
            {
                eDataBoundary.setMyAppUpdateStatus(context,"force");
            }
            else
            {
                if (appVersionBundle.getString("newVersion").equals("yes"))
                {
                    //SHOW OPTIONAL
                    eDataBoundary.setMyAppUpdateStatus(context,"yes");
                }
                else
                {
                    //ANY OTHER CODE
                    eDataBoundary.setMyAppUpdateStatus(context,"no");
                }
            }
        }
    }

    public String getUpdateStatus(Context context)
    {
        return eDataBoundary.getMyAppUpdateStatus(context);
    }

    public void setMyTokenToConsts(Context context)
    {
        // Overwrites the shared static field on each call with whatever getMyToken returns.
        Consts.TOKEN = eDataBoundary.getMyToken(context);
    }
}
