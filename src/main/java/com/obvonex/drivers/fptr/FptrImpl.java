/*
 * Wraps one fiscal printer driver object behind simple methods that return the driver's result
 * code or read one of its properties. Each operation sets the needed properties on the driver,
 * runs one driver action, then reads get_ResultCode through resultCode(), so a result of 0 counts
 * as success throughout. Item operations check the code after setting quantity and price, and stop
 * before the action when it is nonzero. Driver errors and scanner input reach the two inner
 * handler classes, which only write to the Android log. Device settings are read as XML text and
 * parsed again on every key lookup.
 */
package com.obvonex.drivers.fptr;

import android.content.Context;
import android.util.Log;

import com.obvonex.drivers.fptr.settings.DeviceSettings;

import java.util.Date;

@SuppressWarnings("unused")
public class FptrImpl {
    /**
     * Log tag used by both inner handler classes, which read it from the enclosing instance.
     */
    private final String TAG = "FptrImpl";

    /**
     * The only driver instance; every method below reads or writes its properties, so values set
     * by one call are still held in the same object when the next call runs.
     */
    private IFptr driver;

    //-------------------------------
    public FptrImpl(Context cnt) {
        // The driver is built and given the Android context before the error and scanner handlers
        // are attached to it.
        driver = new Fptr();
        driver.create(cnt);

        driver.put_ErrorHandler(new ErrorHandler());
        driver.put_ScannerEventHandler(new ScannerHandler());
    }

    //-------------------------------
    class ErrorHandler implements IFptr.ErrorHandler {
        @Override
        public void onErrorOccurred(int code) {
            // Only logs the numeric code; callers still learn of failures through resultCode().
            Log.d(TAG, String.format("Error occured: %d", code));
        }
    }

    //-------------------------------
    class ScannerHandler implements IFptr.ScannerHandler {
        @Override
        public void onDataHandle(byte[] data) {
            // Builds a printable line from the raw scanner bytes by string concatenation, one byte
            // per loop step.
            String answer = "";

            for (int i = 0; i < data.length; i++) {
                // Java bytes are signed, so this branch takes control characters, space and every
                // byte from 0x80 up; for example 0x0D gives "#13 ", 0x20 gives "#32 " and 0xFF
                // gives "#-1 ".
                if (data[i] <= 0x20) {
                    answer += String.format("#%02d ", data[i]);
                } else {
                    // Any other byte is decoded alone with the platform default charset, so 0x41
                    // appends "A".
                    answer += (new String(data, i, 1));
                }
            }

            Log.d(TAG, String.format("Scanner data: %s", answer));
        }
    }

    //-------------------------------
    public IFptr driver() {
        return driver;
    }

    //-------------------------------
    public boolean isDeviceEnabled() {
        // When the driver field is null, the status getters in this group return a fixed fallback
        // (false, 0 or an empty string) instead of calling it.
        return (driver != null) ? driver.get_DeviceEnabled() : false;
    }

    //-------------------------------
    public int charLineLength() {
        return (driver != null) ? driver.get_CharLineLength() : 0;
    }

    //-------------------------------
    public String serialNumber() {
        return (driver != null) ? driver.get_SerialNumber() : "";
    }

    //-------------------------------
    public boolean isFiscal() {
        return (driver != null) ? driver.get_Fiscal() : false;
    }

    //-------------------------------
    public boolean isSessionOpened() {
        return (driver != null) ? driver.get_SessionOpened() : false;
    }

    //-------------------------------
    public boolean isPaperPresent() {
        return (driver != null) ? driver.get_CheckPaperPresent() : false;
    }

    //-------------------------------
    public Date dateTime() {
        // Joins two driver properties into one Date: the object from get_Date keeps its day, and
        // its hours, minutes and seconds are overwritten from get_Time in the local time zone.
        Date res = driver.get_Date();
        Date m = driver.get_Time();
        // For example, a time of 14:05:30 sets the hours to 14, the minutes to 5 and the seconds
        // to 30; milliseconds stay as get_Date returned them.
        res.setHours(m.getHours());
        res.setMinutes(m.getMinutes());
        res.setSeconds(m.getSeconds());

        return res;
    }

