/*
 * Drives the registration, cash and reports pages against the test register, checking the toast
 * with the result code, the printed tape and register readings after each step. registration puts
 * every control of the registration page in a known state before a test types its item, and
 * readRegister asks for one reading and returns its sum. Register 10 follows the cash: 100 in and
 * 30.5 out leave 69.5.
 */
package com.obvonex.tests.fptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;

public class CheckPagesTest extends AppTest {

    /**
     * Spinners at item 0, left alignment, no wrap, the cash check off, the position and payment
     * sums empty and a zero discount, so no earlier test's choices carry over.
     */
    private static Activity registration(String name, String quantity, String price) {
        Activity a = page(REGISTRATION);
        ((Spinner) a.findViewById(R.id.spinCheckType)).setSelection(0);
        ((Spinner) a.findViewById(R.id.spinPaymentType)).setSelection(0);
        ((RadioGroup) a.findViewById(R.id.grpAlign)).check(R.id.alignLeft);
        ((RadioGroup) a.findViewById(R.id.grpWrap)).check(R.id.wrapNone);
        ((CheckBox) a.findViewById(R.id.chkCheckSumm)).setChecked(false);
        type(a, R.id.edText, name);
        type(a, R.id.edQuantity, quantity);
        type(a, R.id.edPrice, price);
        type(a, R.id.edPositionSum, "");
        type(a, R.id.edDiscount, "0");
        type(a, R.id.edPaymentSum, "");
        return a;
    }

    /**
     * The reading that getRegister takes is read back through sum, so the two calls stay together
     * and in this order.
     */
    private static double readRegister(int number, int checkType, int paymentType) {
        ecr().getRegister(number, checkType, paymentType);
        return ecr().sum();
    }

    @Test
    public void aCheckFromStartToEnd() {
        connect(1);
        Activity a = registration("Хлеб", "2", "25.50");
        click(a, R.id.btnOpenCheck);
        click(a, R.id.btnSell);
        type(a, R.id.edText, "Молоко");
        type(a, R.id.edQuantity, "1");
        type(a, R.id.edPrice, "60");
        click(a, R.id.btnSell);
        // The storno is sent with the milk item's fields still in place.
        click(a, R.id.btnStorno);
        type(a, R.id.edText, "Сыр");
        type(a, R.id.edPositionSum, "200");
        type(a, R.id.edDiscount, "10");
        type(a, R.id.edTaxNumber, "2");
        type(a, R.id.edSNOCode, "1");
        ((Spinner) a.findViewById(R.id.spinDiscountType)).setSelection(0);   // percent
        // The cheese line is a 200 sum less a 10 percent discount, 180, so the check totals 51 +
        // 60 − 60 + 180 = 231.
        click(a, R.id.btnSellNew);
        assertEquals("Результат [0]: Ошибок нет", toast());
        assertEquals("НАЛОГ 2, СНО 1", tape().get(tape().size() - 1));
        assertEquals(231, readRegister(20, 0, 0), 0.001);

        type(a, R.id.edPaymentSum, "300");
        click(a, R.id.btnPayment);
        click(a, R.id.btnCloseCheck);
        // Paying 300 against 231 leaves 69.00 in change.
        assertTrue(tape().toString(), tape().contains("СДАЧА                     =69.00"));
        assertEquals(231, readRegister(10, 0, 0), 0.001);
        assertEquals(60, readRegister(2, 1, 0), 0.001);
        assertEquals(231, readRegister(3, 1, 0), 0.001);

        int printed = tape().size();
        click(a, R.id.btnPrintLastCheck);
        assertEquals("КОПИЯ ЧЕКА", tape().get(printed));
        // After its title the copy must repeat the 15 lines that start 16 lines back, leaving out
        // the last line printed before the copy.
        assertEquals(tape().subList(printed - 16, printed - 1), tape().subList(printed + 1, tape().size()));

        ((Spinner) a.findViewById(R.id.spinCheckType)).setSelection(3);   // purchase
        // With a purchase check open, selling is refused with -4 naming that type; cancelling then
        // brings the check state back to 0.
        click(a, R.id.btnOpenCheck);
        click(a, R.id.btnSell);
        assertEquals("Результат [-4]: Открыт чек другого типа: ПОКУПКА", toast());
        click(a, R.id.btnCancelCheck);
        ecr().updateStatus();
        assertEquals(0, ecr().checkState());
    }

