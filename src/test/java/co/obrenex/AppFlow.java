package co.obrenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Moves through the app as Android would: opens the screen an activity started, hands a finished
 * screen's result back to the router, and waits for background work.
 */
public class AppFlow {

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void result(Activity router, Activity screen) {
        ShadowActivity finished = shadowOf(screen);
        shadowOf(router).receiveResult(screen.getIntent(), finished.getResultCode(), finished.getResultIntent());
    }

    /**
     * Robolectric keeps the design library's Snackbar queue from one test to the next, so a
     * Snackbar left by an earlier test could hold back the first one of this test.
     */
    public static void clearSnackbarQueue() throws Exception {
        Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // The screen's clock moves with the wait, so animations run out as on a device (a
            // Snackbar shows only once the one before it has slid away).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 10 s");
        }
    }
}