    //-------------------------------
    public int mode() {
        return (driver != null) ? driver.get_Mode() : 0;
    }

    //-------------------------------
    public int checkState() {
        return driver.get_CheckState();
    }

    //-------------------------------
    public int checkNumber() {
        return driver.get_CheckNumber();
    }

    //-------------------------------
    public int docNumber() {
        return driver.get_DocNumber();
    }

    //-------------------------------
    public int session() {
        return driver.get_Session();
    }

    //-------------------------------
    public String version() {
        // Returns "???" rather than an empty string when the driver field is null.
        return (driver != null) ? driver.get_Version() : "???";
    }

    //-------------------------------
    public int resultCode() {
        return driver.get_ResultCode();
    }

    //-------------------------------
    public String resultDescription() {
        return driver.get_ResultDescription();
    }

    //-------------------------------
    public String badParamDescription() {
        return driver.get_BadParamDescription();
    }

    //-------------------------------
    public int enableDevice(boolean enable) {
        driver.put_DeviceEnabled(enable);
        // Same pattern as the other actions: the code returned is whatever the driver holds after
        // the action, read once more through get_ResultCode.
        return resultCode();
    }

    //-------------------------------
    public int beep() {
        driver.Beep();
        return resultCode();
    }

    //-------------------------------
    public int openDrawer() {
        driver.OpenDrawer();
        return resultCode();
    }

    //-------------------------------
    public int updateStatus() {
        driver.GetStatus();
        return resultCode();
    }

    //-------------------------------
    public int setDate(Date date) {
        // If storing the date already left a nonzero result code, SetDate is not called and that
        // code is returned; setTime below works the same way.
        driver.put_Date(date);
        if (resultCode() != 0) {
            return resultCode();
        }

        driver.SetDate();
        return resultCode();
    }

    //-------------------------------
    public int setTime(Date time) {
        driver.put_Time(time);
        if (resultCode() != 0) {
            return resultCode();
        }

        driver.SetTime();
        return resultCode();
    }

    //-------------------------------
    public int setMode(int mode) {
        // The result code is not checked between storing the mode and SetMode, so only the code
        // left after SetMode is returned.
        driver.put_Mode(mode);
        driver.SetMode();

        return resultCode();
    }

    //-------------------------------
    public int resetMode() {
        driver.ResetMode();
        return resultCode();
    }

    //-------------------------------
    public int paperCutFull() {
        driver.FullCut();
        return resultCode();
    }

    //-------------------------------
    public int paperCutPartial() {
        driver.PartialCut();

        return resultCode();
    }

    //-------------------------------
    public int printHeader() {
        driver.PrintHeader();

        return resultCode();
    }

    //-------------------------------
    public int printFooter() {
        driver.PrintFooter();

        return resultCode();
    }

    //-------------------------------
    public int printBarcode(String data, int alignment, int height, int type, double scale) {
        // Only data, alignment, height, type and scale come from the caller; the other barcode
        // properties are set to fixed values on every call.
        driver.put_Barcode(data);
        driver.put_Alignment(alignment);
        driver.put_Height(height);
        driver.put_BarcodeType(type);
        driver.put_BarcodeEncoding(1);
        driver.put_BarcodePrintType(2);
        // Barcode text printing is switched off on every call, so callers cannot turn it on
        // through this method.
        driver.put_PrintBarcodeText(false);
        driver.put_Scale(scale);
        driver.put_BarcodeVersion(0);

        driver.PrintBarcode();
        return resultCode();
    }

    //-------------------------------
    public int openCheck(int type) {
        driver.put_CheckType(type);
        driver.OpenCheck();

        return resultCode();
    }

    //-------------------------------
    public int payment(double sum, int type) {
        // Summ and TypeClose are the same properties that cashIn, cashOut, closeCheck and
        // getRegister set, so each of those methods stores them again before its own action.
        driver.put_Summ(sum);
        driver.put_TypeClose(type);
        driver.Payment();

        return resultCode();
    }

    //-------------------------------
    public int cancelCheck() {
        driver.CancelCheck();

        return resultCode();
    }

    //-------------------------------
    public int closeCheck(int type) {
        driver.put_TypeClose(type);
        driver.CloseCheck();

        return resultCode();
    }

