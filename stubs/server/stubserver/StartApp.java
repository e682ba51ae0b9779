/*
 * Starts the app the way its host does here: RouterActivity under Robolectric, against the server
 * at Consts.BASE_URL (-Dobrenex.baseUrl), and prints the screen that opens. Run it with the
 * README's start command; it is no test of the app.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.obrenex.app.router.mainrouter.RouterActivity;
import co.obrenex.general.constants.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        Intent intent = shadowOf(router).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("Server: " + Consts.BASE_URL);
        System.out.println("Screen that opens: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
    }
}
