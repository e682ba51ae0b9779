/*
 * Sits between callers and two boundaries: an EDataCacheBoundary for locally stored records,
 * patients and files, and an EDataRestBoundary for server calls. Most methods pass their arguments
 * straight to one boundary and return its result unchanged. Two methods do more. getUnreadMessage
 * counts unread incoming records from the cache. sendUnsentRecordsToServer reads unsent records
 * from the cache, posts the text ones through the REST boundary and writes each returned server id
 * back to the cache. Image saving goes to ImageUtils instead.
 */
package co.obrenex.edata.interactor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.cache.boundary.EDataCacheBoundary;
import co.obrenex.edata.entities.models.oldmodels.MessageObject;
import co.obrenex.edata.entities.models.oldmodels.RecordDataSet;
import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.edata.entities.models.pojo.ModelLoginDetailsRest;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;
import co.obrenex.edata.entities.models.pojo.ModelRecentPatientFile;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.edata.entities.rest.boundary.EDataRestBoundary;
import co.obrenex.edata.entities.rest.interactor.uploadimage.ImageUtils;

import java.util.ArrayList;

public class EDataInteractor {

    /**
     * Both boundaries are instance fields created along with the interactor, so every method of
     * one interactor works with the same pair.
     */
    EDataCacheBoundary cacheBoundary = new EDataCacheBoundary();

    EDataRestBoundary restBoundary = new EDataRestBoundary();

    //Cache Methods
    public ArrayList<ModelRecord> getPatientRecords(Context context, String patientId){
        return cacheBoundary.getPatientRecords(context, patientId);
    }

    public String getUnreadMessage(Context context, String patientId){
        // Loads the patient's full record list and counts in memory rather than asking the cache
        // for a count.
        ArrayList<ModelRecord> modelRecordArrayList = cacheBoundary.getPatientRecords(context, patientId);
        int unreadMessages = 0;
        for (int i = 0; i < modelRecordArrayList.size(); i++) {
            // A record counts only if its unread_status is exactly "0" and its sender is the
            // patient, so records going to the patient are never counted. For example, with two
            // records from the patient and one to the patient, all with status "0", the result is
            // "2". A null status or sender id makes equals throw NullPointerException.
            if (modelRecordArrayList.get(i).getUnread_status().equals("0") && modelRecordArrayList.get(i).getFrom_id().equals(patientId)) {
                unreadMessages++;
            }
        }
        // The count comes back as a decimal string, "0" for an empty list.
        return String.valueOf(unreadMessages);
    }

    public String updateRecordLocalMainUri(Context context, String recordId, String localUri){
        return cacheBoundary.updateRecordLocalMainUri(context, recordId, localUri);
    }

    public String updateAndSetRecordInRecordsTable(Context context, ModelRecord modelRecord){
        return cacheBoundary.updateAndSetRecordInRecordsTable(context, modelRecord);
    }

    /**
     * Argument order differs from the cache call: the record comes first here but second in
     * setRecordInCache.
     */
    public String sendRecordInCache(ModelRecord modelRecord, Context context, EDataBoundary eDataBoundary){
        return cacheBoundary.setRecordInCache(context, modelRecord, eDataBoundary);
    }

    public String setPatientDetails(Context context, ModelPatientDetails modelPatientDetails){
        return cacheBoundary.setPatientDetails(context, modelPatientDetails);
    }

    public ModelPatientDetails getParticularPatientDetails(Context context, String patient_id){
        return cacheBoundary.getParticularPatientDetails(context, patient_id);
    }

    public String updatePatientProfileUri(Context context, String patientId, String localUri){
        return cacheBoundary.updatePatientProfileUri(context, patientId, localUri);
    }

    public String resetUnreadStatus(Context context, String patientId){
        return cacheBoundary.resetUnreadStatus(context, patientId);
    }

    public String setRecentPatientFiles(Context context, ArrayList<ModelRecentPatientFile> modelRecentPatientFileArrayList){
        return cacheBoundary.setRecentPatientFiles(context, modelRecentPatientFileArrayList);
    }

    public ArrayList<ModelRecentPatientFile> getRecentPatientFiles(Context context, String patientId){
        return cacheBoundary.getRecentPatientFiles(context, patientId);
    }

    /**
     * Forwards to updateRecentPatientFilesLocalUri, keyed by the file's server id rather than a
     * patient id.
     */
    public String updateRecentPatientFiles(Context context, String serverId, String localUri){
        return cacheBoundary.updateRecentPatientFilesLocalUri(context, serverId, localUri);
    }

    public String setConsultedPatients(Context context, ModelConsultedPatientDetails[] modelConsultedPatientDetailsArray){
        return cacheBoundary.setConsultedPatients(context, modelConsultedPatientDetailsArray);
    }

    public ArrayList<ModelConsultedPatientDetails> getConsultedPatients(Context context){
        return cacheBoundary.getConsultedPatients(context);
    }

