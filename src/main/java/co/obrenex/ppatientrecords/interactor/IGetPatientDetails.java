/*
 * Loads one patient's details through EDataBoundary when constructed and gives the display name,
 * falling back to the word "Patient" when ModelPatientDetails.isNull reports the details as
 * missing.
 */
package co.obrenex.ppatientrecords.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;

public class IGetPatientDetails {
    EDataBoundary eDataBoundary = new EDataBoundary();
    ModelPatientDetails modelPatientDetails;

    public IGetPatientDetails(Context context, String patientId) {
        modelPatientDetails = eDataBoundary.getParticularPatientDetails(context, patientId);
    }

    public String getPatientName() {
        return ModelPatientDetails.isNull(modelPatientDetails) ? "Patient" : modelPatientDetails.getFull_name();
    }

}
