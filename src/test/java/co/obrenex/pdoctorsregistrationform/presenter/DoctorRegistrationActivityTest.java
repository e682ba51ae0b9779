/*
 * Drives the doctor registration form end to end under Robolectric. open() points Consts.BASE_URL
 * at a server, starts the router, clicks the unregistered-doctor option on the select-user-type
 * screen and hands that result back to the router, which then opens the form. fill() types the
 * three varying fields plus a fixed email and hospital and presses submit, so each test calls
 * open() before fill(). A test either reads the leads the stub server recorded, checks inline
 * errors, or uses a MockWebServer that fails only the lead request. stop() then shuts down
 * whichever server that test created.
 */
package co.obrenex.pdoctorsregistrationform.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import co.obrenex.AppFlow;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.general.constants.Consts;
import co.obrenex.pdoctorsregistrationform.R;
import co.obrenex.pselectusertype.SelectUserTypeActivity;

import com.google.gson.JsonObject;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DoctorRegistrationActivityTest {

    /**
     * Each test sets only one of server and failing, so stop() checks each for null before
     * shutting it down.
     */
    StubServer server;
    MockWebServer failing;
    RouterActivity router;

    private DoctorRegistrationActivity open(String baseUrl) throws Exception {
        // BASE_URL is static and keeps its value across tests, so every open() resets it before
        // the router is built and the form's requests reach this test's server.
        Consts.BASE_URL = baseUrl;
        router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        SelectUserTypeActivity select = AppFlow.open(router);
        select.findViewById(co.obrenex.pselectusertype.R.id.linearLayoutUnRegisteredDoctorsId).performClick();
        // The router receives the select screen's result and starts the next screen, which
        // AppFlow.open then returns as the form.
        AppFlow.result(router, select);
        return AppFlow.open(router);
    }

    private void fill(DoctorRegistrationActivity form, String name, String mobile, String registration) {
        ((EditText) form.findViewById(R.id.editTextName)).setText(name);
        ((EditText) form.findViewById(R.id.editTextMobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.editTextRegistrationNumber)).setText(registration);
        ((EditText) form.findViewById(R.id.editTextEmail)).setText("asha@example.org");
        ((EditText) form.findViewById(R.id.editTextHospital)).setText("City Hospital");
        // Every call presses submit, so calling fill() twice on one form submits twice.
        form.findViewById(R.id.buttonSubmit).performClick();
    }

    @After
    public void stop() throws Exception {
        if (server != null) server.stop();
        if (failing != null) failing.shutdown();
    }

    /** A filled form reaches the server as a lead, and Ok in the success dialog ends the flow. */
    @Test
    public void filledFormPostsLeadAndSuccessEndsTheFlow() throws Exception {
        server = StubServer.start(0);
        DoctorRegistrationActivity form = open(server.url());
        fill(form, "Asha Menon", "9845012345", "KMC-4411");
        // The submit completes asynchronously, so the test waits until an AlertDialog is the
        // latest dialog before it reads the server state.
        AppFlow.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Exactly one lead shows the form posted once. The keys checked below are the JSON field
        // names the form sends.
        assertEquals(1, server.state().getAsJsonArray("leads").size());
        JsonObject lead = server.state().getAsJsonArray("leads").get(0).getAsJsonObject();
        assertEquals("Asha Menon", lead.get("name").getAsString());
        assertEquals("9845012345", lead.get("mobile_no").getAsString());
        assertEquals("KMC-4411", lead.get("registration_id").getAsString());
        assertEquals("asha@example.org", lead.get("email_id").getAsString());
        assertEquals("City Hospital", lead.get("hospital_name").getAsString());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(form.getString(R.string.doctorregistrationDetailsSubmittedSuccessfully),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Ok finishes the form. Once the router gets that result, it finishes too, which ends the
        // flow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.until(form::isFinishing);
        AppFlow.result(router, form);
        assertTrue(router.isFinishing());
    }

    /** Blank (or only spaces) name, mobile or registration number: an inline error on each, and no lead. */
    @Test
    public void requiredFieldsShowInlineErrorsAndPostNothing() throws Exception {
        server = StubServer.start(0);
        DoctorRegistrationActivity form = open(server.url());
        // A name of only spaces counts as blank, and so does the empty registration number. The
        // valid mobile must carry no error.
        fill(form, "   ", "9845012345", "");
        assertEquals(form.getString(R.string.nameIsRequired), form.textInputLayoutName.getError().toString());
        assertEquals(form.getString(R.string.RegistrationNumberIsRequired), form.textInputLayoutRegistrationNumber.getError().toString());
        assertNull(form.textInputLayoutMobile.getError());

        // A second attempt with only the mobile blank. Across both attempts no dialog appeared and
        // no lead reached the server.
        fill(form, "Asha Menon", "", "KMC-4411");
        assertEquals(form.getString(R.string.mobileNumberRequired), form.textInputLayoutMobile.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, server.state().getAsJsonArray("leads").size());
    }

    /** A server failure keeps the form with a Snackbar; Back then reopens select user type from the router's stack. */
    @Test
    public void failureShowsSnackbarAndBackReturnsToSelectUserType() throws Exception {
        failing = new MockWebServer();
        failing.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the lead path answers 500. Every other request the flow makes gets an empty
                // 200.
                return new MockResponse().setResponseCode(request.getPath().equals("/get_dr_lead") ? 500 : 200);
            }
        });
        failing.start();
        DoctorRegistrationActivity form = open(failing.url("/").toString());
        fill(form, "Asha Menon", "9845012345", "KMC-4411");
        // The Snackbar's text view exists only once the failed response has been handled, so the
        // test waits for it.
        AppFlow.until(() -> form.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(form.getString(R.string.unableToSubmitDoctorsDetails),
                ((TextView) form.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertFalse(form.isFinishing());

        // Back hands the router a result, and the router then reopens the select user type screen
        // it still holds.
        form.onBackPressed();
        AppFlow.result(router, form);
        assertEquals(SelectUserTypeActivity.class, AppFlow.open(router).getClass());
    }
}