    public String updateConsultedPatientTimeStamp(Context context, String patientId, String lastuserMessageTimeStamp){
        return cacheBoundary.updateConsultedPatientTimeStamp(context, patientId, lastuserMessageTimeStamp);
    }

    // REST METHODS

    public String callPatientRest(String baseUrl, String token, String patientId){
        // These REST wrappers return exactly what the REST boundary returns; this class adds no
        // retry or null handling around them.
        return restBoundary.callPatientRest(baseUrl, token, patientId);
    }

    public MessageObject[] getChatHistoryRest(String baseUrl, String token, String patientId){
        return restBoundary.getChatHistoryRest(baseUrl, token, patientId);
    }

    public ModelPatientDetails getPatientDetailsFromRest(String baseUrl, String token, String patientId){
        return restBoundary.getPatientDetailsFromRest(baseUrl, token, patientId);
    }

    public String setAvailabilityRest(String baseUrl, String token, int status){
        return restBoundary.setAvailabilityRest(baseUrl, token, status);
    }

    public RecordDataSet[] getPatientRecordsRest(String baseUrl, String token, String patientId){
        return restBoundary.getPatientRecordsRest(baseUrl, token, patientId);
    }

    /**
     * Takes an identity and password rather than a token.
     */
    public ModelLoginDetailsRest loginRest(String baseUrl, String identity, String password){
        return restBoundary.loginRest(baseUrl, identity, password);
    }

    public String getRecordUrlFromRecordIdRest(String baseUrl, String token, String patientId, String recordId){
        return restBoundary.getRecordUrlFromRecordIdRest(baseUrl, token, patientId, recordId);
    }

    /**
     * Needs only the base URL, with no token.
     */
    public String[] getObrenexNumbersFromRest(String baseUrl) {
        return restBoundary.getObrenexNumbersFromRest(baseUrl);
    }

    /**
     * Takes a full URL rather than a base URL plus token.
     */
    public Bundle getAppVersionBundleFromRest(String url){
        return restBoundary.getAppVersionBundleFromRest(url);
    }

    public String uploadImageAndGetRecordIdRest(String baseUrl, String token, String myId, String patientId, String payload, String path, Context context){
        return restBoundary.uploadImageAndGetRecordIdRest(baseUrl, token, myId, patientId, payload, path, context);
    }

    public String sendMessageRest(String baseUrl, String token, String recipientId, int messageType, String payload, Context context){
        return restBoundary.sendMessageRest(baseUrl, token, recipientId, messageType, payload, context);
    }

    public String sendDoctorRegistrationDetailsRest(String baseUrl, String name, String mobile, String email, String registrationNumber, String hospital){
        return restBoundary.sendDoctorRegistrationDetailsRest(baseUrl, name, mobile, email, registrationNumber, hospital);
    }

    public ModelConsultedPatientDetails[] getMyConsultedPatientsListRest(String baseUrl, String token){
        return restBoundary.getMyConsultedPatientsListRest(baseUrl, token);
    }

    /**
     * Hands the bitmap and timestamp to ImageUtils.saveImageToSdCard and returns its result;
     * neither boundary is involved.
     */
    public String saveBitMapAndGetLocalMainUri(Context context, Bitmap bitmap, String timeStamp){
        return ImageUtils.saveImageToSdCard(context, bitmap, timeStamp);
    }


    public String sendUnsentRecordsToServer(String baseUrl, String token, Context context, EDataBoundary eDataBoundary){
        // The REST boundary is then called once per unsent text record, in list order.
        ArrayList<ModelRecord> modelRecordArrayList = cacheBoundary.getUnsentRecords(context);
        for(int i=0; i<modelRecordArrayList.size(); i++){

            String payload, recordId;

            // only unsent text records are resent here
            if(modelRecordArrayList.get(i).getType() == ModelRecord.RECORD_TEXT_MESSAGE){
                // The stored payload is JSON, so only the text under the Payloads.TEXT_MESSAGE key
                // is extracted and sent.
                payload = Payloads.getValueFromJson(modelRecordArrayList.get(i).getPayload(), Payloads.TEXT_MESSAGE);

                // The record's own type is passed as messageType, which the check above fixes to
                // ModelRecord.RECORD_TEXT_MESSAGE.
                recordId = restBoundary.sendMessageRest(baseUrl, token, modelRecordArrayList.get(i).getTo_id(), modelRecordArrayList.get(i).getType(), payload, context);
                // A non-null result is the server record id, stored against the local record id
                // through the cache boundary.
                if(recordId != null){
                    cacheBoundary.updateRecordServerIdForText(context, modelRecordArrayList.get(i).getId(), recordId, eDataBoundary);
                }

                else{
                    // The first failure ends the whole pass. With texts A, B and C where B fails,
                    // A gets its server id, B and C are left untouched, and this string is
                    // returned.
                    return "ERROR in sendUnsentRecordsToServer()";
                }
            }

        }

        // Also returned when there were no unsent records or only non-text ones, since the loop
        // then sends nothing.
        return "SUCCESS";

    }

    public void clearCache(Context context){
        cacheBoundary.clearCache(context);
    }

}
