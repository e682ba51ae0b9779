/*
 * Serves as the one entry point app code calls for local cache, REST and preference access. Every
 * public method except onCacheChanged either forwards its arguments unchanged to one
 * EDataInteractor or to a new SharedPreference wrapper, and returns that result as is. The
 * boundary keeps no data of its own beyond two listener references. sendRecordInCache and
 * sendUnsentRecordsToServer pass this boundary to the interactor, which gives the callee a route
 * back into onCacheChanged. That method then hands each message to whichever of the per-instance
 * listener and the static, class-wide listener is set.
 */
package co.obrenex.edata.boundary;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import co.obrenex.edata.entities.models.oldmodels.MessageObject;
import co.obrenex.edata.entities.models.oldmodels.RecordDataSet;
import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.edata.entities.models.pojo.ModelLoginDetailsRest;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;
import co.obrenex.edata.entities.models.pojo.ModelRecentPatientFile;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.edata.entities.sharedpreference.SharedPreference;
import co.obrenex.edata.interactor.EDataInteractor;
import co.obrenex.edata.interfaces.GenericInterface;

import java.util.ArrayList;
import java.util.Set;

/**
 * Implementing GenericInterface lets this object be handed to the interactor as a callback target,
 * and the override near the end is where those callbacks land.
 */
public class EDataBoundary implements GenericInterface {
    /**
     * Per-instance listener, assigned directly by whoever owns this boundary; while it stays null,
     * onCacheChanged skips it and the message is not delivered to it.
     */
    public EDataInterface eDataInterface = null;
    /**
     * Static, so one listener is shared by every EDataBoundary in the process: a change reported
     * through any instance reaches it, and assigning it anywhere replaces it for all instances. It
     * is called after the per-instance listener.
     */
    public static EDataInterface eDataInterfaceForChatAndMyConsultationActivity = null;

    /**
     * Each boundary builds its own interactor when constructed, and nothing here replaces it, so
     * all forwarding methods of one boundary share that one instance.
     */
    EDataInteractor interactor = new EDataInteractor();


    //RECORDS TABLE START *******************************************************************************************************************

    public String sendRecordInCache(ModelRecord modelRecord, Context context) {
        // Passes this boundary along with the record, so the interactor holds a reference whose
        // onCacheChanged it can call; the returned string comes straight from the interactor and
        // is not read here.
        return interactor.sendRecordInCache(modelRecord, context, this);
    }

    public ArrayList<ModelRecord> getPatientRecords(Context context, String patient_id) {
        // Reads from the local cache only; the REST counterpart for the same patient is
        // getPatientRecordsRest, which returns RecordDataSet items rather than ModelRecord.
        return interactor.getPatientRecords(context, patient_id);
    }

    public String getUnreadMessage(Context context, String patientId) {
        return interactor.getUnreadMessage(context, patientId);
    }

    /**
     * Records are matched here by their local id, whereas recent patient files in
     * updateRecentPatientFiles are matched by server id.
     */
    public String updateRecordLocalMainUri(Context context, String localId, String localMainUri) {
        return interactor.updateRecordLocalMainUri(context, localId, localMainUri);
    }

    public String resetUnreadStatus(Context context, String patientId) {
        return interactor.resetUnreadStatus(context, patientId);
    }

    public String updateAndSetRecordInRecordsTable(Context context, ModelRecord modelRecord) {
        return interactor.updateAndSetRecordInRecordsTable(context, modelRecord);
    }

    //RECORDS TABLE STOP *******************************************************************************************************************

    //PATIENT DETAILS TABLE START *****************************************************************************************************************

    public String setPatientDetails(Context context, ModelPatientDetails modelPatientDetails) {
        return interactor.setPatientDetails(context, modelPatientDetails);
    }

    public ModelPatientDetails getParticularPatientDetails(Context context, String patient_id) {
        return interactor.getParticularPatientDetails(context, patient_id);
    }

    public String updatePatientProfileUri(Context context, String patientId, String localMainUri) {
        return interactor.updatePatientProfileUri(context, patientId, localMainUri);
    }

    //PATIENT DETAILS TABLE STOP ***********************************************************************************************************************


    //RECENT PATIENT FILES TABLE START *****************************************************************************************************************

    public String setRecentPatientFiles(Context context, ArrayList<ModelRecentPatientFile> modelRecentPatientFiles) {
        return interactor.setRecentPatientFiles(context, modelRecentPatientFiles);
    }

    public ArrayList<ModelRecentPatientFile> getRecentPatientFiles(Context context, String patient_id) {
        return interactor.getRecentPatientFiles(context, patient_id);
    }

    public String updateRecentPatientFiles(Context context, String serverId, String localMainUri) {
        return interactor.updateRecentPatientFiles(context, serverId, localMainUri);
    }

    //RECENT PATIENT FILES TABLE STOP *****************************************************************************************************************


