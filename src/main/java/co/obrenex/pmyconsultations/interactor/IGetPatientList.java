/*
 * Reads the consulted patients stored locally, or fetches them from the server with the doctor's
 * stored token and saves the fetched array through setConsultedPatients.
 */
package co.obrenex.pmyconsultations.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.general.constants.Consts;

import java.util.ArrayList;

public class IGetPatientList {

    EDataBoundary eDataBoundary;

    public IGetPatientList() {
        eDataBoundary  = new EDataBoundary();
    }

    public ArrayList<ModelConsultedPatientDetails> getConsultedPatientList(Context context)
    {
        ArrayList<ModelConsultedPatientDetails> modelConsultedPatientDetailsArrayList  = eDataBoundary.getConsultedPatients(context);
        return modelConsultedPatientDetailsArrayList;
    }

    public String getConsultedPatientListRest(Context context)
    {
        // The status starts as "ERROR". If the array is null, the result is "ERROR :
        // consultedPatientDetailsList[] is NULL ". Otherwise the result is whatever
        // setConsultedPatients returns.
        String status = "ERROR";

        //Get Doctor Token---
        String myToken = eDataBoundary.getMyToken(context);

        //Get Consulted Patients List---
        ModelConsultedPatientDetails consultedPatientDetailsList[] = eDataBoundary.getMyConsultedPatientsListRest(Consts.BASE_URL,myToken);

        // Nothing is saved in this branch, so locally stored patients stay as they were.
        if (ModelConsultedPatientDetails.isNull(consultedPatientDetailsList))
        {
            status = status + " : consultedPatientDetailsList[] is NULL ";
        }
        else
        {
            //Set Consulted Patients List---
            status = eDataBoundary.setConsultedPatients(context,consultedPatientDetailsList);
        }

        return status;
    }
}
