/*
 * Groups the app's REST requests behind one object: each public method passes its arguments
 * unchanged to one interactor and returns that interactor's result as is. The interactors are
 * built once, when the boundary is constructed, and kept in fields. A boundary reused across
 * requests therefore reuses the same interactor instances and any state they hold between calls.
 * The interactors shown build a Retrofit client per request and run it with a blocking execute, so
 * these methods return only after the server answers or the request fails.
 */
package co.obrenex.edata.entities.rest.boundary;

import android.content.Context;
import android.os.Bundle;

import co.obrenex.edata.entities.models.oldmodels.MessageObject;
import co.obrenex.edata.entities.models.oldmodels.RecordDataSet;
import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.edata.entities.models.pojo.ModelLoginDetailsRest;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;
import co.obrenex.edata.entities.rest.interactor.appversion.RetrofitAppVersion;
import co.obrenex.edata.entities.rest.interactor.call.RetrofitCallPatient;
import co.obrenex.edata.entities.rest.interactor.chatmessage.RetrofitHistoryMessage;
import co.obrenex.edata.entities.rest.interactor.chatmessage.RetrofitSendMessage;
import co.obrenex.edata.entities.rest.interactor.curefynumbers.RetrofitObrenexNumbers;
import co.obrenex.edata.entities.rest.interactor.isavailable.RetrofitSetAvailability;
import co.obrenex.edata.entities.rest.interactor.login.RetrofitLogin;
import co.obrenex.edata.entities.rest.interactor.myconsultedpatientlist.RetrofitMyConsultedPatientList;
import co.obrenex.edata.entities.rest.interactor.newdoctorregistration.RetrofitNewDoctorRegistration;
import co.obrenex.edata.entities.rest.interactor.patientdetails.RetrofitPatientDetails;
import co.obrenex.edata.entities.rest.interactor.records.RetrofitGetRecordUrlByRecordId;
import co.obrenex.edata.entities.rest.interactor.records.RetrofitPatientRecords;
import co.obrenex.edata.entities.rest.interactor.uploadimage.RetrofitUploadImage;

public class EDataRestBoundary {

    /**
     * One instance per endpoint, created with the boundary. The interactors shown store the
     * prepared Call in a field and execute it in a separate method, so the build and execute steps
     * of one request go through that shared field.
     */
    RetrofitCallPatient retrofitCallPatient = new RetrofitCallPatient();
    RetrofitHistoryMessage retrofitHistoryMessage = new RetrofitHistoryMessage();
    RetrofitPatientDetails retrofitPatientDetails = new RetrofitPatientDetails();
    RetrofitSendMessage retrofitSendMessage = new RetrofitSendMessage();
    RetrofitSetAvailability retrofitSetAvailability = new RetrofitSetAvailability();
    RetrofitPatientRecords retrofitPatientRecords = new RetrofitPatientRecords();
    RetrofitLogin retrofitLogin = new RetrofitLogin();
    RetrofitUploadImage retrofitUploadImage = new RetrofitUploadImage();
    RetrofitGetRecordUrlByRecordId retrofitGetRecordUrlByRecordId = new RetrofitGetRecordUrlByRecordId();
    RetrofitAppVersion retrofitAppVersion = new RetrofitAppVersion();
    RetrofitObrenexNumbers retrofitObrenexNumbers = new RetrofitObrenexNumbers();
    RetrofitNewDoctorRegistration retrofitNewDoctorRegistration = new RetrofitNewDoctorRegistration();
    RetrofitMyConsultedPatientList retrofitMyConsultedPatientList = new RetrofitMyConsultedPatientList();

    /**
     * Returns "SUCCESS" only when the server answers 200. A null argument, a failed request or any
     * other status gives the error string from RetrofitCallPatient.
     */
    public String callPatientRest(String baseUrl, String authToken, String toUserId) {
        return retrofitCallPatient.startCalling(baseUrl, authToken, toUserId);
    }

    /**
     * Null when any argument is null, the request fails or the status is not 200; otherwise the
     * messages array from the response body.
     */
    public MessageObject[] getChatHistoryRest(String baseUrl, String authToken, String toUserId) {
        return retrofitHistoryMessage.getHistory(baseUrl, authToken, toUserId);
    }

    public ModelPatientDetails getPatientDetailsFromRest(String baseUrl, String authToken, String toUserId) {
        return retrofitPatientDetails.getPatientDetailsFromRest(baseUrl, authToken, toUserId);
    }

    public String setAvailabilityRest(String baseUrl, String authToken, int availability) {
        return retrofitSetAvailability.setAvailability(baseUrl, authToken, availability);
    }

    public RecordDataSet[] getPatientRecordsRest(String baseUrl, String authToken, String toUserId) {
        return retrofitPatientRecords.getRecords(baseUrl, authToken, toUserId);
    }

    /**
     * A null context, like any other null object argument, skips the request. The result is the
     * server's id for the message, or null when the request is not sent or not answered with 200.
     */
    public String sendMessageRest(String baseUrl, String authToken, String toUserId, int messageType, String message, Context context) {
        return retrofitSendMessage.sendMessageAndGetMsgId(baseUrl, authToken, toUserId, messageType, message, context);
    }

    public ModelLoginDetailsRest loginRest(String baseUrl, String loginId, String password) {
        return retrofitLogin.startLogin(baseUrl, loginId, password);
    }

    public String getRecordUrlFromRecordIdRest(String baseUrl, String authToken, String patientId, String recordId) {
        return retrofitGetRecordUrlByRecordId.getRecordUrlRest(baseUrl, authToken, patientId, recordId);
    }

    public String[] getObrenexNumbersFromRest(String baseUrl) {
        return retrofitObrenexNumbers.getObrenexNumbers(baseUrl);
    }

    /**
     * When the server answers 200, the Bundle holds "yes" or "no" under the keys "newVersion" and
     * "isOk". It is null when baseUrl is null, the request fails or another status comes back.
     */
    public Bundle getAppVersionBundleFromRest(String baseUrl) {
        return retrofitAppVersion.checkAppVersion(baseUrl);
    }

    public String sendDoctorRegistrationDetailsRest(String baseUrl, String name, String mobile, String email, String registrationNumber, String hospital) {
        return retrofitNewDoctorRegistration.sendDoctorRegistrationDataRest(baseUrl, name, mobile, email, registrationNumber, hospital);
    }

    public ModelConsultedPatientDetails[] getMyConsultedPatientsListRest(String baseUrl, String authToken) {
        return retrofitMyConsultedPatientList.getMyConsultedPatientsRest(baseUrl, authToken);
    }

    public String uploadImageAndGetRecordIdRest(String baseUrl, String authToken, String myId, String patientId, String payload, String path, Context context) {
        return retrofitUploadImage.uploadImageAndGetRecordIdRest(baseUrl, authToken, myId, patientId, payload, path, context);
    }

}
