/*
 * Drives the app's register, low-level command, about and periphery pages through their widgets
 * and compares what they show with fixed Russian texts. Each test prepares the register through
 * ecr() or connect() where it needs to, opens a page with page(), makes its choices and presses a
 * button. It then reads back a result text, a toast or the printed tape.
 */
package com.obvonex.tests.fptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

public class RegistryAndServicePagesTest extends AppTest {

    /**
     * Register numbers count from 1 and spinner positions from 0, so register 3 is position 2; the
     * check and payment arguments are already positions. All three selections come before idle()
     * and the click, so the read uses them.
     */
    private static String readRegister(Activity a, int number, int checkPosition, int paymentPosition) {
        ((Spinner) a.findViewById(R.id.spinRegistryNum)).setSelection(number - 1);
        ((Spinner) a.findViewById(R.id.spinCheckType)).setSelection(checkPosition);
        ((Spinner) a.findViewById(R.id.spinPaymentType)).setSelection(paymentPosition);
        idle();
        click(a, R.id.btnGetRegistry);
        return text(a, R.id.txtResult);
    }

    @Test
    public void readsARegisterByCheckAndPaymentType() {
        connect(1);
        ecr().registration("Хлеб", 0, 0, 2, 25.5, 0);
        ecr().payment(20, 3);
        ecr().closeCheck(0);
        Activity a = page(REGISTRY);
        // The figures fit a sale of 2 × 25.5 = 51.00, with 20.00 paid by payment position 3 and
        // the other 31.00 by position 0; check position 3 had no payments, so it reads 0.00.
        assertEquals("Сумма платежей: 31.00", readRegister(a, 3, 0, 0));
        assertEquals("Сумма платежей: 20.00", readRegister(a, 3, 0, 3));
        assertEquals("Сумма платежей: 0.00", readRegister(a, 3, 3, 0));
        assertEquals("Сумма регистраций: 51.00", readRegister(a, 1, 0, 0));
        assertEquals("Количество регистраций: 1", readRegister(a, 6, 0, 0));
        assertEquals("Номер смены: 1", readRegister(a, 21, 0, 0));
        assertEquals("Фискальная станция: (1) Чековая лента", readRegister(a, 29, 0, 0));
    }

    @Test
    public void optionalRowsShowOnlyForTheRegistersThatTakeThem() {
        Activity a = page(REGISTRY);
        // Each row is a register number, then 1 or 0 for whether the check type spinner, the
        // payment type text and the sum type spinner must show; register 3 shows the first two,
        // register 12 only the last.
        int[][] shown = {{1, 1, 0, 0}, {3, 1, 1, 0}, {4, 0, 0, 0}, {7, 1, 0, 0}, {12, 0, 0, 1}, {30, 0, 0, 1}};
        for (int[] row : shown) {
            ((Spinner) a.findViewById(R.id.spinRegistryNum)).setSelection(row[0] - 1);
            idle();
            assertEquals("check " + row[0], row[1] == 1, a.findViewById(R.id.spinCheckType).getVisibility() == View.VISIBLE);
            assertEquals("payment " + row[0], row[2] == 1, a.findViewById(R.id.txtPaymentType).getVisibility() == View.VISIBLE);
            assertEquals("sum " + row[0], row[3] == 1, a.findViewById(R.id.spinSumType).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aFailingRegisterReadShowsTheError() {
        Activity a = page(REGISTRY);
        // No connect() comes before this read, so it is expected to fail with code -1.
        assertEquals("Ошибка: [-1] Нет связи", readRegister(a, 10, 0, 0));
    }

    @Test
    public void lowLevelSendsACommandAndShowsTheAnswer() {
        ecr().enableDevice(true);
        Activity a = page(LOW_LEVEL);
        type(a, R.id.editCommand, "10 0a ff");
        type(a, R.id.editTimeout, "100");
        click(a, R.id.btnRunCommand);
        assertEquals("10 0A FF", text(a, R.id.editAnswer));

        ecr().enableDevice(false);
        type(a, R.id.editCommand, "20");
        click(a, R.id.btnRunCommand);
        // With the device off the command fails and is reported as a toast, and the answer field
        // keeps the earlier answer.
        assertEquals("Результат [-1]: Нет связи", toast());
        assertEquals("10 0A FF", text(a, R.id.editAnswer));
    }

    @Test
    public void aboutShowsTheDriverAndAppVersions() {
        assertEquals("1.0 (заглушка ККТ)\n1.0\n", text(page(ABOUT), R.id.txtVersion));
    }

    @Test
    public void aSecondTaskIsRefusedWhileOneRuns() {
        java.util.List<Runnable> pending = new java.util.ArrayList<>();
        // Queued tasks go to pending instead of running, so the beep stays in progress until the
        // test runs it by hand.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(pending::add);
        Activity a = page(PERIPHERY);
        ecr().enableDevice(true);
        click(a, R.id.btnBeep);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.btnFullCut);
        // The cut click made while the beep is still pending is refused, so no second task is
        // queued.
        assertEquals(1, pending.size());

        pending.get(0).run();
        idle();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.btnFullCut);
        assertEquals(2, pending.size());
        pending.get(1).run();
        idle();
        assertEquals(java.util.Arrays.asList("<ЗВУКОВОЙ СИГНАЛ>", "<ПОЛНАЯ ОТРЕЗКА>"), tape());
    }
}
