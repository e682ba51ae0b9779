/*
 * Runs RegistrationIntentService against a StubServer started for each test, with Consts.BASE_URL
 * pointed at it, and checks three results: the stored token and its sent flag, the server's "gcm"
 * map and the registrationComplete local broadcast. The service finishes its work off the test
 * thread, so each test polls with AppFlow.until instead of asserting right after the start
 * command.
 */
package co.obrenex.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import co.obrenex.AppFlow;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.general.constants.Consts;
import co.obrenex.psessionmanager.interactor.ILogin;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    Context context = RuntimeEnvironment.getApplication();
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // BASE_URL is a static field, and replacing it sends every REST call the app makes in this
        // test to the server just started.
        Consts.BASE_URL = server.url();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees it, and the next test starts its own.
        server.stop();
    }

    /** The push token is stored, registered with the server for the logged-in doctor, and announced. */
    @Test
    public void storesRegistersAndAnnouncesThePushToken() throws Exception {
        // Logging in against the StubServer gives the session and the doctor id d100 that the
        // registration is filed under.
        new ILogin().validateLogin("dr.rao", "pass1234", context);
        AtomicInteger completed = new AtomicInteger();
        // Registering before the service starts means the announcement can't be sent before anyone
        // is listening.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                completed.incrementAndGet();
            }
        }, new IntentFilter("registrationComplete"));
        JsonObject registered = server.state().getAsJsonObject("gcm");
        EDataBoundary data = new EDataBoundary();

        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        // Waits up to 10 s until all three hold: exactly one broadcast, a d100 entry on the server
        // and the sent flag set.
        AppFlow.until(() -> completed.get() == 1 && registered.has("d100") && data.getGcmTokenSentToServer(context));
        String token = data.getMyGcmToken(context);
        assertNotNull(token);
        // The server must hold the same token the app cached.
        assertEquals(token, registered.get("d100").getAsString());
    }

    /** A registration the server refuses, for a session it does not know, leaves the token marked unsent. */
    @Test
    public void refusedRegistrationMarksTheTokenUnsent() throws Exception {
        EDataBoundary data = new EDataBoundary();
        // The session token is set to one the server doesn't know, and the flag starts as true, so
        // the test can only pass if the service resets it to false.
        data.setMyToken(context, "expired-session");
        data.setGcmTokenSentToServer(context, true);

        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        AppFlow.until(() -> !data.getGcmTokenSentToServer(context));
        // An empty gcm map shows the refused request stored nothing on the server.
        assertTrue(server.state().getAsJsonObject("gcm").entrySet().isEmpty());
    }
}
