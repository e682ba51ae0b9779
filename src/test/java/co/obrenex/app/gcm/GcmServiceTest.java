/*
 * Exercises GcmService by handing it push intents the way the messaging system would, then checks
 * the cached consultations and records, posted notifications, dialogs and local broadcasts. Each
 * push builds a fresh service, runs one start command and idles the main looper, so work the
 * service posts there has finished before the assertions run. The static activity flags and the
 * boundary's change listener live across tests, so they are cleared both before and after each
 * test. setUp stores doctor id d100 and the consulted patients p201, p202, p203 in that order,
 * which is the order the reordering assertions start from.
 */
package co.obrenex.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.pchatmodule.presenter.ChatActivity;
import co.obrenex.pmyconsultations.presenter.MyConsultationsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmServiceTest {

    Context context = RuntimeEnvironment.getApplication();
    EDataBoundary data = new EDataBoundary();
    NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Running this both before and after each test clears static state an earlier test left behind
     * and keeps this class's settings from reaching later test classes in the same JVM.
     */
    @Before
    @After
    public void reset() {
        ChatActivity.active = false;
        MyConsultationsActivity.active = false;
        EDataBoundary.eDataInterfaceForChatAndMyConsultationActivity = null;
    }

    @Before
    public void setUp() {
        data.setMyId(context, "d100");
        // The list starts as p201,p202,p203; a push from p203 moves it to the front, giving
        // p203,p201,p202.
        data.setConsultedPatients(context, new ModelConsultedPatientDetails[]{patient("p201"), patient("p202"), patient("p203")});
    }

    static ModelConsultedPatientDetails patient(String id) {
        // Only the id changes between patients; every other field is fixed, and the name is built
        // from the id, for example "Name p201".
        return new ModelConsultedPatientDetails(id, "Name " + id, "01/01/1990", "Male", "2026-10-30T09:15:00", "");
    }

    void push(String action, String sender, String payload) {
        // msg_id is built from the sender, for example m-p203, and every push uses the same fixed
        // timestamp.
        Intent intent = new Intent(context, GcmService.class).putExtra("from", "1234").putExtra("action", action)
                .putExtra("sender", sender).putExtra("payload", payload).putExtra("msg_id", "m-" + sender)
                .putExtra("ts", "2026-11-02T10:20:30.123Z");
        Robolectric.buildService(GcmService.class, intent).create().startCommand(0, 1);
        // The service can post work such as a dialog or a local broadcast to the main thread;
        // idling here lets that work run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    String order() {
        List<String> ids = new ArrayList<>();
        // Reads patient ids in cached order, so a move to the top shows up as a change in the
        // joined string.
        for (ModelConsultedPatientDetails p : data.getConsultedPatients(context)) ids.add(p.getPatient_id());
        return String.join(",", ids);
    }

    ModelRecord last(String patient) {
        List<ModelRecord> records = data.getPatientRecords(context, patient);
        // Takes the record added last for the patient; an empty list would give index -1 and
        // throw.
        return records.get(records.size() - 1);
    }

    int posted() {
        int n = shadowOf(notifications).getAllNotifications().size();
        // Cancelling after counting means each call reports only notifications posted since the
        // previous call. For example, the first push gives 1, and the push made while the list is
        // open then gives 0.
        notifications.cancelAll();
        return n;
    }

    /** Text, image and call-log pushes are cached for the sender, move them to the top, tell the open list and notify only when no list or chat is in front. */
    @Test
    public void chatPushesAreCachedMovedToTopAndNotified() {
        List<String> changes = new ArrayList<>();
        // Each change the boundary reports to the open list adds an entry, so the size counts how
        // many pushes reached the listener.
        EDataBoundary.eDataInterfaceForChatAndMyConsultationActivity = changes::add;

        push("NEW_CHAT_MESSAGE_RX", "p203", "hello doctor");
        assertEquals("p203,p201,p202", order());
        assertEquals(ModelRecord.RECORD_TEXT_MESSAGE, last("p203").getType());
        assertEquals("{\"text_message\":\"hello doctor\"}", last("p203").getPayload());
        assertEquals("d100", last("p203").getTo_id());
        // The unread count is stored as a string, and one message gives "1".
        assertEquals("1", data.getUnreadMessage(context, "p203"));
        assertEquals(1, posted());
        assertEquals(1, changes.size());

        // With the list screen active, the push still reaches the listener (2 changes), but no
        // notification is posted.
        MyConsultationsActivity.active = true;
        push("NEW_CHAT_MSG_REFRESH", "p202", "r301");
        assertEquals("p202,p203,p201", order());
        assertEquals(ModelRecord.RECORD_IMAGE, last("p202").getType());
        assertTrue(last("p202").getPayload().contains("\"record_id\":\"r301\""));
        assertEquals(0, posted());
        assertEquals(2, changes.size());

        MyConsultationsActivity.active = false;
        // An active chat screen on its own also suppresses the notification.
        ChatActivity.active = true;
        push("NEW_CHAT_MESSAGE_RX", "p201", "are you there");
        assertEquals("p201,p202,p203", order());
        assertEquals(0, posted());

        push("NEW_CHAT_MSG_CALL_LOG", "p203", "2026-11-02T10:20:30");
        assertEquals("p203,p201,p202", order());
        assertEquals(ModelRecord.RECORD_CALL_LOG, last("p203").getType());
        assertEquals("{\"call_log\":\"2026-11-02T10:20:30\"}", last("p203").getPayload());
    }

    /** An incoming call shows the cached caller's details and sets the call flag. */
    @Test
    public void incomingCallShowsCallerAndSetsCallFlag() {
        // The dialog text is expected to contain the cached name Arjun Sharma, matched to the
        // sender through the id p201; the other fields are left empty.
        data.setPatientDetails(context, new ModelPatientDetails("", "", "", "", "17/12/1990", "Arjun Sharma", "Male",
                "", "", "", "", "p201", "", ""));
        push("NEW_PHONE_CALL_RECIEVED", "p201", "Call on line 2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("Arjun Sharma") && message.contains("Call on line 2"));
        assertTrue(data.getMyCallFlag(context));
    }

    /** A finished call is broadcast locally with its record id; no notification. */
    @Test
    public void callCompleteIsBroadcastLocally() {
        List<Intent> received = new ArrayList<>();
        // The receiver is registered before the push. push idles the main looper, which delivers
        // the local broadcast, so it has arrived by the time the assertions run.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("call_complete"));
        push("NEW_CALL_COMPLETE", "p201", "r777");
        assertEquals(1, received.size());
        assertEquals("r777", received.get(0).getStringExtra("rec_id"));
        assertEquals(0, posted());
    }

    /** Any other action is shown as a notification carrying the payload. */
    @Test
    public void otherActionNotifies() {
        // An action string that names none of the handled cases takes the fallback path; the URL
        // here only serves as such an unknown action.
        push("https://example.org/news", "p201", "Clinic closed on Friday");
        // This reads the notification posted under id 5 and checks that its text is the payload.
        Notification notification = shadowOf(notifications).getNotification(5);
        assertEquals("Clinic closed on Friday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
