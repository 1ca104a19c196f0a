/*
 * Drives the text, barcode, periphery and header/footer pages and compares the tape with what each
 * button must print. The test register's line holds 32 characters, which sets the alignment and
 * wrap results below.
 */
package com.obvonex.tests.fptr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Test;

import java.util.Arrays;

public class PrintPagesTest extends AppTest {

    private static Activity textPage(String text, int align, int wrap) {
        Activity a = page(TEXT);
        type(a, R.id.edText, text);
        ((RadioGroup) a.findViewById(R.id.grpAlign)).check(align);
        ((RadioGroup) a.findViewById(R.id.grpWrap)).check(wrap);
        return a;
    }

    @Test
    public void printsATextLineAlignedAndWrapped() {
        ecr().enableDevice(true);
        click(textPage("Привет, мир", R.id.alignCenter, R.id.wrapNone), R.id.btnPrintString);
        assertEquals("Результат [0]: Ошибок нет", toast());
        // The text has 11 characters, so centring it on 32 gives (32 − 11) / 2 = 10.5, rounded
        // down to 10 leading spaces.
        assertEquals(Arrays.asList("          Привет, мир"), tape());
    }

    @Test
    public void wrapAndAlignmentFollowTheRadioButtons() {
        ecr().enableDevice(true);
        String text = "Очень длинная строка текста для проверки переноса";
        click(textPage(text, R.id.alignRight, R.id.wrapWords), R.id.btnPrintString);
        // Word wrap breaks after the 31-character first part, right-aligned with one space; the
        // 17-character rest gets 15.
        assertEquals(Arrays.asList(" Очень длинная строка текста для", "               проверки переноса"), tape());

        tape().clear();
        click(textPage(text, R.id.alignLeft, R.id.wrapLine), R.id.btnPrintString);
        // Line wrap cuts at exactly 32 characters, the space included, and left alignment adds no
        // padding.
        assertEquals(Arrays.asList("Очень длинная строка текста для ", "проверки переноса"), tape());

        tape().clear();
        click(textPage(text, R.id.alignLeft, R.id.wrapNone), R.id.btnPrintString);
        // With no wrap, only the first 32 characters are printed and the rest is dropped.
        assertEquals(Arrays.asList("Очень длинная строка текста для "), tape());
    }

    private static Activity barcodePage(String barcode) {
        Activity a = page(BARCODE);
        type(a, R.id.edBarcode, barcode);
        ((RadioGroup) a.findViewById(R.id.grpBarcodeType)).check(R.id.radioEan13);
        ((RadioGroup) a.findViewById(R.id.grpAlign)).check(R.id.radioCenter);
        ((SeekBar) a.findViewById(R.id.seekHeigth)).setProgress(79);
        ((SeekBar) a.findViewById(R.id.seekScale)).setProgress(1);
        return a;
    }

    @Test
    public void printsABarcodeWithTypeAlignmentHeightAndScale() {
        ecr().enableDevice(true);
        Activity a = barcodePage("4600000000008");
        // The labels show progress plus one: height 79 shows as 80, and scale 1 as 200%.
        assertEquals("80", text(a, R.id.txtHeight));
        assertEquals("200%", text(a, R.id.txtScale));
        click(a, R.id.btnPrintBarcode);
        // Centre alignment is sent as 1.
        assertEquals(Arrays.asList("[ШК EAN-13: 4600000000008, выравнивание 1, высота 80, масштаб 200%]"), tape());
    }

    @Test
    public void aBadParameterAddsItsDescriptionToTheResult() {
        ecr().enableDevice(true);
        click(barcodePage(""), R.id.btnPrintBarcode);
        assertEquals("Результат [-6]: Неверное значение параметра\nBarcode", toast());
        // An empty barcode is refused with -6 naming Barcode, and nothing is printed.
        assertEquals(0, tape().size());
    }

    @Test
    public void peripheryCutsOpensTheDrawerAndBeeps() {
        ecr().enableDevice(true);
        Activity a = page(PERIPHERY);
        click(a, R.id.btnFullCut);
        click(a, R.id.btnPartialCut);
        click(a, R.id.btnOpenDrawer);
        click(a, R.id.btnBeep);
        assertEquals(Arrays.asList("<ПОЛНАЯ ОТРЕЗКА>", "<ЧАСТИЧНАЯ ОТРЕЗКА>", "<ДЕНЕЖНЫЙ ЯЩИК ОТКРЫТ>", "<ЗВУКОВОЙ СИГНАЛ>"), tape());
    }

    @Test
    public void clichePrintsTheHeaderAndTheFooter() {
        Activity a = page(CLICHE);
        click(a, R.id.btnPrintHeader);
        // Before connecting, the header isn't printed and -1 comes back.
        assertEquals("Результат [-1]: Нет связи", toast());

        ecr().enableDevice(true);
        click(a, R.id.btnPrintHeader);
        click(a, R.id.btnPrintFooter);
        assertEquals(Arrays.asList("ООО \"Ромашка\"", "г. Москва, ул. Ленина, 1", "Спасибо за покупку!", "Ждем вас снова"), tape());
    }
}
