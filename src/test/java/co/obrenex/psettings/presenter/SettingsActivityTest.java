/*
 * Robolectric tests of the settings screen, opened through the router as if the consultations
 * screen had asked for it. openSettings builds a router, feeds it a result for the intent it
 * started (request code 10, activityName "myConsultation", eventName "eventOpenSettings") and
 * takes the screen that the router then starts. The first test logs in against a StubServer and
 * seeds a cached record. It checks the stored auto-download setting, the availability sent to the
 * server, and a logout that clears the token and the cached records and ends at login. The second
 * test uses a MockWebServer that fails only presence_status, and checks that the switch is
 * reverted and that Back returns to consultations.
 */
package co.obrenex.psettings.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import co.obrenex.AppFlow;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.edata.entities.models.payloads.Payloads;
import co.obrenex.edata.entities.models.pojo.ModelRecord;
import co.obrenex.general.constants.Consts;
import co.obrenex.pmyconsultations.presenter.MyConsultationsActivity;
import co.obrenex.psessionmanager.interactor.ILogin;
import co.obrenex.psessionmanager.presenter.SessionManagerActivity;
import co.obrenex.psettings.R;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Seeds and reads the app's stored data through the same application context the screens use.
     */
    EDataBoundary data = new EDataBoundary();
    RouterActivity router;

    /** Lets the router open Settings as the consultations menu does. */
    SettingsActivity openSettings() throws Exception {
        AppFlow.clearSnackbarQueue();
        router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        // The intent the router started on setup stands in as the screen that now returns a
        // result.
        Intent consultations = shadowOf(router).getNextStartedActivity();
        shadowOf(router).receiveResult(consultations, 10, new Intent().putExtra("activityName", "myConsultation")
                .putExtra("eventName", "eventOpenSettings"));
        return AppFlow.open(router);
    }

    String snackbar(SettingsActivity settings) {
        TextView text = (TextView) settings.findViewById(android.support.design.R.id.snackbar_text);
        // null when no snackbar is in the settings window.
        return text == null ? null : text.getText().toString();
    }

    /** Auto-download is stored, availability reaches the server, and logout ends at login. */
    @Test
    public void settingsAndLogoutAgainstTheServer() throws Exception {
        StubServer server = StubServer.start(0);
        Consts.BASE_URL = server.url();
        try {
            // A direct login against the stub stores a token the server knows, which the presence
            // and logout calls need.
            new ILogin().validateLogin("dr.rao", "pass1234", app);
            // A cached text record for patient p201; after logout there must be no records left
            // for that patient.
            data.sendRecordInCache(new ModelRecord("", "m1", "p201", "d100", Payloads.getTextRecordDataInJSON("hi"),
                    ModelRecord.RECORD_TEXT_MESSAGE, "1", "0", "2026-10-30T10:00:00", ""), app);
            SettingsActivity settings = openSettings();

            CheckBox autoDownload = (CheckBox) settings.findViewById(R.id.checkBoxAutoDownloadId);
            // Unchecking stores "no" and checking again stores "yes", so the setting is kept as
            // the strings "yes" and "no".
            autoDownload.performClick();
            assertEquals("no", data.getSettingsAutoDownload(app));
            autoDownload.performClick();
            assertEquals("yes", data.getSettingsAutoDownload(app));

            ((Switch) settings.findViewById(R.id.aSwitchIsAvailableId)).performClick();
            // The stored availability changes to "1" only after the update, so the wait also
            // covers the request to the server.
            AppFlow.until(() -> "1".equals(data.getMyAvailability(app)));
            assertEquals(1, server.state().getAsJsonObject("presence").get("d100").getAsInt());

            Toolbar toolbar = (Toolbar) settings.findViewById(R.id.toolbarSettingsActivity);
            toolbar.getMenu().performIdentifierAction(R.id.menu_logout, 0);
            // The confirming "Yes" sits in the negative button slot, and the label check makes
            // sure the click confirms the logout.
            Button yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("Yes", yes.getText().toString());
            yes.performClick();
            AppFlow.until(settings::isFinishing);
            assertEquals("logout", shadowOf(settings).getResultIntent().getStringExtra("eventName"));
            // Logout sends presence 0 for the doctor before the screen finishes.
            assertEquals(0, server.state().getAsJsonObject("presence").get("d100").getAsInt());
            // The token is cleared to an empty string, not removed.
            assertEquals("", data.getMyToken(app));
            assertEquals(0, data.getPatientRecords(app, "p201").size());
            AppFlow.result(router, settings);
            assertEquals(SessionManagerActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /** A failed availability update reverts the switch once with a Snackbar; Back returns finishSettings. */
    @Test
    public void availabilityFailureRevertsAndBackReturns() throws Exception {
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path ending in presence_status fails with 500, and every other request gets
                // 200 with an empty body.
                return new MockResponse().setResponseCode(request.getPath().endsWith("presence_status") ? 500 : 200);
            }
        });
        mock.start();
        Consts.BASE_URL = mock.url("/").toString();
        try {
            // Any non-empty token will do, because the mock checks nothing.
            data.setMyToken(app, "t");
            SettingsActivity settings = openSettings();
            Switch available = (Switch) settings.findViewById(R.id.aSwitchIsAvailableId);
            available.performClick();
            // The switch starts checked, so the click unchecks it; the wait ends when it is
            // checked again and the snackbar shows.
            AppFlow.until(() -> available.isChecked() && snackbar(settings) != null);
            assertEquals(settings.getString(R.string.settingsActivityAvailabilityNotUpdated), snackbar(settings));
            // The stored availability stays at "3" because the update failed.
            assertEquals("3", data.getMyAvailability(app));
            // A dialog was shown during the update and was closed again; if no dialog had been
            // shown at all, this line would throw.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            settings.onBackPressed();
            // Back returns eventName "finishSettings", and for that the router starts the
            // consultations again.
            assertEquals("finishSettings", shadowOf(settings).getResultIntent().getStringExtra("eventName"));
            AppFlow.result(router, settings);
            assertEquals(MyConsultationsActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        } finally {
            mock.shutdown();
        }
    }
}
