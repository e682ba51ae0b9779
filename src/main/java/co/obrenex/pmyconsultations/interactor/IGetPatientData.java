/*
 * Reads patient data through a per-instance EDataBoundary: unread messages pass straight through,
 * and the local picture URI comes from the patient's stored details.
 */
package co.obrenex.pmyconsultations.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;

public class IGetPatientData {

    public static String TAG = "#IGetPatientData";

    EDataBoundary eDataBoundary;

    public IGetPatientData() {
        eDataBoundary  = new EDataBoundary();
    }

    public String getUnReadMessages(Context context,String patientId)
    {
        return eDataBoundary.getUnreadMessage(context,patientId);
    }

    public String getPatientLocalPicUri(Context context, String patientId)
    {
        ModelPatientDetails modelPatientDetails = eDataBoundary.getParticularPatientDetails(context,patientId);

        if (modelPatientDetails != null && modelPatientDetails.getLocal_main_uri() != null)
        {
            return modelPatientDetails.getLocal_main_uri();
        }

        // An empty string stands for both a missing patient record and a record without a local
        // URI, so callers never receive null from this method.
        return "";
    }

}
