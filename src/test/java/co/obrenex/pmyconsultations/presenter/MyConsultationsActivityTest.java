/*
 * Tests the consultations list screen and its adapter with Robolectric, against a StubServer whose
 * URL setUp writes into Consts.BASE_URL. AsyncTask work is routed into a paused executor, so
 * background requests stay queued until finishBackground() runs them and drains the main looper.
 * That lets each test check the cached rows first and the server's rows afterwards. cache() seeds
 * the consulted-patient store through EDataBoundary, and column() reads one text view from every
 * visible row. updateDialogFor() builds the screen with callRestApi set and returns the latest
 * dialog for a given app version.
 */
package co.obrenex.pmyconsultations.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.obrenex.AppFlow;
import co.obrenex.app.gcm.interactor.IGcm;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.pojo.ModelConsultedPatientDetails;
import co.obrenex.general.constants.Consts;
import co.obrenex.pchatmodule.presenter.ChatActivity;
import co.obrenex.pmyconsultations.R;
import co.obrenex.psessionmanager.interactor.ILogin;
import co.obrenex.psettings.presenter.SettingsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyConsultationsActivityTest {

    StubServer server;
    /**
     * Holds every AsyncTask background job until runAll() is called on it.
     */
    PausedExecutorService background = new PausedExecutorService();
    Application app = RuntimeEnvironment.getApplication();
    EDataBoundary data = new EDataBoundary();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Consts.BASE_URL = server.url();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The static field is reset to null so a value left by an earlier test does not carry
        // over.
        EDataBoundary.eDataInterfaceForChatAndMyConsultationActivity = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns a dd/MM/yyyy date yearsAgo years before today, then moved daysLater days forward.
     * For example, dob(28, 1) is tomorrow's date 28 years back, so that person is still 27.
     */
    static String dob(int yearsAgo, int daysLater) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsAgo);
        c.add(Calendar.DAY_OF_MONTH, daysLater);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    void cache(String... nameAndDob) {
        // Arguments alternate name and birth date, so n pairs give n patients with ids p201, p202
        // and so on. An odd trailing argument is dropped by the integer division.
        ModelConsultedPatientDetails[] patients = new ModelConsultedPatientDetails[nameAndDob.length / 2];
        for (int i = 0; i < patients.length; i++) {
            patients[i] = new ModelConsultedPatientDetails("p" + (201 + i), nameAndDob[2 * i], nameAndDob[2 * i + 1], "Male", "2026-10-01T10:00:00", "");
        }
        data.setConsultedPatients(app, patients);
    }

    void finishBackground() {
        background.runAll();
        // Results posted by the finished jobs reach the screen only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> column(MyConsultationsActivity list, int id) {
        // Idling first lets pending adapter updates and layout run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerViewMyConsultationsActivityId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = (TextView) rows.getChildAt(i).findViewById(id);
            // A hidden view reads as "-", so a test can tell a hidden field from an empty one.
            texts.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-");
        }
        return texts;
    }

    /** From the router: cached rows with ages at once, then the server's list; a row opens that patient's chat. */
    @Test
    public void showsCacheThenServerListAndOpensChatOfTappedRow() throws Exception {
        // Login must succeed before the router starts, because the test then expects the router to
        // open the consultations list directly.
        assertEquals("SUCCESS", new ILogin().validateLogin("dr.rao", "pass1234", app));
        cache("Cached One", dob(30, 0), "Cached Two", dob(28, 1));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        MyConsultationsActivity list = AppFlow.open(router);
        assertEquals(List.of("Cached One", "Cached Two"), column(list, R.id.patientNameTextViewId));
        // Ages are whole years. The second birth date falls tomorrow, so it counts 28 minus 1,
        // giving 27.
        assertEquals(List.of("Male, 30 years", "Male, 27 years"), column(list, R.id.patientDetailsTextViewId));

        // Running the queued fetch replaces the two cached rows with the server's three.
        finishBackground();
        assertEquals(List.of("Priya Nair", "Arjun Sharma", "Kabir Singh"), column(list, R.id.patientNameTextViewId));
        // The same response also stores the numbers that getObrenexNumbers returns.
        assertTrue(data.getObrenexNumbers(app).contains("+911140001001"));

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerViewMyConsultationsActivityId);
        // The second row is clicked. The list reports the click as an event in its result intent,
        // and the router turns that into a chat start carrying this row's id and name.
        rows.getChildAt(1).performClick();
        assertEquals("eventPatientItemClicked", shadowOf(list).getResultIntent().getStringExtra("eventName"));
        AppFlow.result(router, list);
        Intent chat = shadowOf(router).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p201", chat.getStringExtra("patientId"));
        assertEquals("Arjun Sharma", chat.getStringExtra("name"));
    }

    /** Settings from the menu reports the first visible row, and the list reopened after Settings scrolls back to it. */
    @Test
    public void settingsRoundTripKeepsScrollPosition() throws Exception {
        // Forty blank strings make twenty name and birth date pairs, which is enough rows for
        // position 10 to become the first visible one.
        String[] many = new String[40];
        Arrays.fill(many, "");
        cache(many);
        // A token is stored directly here instead of logging in.
        data.setMyToken(app, "t");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        MyConsultationsActivity list = AppFlow.open(router);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerViewMyConsultationsActivityId);
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(10, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).clickMenuItem(R.id.menu_item_settings);
        assertEquals("eventOpenSettings", shadowOf(list).getResultIntent().getStringExtra("eventName"));
        // The result carries the first visible position, 10, which comes back into the list when
        // the router reopens it after Settings.
        assertEquals(10, shadowOf(list).getResultIntent().getIntExtra("scrollPositionRecyclerViewMyConsultations", -1));

        AppFlow.result(router, list);
        SettingsActivity settings = AppFlow.open(router);
        settings.onBackPressed();
        AppFlow.result(router, settings);
        MyConsultationsActivity back = AppFlow.open(router);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView backRows = (RecyclerView) back.findViewById(R.id.recyclerViewMyConsultationsActivityId);
        // The reopened list must restore that scroll, with row 10 first visible.
        assertEquals(10, ((LinearLayoutManager) backRows.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** A pushed text moves its patient to the top of the open list with the unread count shown. */
    @Test
    public void pushedMessageMovesPatientUpWithUnreadCount() throws Exception {
        // Empty birth dates give rows without an age. The second cached patient has id p202, which
        // the push below targets.
        cache("Arjun", "", "Priya", "");
        data.setMyToken(app, "t");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        MyConsultationsActivity list = AppFlow.open(router);
        assertEquals(List.of("-", "-"), column(list, R.id.unreadMessageTextViewId));

        // The push runs on a separate thread and join() waits for it. column() then idles the main
        // looper so the update it posted is applied.
        Thread push = new Thread(() -> new IGcm().setTextMessage(app, "p202", "m9", "2026-11-01T10:00:00", "Hello doctor"));
        push.start();
        push.join();
        assertEquals(List.of("Priya", "Arjun"), column(list, R.id.patientNameTextViewId));
        // The pushed patient moves to the top showing one unread message, while the other row's
        // counter stays hidden.
        assertEquals(List.of("1", "-"), column(list, R.id.unreadMessageTextViewId));
    }

    /** A recycled row bound to a patient without name or birth date shows the fallback name and not the last patient's details. */
    @Test
    public void recycledRowWithoutNameShowsTheFallbackName() {
        ArrayList<ModelConsultedPatientDetails> patients = new ArrayList<>();
        patients.add(new ModelConsultedPatientDetails("p201", "Arjun Sharma", dob(30, 0), "Male", "2026-10-01T10:00:00", ""));
        patients.add(new ModelConsultedPatientDetails("p202", "", "", "Male", "2026-10-01T10:00:00", ""));
        MyConsultationsActivity list = Robolectric.buildActivity(MyConsultationsActivity.class).setup().get();
        // Binding one holder to two positions mimics recycling: nothing set for the first patient
        // may survive into the second.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(patients, list);
        RecyclerViewAdapter.ViewHolderConsultedPatients row = adapter.onCreateViewHolder(
                (RecyclerView) list.findViewById(R.id.recyclerViewMyConsultationsActivityId), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // A patient with an empty name gets the fallback name, and an empty birth date clears the
        // details line.
        assertEquals("Healwell Patient", row.patientNameTextView.getText().toString());
        assertEquals("", row.patientDetailsTextView.getText().toString());
    }

    /** Reading the list from the cache while the server's list is stored, as the open screen does, loses no patient. */
    @Test
    public void readingTheListWhileItIsStoredLosesNoPatient() throws Exception {
        // Fifty patients make the store long enough for the loop below to read the cache while the
        // other thread is still writing.
        ModelConsultedPatientDetails[] patients = new ModelConsultedPatientDetails[50];
        for (int i = 0; i < patients.length; i++) {
            patients[i] = new ModelConsultedPatientDetails("p" + i, "Patient " + i, "", "", "2026-10-01T10:00:00", "");
        }
        EDataBoundary shared = new EDataBoundary();
        String[] status = new String[1];
        Thread store = new Thread(() -> status[0] = shared.setConsultedPatients(app, patients));
        store.start();
        while (store.isAlive()) shared.getConsultedPatients(app);
        assertEquals("SUCCESS", status[0]);
        // A fresh boundary reads back all 50, so no concurrent read cut the stored list short.
        assertEquals(50, data.getConsultedPatients(app).size());
    }

    Dialog updateDialogFor(int appVersion) {
        // The screen compares this static value with the versions the stub server returns.
        Consts.ANDROID_APP_VERSION = appVersion;
        Robolectric.buildActivity(MyConsultationsActivity.class,
                new Intent(app, MyConsultationsActivity.class).putExtra("callRestApi", true)).setup();
        finishBackground();
        return ShadowDialog.getLatestDialog();
    }

    /** varVersion below the oldest allowed version forces the update, below the newest offers it, else nothing. */
    @Test
    public void appVersionDecidesTheUpdateDialog() throws Exception {
        data.setMyToken(app, "t");
        // Per the test's comment, 11 is below the oldest allowed version. The dialog cannot be
        // cancelled, stays open after its positive button, and that button starts the store page.
        AlertDialog force = (AlertDialog) updateDialogFor(11);
        assertFalse(shadowOf(force).isCancelable());
        force.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(force.isShowing());
        assertEquals("market://details?id=co.obrenex.app", shadowOf(app).getNextStartedActivity().getDataString());

        // Per the test's comment, 14 is below only the newest version, so the dialog can be
        // cancelled, and its negative button closes it.
        AlertDialog optional = (AlertDialog) updateDialogFor(14);
        assertTrue(shadowOf(optional).isCancelable());
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(optional.isShowing());

        // Version 16 shows no new dialog, so the latest dialog is still the one from 14, and the
        // stored update status reads "no".
        assertSame(optional, updateDialogFor(16));
        assertEquals("no", data.getMyAppUpdateStatus(app));
    }
}