    //-------------------------------
    public int openSession() {
        // Caption is the property printString fills with its line, so it is set to an empty string
        // here before OpenSession instead of being left as it was.
        driver.put_Caption("");
        driver.OpenSession();

        return resultCode();
    }

    //-------------------------------
    public int cashIn(double sum) {
        driver.put_Summ(sum);
        driver.CashIncome();

        return resultCode();
    }

    //-------------------------------
    public int cashOut(double sum) {
        driver.put_Summ(sum);
        driver.CashOutcome();

        return resultCode();
    }

    //-------------------------------
    public int registration(String name, int textWrap, int alignment, double qtty, double price, int dep) {
        // Name, wrap and alignment are set without checks; the result code is first read after the
        // quantity is stored.
        driver.put_Name(name);
        driver.put_TextWrap(textWrap);
        driver.put_Alignment(alignment);
        driver.put_Quantity(qtty);
        // A nonzero code here returns before the price is stored, and Registration is not called.
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Price(price);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Department(dep);

        driver.Registration();

        return resultCode();
    }

    //-------------------------------
    public int registrationNew(String name, int textWrap, int alignment, double qtty, double price, double summ, int dep,
                               double discount, int discountType, int tax, int sno, String param) {
        driver.put_Name(name);
        driver.put_TextWrap(textWrap);
        driver.put_Alignment(alignment);
        driver.put_Quantity(qtty);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Price(price);
        if (resultCode() != 0) {
            return resultCode();
        }

        driver.put_PositionSum(summ);
        if (resultCode() != 0) {
            return resultCode();
        }

        driver.put_Department(dep);
        // Unlike registration, this variant also stores the position sum, classifier, tax number,
        // SNO code and discount type, and checks the result code after storing the position sum as
        // well.
        driver.put_Classifier(param);
        driver.put_TaxNumber(tax);
        driver.put_SNOCode(sno);
        driver.put_DiscountType(discountType);
        // The discount amount is passed through the same Summ property that payment and the cash
        // methods use.
        driver.put_Summ(discount);

        driver.Registration();

        return resultCode();
    }

    //-------------------------------
    public int annulate(String name, int textWrap, int alignment, double qtty, double price, boolean checkSum) {
        driver.put_Name(name);
        driver.put_TextWrap(textWrap);
        driver.put_Alignment(alignment);
        driver.put_Quantity(qtty);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Price(price);
        if (resultCode() != 0) {
            return resultCode();
        }
        // The checkSum flag is stored only after both quantity and price have been stored without
        // a nonzero code.
        driver.put_EnableCheckSumm(checkSum);

        driver.Annulate();

        return resultCode();
    }

    //-------------------------------
    public int refund(String name, int textWrap, int alignment, double qtty, double price, boolean checkSum) {
        driver.put_Name(name);
        driver.put_TextWrap(textWrap);
        driver.put_Alignment(alignment);
        driver.put_Quantity(qtty);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Price(price);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_EnableCheckSumm(checkSum);

        // Same steps as annulate except that the final action is Return.
        driver.Return();

        return resultCode();
    }

    //-------------------------------
    public int storno(String name, int textWrap, int alignment, double qtty, double price, int dep) {
        driver.put_Name(name);
        driver.put_TextWrap(textWrap);
        driver.put_Alignment(alignment);
        driver.put_Quantity(qtty);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Price(price);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Department(dep);

        driver.Storno();

        return resultCode();
    }

    //-------------------------------
    public int buy(String name, int textWrap, int alignment, double qtty, double price, int dep, boolean checkSum) {
        driver.put_Name(name);
        driver.put_TextWrap(textWrap);
        driver.put_Alignment(alignment);
        driver.put_Quantity(qtty);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Price(price);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_EnableCheckSumm(checkSum);
        driver.put_Department(dep);

        driver.Buy();

        return resultCode();
    }

    //-------------------------------
    public int annulateBuy(String name, int textWrap, int alignment, double qtty, double price) {
        driver.put_Name(name);
        driver.put_TextWrap(textWrap);
        driver.put_Alignment(alignment);
        driver.put_Quantity(qtty);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Price(price);
        if (resultCode() != 0) {
            return resultCode();
        }

        // Unlike buy, this method and refundBuy store no department and no checksum flag before
        // the action.
        driver.BuyAnnulate();

        return resultCode();
    }

