package co.obrenex.app.router.mainrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.obrenex.app.gcm.RegistrationIntentService;
import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.pmyconsultations.presenter.MyConsultationsActivity;
import co.obrenex.pselectusertype.SelectUserTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

    @Test
    public void withoutTokenOpensSelectUserType() {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).create().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(SelectUserTypeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withTokenOpensConsultationsAndRegistersForPush() throws Exception {
        new EDataBoundary().setMyToken(RuntimeEnvironment.getApplication(), "token-1");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).create().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(MyConsultationsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("callRestApi", false));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
    }
}
