/*
 * Wraps EDataBoundary calls for signing in and reporting availability. validateLogin sends the
 * credentials to Consts.BASE_URL and, on a "SUCCESS" status, stores the returned token and id,
 * returning a message the caller can show. setAvailability reads that stored token, so it belongs
 * after a successful login; it caches the sent status locally only when the answer is success.
 */
package co.obrenex.psessionmanager.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelLoginDetailsRest;
import co.obrenex.general.constants.Consts;

public class ILogin
{
    /**
     * Status codes passed to setAvailability; ISettings declares the same three values.
     */
    public static final int LOGOUT = 0;
    public static final int UNAVAILABLE = 1;
    public static final int AVAILABLE = 3;

    EDataBoundary eDataBoundary = new EDataBoundary();

    /**
     * Returns "SUCCESS", a wrong-credentials message, or, when loginRest yields null, a connection
     * message.
     */
    public String validateLogin(String userName, String password, Context currentActivity)
    {
        ModelLoginDetailsRest modelLoginDetailsRest = eDataBoundary.loginRest(Consts.BASE_URL, userName, password);

        String status;

        if(modelLoginDetailsRest!=null)
        {
            if(modelLoginDetailsRest.getStatus().equals("SUCCESS"))
            {
                // The token stored here is what setAvailability later reads back through
                // getMyToken.
                eDataBoundary.setMyToken(currentActivity,modelLoginDetailsRest.getToken());
                eDataBoundary.setMyId(currentActivity,modelLoginDetailsRest.getId());
                status = "SUCCESS";
            }
            else
            {
                status = "Incorrect username or password";
            }
        }
        else
        {
            status = "Unable to connect to server";
        }

        return status;
    }

    /**
     * Returns the boundary's answer unchanged so callers can show it; for example, status 3 is
     * cached as the string "3".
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
}
