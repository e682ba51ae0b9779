package co.obrenex.pchatmodule.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.general.constants.Consts;

public class ICallPatient {

    EDataBoundary eDataBoundary = new EDataBoundary();

    /**
     * Asks the server to call the patient. Blocks, so call it off the main thread.
     */
    public String callPatient(Context context, String patientId) {
        return eDataBoundary.callPatientRest(Consts.BASE_URL, eDataBoundary.getMyToken(context), patientId);
    }
}
