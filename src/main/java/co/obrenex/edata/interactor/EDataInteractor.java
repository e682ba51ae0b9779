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

/**
 * Single entry point that hands work to the cache boundary or the REST boundary. Each interactor
 * creates its own pair of boundaries.
 */
public class EDataInteractor {

    EDataCacheBoundary cacheBoundary = new EDataCacheBoundary();

    EDataRestBoundary restBoundary = new EDataRestBoundary();

    //Cache Methods
    public ArrayList<ModelRecord> getPatientRecords(Context context, String patientId){
        return cacheBoundary.getPatientRecords(context, patientId);
    }

    /**
     * Counts only records the patient sent that are still marked "0". Records addressed to the
     * patient are never counted. The result is returned as text, for example "0" when nothing is
     * unread.
     */
    public String getUnreadMessage(Context context, String patientId){
        ArrayList<ModelRecord> modelRecordArrayList = cacheBoundary.getPatientRecords(context, patientId);
        int unreadMessages = 0;
        for (int i = 0; i < modelRecordArrayList.size(); i++) {
            // Expects both fields to be non-null on every cached record, because equals is called
            // on them.
            if (modelRecordArrayList.get(i).getUnread_status().equals("0") && modelRecordArrayList.get(i).getFrom_id().equals(patientId)) {
                unreadMessages++;
            }
        }
        return String.valueOf(unreadMessages);
    }

    public String updateRecordLocalMainUri(Context context, String recordId, String localUri){
        return cacheBoundary.updateRecordLocalMainUri(context, recordId, localUri);
    }

    public String updateAndSetRecordInRecordsTable(Context context, ModelRecord modelRecord){
        return cacheBoundary.updateAndSetRecordInRecordsTable(context, modelRecord);
    }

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

    public String callPatientRest(String ques_id, String patient_id, String doctor_id){
        return restBoundary.callPatientRest(ques_id, patient_id, doctor_id);
    }

    public MessageObject[] getChatHistoryRest(String gcmToken, String myId, String userId){
        return restBoundary.getChatHistoryRest(gcmToken, myId, userId);
    }

    public ModelPatientDetails getPatientDetailsFromRest(String id, String token, String my_doctor_id){
        return restBoundary.getPatientDetailsFromRest(id, token, my_doctor_id);
    }

    public String setAvailabilityRest(String baseUrl, String token, int status){
        return restBoundary.setAvailabilityRest(baseUrl, token, status);
    }

    public RecordDataSet[] getPatientRecordsRest(String my_doctor_id, String token, String patient_id){
        return restBoundary.getPatientRecordsRest(my_doctor_id, token, patient_id);
    }

    public ModelLoginDetailsRest loginRest(String imei_number, String name, String gcmToken){
        return restBoundary.loginRest(imei_number, name, gcmToken);
    }

    public String getRecordUrlFromRecordIdRest(String gcmToken, String patientId, String recentRecord, String myId){
        return restBoundary.getRecordUrlFromRecordIdRest(gcmToken, patientId, recentRecord, myId);
    }

    public String[] getObrenexNumbersFromRest(String flag) {
        return restBoundary.getObrenexNumbersFromRest(flag);
    }

    public Bundle getAppVersionBundleFromRest(String url){
        return restBoundary.getAppVersionBundleFromRest(url);
    }

    public String uploadImageAndGetRecordIdRest(String gcmToken, String from_id, String doctor_payload, String to_id, String cacheRecordId, String cacheMediaUrl, Context context){
        return restBoundary.uploadImageAndGetRecordIdRest(gcmToken, from_id, doctor_payload, to_id, cacheRecordId, cacheMediaUrl, context);
    }

    public String sendMessageRest(String cacheRecordId, String doctor_payload, String to_id, int messageType, String gcmToken, Context context){
        return restBoundary.sendMessageRest(cacheRecordId, doctor_payload, to_id, messageType, gcmToken, context);
    }

    public String sendDoctorRegistrationDetailsRest(String activationNumber, String name, String speciality, String hospital, String experience, String summary){
        return restBoundary.sendDoctorRegistrationDetailsRest(activationNumber, name, speciality, hospital, experience, summary);
    }

    public ModelConsultedPatientDetails[] getMyConsultedPatientsListRest(String doctorId, String gcmToken){
        return restBoundary.getMyConsultedPatientsListRest(doctorId, gcmToken);
    }

    /**
     * Delegates straight to ImageUtils. The returned string is whatever it reports for the saved
     * file.
     */
    public String saveBitMapAndGetLocalMainUri(Context context, Bitmap bitmap, String timeStamp){
        return ImageUtils.saveImageToSdCard(context, bitmap, timeStamp);
    }


    /**
     * Walks the cached unsent records in order and resends only those of type 1. Records of any
     * other type are skipped and stay in the cache.
     */
    public String sendUnsentRecordsToServer(String baseUrl, String token, Context context, EDataBoundary eDataBoundary){
        ArrayList<ModelRecord> modelRecordArrayList = cacheBoundary.getUnsentRecords(context);
        for(int i=0; i<modelRecordArrayList.size(); i++){

            String payload, recordId;

            // only unsent text records are resent here
            if(modelRecordArrayList.get(i).getType() == 1){
                payload = Payloads.getValueFromJson(modelRecordArrayList.get(i).getPayload(), "text_message");

                recordId = restBoundary.sendMessageRest(baseUrl, token, modelRecordArrayList.get(i).getTo_id(), modelRecordArrayList.get(i).getType(), payload, context);
                // A null id from the server counts as failure. Only a non-null id is written back
                // to the cached record.
                if(recordId != null){
                    cacheBoundary.updateRecordServerIdForText(context, modelRecordArrayList.get(i).getId(), recordId, eDataBoundary);
                }

                else{
                    // Stops at the first failure. Records before it already have their server id,
                    // and records after it are not attempted in this call.
                    return "ERROR in sendUnsentRecordsToServer()";
                }
            }

        }

        // Also returned when there were no unsent records, or none of type 1.
        return "SUCCESS";

    }

    public void clearCache(Context context){
        cacheBoundary.clearCache(context);
    }

}