    //-------------------------------
    public int refundBuy(String name, int textWrap, int alignment, double qtty, double price) {
        driver.put_Name(name);
        driver.put_TextWrap(textWrap);
        driver.put_Alignment(alignment);
        driver.put_Quantity(qtty);
        if (resultCode() != 0) {
            return resultCode();
        }
        driver.put_Price(price);
        if (resultCode() != 0) {
            return resultCode();
        }

        driver.BuyReturn();

        return resultCode();
    }

    //-------------------------------
    public int printString(String line, int textWrap, int alignment) {
        driver.put_TextWrap(textWrap);
        driver.put_Alignment(alignment);
        // The line travels through the Caption property, which openSession also writes.
        driver.put_Caption(line);

        driver.PrintString();

        return resultCode();
    }

    //-------------------------------
    public String deviceSettings() {
        return driver.get_DeviceSettings();
    }

    //-------------------------------
    public void setDeviceSettings(String settings) {
        // The enabled state is read first, the device is disabled while the new settings are
        // stored, then the earlier state is put back, so a device that was disabled stays
        // disabled. No result code is returned; callers can read resultCode() afterwards.
        boolean on = driver.get_DeviceEnabled();
        driver.put_DeviceEnabled(false);
        driver.put_DeviceSettings(settings);
        driver.put_DeviceEnabled(on);
    }

    //-------------------------------
    public int getRegister(int num, int param1, int param2) {
        // some registers need the check type, register 3 also the payment type
        switch (num) {
            case 1:
            case 2:
            case 6:
            case 7:
                // Register numbers 1, 2, 6 and 7 take only param1; any number the switch does not
                // list sets neither property and ignores both params.
                driver.put_CheckType(param1);
                break;
            case 3:
                driver.put_CheckType(param1);
                driver.put_TypeClose(param2);
                break;
        }

        // The register number is stored after any check or close type, just before GetRegister
        // runs.
        driver.put_RegisterNumber(num);
        driver.GetRegister();
        return resultCode();
    }

    //-------------------------------
    public String inn() {
        return driver.get_INN();
    }

    //-------------------------------
    public String machineNumber() {
        return driver.get_MachineNumber();
    }

    //-------------------------------
    public double sum() {
        return driver.get_Summ();
    }

    //-------------------------------
    public int count() {
        return driver.get_Count();
    }

    //-------------------------------
    public int printPurpose() {
        return driver.get_PrintPurpose();
    }

    //-------------------------------
    public String infoLine() {
        return driver.get_InfoLine();
    }

    //-------------------------------
    public String setting (String key) {
        // Fetches the whole settings XML and parses it into a new DeviceSettings object on every
        // call, so each wrapper below reads the driver's settings again.
        DeviceSettings settings = new DeviceSettings();
        settings.fromXML(deviceSettings());

        return settings.get(key);
    }

    //-------------------------------
    public String deviceName() {
        // These wrappers differ only in the key they pass; the transport is read from the "Port"
        // key.
        return setting("DeviceName");
    }

    //-------------------------------
    public String deviceBluetoothAddress() {
        return setting("MACAddress");
    }

    //-------------------------------
    public String deviceIPAddress() {
        return setting("IPAddress");
    }

    //-------------------------------
    public String deviceIPPort() {
        return setting("IPPort");
    }

    //-------------------------------
    public String deviceTransport() {
        return setting("Port");
    }

    //-------------------------------
    public int deviceVID() {
        int res = 0;

        try {
            // Integer.parseInt throws NumberFormatException for null or non-decimal text, so a
            // value such as "abc" leaves res at 0, while "1234" gives 1234.
            res = Integer.parseInt(setting("Vid"));
        } catch (NumberFormatException ignored) {
        }

        return res;
    }

    //-------------------------------
    public int devicePID() {
        int res = 0;

        try {
            // Same parsing as deviceVID, read from the "Pid" key, with 0 returned when the text
            // does not parse.
            res = Integer.parseInt(setting("Pid"));
        } catch (NumberFormatException ignored) {
        }

        return res;
    }
}
