/*
 * Checks the main screen: the sectioned menu in portrait, pages beside the menu in landscape,
 * state kept across recreation, saved settings on first use, the double back press and the log
 * output. In portrait a tap starts the page's activity with the menu id in its index extra; in
 * landscape the tap replaces the fragment in R.id.details, and a header tap shows NotFoundFragment
 * there.
 */
package com.obvonex.tests.fptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTest {

    @Test
    public void portraitMenuListsSectionsAndOpensThePageActivity() {
        MainActivity main = main();
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        // 20 rows counting the headers, such as rows 0 and 7.
        assertEquals(20, menu.getCount());
        assertEquals("ОБЩЕЕ", menu.getItemAtPosition(0));
        assertEquals("Устройство", menu.getItemAtPosition(DEVICE));
        assertEquals("РЕГИСТРАЦИЯ", menu.getItemAtPosition(7));
        assertEquals("О программе", menu.getItemAtPosition(ABOUT));

        tap(main, REGISTRY);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistryActivity.class.getName(), next.getComponent().getClassName());
        // The page learns which entry was tapped from the index extra, here MenuItem.ID_REGISTRY.
        assertEquals(MenuItem.ID_REGISTRY, next.getIntExtra("index", 0));
        // Headers start nothing in portrait
        tap(main, 7);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void recreatedScreensNeitherReopenNorRepeatThePage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get(), MODE);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Recreating the main screen after the tap must not start the page a second time.
        main.recreate();
        idle();
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());

        ActivityController<ModeActivity> page = Robolectric.buildActivity(ModeActivity.class, next).setup();
        page.recreate();
        // After recreation the page's content holds one view, so the fragment isn't added again
        // beside the restored one.
        assertEquals(1, ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsPagesBesideTheMenu() {
        MainActivity main = main();
        assertTrue(details(main) instanceof NotFoundFragment);
        // Before any tap, the details pane holds NotFoundFragment with ID_NOTFOUND.
        assertEquals(MenuItem.ID_NOTFOUND, details(main).getShownIndex());

        tap(main, REGISTRATION);
        assertTrue(details(main) instanceof RegistrationFragment);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        tap(main, 14);   // header "ОТЧЕТЫ"
        assertTrue(details(main) instanceof NotFoundFragment);
        tap(main, LOW_LEVEL);
        assertTrue(details(main) instanceof LowLevelFragment);
    }

    private static IndexedFragment details(MainActivity main) {
        return (IndexedFragment) main.getSupportFragmentManager().findFragmentById(R.id.details);
    }

    @Test
    public void savedSettingsAreAppliedOnceOnFirstUse() {
        String tcp = "<settings><value name=\"Port\">TCPIP</value><value name=\"IPAddress\">localhost</value>"
                + "<value name=\"IPPort\">5555</value></settings>";
        // Settings saved before the test's first ecr() call take effect; the port written
        // afterwards is not applied, so it stays 5555.
        app().getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().putString("settings", tcp).commit();
        assertEquals("TCPIP", ecr().deviceTransport());

        app().getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit()
                .putString("settings", tcp.replace("5555", "6666")).commit();
        assertEquals("5555", ecr().deviceIPPort());
    }

    @Test
    public void backTwiceDisablesTheDeviceAndCloses() {
        MainActivity main = main();
        ecr().enableDevice(true);
        main.onBackPressed();
        // The first back press only warns and leaves the device enabled; the second disables it
        // and finishes the activity.
        assertEquals("Нажмите Back еще раз для выхода", toast());
        assertFalse(main.isFinishing());
        assertTrue(ecr().isDeviceEnabled());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(ecr().isDeviceEnabled());
    }

    @Test
    public void driverNotFoundPageShowsItsText() {
        Activity a = Robolectric.buildActivity(NotFoundDriverActivity.class,
                new Intent().putExtra("index", MenuItem.ID_DRIVERNOTFOUND)).setup().get();
        IndexedFragment fr = (IndexedFragment) ((NotFoundDriverActivity) a).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals(MenuItem.ID_DRIVERNOTFOUND, fr.getShownIndex());
        assertEquals("Драйвер ККТ не найден", firstText(fr.getView()));
    }

    /**
     * Follows each group's first child down to the first text view.
     */
    private static String firstText(android.view.View v) {
        while (v instanceof android.view.ViewGroup) v = ((android.view.ViewGroup) v).getChildAt(0);
        return ((android.widget.TextView) v).getText().toString();
    }

    @Test
    public void driverErrorsAndScannerDataAreLogged() {
        ecr().beep();   // not connected
        assertTrue(ShadowLog.getLogsForTag("FptrImpl").stream().anyMatch(l -> l.msg.equals("Error occured: -1")));

        ecr().enableDevice(true);
        // The bytes 'A', 'b' and a carriage return are logged as Ab#13, the control byte by its
        // decimal code.
        register().scan(new byte[] {'A', 'b', 0x0D});
        assertTrue(ShadowLog.getLogsForTag("FptrImpl").stream().anyMatch(l -> l.msg.equals("Scanner data: Ab#13 ")));
    }
}
