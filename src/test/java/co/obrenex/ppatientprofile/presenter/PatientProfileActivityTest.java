/*
 * Checks the patient profile reached from the router through a chat event. It first shows details
 * cached in EDataBoundary, then shows the server's details once its queued background fetch runs.
 * Its records button then routes on to the records screen with the same patient id. AsyncTask jobs
 * go to a paused executor, so the cached and fetched stages can be asserted separately.
 */
package co.obrenex.ppatientprofile.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import co.obrenex.AppFlow;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelPatientDetails;
import co.obrenex.general.constants.Consts;
import co.obrenex.ppatientprofile.R;
import co.obrenex.ppatientrecords.presenter.PatientRecordsActivity;
import co.obrenex.psessionmanager.interactor.ILogin;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PatientProfileActivityTest {

    StubServer server;
    PausedExecutorService background = new PausedExecutorService();
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Consts.BASE_URL = server.url();
        // Background jobs wait in this executor until runAll(), which keeps the cached details on
        // screen for the first checks.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String text(PatientProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** From the chat header: cached details (age counting today's birthday) at once, then the server's; records button opens records. */
    @Test
    public void showsCachedThenServerDetailsAndOpensRecords() throws Exception {
        // The login happens before the router starts, so the router begins with a session.
        new ILogin().validateLogin("dr.rao", "pass1234", app);
        Calendar born = Calendar.getInstance();
        // The birth date is exactly 28 years before today, so the age must count today's birthday
        // and read 28, not 27.
        born.add(Calendar.YEAR, -28);
        new EDataBoundary().setPatientDetails(app, new ModelPatientDetails("", "", "A+", "", new SimpleDateFormat("dd/MM/yyyy").format(born.getTime()),
                "Cached Arjun", "", "", "", "", "", "p201", "", ""));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        Intent list = shadowOf(router).getNextStartedActivity();
        // The first started screen is answered with a chat event naming p201, as if the chat
        // header had been tapped. With that, the router's next screen is the profile.
        shadowOf(router).receiveResult(list, 10, new Intent().putExtra("activityName", "chatModule")
                .putExtra("eventName", "eventChatActivityPatientDetailsClicked").putExtra("patientId", "p201"));
        PatientProfileActivity profile = AppFlow.open(router);
        assertEquals("Cached Arjun", text(profile, R.id.nameTextViewId));
        assertEquals("28", text(profile, R.id.ageTextViewId));
        assertEquals("A+", text(profile, R.id.bloodGroupTextViewId));

        // Running the queued fetch and idling the looper replaces every cached field with the
        // server's values.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Arjun Sharma", text(profile, R.id.nameTextViewId));
        assertEquals("B+", text(profile, R.id.bloodGroupTextViewId));
        assertEquals("Type 2 diabetes since 2021", text(profile, R.id.healthSummaryTextViewId));

        profile.findViewById(R.id.recordsFloatingActionButtonId).performClick();
        // The button's result goes through the router, which must start the records screen for
        // p201.
        AppFlow.result(router, profile);
        Intent records = shadowOf(router).getNextStartedActivity();
        assertEquals(PatientRecordsActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("p201", records.getStringExtra("patientId"));
    }
}
