/*
 * Tests the patient records screen. It lists cached records at once, then adds the server's
 * records when the paused background executor runs. Tapping a record downloads its file and
 * returns the file's path to the router, which opens the image viewer. titles() collects the title
 * view of each visible row, and tap() clicks rows by title. finishBackground() both runs queued
 * jobs and delivers their results on the main looper. A second test binds one holder twice to
 * check that a recycled row shows its title again.
 */
package co.obrenex.ppatientrecords.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.obrenex.AppFlow;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecentPatientFile;
import co.obrenex.general.constants.Consts;
import co.obrenex.ppatientrecords.R;
import co.obrenex.psessionmanager.interactor.ILogin;
import co.obrenex.pshowimage.ShowImageActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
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
public class PatientRecordsActivityTest {

    StubServer server;
    PausedExecutorService background = new PausedExecutorService();
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Consts.BASE_URL = server.url();
        // AsyncTask jobs queue here, so fetches and downloads run only when finishBackground() is
        // called.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void finishBackground() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<TextView> titles(Activity records) {
        // Idling first lets pending adapter updates and layout run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) records.findViewById(R.id.recyclerViewPatientRecordsActivityId);
        List<TextView> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add((TextView) rows.getChildAt(i).findViewById(R.id.textViewTitlePatientRecordId));
        }
        return titles;
    }

    /**
     * Clicks the row container two levels above the title view. Every row whose title matches is
     * clicked.
     */
    static void tap(Activity records, String title) {
        for (TextView row : titles(records)) {
            if (row.getText().toString().equals(title)) {
                ((View) row.getParent().getParent()).performClick();
            }
        }
    }

    /** From the profile: cached records at once, rec/get adds the server's; a record without a file is downloaded, then shown; with its file it opens at once. */
    @Test
    public void syncsRecordsDownloadsOnTapThenOpensLocalFile() throws Exception {
        new ILogin().validateLogin("dr.rao", "pass1234", app);
        ArrayList<ModelRecentPatientFile> cached = new ArrayList<>();
        // One record, r300, is cached before the router starts, so the list shows it before any
        // fetch.
        cached.add(new ModelRecentPatientFile("p201", Payloads.getImageRecordDataInJSON("r300", "Lab Report", "Cached scan", "n", "d", "2026-09-01T10:00:00.000Z"), "r300", ""));
        new EDataBoundary().setRecentPatientFiles(app, cached);
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        shadowOf(router).receiveResult(shadowOf(router).getNextStartedActivity(), 10, new Intent().putExtra("activityName", "patientProfile")
                .putExtra("eventName", "eventPatientProfileActivityPatientRecords").putExtra("patientId", "p201"));
        PatientRecordsActivity records = AppFlow.open(router);
        assertEquals(1, titles(records).size());
        assertEquals("Cached scan", titles(records).get(0).getText().toString());
        finishBackground();
        // After the fetch, the list holds the cached record plus one from the server.
        assertEquals(2, titles(records).size());

        tap(records, "Sugar control prescription");
        // The tapped record has no file yet, so a dialog shows while its download waits in the
        // executor.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finishBackground();
        // When the download finishes, the screen finishes with the file's path in its result.
        assertTrue(records.isFinishing());
        String uri = shadowOf(records).getResultIntent().getStringExtra("uri");
        byte[] blob = Base64.getDecoder().decode(server.state().getAsJsonObject("blobs").get("rx-p1.png").getAsString());
        // The file at that path must equal, byte for byte, the Base64 blob the stub server holds
        // for this record.
        assertArrayEquals(blob, Files.readAllBytes(Paths.get(uri)));
        AppFlow.result(router, records);
        Intent show = shadowOf(router).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(uri, show.getStringExtra("uri"));

        // A screen built directly for the same patient finds the file already present, so a tap
        // finishes at once with the same path.
        PatientRecordsActivity again = Robolectric.buildActivity(PatientRecordsActivity.class,
                new Intent(app, PatientRecordsActivity.class).putExtra("patientId", "p201")).setup().get();
        tap(again, "Sugar control prescription");
        assertTrue(again.isFinishing());
        assertEquals(uri, shadowOf(again).getResultIntent().getStringExtra("uri"));
    }

    /** A row recycled from an untitled record shows the next record's title again. */
    @Test
    public void recycledRowShowsTheTitleAgain() {
        List<ModelRecentPatientFile> files = new ArrayList<>();
        files.add(new ModelRecentPatientFile("p201", Payloads.getImageRecordDataInJSON("r1", "Lab Report", "", "n", "d", "2026-09-01T10:00:00.000Z"), "r1", ""));
        files.add(new ModelRecentPatientFile("p201", Payloads.getImageRecordDataInJSON("r2", "Lab Report", "Sugar", "n", "d", "2026-09-02T10:00:00.000Z"), "r2", ""));
        PatientRecordsActivity records = Robolectric.buildActivity(PatientRecordsActivity.class,
                new Intent(app, PatientRecordsActivity.class).putExtra("patientId", "p201")).setup().get();
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(files, records, "p201");
        RecyclerViewAdapter.RecordsViewHolder row = adapter.onCreateViewHolder(
                (RecyclerView) records.findViewById(R.id.recyclerViewPatientRecordsActivityId), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // The first record's title is empty. After rebinding, the view must be visible again and
        // show the second record's title.
        assertEquals(View.VISIBLE, row.textViewTitle.getVisibility());
        assertEquals("Sugar", row.textViewTitle.getText().toString());
    }
}
