/*
 * Reads the saved login token through a new EDataBoundary made on every call, keeping the newest
 * one in the field.
 */
package co.obrenex.app.router.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;

/**
 * EData function for getting tokens
 */

public class IGetLoginInfo {

    EDataBoundary eDataBoundary;

    public String getLoginToken(Context mContext) {
        eDataBoundary = new EDataBoundary();
        return eDataBoundary.getMyToken(mContext);
    }
}
