/*
 * Turns chat pushes into cached ModelRecords through EDataBoundary, and reads and writes the login
 * token, the GCM token and the sent-to-server flag. All three message methods follow the same
 * steps: they may post a chat notification, build the JSON payload with Payloads, and convert the
 * timestamp to server format. They then build a ModelRecord addressed to the user's own id, update
 * the patient timestamp and cache the record. The notification counter is static, so every
 * instance shares it.
 */
package co.obrenex.app.gcm.interactor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.obrenex.app.R;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.pchatmodule.presenter.ChatActivity;
import co.obrenex.pmyconsultations.presenter.MyConsultationsActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * All Gcm related EData functions
 */

public class IGcm {

    /**
     * Each IGcm builds its own EDataBoundary, and GcmService creates a new IGcm for each message.
     */
    EDataBoundary eDataBoundary = new EDataBoundary();
    /**
     * Shared by all instances within the process and raised once for each chat notification
     * posted; nothing in this class resets it.
     */
    static int numNotification = 0;


    public String getLoginToken(Context mContext) {

        return eDataBoundary.getMyToken(mContext);
    }

    public void setGcmToken(Context mContext, String gcm_token) {
        eDataBoundary.setMyGcmToken(mContext, gcm_token);
    }

    public void setGcmTokenSentToServer(Context mContext, boolean status) {
        eDataBoundary.setGcmTokenSentToServer(mContext, status);
    }

    /**
     * The notification is posted before the timestamp is parsed, so it still appears if parsing
     * later throws. The exception goes up to the caller.
     */
    public void setTextMessage(Context mContext, String from, String msg_id, String timeStamp, String payload) {

        sendChatNotification(mContext,payload);

        String recordPayload = Payloads.getTextRecordDataInJSON(payload);
        String tsStamp = getTimeStampInServerFormatGMT(timeStamp);
        // All three message methods build the record with the same argument layout; only the
        // payload JSON and the record type differ.
        ModelRecord modelRecord = new ModelRecord("", msg_id, from, eDataBoundary.getMyId(mContext), recordPayload, ModelRecord.RECORD_TEXT_MESSAGE, "1", "0", tsStamp, "");
        eDataBoundary.updateConsultedPatientTimeStamp(mContext, from, tsStamp);
        eDataBoundary.sendRecordInCache(modelRecord, mContext);
    }

    /**
     * Call-log records are cached without posting any notification.
     */
    public void setCallLogMessage(Context mContext, String from, String msg_id, String timeStamp, String payload) {

        String recordPayload = Payloads.getCallLogRecordDataInJSON(payload);
        String tsStamp = getTimeStampInServerFormatGMT(timeStamp);
        ModelRecord modelRecord = new ModelRecord("", msg_id, from, eDataBoundary.getMyId(mContext), recordPayload, ModelRecord.RECORD_CALL_LOG, "1", "0", tsStamp, "");
        eDataBoundary.updateConsultedPatientTimeStamp(mContext, from, tsStamp);
        eDataBoundary.sendRecordInCache(modelRecord, mContext);
    }

    public void setImageMessage(Context mContext, String from, String msg_id, String timeStamp, String payload) {

        // The text passed here is not shown, because sendChatNotification always uses a fixed
        // content text.
        sendChatNotification(mContext,"Record");

        String recordPayload = Payloads.getImageRecordDataInJSON(payload, "prescription", "title", "name", "rec date", timeStamp);
        String tsStamp = getTimeStampInServerFormatGMT(timeStamp);
        ModelRecord modelRecord = new ModelRecord("", msg_id, from, eDataBoundary.getMyId(mContext), recordPayload, ModelRecord.RECORD_IMAGE, "1", "0", tsStamp, "");
        eDataBoundary.updateConsultedPatientTimeStamp(mContext, from, tsStamp);
        eDataBoundary.sendRecordInCache(modelRecord, mContext);
    }

    /**
     * Keeps the first 19 characters (yyyy-MM-ddTHH:mm:ss), which drops fractional seconds and any
     * zone suffix; a null or shorter string throws. Example: on a device at UTC+05:30, 10:15:30
     * prints as 04:45:30. The offset is taken off twice at the instant level, then added back once
     * when the value is printed in the default zone.
     */
    private String getTimeStampInServerFormatGMT(String timeStamp) {

        Log.v("\ntimestamp\n", timeStamp);
        String temptimeStamp = timeStamp.substring(0, 19);
        DateTime jodatime = new DateTime(temptimeStamp);

        DateTimeZone tz = DateTimeZone.getDefault();
        DateTime newDate = new DateTime(tz.convertLocalToUTC(jodatime.getMillis(), true));

        // The fraction and the Z are literal text, so the output always ends in ".000000Z"
        // whatever zone the value is in.
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'.000000Z'");
        return dtfOut.print(newDate);
    }

    private void sendChatNotification(Context context, String message) {

        // While ChatActivity or MyConsultationsActivity reports itself active through its static
        // flag, the message is stored but no system notification is shown.
        boolean suppressNotification = false;
        // don't send if chat screen is active
        if(ChatActivity.active || MyConsultationsActivity.active){
            suppressNotification = true;
        }
        if (!suppressNotification) {

            Intent intent;
            intent = new Intent(context, RouterActivity.class);


            // Same request-code method as in GcmService, so each PendingIntent keeps its own
            // extras.
            int requestID = (int) System.currentTimeMillis();
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), requestID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.obrenex_default_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.mipmap.ic_launcher))
                    .setContentTitle("OBRENEX")
                    .setContentText("Message from patient")
                    .setSound(defaultSoundUri)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setNumber(numNotification++);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 1 makes chat notifications replace each other, and setNumber was given
            // the counter before it was raised, so the first one shows 0.
            notificationManager.notify(1, notificationBuilder.build());
        }

    }
}