    //CLEAR CACHE
    public void clearCache(Context context) {
        // Returns nothing, so callers get no count or status back from the wipe.
        interactor.clearCache(context);
    }

    //CONSULTED PATIENTS TABLE START
    public String setConsultedPatients(Context context, ModelConsultedPatientDetails[] modelConsultedPatientDetails) {
        return interactor.setConsultedPatients(context, modelConsultedPatientDetails);
    }

    public ArrayList<ModelConsultedPatientDetails> getConsultedPatients(Context context) {
        return interactor.getConsultedPatients(context);
    }

    public String updateConsultedPatientTimeStamp(Context context, String patientId, String timeStamp) {
        return interactor.updateConsultedPatientTimeStamp(context, patientId, timeStamp);
    }
    //CONSULTED PATIENTS TABLE STOP

    //REST START
    public String sendMessageRest(String baseUrl, String token, String recipientId, int messageType, String payload, Context context) {
        // The boundary stores neither the base URL nor the token, so callers must supply both on
        // every REST call, for example the token read back through getMyToken.
        return interactor.sendMessageRest(baseUrl, token, recipientId, messageType, payload, context);
    }

    public String callPatientRest(String baseUrl, String token, String patientId) {
        return interactor.callPatientRest(baseUrl, token, patientId);
    }

    public MessageObject[] getChatHistoryRest(String baseUrl, String token, String patientId) {
        return interactor.getChatHistoryRest(baseUrl, token, patientId);
    }

    public ModelPatientDetails getPatientDetailsFromRest(String baseUrl, String token, String patientId) {
        return interactor.getPatientDetailsFromRest(baseUrl, token, patientId);
    }

    public String setAvailabilityRest(String baseUrl, String token, int flag) {
        return interactor.setAvailabilityRest(baseUrl, token, flag);
    }

    public RecordDataSet[] getPatientRecordsRest(String baseUrl, String token, String patientId) {
        return interactor.getPatientRecordsRest(baseUrl, token, patientId);
    }

    /**
     * Unlike most REST methods here, this one takes no token, and neither do
     * getObrenexNumbersFromRest, getAppVersionBundleFromRest and
     * sendDoctorRegistrationDetailsRest.
     */
    public ModelLoginDetailsRest loginRest(String baseUrl, String identity, String password) {
        return interactor.loginRest(baseUrl, identity, password);
    }

    public String[] getObrenexNumbersFromRest(String baseUrl) {
        return interactor.getObrenexNumbersFromRest(baseUrl);
    }

    public Bundle getAppVersionBundleFromRest(String baseUrl) {
        return interactor.getAppVersionBundleFromRest(baseUrl);
    }

    public ModelConsultedPatientDetails[] getMyConsultedPatientsListRest(String baseUrl, String token) {
        return interactor.getMyConsultedPatientsListRest(baseUrl, token);
    }

    public String getRecordUrlFromRecordIdRest(String baseUrl, String token, String patientId, String recordId) {
        return interactor.getRecordUrlFromRecordIdRest(baseUrl, token, patientId, recordId);
    }

    /**
     * Besides the payload it takes a local file path, the sender id myId and a Context, and the
     * returned string is handed back unchanged.
     */
    public String uploadImageAndGetRecordIdRest(String baseUrl, String token, String myId, String patientId, String payload, String path, Context context) {
        return interactor.uploadImageAndGetRecordIdRest(baseUrl, token, myId, patientId, payload, path, context);
    }

    public String sendDoctorRegistrationDetailsRest(String baseUrl, String name, String mobile, String email, String registrationNumber, String hospital) {
        return interactor.sendDoctorRegistrationDetailsRest(baseUrl, name, mobile, email, registrationNumber, hospital);
    }
    //REST STOP


    public String saveBitMapAndGetLocalMainUri(Context context, Bitmap bitmap, String fileName) {
        return interactor.saveBitMapAndGetLocalMainUri(context, bitmap, fileName);
    }

    public String sendUnsentRecordsToServer(String baseUrl, String token, Context context) {

        // Like sendRecordInCache, this passes this boundary to the interactor, so changes it makes
        // while sending can surface through onCacheChanged to the registered listeners.
        return interactor.sendUnsentRecordsToServer(baseUrl, token, context, this);
    }

    //SHARED PREFERENCE START
    public String getMyToken(Context context) {
        // Every preference accessor builds a new SharedPreference around the given Context on each
        // call instead of holding one, so the boundary itself keeps no preference state.
        return new SharedPreference(context).getMyToken();
    }

    public void setMyToken(Context context, String token) {
        new SharedPreference(context).setMyToken(token);
    }

    public String getMyAddress(Context context) {
        return new SharedPreference(context).getMyAddress();
    }

    public void setMyAddress(Context context, String address) {
        new SharedPreference(context).setMyAddress(address);
    }

    public String getMyAvailability(Context context) {
        return new SharedPreference(context).getMyAvailability();
    }

