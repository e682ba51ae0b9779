/*
 * Robolectric tests of the login screen, run against a StubServer that is started before each test
 * on a free port and stopped after it. The @Before method reaches login the way a user does: the
 * router opens the choice screen, "registered doctor" is clicked, and the router gets that result
 * and opens SessionManagerActivity. The tests fill the two fields and click login. They read the
 * outcome from field errors, toasts, snackbars found in the window's view tree, the server's
 * in-memory state, the app's stored data (EDataBoundary), and the contacts operations that were
 * recorded.
 */
package co.obrenex.psessionmanager.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.obrenex.AppFlow;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.general.constants.Consts;
import co.obrenex.pmyconsultations.presenter.MyConsultationsActivity;
import co.obrenex.pselectusertype.SelectUserTypeActivity;
import co.obrenex.psessionmanager.R;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerActivityTest {

    StubServer server;
    RouterActivity router;
    SessionManagerActivity login;
    /**
     * The application context; the stored session data, the connectivity shadow and the content
     * resolver are all read through it.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void openLogin() throws Exception {
        AppFlow.clearSnackbarQueue();
        // Port 0 lets the system choose a free port; url() then reports the real one, so tests
        // never clash over a fixed port.
        server = StubServer.start(0);
        Consts.BASE_URL = server.url();
        router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        SelectUserTypeActivity select = AppFlow.open(router);
        // This click finishes the choice screen, and the result passed on to the router makes it
        // start the login screen.
        select.findViewById(co.obrenex.pselectusertype.R.id.linearLayoutRegisteredDoctorsId).performClick();
        AppFlow.result(router, select);
        login = AppFlow.open(router);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void logIn(String user, String password) {
        login.userNameEditText.setText(user);
        login.passwordEditText.setText(password);
        login.loginButton.performClick();
    }

    private void snackbar(String text) throws Exception {
        // The snackbar text is set only after the login request completes, so AppFlow.until polls
        // the view tree until the text appears.
        AppFlow.until(() -> shows(login.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search for the snackbar's text view with exactly this text; it stops at the
     * first match and does not look inside the snackbar_text view itself.
     */
    private boolean shows(View view, String text) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            return ((TextView) view).getText().toString().equals(text);
        }
        // A view that is not a ViewGroup fails the loop condition at once, so leaf views end the
        // recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Empty fields give inline errors and no network a toast, and neither reaches the server. */
    @Test
    public void emptyFieldsAndNoNetworkStopBeforeLogin() throws Exception {
        logIn("", "");
        assertEquals("User name is required", login.userNameTIL.getError().toString());
        assertEquals("Password is required", login.passwordTIL.getError().toString());

        // A null active network makes the app see no connection, so the second login must stop at
        // the toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn("dr.rao", "pass1234");
        assertEquals(login.getString(R.string.noInternetMessage), ShadowToast.getTextOfLatestToast());
        // No dialog of any kind was shown during the test, so neither attempt got as far as
        // waiting on a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** No server and a wrong password are told apart; success stores the session, sets AVAILABLE, writes the contact and opens the consultations. */
    @Test
    public void loginOutcomes() throws Exception {
        int closed;
        // Binding to port 0 picks a free port, and the try block closes the socket again; nothing
        // listens on that port afterwards, so the connection is refused rather than timing out.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Consts.BASE_URL = "http://localhost:" + closed + "/";
        logIn("dr.rao", "pass1234");
        snackbar("Unable to connect to server");

        // The stub answers "in" with 401 when no doctor has this handle and password, and the app
        // reports that differently from a refused connection.
        Consts.BASE_URL = server.url();
        logIn("dr.rao", "wrong");
        snackbar("Incorrect username or password");
        assertFalse(login.isFinishing());

        // The contact is written only with WRITE_CONTACTS granted; the number stored here is the
        // one the contact must hold.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        EDataBoundary data = new EDataBoundary();
        data.setObrenexNumbers(app, new String[]{"+911140001000"});
        logIn("dr.rao", "pass1234");
        // AVAILABLE is sent off the main thread, before the main looper runs the login result.
        for (int i = 0; i < 200 && !server.state().getAsJsonObject("presence").has("d100"); i++) Thread.sleep(50);
        // String.valueOf prints a JSON number 3 as 3 but a JSON string "3" with its quotes, so
        // this passes only if the status was sent as a number.
        assertEquals("3", String.valueOf(server.state().getAsJsonObject("presence").get("d100")));
        AppFlow.until(login::isFinishing);
        String token = data.getMyToken(app);
        // The token the app stored maps to d100 in the server's token table, so it is the very
        // token the server issued for this login.
        assertEquals("d100", server.state().getAsJsonObject("tokens").get(token).getAsString());
        assertEquals("d100", data.getMyId(app));
        assertEquals("3", data.getMyAvailability(app));
        List<ContentProviderOperation> contact = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // The contact goes in as one batch of three operations on the contacts authority; the
        // third one carries the number.
        assertEquals(3, contact.size());
        assertTrue(contact.get(2).toString().contains("+911140001000"));

        AppFlow.result(router, login);
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(MyConsultationsActivity.class.getName(), next.getComponent().getClassName());
        // The router opens the consultations with callRestApi set, so that screen loads its data
        // from the server.
        assertTrue(next.getBooleanExtra("callRestApi", false));
    }
}
