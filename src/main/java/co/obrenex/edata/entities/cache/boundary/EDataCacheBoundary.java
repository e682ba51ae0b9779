/*
 * Groups four table-specific cache interactors behind one object; each is created once in the
 * constructor and reused for the life of the boundary. Apart from clearCache, each method forwards
 * its arguments to exactly one interactor and returns that result unchanged. The two record
 * methods that take an EDataBoundary pass it through, which gives the records interactor a way to
 * call back onCacheChanged on it. clearCache instead opens the database itself and deletes every
 * row of the four tables.
 */
package co.obrenex.edata.entities.cache.boundary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.cache.entity.DatabaseHandler;
import co.obrenex.edata.entities.cache.interactor.EDataCacheInteractorConsultedPatients;
import co.obrenex.edata.entities.cache.interactor.EDataCacheInteractorPatientDetailsTable;
import co.obrenex.edata.entities.cache.interactor.EDataCacheInteractorRecentPatientFilesTable;
import co.obrenex.edata.entities.cache.interactor.EDataCacheInteractorRecordsTable;
import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;
import co.obrenex.edata.entities.models.pojo.ModelRecentPatientFile;
import co.obrenex.edata.entities.models.pojo.ModelRecord;

import java.util.ArrayList;

public class EDataCacheBoundary {

    /**
     * These four fields are package-private and are set only in the constructor, so every method
     * below can use them without a null check.
     */
    EDataCacheInteractorRecentPatientFilesTable interactorRecentPatientFilesTable;
    EDataCacheInteractorRecordsTable interactorRecordsTable;
    EDataCacheInteractorPatientDetailsTable interactorPatientDetailsTable;
    EDataCacheInteractorConsultedPatients interactorConsultedPatients;

    public EDataCacheBoundary() {
        interactorRecentPatientFilesTable = new EDataCacheInteractorRecentPatientFilesTable();
        interactorRecordsTable = new EDataCacheInteractorRecordsTable();
        interactorPatientDetailsTable = new EDataCacheInteractorPatientDetailsTable();
        interactorConsultedPatients = new EDataCacheInteractorConsultedPatients();
    }


    //RECORDS TABLE START *******************************************************************************************************************

    public String setRecordInCache(Context context, ModelRecord modelRecord, EDataBoundary eDataBoundary) {
        // The caller's EDataBoundary goes through so the records interactor can report the change
        // back to it; updateRecordServerIdForText below does the same but returns nothing.
        return interactorRecordsTable.setRecordInRecordsTable(context, modelRecord, eDataBoundary);
    }


    public ArrayList<ModelRecord> getPatientRecords(Context context, String patient_id) {
        return interactorRecordsTable.getPatientRecordsFromRecordsTable(context, patient_id);
    }

    /**
     * Takes no patient id, unlike getPatientRecords above, and returns whatever list the records
     * interactor builds.
     */
    public ArrayList<ModelRecord> getUnsentRecords(Context context) {
        return interactorRecordsTable.getUnsentRecords(context);
    }

    public String updateAndSetRecordInRecordsTable(Context context, ModelRecord modelRecord) {
        return interactorRecordsTable.updateAndSetRecordInRecordsTable(context, modelRecord);
    }

    public void updateRecordServerIdForText(Context context, String localId, String serverId, EDataBoundary eDataBoundary) {
        interactorRecordsTable.updateRecordServerIdForText(context, localId, serverId, eDataBoundary);
    }

    public String updateRecordLocalMainUri(Context context, String localId, String localMainUri) {
        return interactorRecordsTable.updateRecordLocalMainUri(context, localId, localMainUri);
    }

    public String resetUnreadStatus(Context context, String patientId) {
        return interactorRecordsTable.resetUnreadStatus(context, patientId);
    }

    //RECORDS TABLE STOP *******************************************************************************************************************

    //PATIENT DETAILS TABLE START *****************************************************************************************************************

    public String setPatientDetails(Context context, ModelPatientDetails modelPatientDetails) {
        // The patient-details methods all go to the one patient-details interactor, whose method
        // names spell out the table name while these do not.
        return interactorPatientDetailsTable.setPatientDetailsInPatientDetailsTable(context, modelPatientDetails);
    }

    public ModelPatientDetails getParticularPatientDetails(Context context, String patient_id) {
        return interactorPatientDetailsTable.getParticularPatientDetailsFromPatientDetailsTable(context, patient_id);
    }

    public String updatePatientProfileUri(Context context, String patientId, String profilePicLocalMainUri) {
        return interactorPatientDetailsTable.updatePatientProfilePicLocalMainUri(context, patientId, profilePicLocalMainUri);
    }

    //PATIENT DETAILS TABLE STOP ***********************************************************************************************************************


    //RECENT PATIENT FILES TABLE START *****************************************************************************************************************

    public String setRecentPatientFiles(Context context, ArrayList<ModelRecentPatientFile> modelRecentPatientFiles) {
        return interactorRecentPatientFilesTable.setRecentPatientRecordsInRecentPatientFilesTable(context, modelRecentPatientFiles);
    }


    public ArrayList<ModelRecentPatientFile> getRecentPatientFiles(Context context, String patient_id) {
        return interactorRecentPatientFilesTable.getRecentPatientAllRecordsFromRecentPatientFilesTable(context, patient_id);
    }

    /**
     * Matches by server id rather than by the local id that updateRecordLocalMainUri uses for the
     * records table.
     */
    public String updateRecentPatientFilesLocalUri(Context context, String serverId, String localMainUri) {
        return interactorRecentPatientFilesTable.updateRecentPatientFilesLocalUri(context, serverId, localMainUri);
    }

    //RECENT PATIENT FILES TABLE STOP *****************************************************************************************************************


    //CONSULTED PATIENTS TABLE START

    public String setConsultedPatients(Context context, ModelConsultedPatientDetails[] modelConsultedPatientDetailsArray) {
        return interactorConsultedPatients.setConsultedPatientsInConsultedPatientsTable(context, modelConsultedPatientDetailsArray);
    }

    public ArrayList<ModelConsultedPatientDetails> getConsultedPatients(Context context) {
        return interactorConsultedPatients.getConsultedPatientListFromConsultedPatientsTable(context);
    }

    public String updateConsultedPatientTimeStamp(Context context, String patientID, String timeStr) {
        // The time string is passed on as given, with no parsing or format check at this layer.
        return interactorConsultedPatients.updateTimeStampForPatient(context, patientID, timeStr);
    }

    //CONSULTED PATIENTS TABLE STOP


    //CLEAR CACHE

    public void clearCache(Context context) {
        // A fresh handler and writable database are opened on every call and closed at its end.
        DatabaseHandler databaseHandler = new DatabaseHandler(context);
        SQLiteDatabase db = databaseHandler.getWritableDatabase();
        // A null where clause deletes all rows; the four deletes are separate statements with no
        // enclosing transaction, so a failure partway leaves earlier tables emptied and later ones
        // untouched.
        db.delete(DatabaseHandler.PATIENT_DETAILS_TABLE, null, null);
        db.delete(DatabaseHandler.RECENT_PATIENT_FILES_TABLE, null, null);
        db.delete(DatabaseHandler.RECORDS_TABLE, null, null);
        db.delete(DatabaseHandler.CONSULTED_PATIENTS_TABLE, null, null);
        // The database and then its helper are closed before returning, so on the normal path
        // nothing opened in this method outlives the call.
        db.close();
        databaseHandler.close();
    }

}
