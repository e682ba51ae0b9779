package co.obrenex.pchatmodule.interactor;

import android.content.Context;
import android.graphics.Bitmap;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.general.constants.Consts;

import java.util.Date;

public class IUploadImage {

    EDataBoundary eDataBoundary = new EDataBoundary();

    public IUploadImage(Context context) {
    }

    /**
     * Saves the bitmap to a file, uploads it as a record of the patient, sends the record id as an
     * image message and caches that message with the file as its local copy. Blocks, so call it off
     * the main thread. Returns "SUCCESS", or a string starting with "ERROR" at the first step that
     * fails.
     */
    public String uploadImage(String payload, String patientId, Bitmap bitmap, Context context) {
        String myToken = eDataBoundary.getMyToken(context);
        String myId = eDataBoundary.getMyId(context);
        String timeStamp = ISendMessage.getTimeStampUTC(new Date());

        String localMainUri = eDataBoundary.saveBitMapAndGetLocalMainUri(context, bitmap, timeStamp);
        if (localMainUri == null) {
            return "ERROR : image not saved";
        }

        String recordId = eDataBoundary.uploadImageAndGetRecordIdRest(Consts.BASE_URL, myToken, myId, patientId, payload, localMainUri, context);
        if (recordId == null) {
            return "ERROR : recordId is null";
        }

        String serverId = eDataBoundary.sendMessageRest(Consts.BASE_URL, myToken, patientId, ModelRecord.RECORD_IMAGE, recordId, context);
        if (serverId == null) {
            return "ERROR : serverId is null";
        }

        ModelRecord modelRecord = new ModelRecord("", serverId, myId, patientId,
                Payloads.getImageRecordDataInJSON(recordId, "prescription", "title", "name", "rec date", timeStamp),
                ModelRecord.RECORD_IMAGE, "1", "1", timeStamp, localMainUri);
        eDataBoundary.sendRecordInCache(modelRecord, context);

        return "SUCCESS";
    }
}
