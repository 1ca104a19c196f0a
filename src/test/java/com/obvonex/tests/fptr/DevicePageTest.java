/*
 * Drives the device page and the two screens it opens, settings and register parameters, checking
 * the connect button, the address line, the status text and what reaches the register and the
 * saved preferences. Settings go to SettingsActivity and back in the ECR_DEVICE_SETTINGS extra,
 * and the result is handed to the device page with receiveResult. The parameters screen holds the
 * register in mode 4 while open, reads a group's values only when the group is expanded and, on
 * back, writes what was changed and puts the register back in its earlier mode.
 */
package com.obvonex.tests.fptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obvonex.drivers.fptr.settings.OptionItem;
import com.obvonex.drivers.fptr.settings.SettingsActivity;

import org.junit.Test;

public class DevicePageTest extends AppTest {

    @Test
    public void connectButtonTogglesTheDevice() {
        Activity a = page(DEVICE);
        assertEquals("Подключиться", text(a, R.id.btnEnableDevice));
        assertFalse(a.findViewById(R.id.btnParams).isEnabled());

        // Before connecting, only the parameters button is off; once connected, settings turn off
        // and parameters on, and a second press disables the device again.
        click(a, R.id.btnEnableDevice);
        assertTrue(ecr().isDeviceEnabled());
        assertEquals("Результат [0]: Ошибок нет", toast());
        assertEquals("Отключиться", text(a, R.id.btnEnableDevice));
        assertFalse(a.findViewById(R.id.btnSettings).isEnabled());
        assertTrue(a.findViewById(R.id.btnParams).isEnabled());

        click(a, R.id.btnEnableDevice);
        assertFalse(ecr().isDeviceEnabled());
        assertEquals("Подключиться", text(a, R.id.btnEnableDevice));
    }

    @Test
    public void deviceLineFollowsTheTransport() {
        // The default settings give a USB address made of vendor and product ids in four hex
        // digits.
        assertEquals("0483:5740", text(page(DEVICE), R.id.txtDeviceAddress));

        ecr().setDeviceSettings("<settings><value name=\"Port\">UDPIP</value><value name=\"IPAddress\">localhost</value>"
                + "<value name=\"IPPort\">5555</value><value name=\"DeviceName\">ККТ</value></settings>");
        assertEquals("localhost:5555", text(page(DEVICE), R.id.txtDeviceAddress));

        // An empty MAC address on Bluetooth shows as not chosen in both the name and the address.
        ecr().setDeviceSettings("<settings><value name=\"Port\">BLUETOOTH</value><value name=\"MACAddress\"></value></settings>");
        Activity a = page(DEVICE);
        assertEquals("Не выбрано", text(a, R.id.txtDeviceName));
        assertEquals("Устройство не выбрано", text(a, R.id.txtDeviceAddress));

        ecr().setDeviceSettings("<settings><value name=\"Port\">USB</value><value name=\"Vid\">x</value>"
                + "<value name=\"Pid\">16</value></settings>");
        // The unreadable Vid shows as 0000 and Pid 16 as 0010, four hex digits each.
        assertEquals("0000:0010", text(page(DEVICE), R.id.txtDeviceAddress));
    }

    @Test
    public void statusShowsTheRegistersStateOrTheError() {
        Activity a = page(DEVICE);
        click(a, R.id.btnStatus);
        // Without a connection, the status shows the -1 error instead of the register's state.
        assertEquals("Ошибка: [-1] Нет связи", text(a, R.id.txtStatus));

        connect(1);
        // openCheck(4) opens a purchase check, which the last status line names.
        ecr().openCheck(4);
        click(a, R.id.btnStatus);
        String status = text(a, R.id.txtStatus);
        assertTrue(status, status.startsWith("Касса фискализирована: Да\nСерийный номер: 00000001\nШирина ленты в символах: 32\n"));
        assertTrue(status, status.contains("Режим: 1 (Регистрация)\nСмена открыта: Да\nНаличие бумаги: Да\nСмена: 1\n"));
        assertTrue(status, status.endsWith("Номер чека: 0\nНомер документа: 1\nСостояние чека: Чек покупки\n"));
    }

    @Test
    public void editedSettingsAreAppliedSavedAndAppliedAgainAtTheNextStart() {
        Activity a = page(DEVICE);
        click(a, R.id.btnSettings);
        Intent open = shadowOf(a).getNextStartedActivity();
        // The settings screen gets the driver's current settings string unchanged.
        assertEquals(ecr().deviceSettings(), open.getStringExtra("ECR_DEVICE_SETTINGS"));

        Activity settings = start(open);
        field(settings, "Port").setText("TCPIP");
        field(settings, "IPAddress").setText("localhost");
        field(settings, "IPPort").setText("5555");
        pressOk(settings);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        // The result reaches the device page only through receiveResult, which hands it over as
        // onActivityResult would.
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, result);

