/*
 * Stand-in for the fiscal register and its vendor driver, which can't be had here. An in-memory
 * register: it keeps its mode, session, checks, registers, clock, captions and values, and the
 * tape of the lines it prints, and answers every command from that state and from what the app
 * sends. It connects to nothing.
 */
package com.obvonex.drivers.fptr;

import android.content.Context;
import android.util.Log;

import com.obvonex.drivers.fptr.settings.DeviceSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Fptr implements IFptr {
    private static final String TAG = "Fptr";

    public static final int OK = 0;
    public static final int NO_CONNECTION = -1;
    public static final int WRONG_MODE = -3;
    public static final int WRONG_CHECK_STATE = -4;
    public static final int NOT_ENOUGH_CASH = -5;
    public static final int BAD_PARAM = -6;
    public static final int WRONG_SESSION_STATE = -7;

    // Fixed properties of the device
    private static final String VERSION = "1.0 (заглушка ККТ)";
    private static final String SERIAL_NUMBER = "00000001";
    private static final String EKLZ_NUMBER = "0000000001";
    private static final String INN = "7700000000";
    private static final String MACHINE_NUMBER = "0000000001000001";
    private static final String INFO_LINE = "Модель: заглушка ККТ, версия 1.0, подверсия 0";
    private static final int REREGISTRATIONS_LEFT = 4;
    private static final int FP_SESSION_RECORDS = 2000;
    private static final int PACKET_SIZE = 256;
    private static final int EKLZ_ACTIVATION = 1;
    private static final int PRINT_STATION = 1;
    private static final String DEFAULT_SETTINGS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings>"
            + "<value name=\"Port\">USB</value><value name=\"Vid\">1155</value><value name=\"Pid\">22336</value>"
            + "<value name=\"DeviceName\">ККТ (USB)</value><value name=\"IPAddress\"></value>"
            + "<value name=\"IPPort\"></value><value name=\"MACAddress\"></value></settings>";

    // Captions (header and footer lines, a date, a time) and values (sound, cutting, line width)
    private static final int CAPTION_HEADER = 1, CAPTION_FOOTER = 3;
    private static final int VALUE_SOUND = 1, VALUE_CUT = 2, VALUE_LINE_LENGTH = 3;

    private static final String[] CHECK_NAMES = {"", "ПРОДАЖА", "ВОЗВРАТ", "АННУЛИРОВАНИЕ", "ПОКУПКА",
            "ВОЗВРАТ ПОКУПКИ", "АННУЛИРОВАНИЕ ПОКУПКИ"};
    // Sign of a check's cash flow: sales and buy returns bring cash in, the others take it out
    private static final int[] CHECK_SIGN = {0, 1, -1, -1, -1, 1, 1};
    private static final String[] BARCODE_NAMES = {"EAN-8", "EAN-13", "UPC-A", "Code 39", "QR", "PDF417",
            "ITF-14", "Interleaved 2 of 5"};
    private static final int[] REPORT_TYPES = {0, 1, 2, 7, 34, 35, 36, 42, 50, 51};

    private static class Param {
        final String name;
        final String mapping;
        final double min, max;
        String text;
        double value;

        Param(String name, String text, String mapping, double value, double min, double max) {
            this.name = name;
            this.text = text;
            this.mapping = mapping;
            this.value = value;
            this.min = min;
            this.max = max;
        }
    }

    private static class Position {
        final String name;
        final double price;
        double quantity, sum;

        Position(String name, double quantity, double price, double sum) {
            this.name = name;
            this.quantity = quantity;
            this.price = price;
            this.sum = sum;
        }
    }

    private static class Document {
        final int number, session;
        final List<String> lines;

        Document(int number, int session, List<String> lines) {
            this.number = number;
            this.session = session;
            this.lines = lines;
        }
    }

    private ErrorHandler errorHandler;
    private ScannerHandler scannerHandler;
    private int resultCode = OK;
    private String resultDescription = "Ошибок нет";
    private String badParamDescription = "";

    // Properties
    private boolean deviceEnabled;
    private String deviceSettings = DEFAULT_SETTINGS;
    private int alignment, textWrap, department, discountType, checkType = 1, typeClose, mode;
    private int barcodeType, height = 50, registerNumber = 1, reportType = 2, session, sessionEnd;
    private int docNumber, docNumberEnd, timeoutENQ = 5000, captionPurpose, valuePurpose;
    private int checkState, checkNumber, count, printPurpose = PRINT_STATION, taxNumber, snoCode;
    private int charLineLength;
    private String caption = "", name = "", classifier = "", barcode = "", answerBuffer = "";
    private String serialNumber = SERIAL_NUMBER, infoLine = "", inn = "", machineNumber = "";
    private double quantity, price, positionSum, summ, scale = 100, value;
    private boolean enableCheckSumm, clearFlag, discountSet, sessionOpened;
    private Date date = new Date(), time = new Date();
    private byte[] commandBuffer = new byte[0];

    // The register's own state
    private final Map<Integer, Param> captions = new TreeMap<Integer, Param>();
    private final Map<Integer, Param> values = new TreeMap<Integer, Param>();
    private final List<String> tape = new ArrayList<String>();
    private final List<Document> journal = new ArrayList<Document>();
    private final List<Position> positions = new ArrayList<Position>();
    private final List<String> checkLines = new ArrayList<String>();
    private List<String> lastCheck = null;
    private final Date fiscalized = new Date();
    private Date sessionClosed = fiscalized;
    private long clockOffset;
    private int deviceMode, openCheck, sessionNumber, checkCounter, docCounter, zReports;
    private boolean sessionOpen;
    private final double[] paid = new double[10];
    private double cash, cashInSum, cashOutSum, revenue, sessionTotal, grandTotal, lastRecordSum;
    private int cashInCount, cashOutCount;
    private final double[] registrationSums = new double[7], stornoSums = new double[7];
    private final int[] registrationCounts = new int[7], stornoCounts = new int[7];
    private final double[][] payments = new double[7][10];
    private final Map<Integer, Double> departments = new TreeMap<Integer, Double>();

    @Override
    public void create(Context context) {
        captions.put(1, new Param("Клише, строка 1", "ООО \"Ромашка\"", null, 0, 0, 0));
        captions.put(2, new Param("Клише, строка 2", "г. Москва, ул. Ленина, 1", null, 0, 0, 0));
        captions.put(3, new Param("Рекламный текст, строка 1", "Спасибо за покупку!", null, 0, 0, 0));
        captions.put(4, new Param("Рекламный текст, строка 2", "Ждем вас снова", null, 0, 0, 0));
        captions.put(5, new Param("Дата ввода в эксплуатацию", "01.01.2026", null, 0, 0, 0));
        captions.put(6, new Param("Время автоматического закрытия смены", "23:59", null, 0, 0, 0));
        values.put(VALUE_SOUND, new Param("Звуковой сигнал", null, null, 1, 0, 1));
        values.put(VALUE_CUT, new Param("Отрезка чека", null, "0:Нет;1:Полная;2:Частичная", 1, 0, 2));
        values.put(VALUE_LINE_LENGTH, new Param("Ширина строки", null, null, 32, 20, 64));
        charLineLength = lineLength();
    }

    /** The lines the register has printed, oldest first. */
    public List<String> getTape() {
        return tape;
    }

    /** Delivers bytes from the register's scanner to the ScannerHandler, as the scanner would. */
    public void scan(byte[] data) {
        if (deviceEnabled && scannerHandler != null) {
            scannerHandler.onDataHandle(data);
        }
    }

    // ------------------------------------------------------------------ results

    private int ok() {
        resultCode = OK;
        resultDescription = "Ошибок нет";
        return OK;
    }

    private int fail(int code, String description) {
        resultCode = code;
        resultDescription = description;
        if (errorHandler != null) {
            errorHandler.onErrorOccurred(code);
        }
        return code;
    }

    private int badParam(String property) {
        badParamDescription = property;
        return fail(BAD_PARAM, "Неверное значение параметра");
    }

    /** Connected and, when mode is not negative, in that mode; else the failure is the result. */
    private boolean ready(int needMode) {
        if (!deviceEnabled) {
            fail(NO_CONNECTION, "Нет связи");
            return false;
        }
        if (needMode >= 0 && deviceMode != needMode) {
            fail(WRONG_MODE, "Неверный режим: нужен режим " + needMode);
            return false;
        }
        return true;
    }

    @Override
    public int put_ErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
        return ok();
    }

    @Override
    public int put_ScannerEventHandler(ScannerHandler handler) {
        scannerHandler = handler;
        return ok();
    }

    @Override
    public int get_ResultCode() {
        return resultCode;
    }

    @Override
    public String get_ResultDescription() {
        return resultDescription;
    }

    @Override
    public String get_BadParamDescription() {
        return badParamDescription;
    }

    @Override
    public String get_Version() {
        return VERSION;
    }

    // ------------------------------------------------------------------ connection

    @Override
    public boolean get_DeviceEnabled() {
        return deviceEnabled;
    }

    @Override
    public int put_DeviceEnabled(boolean enabled) {
        // Only a flag is set, and the call always succeeds; the real driver opens the connection
        // here and fails when the device does not answer.
        deviceEnabled = enabled;
        return ok();
    }

    @Override
    public String get_DeviceSettings() {
        return deviceSettings;
    }

    @Override
    public int put_DeviceSettings(String settings) {
        // The settings are only checked to parse and then kept; nothing connects with them,
        // whereas the real driver uses them to reach the device.
        if (settings == null || !new DeviceSettings().fromXML(settings)) {
            return badParam("DeviceSettings");
        }
        deviceSettings = settings;
        return ok();
    }

    // ------------------------------------------------------------------ properties

    @Override
    public int put_Alignment(int alignment) {
        if (alignment < 0 || alignment > 2) return badParam("Alignment");
        this.alignment = alignment;
        return ok();
    }

    @Override
    public int put_TextWrap(int textWrap) {
        if (textWrap < 0 || textWrap > 2) return badParam("TextWrap");
        this.textWrap = textWrap;
        return ok();
    }

    @Override
    public String get_Caption() {
        return caption;
    }

    @Override
    public int put_Caption(String caption) {
        if (caption == null) return badParam("Caption");
        this.caption = caption;
        return ok();
    }

    @Override
    public int put_Name(String name) {
        if (name == null) return badParam("Name");
        this.name = name;
        return ok();
    }

    @Override
    public int put_Quantity(double quantity) {
        if (quantity < 0) return badParam("Quantity");
        this.quantity = quantity;
        return ok();
    }

    @Override
    public int put_Price(double price) {
        if (price < 0) return badParam("Price");
        this.price = price;
        return ok();
    }

    @Override
    public int put_PositionSum(double sum) {
        if (sum < 0) return badParam("PositionSum");
        positionSum = sum;
        return ok();
    }

    @Override
    public double get_Summ() {
        return summ;
    }

    @Override
    public int put_Summ(double sum) {
        if (sum < 0) return badParam("Summ");
        summ = sum;
        return ok();
    }

    @Override
    public int put_Department(int department) {
        if (department < 0) return badParam("Department");
        this.department = department;
        return ok();
    }

    @Override
    public int put_Classifier(String classifier) {
        this.classifier = classifier;
        return ok();
    }

    @Override
    public int put_DiscountType(int type) {
        if (type < 0 || type > 1) return badParam("DiscountType");
        discountType = type;
        // The next position takes its discount from Summ
        discountSet = true;
        return ok();
    }

    @Override
    public int put_TaxNumber(int number) {
        taxNumber = number;
        return ok();
    }

    @Override
    public int put_SNOCode(int code) {
        snoCode = code;
        return ok();
    }

    @Override
    public int put_EnableCheckSumm(boolean enabled) {
        enableCheckSumm = enabled;
        return ok();
    }

    @Override
    public int put_CheckType(int type) {
        if (type < 1 || type > 6) return badParam("CheckType");
        checkType = type;
        return ok();
    }

    @Override
    public int put_TypeClose(int type) {
        if (type < 0 || type >= paid.length) return badParam("TypeClose");
        typeClose = type;
        return ok();
    }

    @Override
    public int get_Mode() {
        return mode;
    }

    @Override
    public int put_Mode(int mode) {
        if (mode < 0 || mode > 6) return badParam("Mode");
        this.mode = mode;
        return ok();
    }

    @Override
    public Date get_Date() {
        return new Date(date.getTime());
    }

    @Override
    public int put_Date(Date date) {
        if (date == null) return badParam("Date");
        this.date = new Date(date.getTime());
        return ok();
    }

    @Override
    public Date get_Time() {
        return new Date(time.getTime());
    }

    @Override
    public int put_Time(Date time) {
        if (time == null) return badParam("Time");
        this.time = new Date(time.getTime());
        return ok();
    }

    @Override
    public int put_Barcode(String barcode) {
        if (barcode == null || barcode.isEmpty()) return badParam("Barcode");
        this.barcode = barcode;
        return ok();
    }

    @Override
    public int put_BarcodeType(int type) {
        if (type < 0 || type >= BARCODE_NAMES.length) return badParam("BarcodeType");
        barcodeType = type;
        return ok();
    }

    /**
     * Here the encoding, print type, version and text flag of a barcode are ignored and not
     * stored; the real driver keeps them for the next barcode print.
     */
    @Override
    public int put_BarcodeEncoding(int encoding) {
        return ok();
    }

    @Override
    public int put_BarcodePrintType(int type) {
        return ok();
    }

    @Override
    public int put_BarcodeVersion(int version) {
        return ok();
    }

    @Override
    public int put_PrintBarcodeText(boolean print) {
        return ok();
    }

    @Override
    public int put_Height(int height) {
        if (height <= 0) return badParam("Height");
        this.height = height;
        return ok();
    }

    @Override
    public int put_Scale(double scale) {
        if (scale <= 0) return badParam("Scale");
        this.scale = scale;
        return ok();
    }

    @Override
    public int put_RegisterNumber(int number) {
        if (number < 1 || number > 30) return badParam("RegisterNumber");
        registerNumber = number;
        return ok();
    }

    @Override
    public int put_ReportType(int type) {
        for (int t : REPORT_TYPES) {
            if (t == type) {
                reportType = type;
                return ok();
            }
        }
        return badParam("ReportType");
    }

    @Override
    public int get_Session() {
        return session;
    }

    @Override
    public int put_Session(int session) {
        if (session < 0) return badParam("Session");
        this.session = session;
        return ok();
    }

    @Override
    public int put_SessionEnd(int session) {
        if (session < 0) return badParam("SessionEnd");
        sessionEnd = session;
        return ok();
    }

    @Override
    public int get_DocNumber() {
        return docNumber;
    }

    @Override
    public int put_DocNumber(int number) {
        if (number < 0) return badParam("DocNumber");
        docNumber = number;
        return ok();
    }

    @Override
    public int put_DocNumberEnd(int number) {
        if (number < 0) return badParam("DocNumberEnd");
        docNumberEnd = number;
        return ok();
    }

    @Override
    public int put_ClearFlag(boolean clear) {
        clearFlag = clear;
        return ok();
    }

    @Override
    public int put_CommandBuffer(String buffer) {
        String hex = buffer == null ? "" : buffer.replaceAll("\\s", "");
        if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
            return badParam("CommandBuffer");
        }
        commandBuffer = new byte[hex.length() / 2];
        for (int i = 0; i < commandBuffer.length; i++) {
            commandBuffer[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ok();
    }

    @Override
    public String get_AnswerBuffer() {
        return answerBuffer;
    }

    @Override
    public int put_TimeoutENQ(int timeout) {
        if (timeout < 0) return badParam("TimeoutENQ");
        timeoutENQ = timeout;
        return ok();
    }

    @Override
    public int put_CaptionPurpose(int purpose) {
        captionPurpose = purpose;
        return ok();
    }

    @Override
    public boolean get_CaptionIsSupported() {
        return captions.containsKey(captionPurpose);
    }

    @Override
    public String get_CaptionName() {
        return get_CaptionIsSupported() ? captions.get(captionPurpose).name : "";
    }

    @Override
    public int put_ValuePurpose(int purpose) {
        valuePurpose = purpose;
        return ok();
    }

    @Override
    public boolean get_ValueIsSupported() {
        return values.containsKey(valuePurpose);
    }

    @Override
    public String get_ValueName() {
        return get_ValueIsSupported() ? values.get(valuePurpose).name : "";
    }

    @Override
    public String get_ValueMapping() {
        Param p = values.get(valuePurpose);
        return p == null || p.mapping == null ? "" : p.mapping;
    }

    @Override
    public double get_Value() {
        return value;
    }

    @Override
    public int put_Value(double value) {
        this.value = value;
        return ok();
    }

    @Override
    public int get_CheckState() {
        return checkState;
    }

    @Override
    public int get_CheckNumber() {
        return checkNumber;
    }

    @Override
    public boolean get_SessionOpened() {
        return sessionOpened;
    }

    @Override
    public boolean get_Fiscal() {
        // Always true here, whatever the register has done; the real driver reports the device's
        // fiscal state.
        return true;
    }

    @Override
    public String get_SerialNumber() {
        return serialNumber;
    }

    @Override
    public int get_CharLineLength() {
        return charLineLength;
    }

    @Override
    public boolean get_CheckPaperPresent() {
        // Always true, since there is no paper sensor; the real driver reports whether the device
        // has paper.
        return true;
    }

    @Override
    public int get_Count() {
        return count;
    }

    @Override
    public String get_INN() {
        return inn;
    }

    @Override
    public String get_MachineNumber() {
        return machineNumber;
    }

    @Override
    public String get_InfoLine() {
        return infoLine;
    }

    @Override
    public int get_PrintPurpose() {
        return printPurpose;
    }

    // ------------------------------------------------------------------ state and clock

    private Date now() {
        // The clock is the host's system time shifted by clockOffset, which SetDate and SetTime
        // move; a real register keeps its own clock.
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    private int lineLength() {
        return (int) values.get(VALUE_LINE_LENGTH).value;
    }

    @Override
    public int GetStatus() {
        if (!ready(-1)) return resultCode;
        mode = deviceMode;
        checkState = openCheck;
        checkNumber = checkCounter;
        docNumber = docCounter;
        session = sessionNumber;
        sessionOpened = sessionOpen;
        serialNumber = SERIAL_NUMBER;
        charLineLength = lineLength();
        date = now();
        time = date;
        return ok();
    }

    @Override
    public int SetMode() {
        if (!ready(-1)) return resultCode;
        if (openCheck != 0) return fail(WRONG_CHECK_STATE, "Чек открыт: смена режима невозможна");
        deviceMode = mode;
        return ok();
    }

    @Override
    public int ResetMode() {
        if (!ready(-1)) return resultCode;
        if (openCheck != 0) return fail(WRONG_CHECK_STATE, "Чек открыт: смена режима невозможна");
        deviceMode = 0;
        return ok();
    }

    /** Moves the register's clock so that the given fields read as in wanted. */
    private int setClock(Date wanted, int... fields) {
        if (!ready(-1)) return resultCode;
        Calendar clock = Calendar.getInstance(), from = Calendar.getInstance();
        clock.setTime(now());
        from.setTime(wanted);
        for (int field : fields) {
            clock.set(field, from.get(field));
        }
        clockOffset = clock.getTimeInMillis() - System.currentTimeMillis();
        return ok();
    }

    @Override
    public int SetDate() {
        return setClock(date, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH);
    }

    @Override
    public int SetTime() {
        return setClock(time, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND);
    }

    @Override
    public int GetRegister() {
        if (!ready(-1)) return resultCode;
        switch (registerNumber) {
            case 1: summ = registrationSums[checkType]; break;
            case 2: summ = stornoSums[checkType]; break;
            case 3: summ = payments[checkType][typeClose]; break;
            case 4: summ = cashInSum; break;
            case 5: summ = cashOutSum; break;
            case 6: count = registrationCounts[checkType]; break;
            case 7: count = stornoCounts[checkType]; break;
            case 8: count = cashInCount; break;
            case 9: count = cashOutCount; break;
            case 10: summ = cash; break;
            case 11: summ = revenue; break;
            case 12: summ = sessionTotal; break;
            case 13:
            case 14: summ = round(grandTotal + sessionTotal); break;
            case 15: count = REREGISTRATIONS_LEFT; break;
            case 16: count = FP_SESSION_RECORDS - zReports; break;
            case 17: date = now(); time = date; break;
            case 18: sessionOpened = sessionOpen; date = sessionClosed; time = date; break;
            case 19: mode = deviceMode; checkState = openCheck; checkNumber = checkCounter; docNumber = docCounter; break;
            case 20: summ = checkSum(); break;
            case 21: session = sessionNumber; break;
            case 22: serialNumber = SERIAL_NUMBER; break;
            case 23: infoLine = INFO_LINE; break;
            case 24: charLineLength = lineLength(); break;
            case 25: count = PACKET_SIZE; break;
            case 26: count = EKLZ_ACTIVATION; break;
            case 27: inn = INN; machineNumber = MACHINE_NUMBER; session = 1; date = fiscalized; time = date; break;
            case 28: serialNumber = EKLZ_NUMBER; date = fiscalized; time = date; session = 1; break;
            case 29: printPurpose = PRINT_STATION; break;
            case 30: summ = lastRecordSum; break;
        }
        return ok();
    }

    // ------------------------------------------------------------------ printing

    private static double round(double sum) {
        return Math.round(sum * 100) / 100.0;
    }

    private static String money(double sum) {
        return String.format(Locale.ROOT, "%.2f", sum);
    }

    private void line(String text) {
        tape.add(text);
        if (openCheck != 0) {
            checkLines.add(text);
        }
        Log.d(TAG, text);
    }

    /** Prints text wrapped (0 none, 1 by words, 2 by characters) and aligned (0 left, 1 centre, 2 right) to the line. */
    private void printText(String text) {
        int width = lineLength();
        List<String> lines = new ArrayList<String>();
        if (textWrap == 1) {
            String current = "";
            for (String word : text.split(" +")) {
                if (current.isEmpty()) {
                    current = word;
                } else if (current.length() + 1 + word.length() <= width) {
                    current += " " + word;
                } else {
                    lines.add(current);
                    current = word;
                }
                for (; current.length() > width; current = current.substring(width)) {
                    lines.add(current.substring(0, width));
                }
            }
            lines.add(current);
        } else if (textWrap == 2) {
            for (int i = 0; i < text.length() || i == 0; i += width) {
                lines.add(text.substring(i, Math.min(text.length(), i + width)));
            }
        } else {
            lines.add(text.length() > width ? text.substring(0, width) : text);
        }
        for (String l : lines) {
            int pad = alignment == 2 ? width - l.length() : alignment == 1 ? (width - l.length()) / 2 : 0;
            line(spaces(pad) + l);
        }
    }

    /** Prints a label on the left and a figure on the right of one line. */
    private void printFigure(String label, String figure) {
        int pad = Math.max(1, lineLength() - label.length() - figure.length());
        line(label + spaces(pad) + figure);
    }

    private static String spaces(int count) {
        return new String(new char[count]).replace('\0', ' ');
    }

    @Override
    public int PrintString() {
        if (!ready(-1)) return resultCode;
        printText(caption);
        return ok();
    }

    @Override
    public int PrintBarcode() {
        if (!ready(-1)) return resultCode;
        if (barcode.isEmpty()) return badParam("Barcode");
        // A barcode is printed as one line of text naming its type and data, not as a barcode
        // image.
        line(String.format(Locale.ROOT, "[ШК %s: %s, выравнивание %d, высота %d, масштаб %.0f%%]",
                BARCODE_NAMES[barcodeType], barcode, alignment, height, scale));
        return ok();
    }

    private int printCaptions(int first) {
        if (!ready(-1)) return resultCode;
        for (int purpose = first; purpose < first + 2; purpose++) {
            line(captions.get(purpose).text);
        }
        return ok();
    }

    @Override
    public int PrintHeader() {
        return printCaptions(CAPTION_HEADER);
    }

    @Override
    public int PrintFooter() {
        return printCaptions(CAPTION_FOOTER);
    }

    /**
     * Cutting, opening the drawer and beeping only add a marked line to the tape; no mechanism is
     * driven.
     */
    private int mark(String text) {
        if (!ready(-1)) return resultCode;
        line("<" + text + ">");
        return ok();
    }

    @Override
    public int FullCut() {
        return mark("ПОЛНАЯ ОТРЕЗКА");
    }

    @Override
    public int PartialCut() {
        return mark("ЧАСТИЧНАЯ ОТРЕЗКА");
    }

    @Override
    public int OpenDrawer() {
        return mark("ДЕНЕЖНЫЙ ЯЩИК ОТКРЫТ");
    }

    @Override
    public int Beep() {
        // With the sound turned off the register stays silent
        if (values.get(VALUE_SOUND).value == 0) {
            return ready(-1) ? ok() : resultCode;
        }
        return mark("ЗВУКОВОЙ СИГНАЛ");
    }

    // ------------------------------------------------------------------ session and checks

    private void openSessionIfClosed() {
        if (!sessionOpen) {
            sessionOpen = true;
            sessionNumber++;
            docCounter++;
            line("СМЕНА " + sessionNumber + " ОТКРЫТА");
        }
    }

    @Override
    public int OpenSession() {
        if (!ready(1)) return resultCode;
        if (sessionOpen) return fail(WRONG_SESSION_STATE, "Смена уже открыта");
        if (!caption.isEmpty()) {
            printText(caption);
        }
        openSessionIfClosed();
        return ok();
    }

    private int beginCheck(int type) {
        if (!ready(1)) return resultCode;
        if (openCheck != 0) return fail(WRONG_CHECK_STATE, "Чек уже открыт");
        openSessionIfClosed();
        openCheck = type;
        line(CHECK_NAMES[type]);
        return ok();
    }

    @Override
    public int OpenCheck() {
        return beginCheck(checkType);
    }

    private double checkSum() {
        double sum = 0;
        for (Position p : positions) {
            sum += p.sum;
        }
        return round(sum);
    }

    /** A position of a check of the given type: opens the check if none is open. */
    private int position(int type) {
        if (!ready(1)) return resultCode;
        if (openCheck != 0 && openCheck != type) {
            return fail(WRONG_CHECK_STATE, "Открыт чек другого типа: " + CHECK_NAMES[openCheck]);
        }
        double sum = positionSum > 0 ? positionSum : round(quantity * price);
        double discount = discountSet ? round(discountType == 1 ? sum * summ / 100 : summ) : 0;
        positionSum = 0;
        discountSet = false;
        if (discount > sum) return badParam("Summ");
        sum = round(sum - discount);
        if (enableCheckSumm && CHECK_SIGN[type] < 0 && checkSum() + sum > cash) {
            return fail(NOT_ENOUGH_CASH, "Недостаточно наличности в кассе");
        }
        if (openCheck == 0 && beginCheck(type) != OK) return resultCode;
        positions.add(new Position(name, quantity, price, sum));
        registrationSums[type] = round(registrationSums[type] + sum);
        registrationCounts[type]++;
        if (type == 1) {
            Double d = departments.get(department);
            departments.put(department, round((d == null ? 0 : d) + sum));
        }
        printText(name);
        printFigure(money(quantity) + " x " + money(price), "=" + money(sum + discount));
        if (discount > 0) {
            printFigure("СКИДКА", "=" + money(discount));
        }
        if (taxNumber != 0 || snoCode != 0) {
            printText("НАЛОГ " + taxNumber + ", СНО " + snoCode);
        }
        return ok();
    }

    @Override
    public int Registration() {
        return position(1);
    }

    @Override
    public int Return() {
        return position(2);
    }

    @Override
    public int Annulate() {
        return position(3);
    }

    @Override
    public int Buy() {
        return position(4);
    }

    @Override
    public int BuyReturn() {
        return position(5);
    }

    @Override
    public int BuyAnnulate() {
        return position(6);
    }

    @Override
    public int Storno() {
        if (!ready(1)) return resultCode;
        if (openCheck == 0) return fail(WRONG_CHECK_STATE, "Чек не открыт");
        for (Position p : positions) {
            if (p.name.equals(name) && p.price == price && p.quantity >= quantity) {
                double sum = Math.min(p.sum, round(quantity * price));
                p.quantity -= quantity;
                p.sum = round(p.sum - sum);
                stornoSums[openCheck] = round(stornoSums[openCheck] + sum);
                stornoCounts[openCheck]++;
                printText("СТОРНО " + name);
                printFigure(money(quantity) + " x " + money(price), "=" + money(sum));
                return ok();
            }
        }
        return fail(WRONG_CHECK_STATE, "Позиция для сторно не найдена");
    }

    private static String paymentName(int type) {
        return type == 0 ? "НАЛИЧНЫМИ" : "ТИП ОПЛАТЫ " + type;
    }

    @Override
    public int Payment() {
        if (!ready(1)) return resultCode;
        if (openCheck == 0) return fail(WRONG_CHECK_STATE, "Чек не открыт");
        paid[typeClose] = round(paid[typeClose] + summ);
        printFigure(paymentName(typeClose), "=" + money(summ));
        return ok();
    }

    private void endCheck() {
        openCheck = 0;
        positions.clear();
        checkLines.clear();
        Arrays.fill(paid, 0);
    }

    @Override
    public int CloseCheck() {
        if (!ready(1)) return resultCode;
        if (openCheck == 0) return fail(WRONG_CHECK_STATE, "Чек не открыт");
        double total = checkSum(), paidTotal = 0;
        for (double p : paid) {
            paidTotal += p;
        }
        if (paidTotal < total) {
            paid[typeClose] = round(paid[typeClose] + total - paidTotal);
            printFigure(paymentName(typeClose), "=" + money(total - paidTotal));
        }
        double change = Math.min(paid[0], Math.max(0, round(paidTotal - total)));
        paid[0] = round(paid[0] - change);
        printFigure("ИТОГ", "=" + money(total));
        if (change > 0) {
            printFigure("СДАЧА", "=" + money(change));
        }
        for (int i = 0; i < paid.length; i++) {
            payments[openCheck][i] = round(payments[openCheck][i] + paid[i]);
        }
        cash = round(cash + CHECK_SIGN[openCheck] * paid[0]);
        if (openCheck == 1) {
            revenue = round(revenue + total);
            sessionTotal = round(sessionTotal + total);
        } else if (openCheck == 2 || openCheck == 3) {
            revenue = round(revenue - total);
        }
        checkCounter++;
        docCounter++;
        line("ЧЕК " + checkCounter + "  ДОК " + docCounter);
        lastCheck = new ArrayList<String>(checkLines);
        journal.add(new Document(docCounter, sessionNumber, lastCheck));
        endCheck();
        int cut = (int) values.get(VALUE_CUT).value;
        if (cut != 0) {
            line(cut == 1 ? "<ПОЛНАЯ ОТРЕЗКА>" : "<ЧАСТИЧНАЯ ОТРЕЗКА>");
        }
        return ok();
    }

    @Override
    public int CancelCheck() {
        if (!ready(-1)) return resultCode;
        if (openCheck == 0) return fail(WRONG_CHECK_STATE, "Чек не открыт");
        line("ЧЕК АННУЛИРОВАН");
        endCheck();
        return ok();
    }

    @Override
    public int PrintLastCheckCopy() {
        if (!ready(-1)) return resultCode;
        if (openCheck != 0) return fail(WRONG_CHECK_STATE, "Чек открыт");
        if (lastCheck == null) return fail(WRONG_CHECK_STATE, "Нет закрытого чека");
        line("КОПИЯ ЧЕКА");
        for (String l : lastCheck) {
            line(l);
        }
        return ok();
    }

    private int cashDocument(boolean in) {
        if (!ready(1)) return resultCode;
        if (openCheck != 0) return fail(WRONG_CHECK_STATE, "Чек открыт");
        if (!in && summ > cash) return fail(NOT_ENOUGH_CASH, "Недостаточно наличности в кассе");
        openSessionIfClosed();
        if (in) {
            cashInSum = round(cashInSum + summ);
            cashInCount++;
        } else {
            cashOutSum = round(cashOutSum + summ);
            cashOutCount++;
        }
        cash = round(cash + (in ? summ : -summ));
        docCounter++;
        printFigure(in ? "ВНЕСЕНИЕ" : "ВЫПЛАТА", "=" + money(summ));
        return ok();
    }

    @Override
    public int CashIncome() {
        return cashDocument(true);
    }

    @Override
    public int CashOutcome() {
        return cashDocument(false);
    }

    // ------------------------------------------------------------------ reports

    @Override
    public int Report() {
        boolean clearing = reportType == 0 || reportType == 1;
        if (!ready(clearing ? 3 : 2)) return resultCode;
        switch (reportType) {
            case 0:
                line("ГАШЕНИЕ КОНТРОЛЬНОЙ ЛЕНТЫ");
                journal.clear();
                break;
            case 1:
                if (!sessionOpen) return fail(WRONG_SESSION_STATE, "Смена закрыта");
                line("СУТОЧНЫЙ ОТЧЕТ С ГАШЕНИЕМ");
                printTotals();
                closeSession();
                break;
            case 2:
                line("СУТОЧНЫЙ ОТЧЕТ БЕЗ ГАШЕНИЯ");
                printTotals();
                break;
            case 7:
                line("ОТЧЕТ ПО СЕКЦИЯМ");
                for (Map.Entry<Integer, Double> d : departments.entrySet()) {
                    printFigure("СЕКЦИЯ " + d.getKey(), "=" + money(d.getValue()));
                }
                break;
            case 42:
                line("СОСТОЯНИЕ РАСЧЕТОВ");
                printFigure("СМЕНА", String.valueOf(sessionNumber));
                printFigure("ЧЕКОВ", String.valueOf(checkCounter));
                printFigure("НАЛИЧНОСТЬ", "=" + money(cash));
                break;
            default:
                printJournal();
                break;
        }
        return ok();
    }

    private void printTotals() {
        printFigure("СМЕНА", String.valueOf(sessionNumber));
        for (int type = 1; type < CHECK_NAMES.length; type++) {
            if (registrationCounts[type] > 0) {
                printFigure(CHECK_NAMES[type], "=" + money(registrationSums[type]));
            }
        }
        printFigure("ВНЕСЕНИЯ", "=" + money(cashInSum));
        printFigure("ВЫПЛАТЫ", "=" + money(cashOutSum));
        printFigure("ВЫРУЧКА", "=" + money(revenue));
        printFigure("НАЛИЧНОСТЬ", "=" + money(cash));
        printFigure("СМЕННЫЙ ИТОГ", "=" + money(sessionTotal));
    }

    /** The Z report: closes the session and zeroes the session's registers. */
    private void closeSession() {
        grandTotal = round(grandTotal + sessionTotal);
        lastRecordSum = sessionTotal;
        sessionTotal = revenue = cashInSum = cashOutSum = 0;
        cashInCount = cashOutCount = 0;
        Arrays.fill(registrationSums, 0);
        Arrays.fill(stornoSums, 0);
        Arrays.fill(registrationCounts, 0);
        Arrays.fill(stornoCounts, 0);
        for (double[] p : payments) {
            Arrays.fill(p, 0);
        }
        departments.clear();
        sessionOpen = false;
        sessionClosed = now();
        zReports++;
        docCounter++;
        if (clearFlag) {
            journal.clear();
        }
    }

    /** Electronic journal reports: one document, all of them (full or short), or a range of documents or sessions. */
    private void printJournal() {
        line(reportType == 34 ? "ДОКУМЕНТ ИЗ ЭЖ" : reportType == 35 ? "ЭЖ, ПОЛНЫЙ" : reportType == 36 ? "ЭЖ, СОКРАЩЕННЫЙ"
                : reportType == 50 ? "ЭЖ ПО НОМЕРАМ ДОКУМЕНТОВ" : "ЭЖ ПО НОМЕРАМ СМЕН");
        for (Document d : journal) {
            boolean wanted = reportType == 34 ? d.number == docNumber
                    : reportType == 50 ? d.number >= docNumber && d.number <= docNumberEnd
                    : reportType == 51 ? d.session >= session && d.session <= sessionEnd : true;
            if (wanted) {
                line("ДОКУМЕНТ " + d.number + ", СМЕНА " + d.session);
                for (String l : reportType == 36 ? d.lines.subList(d.lines.size() - 1, d.lines.size()) : d.lines) {
                    line(l);
                }
            }
        }
    }

    // ------------------------------------------------------------------ low level

    @Override
    public int RunCommand() {
        if (!ready(-1)) return resultCode;
        // A loopback device: the answer is the bytes received
        StringBuilder answer = new StringBuilder();
        for (byte b : commandBuffer) {
            answer.append(answer.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
        }
        answerBuffer = answer.toString();
        return ok();
    }

    // ------------------------------------------------------------------ captions and values

    @Override
    public int GetCaption() {
        if (!ready(4)) return resultCode;
        if (!get_CaptionIsSupported()) return badParam("CaptionPurpose");
        caption = captions.get(captionPurpose).text;
        return ok();
    }

    @Override
    public int SetCaption() {
        if (!ready(4)) return resultCode;
        if (!get_CaptionIsSupported()) return badParam("CaptionPurpose");
        captions.get(captionPurpose).text = caption;
        return ok();
    }

    @Override
    public int GetValue() {
        if (!ready(4)) return resultCode;
        if (!get_ValueIsSupported()) return badParam("ValuePurpose");
        value = values.get(valuePurpose).value;
        return ok();
    }

    @Override
    public int SetValue() {
        if (!ready(4)) return resultCode;
        if (!get_ValueIsSupported()) return badParam("ValuePurpose");
        Param p = values.get(valuePurpose);
        if (value < p.min || value > p.max || value != Math.floor(value)) return badParam("Value");
        p.value = value;
        return ok();
    }
}