    @Test
    public void aRejectedQuantityOrPriceStopsTheRegistration() {
        connect(1);
        Activity a = registration("Хлеб", "-1", "10");
        // Quantity -1 is refused alike by sell, return and annulate, with the bad parameter's name
        // added to the result.
        for (int button : new int[] {R.id.btnSell, R.id.btnReturn, R.id.btnAnnulate}) {
            click(a, button);
            assertEquals("Результат [-6]: Неверное значение параметра\nQuantity", toast());
        }
        click(registration("Хлеб", "1", "-10"), R.id.btnBuy);
        assertEquals("Результат [-6]: Неверное значение параметра\nPrice", toast());
        ecr().updateStatus();
        assertEquals(0, ecr().checkState());
        // Nothing was opened or printed: the check state is 0 and the tape is empty.
        assertEquals(0, tape().size());
    }

    @Test
    public void aReturnBeyondTheCashIsRefusedWhenTheCashIsChecked() {
        connect(1);
        ecr().cashIn(50);
        Activity a = registration("Хлеб", "1", "60");
        ((CheckBox) a.findViewById(R.id.chkCheckSumm)).setChecked(true);
        // With the cash check on, a 60 return against 50 in cash is refused with -5; unchecked, it
        // goes through and the cash drops to 50 − 60 = −10.
        click(a, R.id.btnReturn);
        assertEquals("Результат [-5]: Недостаточно наличности в кассе", toast());
        ((CheckBox) a.findViewById(R.id.chkCheckSumm)).setChecked(false);
        click(a, R.id.btnReturn);
        click(a, R.id.btnCloseCheck);
        assertEquals(-10, readRegister(10, 0, 0), 0.001);
    }

    @Test
    public void cashInAndCashOut() {
        connect(1);
        Activity a = page(CASH);
        type(a, R.id.edSum, "100");
        click(a, R.id.btnCashin);
        type(a, R.id.edSum, "30.5");
        click(a, R.id.btnCashout);
        assertEquals(69.5, readRegister(10, 0, 0), 0.001);
        ecr().getRegister(9, 0, 0);
        assertEquals(1, ecr().count());

        type(a, R.id.edSum, "70");
        // 70 is more than the 69.5 in cash, so the cash-out is refused and the reading stays.
        click(a, R.id.btnCashout);
        assertEquals("Результат [-5]: Недостаточно наличности в кассе", toast());
        assertEquals(69.5, readRegister(10, 0, 0), 0.001);
    }

    @Test
    public void reportsRunTheChosenTypeInItsMode() {
        connect(1);
        // A closed 40 sale gives the Z report something to total.
        ecr().registration("Хлеб", 0, 0, 1, 40, 0);
        ecr().closeCheck(0);
        Activity a = page(REPORTS);
        ((Spinner) a.findViewById(R.id.spinReportType)).setSelection(1);   // Z report
        // Spinner item 1, the Z report, needs mode 3, so in mode 1 it fails with -3.
        click(a, R.id.btnReport);
        assertEquals("Результат [-3]: Неверный режим: нужен режим 3", toast());

        ecr().setMode(3);
        ((CheckBox) a.findViewById(R.id.chkClearJournal)).setChecked(false);
        click(a, R.id.btnReport);
        assertTrue(tape().contains("СУТОЧНЫЙ ОТЧЕТ С ГАШЕНИЕМ"));
        assertTrue(tape().contains("ВЫРУЧКА                   =40.00"));
        // After the Z report, register 11 reads 0, register 30 holds the 40 and the session is
        // closed.
        assertEquals(0, readRegister(11, 0, 0), 0.001);
        assertEquals(40, readRegister(30, 0, 0), 0.001);
        ecr().updateStatus();
        assertEquals(false, ecr().isSessionOpened());

        ecr().setMode(2);
        ((Spinner) a.findViewById(R.id.spinReportType)).setSelection(8);   // journal by document numbers
        type(a, R.id.edDocNumber, "2");
        type(a, R.id.edDocNumberEnd, "2");
        // The tape is cleared so the journal starts at index 0; documents 2 to 2 select the sale's
        // check, document 2 of session 1.
        tape().clear();
        click(a, R.id.btnReport);
        assertEquals("ЭЖ ПО НОМЕРАМ ДОКУМЕНТОВ", tape().get(0));
        assertEquals("ДОКУМЕНТ 2, СМЕНА 1", tape().get(1));
        assertTrue(tape().contains("ИТОГ                      =40.00"));
    }
}