        assertEquals("localhost:5555", text(a, R.id.txtDeviceAddress));
        String saved = app().getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getString("settings", null);
        // Applying the settings also saves the string in the DeviceInfo preferences under
        // settings.
        assertEquals(ecr().deviceSettings(), saved);

        // With the driver switched to USB, setECRSettings brings back TCPIP from the saved string,
        // as at the next start.
        ecr().setDeviceSettings(result.getStringExtra("ECR_DEVICE_SETTINGS").replace("TCPIP", "USB"));
        app().setECRSettings();
        assertEquals("TCPIP", ecr().deviceTransport());
    }

    /** The edit field that follows the setting's name on the settings screen. */
    /** The settings screen's rows: each name and its field, then the OK button. */
    private static ViewGroup rows(Activity settings) {
        // The content view's first child, then its first child: the layout whose children
        // alternate a name label and its edit field, with the OK button last.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static EditText field(Activity settings, String name) {
        ViewGroup list = rows(settings);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(name)) {
                // The field is the child right after the label whose text equals the name; if no
                // label matches, the test fails with that name.
                return (EditText) list.getChildAt(i + 1);
            }
        }
        throw new AssertionError(name);
    }

    private static void pressOk(Activity settings) {
        ViewGroup list = rows(settings);
        // The OK button is the last row.
        list.getChildAt(list.getChildCount() - 1).performClick();
    }

    @Test
    public void parametersAreReadOnExpandAndOnlyChangedOnesWrittenOnBack() {
        connect(0);
        Activity device = page(DEVICE);
        click(device, R.id.btnParams);
        EcrParamsActivity params = (EcrParamsActivity) start(shadowOf(device).getNextStartedActivity());
        // Opening the parameters screen moved the register from mode 0 to mode 4.
        assertEquals(4, readMode());
        // Caption purpose 3 is set on the register directly, so the footer row has a two-line
        // value to show.
        ecr().driver().put_CaptionPurpose(3);
        ecr().driver().put_Caption("Спасибо!\nЖдем вас");
        ecr().driver().SetCaption();

        ExpandableListView list = params.getExpandableListView();
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // The purpose the register doesn't support is left out
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
        OptionItem header = (OptionItem) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Клише, строка 1", header.getText());
        // Values stay empty until their group is expanded, which reads them from the register.
        assertEquals("", header.getValueAsString());

        list.expandGroup(0);
        assertEquals("ООО \"Ромашка\"", header.getValueAsString());
        EditText edit = (EditText) row(list, 0, 0).findViewById(R.id.edit);
        edit.setText("ИП Иванов");
        // The edit is committed as a user would: focus is lost, then the done action is sent.
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // A line break is shown as a mark and written back as a break
        EditText footer = (EditText) row(list, 0, 2).findViewById(R.id.edit);
        assertEquals("Спасибо!¶Ждем вас", footer.getText().toString());
        footer.setText("Спасибо!¶Ждем вас снова");
        footer.getOnFocusChangeListener().onFocusChange(footer, false);
        footer.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Changed on the register meanwhile: not overwritten, since unchanged here
        ecr().driver().put_CaptionPurpose(2);
        ecr().driver().put_Caption("г. Тверь");
        ecr().driver().SetCaption();

        list.expandGroup(2);
        assertEquals("32", ((OptionItem) list.getExpandableListAdapter().getChild(2, 2)).getValueAsString());
        ((CheckBox) row(list, 2, 0).findViewById(R.id.checkBox)).setChecked(false);

        // Back writes the two edited captions and the cleared checkbox, then returns the register
        // to mode 0, the mode it had before.
        params.onBackPressed();
        assertEquals(0, readMode());
        ecr().printHeader();
        // Unlike on the periphery page, this beep must add no line, so the header's two lines stay
        // last on the tape.
        ecr().beep();
        assertEquals("г. Тверь", tape().get(tape().size() - 1));
        assertEquals("ИП Иванов", tape().get(tape().size() - 2));
        ecr().printFooter();
        assertEquals("Спасибо!\nЖдем вас снова", tape().get(tape().size() - 2));
    }

    private static View row(ExpandableListView list, int group, int child) {
        // Passing null as the view to reuse makes each call inflate a new row from the adapter.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static int readMode() {
        ecr().updateStatus();
        return ecr().mode();
    }

    @Test
    public void parametersCantOpenWhileACheckIsOpen() {
        connect(1);
        ecr().openCheck(1);
        Activity device = page(DEVICE);
        click(device, R.id.btnParams);
        Intent open = shadowOf(device).getNextStartedActivity();
        Activity params = start(open);
        // With a check open, the screen finishes at once with RESULT_CANT_SETMODE, which the
        // device page turns into a toast.
        assertTrue(params.isFinishing());
        assertEquals(EcrParamsActivity.RESULT_CANT_SETMODE, shadowOf(params).getResultCode());

        shadowOf(device).receiveResult(open, shadowOf(params).getResultCode(), null);
        assertEquals("Не удалось сменить режим", toast());
    }
}
