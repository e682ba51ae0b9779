package co.obrenex.pchatmodule.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.oldmodels.MessageObject;
import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.general.constants.Consts;

import java.util.ArrayList;

public class IGetChatMessages {

    EDataBoundary eDataBoundary = new EDataBoundary();

    public ArrayList<ModelRecord> getChatMessagesFromCache(Context context, String patientId) {
        return eDataBoundary.getPatientRecords(context, patientId);
    }

    /**
     * Stores every message of the server's history with this patient in the cache, matched by its
     * server id. Returns "SUCCESS", or a string starting with "ERROR" when the server gave no list.
     */
    public String getChatHistoryFromRest(Context context, String patientId) {
        MessageObject[] messageObjects = eDataBoundary.getChatHistoryRest(Consts.BASE_URL, eDataBoundary.getMyToken(context), patientId);

        if (messageObjects == null) {
            return "ERROR : messageObjects[] is null";
        }

        for (int i = 0; i < messageObjects.length; i++) {
            MessageObject messageObject = messageObjects[i];
            String timeStamp = ISendMessage.getTimeStampUTC(messageObject.getTimestamp());
            String payload;

            // Type 1 is text and type 2 an image whose message is the record id; any other type
            // is kept as a call log, as the adapter draws it.
            if (messageObject.getMessage_type() == ModelRecord.RECORD_TEXT_MESSAGE) {
                payload = Payloads.getTextRecordDataInJSON(messageObject.getMessage());
            } else if (messageObject.getMessage_type() == ModelRecord.RECORD_IMAGE) {
                payload = Payloads.getImageRecordDataInJSON(messageObject.getMessage(), "prescription", "title", "name", "rec date", timeStamp);
            } else {
                payload = Payloads.getCallLogRecordDataInJSON(messageObject.getMessage());
            }

            ModelRecord modelRecord = new ModelRecord("", messageObject.getId(), messageObject.getFrom_user_id(), messageObject.getTo_user_id(),
                    payload, messageObject.getMessage_type(), "1", "1", timeStamp, "");
            eDataBoundary.updateAndSetRecordInRecordsTable(context, modelRecord);
        }

        return "SUCCESS";
    }
}
