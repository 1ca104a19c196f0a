/*
 * Drives the mode, session and date-time pages: whatever a button sets is read back through the
 * page's own update button. Malformed input must show a parse error and send nothing to the
 * register.
 */
package com.obvonex.tests.fptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Date;

public class ModeSessionDateTest extends AppTest {

    @Test
    public void readsSetsAndResetsTheMode() {
        ecr().enableDevice(true);
        Activity a = page(MODE);
        ((Spinner) a.findViewById(R.id.spinMode)).setSelection(3);
        // Spinner item 3 selects mode 3, shown with its name.
        click(a, R.id.btnSetMode);
        click(a, R.id.btnUpdateMode);
        assertEquals("Текущий режим: 3 (Z-отчеты)", text(a, R.id.txtMode));

        click(a, R.id.btnResetMode);
        click(a, R.id.btnUpdateMode);
        assertEquals("Текущий режим: 0 (Выбор)", text(a, R.id.txtMode));
    }

    @Test
    public void opensASessionAndReadsItsState() {
        connect(1);
        Activity a = page(SESSION);
        click(a, R.id.btnUpdateSession);
        assertEquals("Текущее состояние: Смена закрыта\nНомер смены: 0", text(a, R.id.txtSession));

        click(a, R.id.btnOpenSession);
        assertEquals("Результат [0]: Ошибок нет", toast());
        // Opening a second time fails with -7 and leaves session 1 open.
        click(a, R.id.btnOpenSession);
        assertEquals("Результат [-7]: Смена уже открыта", toast());
        click(a, R.id.btnUpdateSession);
        assertEquals("Текущее состояние: Смена открыта\nНомер смены: 1", text(a, R.id.txtSession));
    }

    @Test
    public void readsAndSetsTheDateAndTheTime() {
        ecr().enableDevice(true);
        Activity a = page(DATETIME);
        // 29 February is accepted because 2028 is a leap year.
        type(a, R.id.edDate, "29.02.2028");
        click(a, R.id.btnSetDate);
        type(a, R.id.edTime, "07:05:00");
        click(a, R.id.btnSetTime);
        click(a, R.id.btnUpdateDateTime);
        String shown = text(a, R.id.txtDateTime);
        // Only the first digit of the minutes is checked, so a few minutes passing after 07:05:00
        // is set still match.
        assertTrue(shown, shown.startsWith("Дата: 29.02.2028\nВремя: 07:0"));
    }

    @Test
    public void malformedDateOrTimeSendsNothing() {
        ecr().enableDevice(true);
        Activity a = page(DATETIME);
        Date sentDate = ecr().driver().get_Date(), sentTime = ecr().driver().get_Time();
        // 31 February doesn't exist, and the other two lack the day.month.year digits; each must
        // fail to parse.
        for (String date : new String[] {"31.02.2024", "1.1", "aa.bb.cccc"}) {
            type(a, R.id.edDate, date);
            click(a, R.id.btnSetDate);
            assertEquals(date, "Ошибка при разборе строки с датой!", toast());
        }
        // An hour of 25, a minute of 60, a missing seconds field and a non-digit are each refused.
        for (String time : new String[] {"25:00:00", "10:60:00", "10:00", "1x:00:00"}) {
            type(a, R.id.edTime, time);
            click(a, R.id.btnSetTime);
            assertEquals(time, "Ошибка при разборе строки со временем!", toast());
        }
        assertEquals(sentDate, ecr().driver().get_Date());
        assertEquals(sentTime, ecr().driver().get_Time());
        // The driver's date and time are as before and the last result is still 0, so nothing was
        // sent.
        assertEquals(0, ecr().resultCode());
    }
}