    public void setMyAvailability(Context context, String availability) {
        new SharedPreference(context).setMyAvailability(availability);
    }

    public boolean getMyCallFlag(Context context) {
        return new SharedPreference(context).getMyCallFlag();
    }

    public void setMyCallFlag(Context context, boolean callFlag) {
        new SharedPreference(context).setMyCallFlag(callFlag);
    }

    public String getMyDob(Context context) {
        return new SharedPreference(context).getMyDob();
    }

    public void setMyDob(Context context, String dob) {
        new SharedPreference(context).setMyDob(dob);
    }

    public String getMyGcmToken(Context context) {
        return new SharedPreference(context).getMyGcmToken();
    }

    public void setMyGcmToken(Context context, String gcmToken) {
        new SharedPreference(context).setMyGcmToken(gcmToken);
    }

    public String getMyGender(Context context) {
        return new SharedPreference(context).getMyGender();
    }

    public void setMyGender(Context context, String gender) {
        new SharedPreference(context).setMyGender(gender);
    }

    public String getMyHospital(Context context) {
        return new SharedPreference(context).getMyHospital();
    }

    public void setMyHospital(Context context, String hospital) {
        new SharedPreference(context).setMyHospital(hospital);
    }

    public String getMyId(Context context) {
        return new SharedPreference(context).getMyId();
    }

    public void setMyId(Context context, String id) {
        new SharedPreference(context).setMyId(id);
    }

    public String getMyName(Context context) {
        return new SharedPreference(context).getMyName();
    }

    public void setMyName(Context context, String myName) {
        new SharedPreference(context).setMyName(myName);
    }

    public String getMySpecialization(Context context) {
        return new SharedPreference(context).getMySpecialization();
    }

    public void setMySpecialization(Context context, String specialization) {
        new SharedPreference(context).setMySpecialization(specialization);
    }

    public String getMySummary(Context context) {
        return new SharedPreference(context).getMySummary();
    }

    public void setMySummary(Context context, String summary) {
        new SharedPreference(context).setMySummary(summary);
    }

    public String getMyExperience(Context context) {
        return new SharedPreference(context).getMyExperience();
    }

    public void setMyExperience(Context context, String experience) {
        new SharedPreference(context).setMyExperience(experience);
    }

    public String getSettingsAudioTone(Context context) {
        return new SharedPreference(context).getSettingsAudioTone();
    }

    public void setSettingsAudioTone(Context context, String audioTone) {
        new SharedPreference(context).setSettingsAudioTone(audioTone);
    }

    public String getSettingsAutoDownload(Context context) {
        return new SharedPreference(context).getSettingsAutoDownload();
    }

    public void setSettingsAutoDownload(Context context, String autoDownload) {
        new SharedPreference(context).setSettingsAutoDownload(autoDownload);
    }

    public String getSettingsVibration(Context context) {
        return new SharedPreference(context).getSettingsVibration();
    }

    public void setSettingsVibration(Context context, String vibration) {
        new SharedPreference(context).setSettingsVibration(vibration);
    }

    public boolean getGcmTokenSentToServer(Context context) {
        // The getter name differs from the underlying isGcmTokenSentToServer, and the boolean is
        // returned unchanged.
        return new SharedPreference(context).isGcmTokenSentToServer();
    }

    public void setGcmTokenSentToServer(Context context, boolean flag) {
        new SharedPreference(context).setGcmTokenSentToServer(flag);
    }

    public Set<String> getObrenexNumbers(Context context) {
        // Backed by getCurefyno and setCurefyno; the setter takes an array while the getter
        // returns a Set, so duplicates in the array cannot come back as separate entries, and Set
        // promises no order.
        return new SharedPreference(context).getCurefyno();
    }

    public void setObrenexNumbers(Context context, String[] numbersArray) {
        new SharedPreference(context).setCurefyno(numbersArray);
    }

    public String getMyAppUpdateStatus(Context context) {
        return new SharedPreference(context).getMyAppUpdateStatus();
    }

    public void setMyAppUpdateStatus(Context context, String status) {
        new SharedPreference(context).setMyAppUpdateStatus(status);
    }

    //SHARED PREFERENCE END

    @Override
    public void onCacheChanged(String message) {
        // The instance listener goes first, and the null check stops the call from failing when
        // none was registered.
        if (eDataInterface != null) {
            eDataInterface.onCacheChanged(message);
        }

        // The shared static listener goes next; if both fields point to the same object, it
        // receives the message twice.
        if (eDataInterfaceForChatAndMyConsultationActivity != null) {
            eDataInterfaceForChatAndMyConsultationActivity.onCacheChanged(message);
        }
    }

    /**
     * Callback contract for listeners of this boundary: a single method that receives the message
     * string forwarded by onCacheChanged.
     */
    public interface EDataInterface {
        public void onCacheChanged(String message);
    }

}
