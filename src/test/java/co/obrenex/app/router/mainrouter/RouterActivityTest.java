/*
 * Tests RouterActivity as the hub that picks the first screen and then moves between screens. On
 * create, it starts either the user-type screen or the consultations list, depending on whether a
 * session token is stored. Each child screen's result carries activityName and eventName extras.
 * onActivityResult turns these into the next screen and keeps a back stack, so finish events
 * reopen the earlier screen. The tests call onActivityResult directly and read the next started
 * activity from the router's shadow.
 */
package co.obrenex.app.router.mainrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.obrenex.app.gcm.RegistrationIntentService;
import co.obrenex.pchatmodule.presenter.ChatActivity;
import co.obrenex.ppatientprofile.presenter.PatientProfileActivity;
import co.obrenex.ppatientrecords.presenter.PatientRecordsActivity;
import co.obrenex.psettings.presenter.SettingsActivity;
import co.obrenex.pshowimage.ShowImageActivity;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.pmyconsultations.presenter.MyConsultationsActivity;
import co.obrenex.pselectusertype.SelectUserTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

    @Test
    public void withoutTokenOpensSelectUserType() {
        // With no token stored, create alone is enough to start the user-type screen.
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).create().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(SelectUserTypeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withTokenOpensConsultationsAndRegistersForPush() throws Exception {
        // Any stored token counts as a session here; the consultations list is then asked to load
        // from the server through callRestApi=true.
        new EDataBoundary().setMyToken(RuntimeEnvironment.getApplication(), "token-1");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).create().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(MyConsultationsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("callRestApi", false));
        // The push registration service isn't started at once, so the test waits half a second and
        // runs the main looper before looking for it.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
    }

    /**
     * extras alternate key and value, so "patientId","p1" becomes patientId=p1. An odd count would
     * throw on extras[i + 1]. The result is null if the event started nothing.
     */
    private Intent send(RouterActivity router, String activityName, String eventName, String... extras) {
        Intent data = new Intent().putExtra("activityName", activityName).putExtra("eventName", eventName);
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        // Every event in these tests is sent with the same request and result codes.
        router.onActivityResult(10, 10, data);
        return shadowOf(router).getNextStartedActivity();
    }

    /** Each screen's back reopens the one before it from the stack; an empty stack finishes the router. */
    @Test
    public void backReopensThePreviousScreenAndAnEmptyStackFinishes() {
        new EDataBoundary().setMyToken(RuntimeEnvironment.getApplication(), "token-1");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).create().get();
        // Discards the list the router started on create, so the next read returns only what the
        // event below starts.
        shadowOf(router).getNextStartedActivity();

        Intent data = new Intent().putExtra("activityName", "myConsultation").putExtra("eventName", "eventOpenSettings")
                .putExtra("scrollPositionRecyclerViewMyConsultations", 4);
        router.onActivityResult(10, 10, data);
        assertEquals(SettingsActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        Intent list = send(router, "settings", "finishSettings");
        assertEquals(MyConsultationsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(4, list.getIntExtra("scrollPosition", 0));
        // When the list is reopened from the stack, callRestApi is not set, so only the first
        // start asks for a reload.
        assertFalse(list.hasExtra("callRestApi"));

        // These two sends build the stack consultations, then chat, then profile; their started
        // screens aren't checked.
        send(router, "myConsultation", "eventPatientItemClicked", "patientId", "p1", "name", "Asha", "picLink", "pic");
        send(router, "chatModule", "eventChatActivityPatientDetailsClicked", "patientId", "p1", "name", "Asha", "picLink", "pic");
        assertEquals(PatientRecordsActivity.class.getName(),
                send(router, "patientProfile", "eventPatientProfileActivityPatientRecords", "patientId", "p1").getComponent().getClassName());
        assertEquals(ShowImageActivity.class.getName(),
                send(router, "patientRecords", "eventPatientRecordsActivityOpenImageRecord", "patientId", "p1", "uri", "/x.jpg").getComponent().getClassName());
        // Finishing the image viewer reopens patient records with the patient id it was opened
        // with.
        assertEquals("p1", send(router, "showImage", "finishShowImage").getStringExtra("patientId"));
        assertEquals(PatientProfileActivity.class.getName(), send(router, "patientRecords", "finishPatientRecord").getComponent().getClassName());
        Intent chat = send(router, "patientProfile", "finishPatientProfile");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Reopening the chat from the stack still carries the name it was first opened with.
        assertEquals("Asha", chat.getStringExtra("name"));
        assertEquals(MyConsultationsActivity.class.getName(), send(router, "chatModule", "finishChatActivity").getComponent().getClassName());
        assertFalse(router.isFinishing());
        send(router, "myConsultation", "finishMyConsultations");
        // With the stack empty, finishing the consultations list finishes the router itself.
        assertTrue(router.isFinishing());
    }

    /** Recreated behind a child screen, the router starts no second first screen and keeps its back stack. */
    @Test
    public void recreatedRouterKeepsItsStackAndStartsNothing() {
        new EDataBoundary().setMyToken(RuntimeEnvironment.getApplication(), "token-1");
        // setup runs the full lifecycle, so recreate below goes through saving and restoring
        // instance state.
        ActivityController<RouterActivity> controller = Robolectric.buildActivity(RouterActivity.class).setup();
        shadowOf(controller.get()).getNextStartedActivity();
        send(controller.get(), "myConsultation", "eventOpenSettings");

        RouterActivity router = controller.recreate().get();
        // The rebuilt router starts nothing, yet finishing settings still reopens the list, so the
        // stack survived recreation.
        assertNull(shadowOf(router).getNextStartedActivity());
        assertEquals(MyConsultationsActivity.class.getName(), send(router, "settings", "finishSettings").getComponent().getClassName());
        assertFalse(router.isFinishing());
    }
}
