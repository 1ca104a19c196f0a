/*
 * Starts the app under Robolectric with the launcher's own intent, once for each screen
 * orientation. It prints the texts of the first screen and of the screen that a menu click leads
 * to. show does the launch and the click; print and texts walk the window's view tree depth first,
 * collecting the text of each visible text view and each list item.
 */
package com.obvonex.tests.fptr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start (README): Robolectric is its host here. Launches MainActivity as the launcher
 * does, taps the menu's first page and prints each screen's visible texts. Not part of the plain
 * test run: mvn -B test -Dtest=ShowApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ShowApp {

    @Test
    @Config(qualifiers = "port")
    public void portrait() throws Exception {
        show("Портрет");
    }

    @Test
    @Config(qualifiers = "land")
    public void landscape() throws Exception {
        show("Альбом");
    }

    private void show(String orientation) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        print(orientation + ": " + main.getClass().getSimpleName(), main);

        ListView menu = (ListView) main.findViewById(android.R.id.list);
        // List position 1 is clicked, and the main looper is idled so that the click's work,
        // including any activity start, is finished before it is checked.
        shadowOf(menu).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        // When the click started an activity, its class is loaded from the intent's component name
        // and built with that same intent; otherwise the main screen is printed again.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> page = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            print(orientation + ": " + page.getSimpleName(), Robolectric.buildActivity(page, next).setup().get());
        } else {
            print(orientation + ": " + main.getClass().getSimpleName() + " после нажатия", main);
        }
    }

    private static void print(String title, Activity activity) {
        StringBuilder out = new StringBuilder("=== " + title + "\n");
        texts(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            // The whole menu, headers included, not only the rows that fit on the screen
            for (int i = 0; i < ((ListView) view).getCount(); i++) {
                // Each item is printed in its string form.
                out.append("  ").append(((ListView) view).getItemAtPosition(i)).append('\n');
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
