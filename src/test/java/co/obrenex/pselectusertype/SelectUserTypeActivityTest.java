/*
 * Robolectric tests of the user-type choice screen that RouterActivity opens first. Each test
 * builds a fresh router, takes the screen it started through AppFlow.open, then clicks one of the
 * choices or presses Back on it. A patient choice only starts a view intent and leaves the screen
 * open. Either doctor choice and Back finish the screen, and AppFlow.result hands its result to
 * the router, which either opens the next screen or finishes itself.
 */
package co.obrenex.pselectusertype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import co.obrenex.AppFlow;
import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.general.constants.Consts;
import co.obrenex.pdoctorsregistrationform.presenter.DoctorRegistrationActivity;
import co.obrenex.psessionmanager.presenter.SessionManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectUserTypeActivityTest {

    /**
     * The exact URI the fallback intent must carry; the fake browser below is registered for this
     * URI only, so no other intent resolves.
     */
    static final String WEB = "http://play.google.com/store/apps/details?id=in.obrenex.app";

    RouterActivity router;

    private SelectUserTypeActivity open() throws Exception {
        // Points the app's requests at localhost port 1; these tests start no server, so only
        // screen routing is checked.
        Consts.BASE_URL = "http://localhost:1/";
        // setup() takes the router through create, start and resume, which is what makes it start
        // the choice screen.
        router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        return AppFlow.open(router);
    }

    /** Patient: the market page of the patients' app, or its web page when no market app answers; the screen stays. */
    @Test
    public void patientIsSentToTheStore() throws Exception {
        SelectUserTypeActivity screen = open();
        screen.findViewById(R.id.linearLayoutPatientsId).performClick();
        // getNextStartedActivity removes the oldest started intent from the shadow's queue, so
        // each call gives a different intent, or null once the queue is empty.
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=in.obrenex.app"), market.getData());
        assertFalse(screen.isFinishing());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Lets the package manager resolve the web intent to the fake browser activity; nothing is
        // registered for the market URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so the market intent now fails and the screen has to fall back to
        // WEB.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.linearLayoutPatientsId).performClick();
        assertEquals(Uri.parse(WEB), shadowOf(screen).getNextStartedActivity().getData());
        // The failed market intent is not queued, so only the web intent was started by this
        // second click.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Registered doctor -> login, unregistered -> registration form, Back -> the router finishes. */
    @Test
    public void doctorChoicesAndBackAreRouted() throws Exception {
        // Each row is the view id to click and the class the router must open next; the {0, null}
        // row means press Back instead of clicking.
        Object[][] cases = {
                {R.id.linearLayoutRegisteredDoctorsId, SessionManagerActivity.class},
                {R.id.linearLayoutUnRegisteredDoctorsId, DoctorRegistrationActivity.class},
                {0, null}};
        for (Object[] c : cases) {
            // A new router and screen per row, so the finish from one row cannot affect the next.
            SelectUserTypeActivity screen = open();
            if (c[1] == null) {
                screen.onBackPressed();
            } else {
                screen.findViewById((Integer) c[0]).performClick();
            }
            assertTrue(screen.isFinishing());
            // After Back the router finishes itself; after a doctor choice it stays open and
            // starts the expected screen.
            AppFlow.result(router, screen);
            if (c[1] == null) {
                assertTrue(router.isFinishing());
            } else {
                Activity next = AppFlow.open(router);
                assertEquals(c[1], next.getClass());
                assertFalse(router.isFinishing());
            }
        }
    }
}
