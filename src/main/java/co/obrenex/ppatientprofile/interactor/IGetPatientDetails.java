/*
 * Loads one patient's record through EDataBoundary, either from local storage or from the REST
 * service, and reports the outcome as a status string. getParticularPatientDetails caches the
 * local record in a field that every getter reads, so it must return "SUCCESS" before any getter
 * is called. getPatientDetailsFromRest fetches with the stored token and saves the result through
 * setPatientDetails without touching that cache, so callers reload locally afterwards to see the
 * new data.
 */
package co.obrenex.ppatientprofile.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;
import co.obrenex.general.constants.Consts;

public class IGetPatientDetails {
    EDataBoundary eDataBoundary;
    /**
     * Cached local record; null until getParticularPatientDetails has run, and every getter below
     * dereferences it.
     */
    ModelPatientDetails modelPatientDetails;

    public IGetPatientDetails() {
        eDataBoundary = new EDataBoundary();
    }

    public String getParticularPatientDetails(Context context, String patientId){
        modelPatientDetails = eDataBoundary.getParticularPatientDetails(context, patientId);

        // "SUCCESS" only when ModelPatientDetails.isNull reports the record usable; the field
        // keeps whatever was returned either way.
        if(!ModelPatientDetails.isNull(modelPatientDetails)){
            return "SUCCESS";
        }

        return "ERROR null values received from EDataBoundary";
    }

    public String getPatientDetailsFromRest(Context context, String patientId) {
        // This local shadows the field, so the REST result is stored but not cached here.
        ModelPatientDetails modelPatientDetails;
        String myToken = eDataBoundary.getMyToken(context);

        modelPatientDetails = eDataBoundary.getPatientDetailsFromRest(Consts.BASE_URL, myToken, patientId);

        if(modelPatientDetails == null){
            return "ERROR : modelPatientDetails is null";
        }

        // Returns whatever status string setPatientDetails produces for the save.
        return eDataBoundary.setPatientDetails(context, modelPatientDetails);
    }

    public String getAddress() {
        return modelPatientDetails.getAddress();
    }

    public String getAllergies() {
        return modelPatientDetails.getAllergies();
    }

    public String getBlood_group() {
        return modelPatientDetails.getBlood_group();
    }

    public String getBlood_pressure() {
        return modelPatientDetails.getBlood_pressure();
    }

    public String getDate_of_birth() {
        return modelPatientDetails.getDate_of_birth();
    }

    public String getFull_name() {
        return modelPatientDetails.getFull_name();
    }

    public String getSex() {
        return modelPatientDetails.getSex();
    }

    public String getIs_diabetic() {
        return modelPatientDetails.getIs_diabetic();
    }

    public String getMedical_summary() {
        return modelPatientDetails.getMedical_summary();
    }

    public String getOccupation() {
        return modelPatientDetails.getOccupation();
    }

    public String getOther_notes() {
        return modelPatientDetails.getOther_notes();
    }

    public String getPatient_id() {
        return modelPatientDetails.getPatient_id();
    }

    public String getPic_link() {
        return modelPatientDetails.getPic_link();
    }

    public String getLocal_main_uri() {
        return modelPatientDetails.getLocal_main_uri();
    }

}
