/*
 * Base for the Robolectric tests: its helpers reach the app's FptrImpl and the Fptr driver behind
 * it, whose printed lines collect on a tape, and drive the screens the way a user does. The page
 * helpers start MainActivity, tap a menu row, then build the activity that tap asked to start.
 * Both click and tap run the main looper afterwards, so posted results arrive before a test checks
 * a toast or a text.
 */
package com.obvonex.tests.fptr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonex.drivers.fptr.Fptr;
import com.obvonex.drivers.fptr.FptrImpl;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app as the manifest joins it, with helpers that drive it the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // Menu positions, headers counted
    static final int DEVICE = 1, MODE = 2, SESSION = 3, DATETIME = 4, PERIPHERY = 5, REGISTRY = 6,
            REGISTRATION = 8, CASH = 9, TEXT = 11, BARCODE = 12, CLICHE = 13, REPORTS = 15, LOW_LEVEL = 17, ABOUT = 19;

    @Before
    public void runTasksInline() {
        // Each AsyncTask now runs on the calling thread during execute, so background work is done
        // within the click; its results still come through the main looper, which idle runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static TestApplication app() {
        return (TestApplication) RuntimeEnvironment.getApplication();
    }

    static FptrImpl ecr() {
        return app().getFptr();
    }

    static Fptr register() {
        return (Fptr) ecr().driver();
    }

    static List<String> tape() {
        return register().getTape();
    }

    /**
     * The device is enabled before the mode is set, since a register that isn't enabled answers
     * -1, no connection, as the device and header/footer page tests show.
     */
    static void connect(int mode) {
        ecr().enableDevice(true);
        ecr().setMode(mode);
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the menu entry at that position. */
    static void tap(MainActivity main, int position) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        shadowOf(menu).performItemClick(position);
        idle();
    }

    /** Starts the app, taps the menu entry and returns the page's activity (portrait). */
    static Activity page(int position) {
        MainActivity main = main();
        tap(main, position);
        // getNextStartedActivity takes the intent off the queue; a tap on a header starts nothing,
        // so next is null and start fails on it.
        Intent next = shadowOf(main).getNextStartedActivity();
        return start(next);
    }

    static Activity start(Intent intent) {
        try {
            // A class name that doesn't resolve fails the test with an AssertionError instead of a
            // checked exception.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
