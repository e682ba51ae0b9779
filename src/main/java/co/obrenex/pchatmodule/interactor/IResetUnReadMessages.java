/*
 * Clears a patient's unread status through EDataBoundary and passes back the status string that
 * call returns.
 */
package co.obrenex.pchatmodule.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;

public class IResetUnReadMessages {

    EDataBoundary eDataBoundary = new EDataBoundary();

    public String resetUnReadMessages(Context context, String patientId) {
        return eDataBoundary.resetUnreadStatus(context, patientId);
    }
}
