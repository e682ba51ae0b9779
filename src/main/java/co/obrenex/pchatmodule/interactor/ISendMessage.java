package co.obrenex.pchatmodule.interactor;

import android.content.Context;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ISendMessage {

    EDataBoundary eDataBoundary = new EDataBoundary();

    public ISendMessage(Context context) {
    }

    /**
     * Caches the text at once with an empty server id and status "0", so it shows with the clock,
     * and moves the patient to the top of the consulted list. The send itself runs off the main
     * thread with the other unsent records; it stores the server id with status "1".
     */
    public void sendTextMessage(Context context, String patientId, String text) {
        String timeStamp = getTimeStampUTC(new Date());
        ModelRecord modelRecord = new ModelRecord("", "", eDataBoundary.getMyId(context), patientId,
                Payloads.getTextRecordDataInJSON(text), ModelRecord.RECORD_TEXT_MESSAGE, "0", "1", timeStamp, "");

        eDataBoundary.sendRecordInCache(modelRecord, context);
        eDataBoundary.updateConsultedPatientTimeStamp(context, patientId, timeStamp);

        new ISendUnsendRecords(context, null).execute();
    }

    /**
     * The time as the records keep it: "yyyy-MM-dd'T'HH:mm:ss" in UTC.
     */
    static String getTimeStampUTC(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }
}
