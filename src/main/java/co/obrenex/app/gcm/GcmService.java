/*
 * Handles incoming GCM messages by reading the "action" key of the Bundle and sending the message
 * to one handler. Chat text, image and call-log actions go to a fresh IGcm, which stores the
 * record and may show a chat notification. Phone-call data goes to IUserDetailsDialogLogic, and
 * call completion becomes an in-process broadcast. Any other action is posted as a system
 * notification that opens the action. Messages without an action are dropped.
 */
package co.obrenex.app.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import co.obrenex.app.R;
import co.obrenex.app.broadcastreceiver.interactor.IUserDetailsDialogLogic;
import co.obrenex.app.gcm.interactor.IGcm;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Process gcm message
 */

public class GcmService extends GcmListenerService {

    /**
     * Used only as the log tag for this service's log lines.
     */
    private final String TAG = "#gcmService";

    /**
     * Reassigned with a new IGcm for every message that carries an action, so nothing carries over
     * from one message to the next.
     */
    IGcm iGcm;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Any exception thrown while handling a message, including one from IGcm's timestamp
        // parsing, is caught and printed, so it never leaves onMessageReceived.
        try {
            Log.v(TAG, "GCM Notification received\n");
            Log.d(TAG, "Bundle: " + data.toString() + "\n");

            String action = data.getString("action");
            // A message with no "action" key is ignored without any notification.
            if (action != null) {

                // Any of these keys may be missing, which gives null; the values are passed on to
                // the handlers unchecked.
                String payload = data.getString("payload");
                String fromId = data.getString("sender");
                String msg_id = data.getString("msg_id");
                String timeStamp = data.getString("ts");

                Log.d(TAG, "\n\n\nfrom: " + from);
                iGcm = new IGcm();

                switch (action) {
                    case "NEW_CHAT_MESSAGE_RX":
                         iGcm.setTextMessage(this, fromId, msg_id, timeStamp, payload);
                        break;

                    case "NEW_CHAT_MSG_REFRESH":
                        iGcm.setImageMessage(this, fromId, msg_id, timeStamp, payload);
                        break;

                    case "NEW_CHAT_MSG_CALL_LOG":
                        iGcm.setCallLogMessage(this, fromId, msg_id, timeStamp, payload);
                        break;

                    // This case is listed so that this action does nothing, instead of falling to
                    // the default notification.
                    case "NEW_VIDEO_CALL_SESSION":
                        break;

                    case "NEW_PHONE_CALL_RECIEVED":
                        Log.v(TAG, "Calling user GCM Received " + data.toString());
                        new IUserDetailsDialogLogic(this).setUserDetailsForDialog(data);
                        break;

                    // The "payload" value is used as the call id and broadcast as "rec_id"; the
                    // sender id is passed in but never read by the method.
                    case "NEW_CALL_COMPLETE":
                        sendCallCompleteNotification(payload, fromId);
                        break;
                    // Every unmatched action becomes a visible notification, with the action
                    // string used as either an intent action or a URI.
                    default:
                        sendNotification(data);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts locally that a call has completed
     * @param callId
     *      Sent as the "rec_id" extra
     */
    private void sendCallCompleteNotification(String callId, String callerId){

        // Only receivers registered with LocalBroadcastManager in this process for "call_complete"
        // get this intent.
        Intent call_complete_intent = new Intent("call_complete");

        call_complete_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        call_complete_intent.putExtra("rec_id", callId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(call_complete_intent);

    }

    /**
     * Displays a push notification
     *
     * @param data Bundle containing all the data from GCM
     */
    private void sendNotification(Bundle data) {

        // Only the default branch calls this method, after action was checked for null, which is
        // what the assert below relies on.
        String action = data.getString("action");
        String message = data.getString("payload");
        String sender = data.getString("sender");
        String msg_id = data.getString("msg_id");

        Intent intent;
        assert action != null;

        // This is a plain substring match. A matching action is fired as an app intent carrying
        // the whole GCM Bundle under "data"; any other action is parsed as a URI for ACTION_VIEW,
        // so a web link opens in a viewer.
        if (action.contains("in.obrenex.app")) {
            intent = new Intent(action);
            intent.putExtra("data", data);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        }

        // The current time in milliseconds, cut to an int, gives each PendingIntent a request code
        // that usually differs, so FLAG_UPDATE_CURRENT doesn't overwrite the extras of an earlier
        // notification.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), requestID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Uses the ringtone sound rather than the notification sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_obrenex_notification_white)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle("OBRENEX")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 5 makes each new generic notification replace the last one; chat
        // notifications use id 1, so the two kinds never replace each other.
        notificationManager.notify(5, notificationBuilder.build());
    }
}
