/*
 * Reads a patient's cached record list and refreshes it from the REST API. downloadNewRecords
 * fetches the records, keeps those of type FILE, wraps each as a JSON payload and passes the list
 * to setRecentPatientFiles, whose returned string becomes the result. PatientRecordsActivity
 * treats only "SUCCESS" as success and then rereads the list through getPatientRecords.
 */
package co.obrenex.ppatientrecords.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.oldmodels.RecordDataSet;
import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecentPatientFile;
import co.obrenex.edata.entities.rest.interactor.logs.serverlogs.Slog;
import co.obrenex.general.constants.Consts;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class IGetPatientOwnRecords {
    public static String TAG = "#IGetPatientOwnRecords";
    EDataBoundary eDataBoundary = new EDataBoundary();

    public ArrayList<ModelRecentPatientFile> getPatientRecords(Context c, String patientId) {
        return eDataBoundary.getRecentPatientFiles(c, patientId);
    }

    public String downloadNewRecords(Context c, String patientId) {
        // Stays "ERROR" when an exception is thrown before setRecentPatientFiles returns.
        String status = "ERROR";
        try {
            RecordDataSet[] recordDataSets = eDataBoundary.getPatientRecordsRest(Consts.BASE_URL, eDataBoundary.getMyToken(c), patientId);
            // A null array gives its own error string, which the caller still counts as failure
            // because it isn't "SUCCESS".
            if (recordDataSets == null) status = "ERROR : recordDataSets is Null";
            else {
                ArrayList<ModelRecentPatientFile> modelRecentPatientFileArrayList = new ArrayList<>();
                for (int i = 0; i < recordDataSets.length; i++) {
                    // Records of other types are left out; equals is called on the type, so a null
                    // type throws and ends in the catch below.
                    if (recordDataSets[i].getRecord_type().equals("FILE")) {
                        // Only the first tag of each record is passed into the payload; a record
                        // without tags gets an empty type.
                        String payload = Payloads.getImageRecordDataInJSON(recordDataSets[i].getRecord_id(), recordDataSets[i].getTags().length > 0 ? recordDataSets[i].getTags()[0] : "",
                                recordDataSets[i].getTitle(), "record name", "record date", recordDataSets[i].getDate());
                        // The record id is stored next to the payload, so a later tap can request
                        // the image URL by that id.
                        modelRecentPatientFileArrayList.add(new ModelRecentPatientFile(patientId, payload, recordDataSets[i].getRecord_id(), ""));
                    }
                }
                // The whole filtered list is handed over in one call; an empty list still reaches
                // setRecentPatientFiles.
                status = eDataBoundary.setRecentPatientFiles(c, modelRecentPatientFileArrayList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Slog.sendLog(TAG, "catch()", "error,myId:" + eDataBoundary.getMyId(c) + ",patientId:" + patientId + ",stackTrace:" + e.toString());
        }
        return status;
    }
}
