/*
 * Stand-in for the fiscal register's vendor driver, which can't be had here: the driver's interface,
 * with only the members that the app calls. Fptr implements it as an in-memory register.
 */
package com.obvonex.drivers.fptr;

import android.content.Context;

import java.util.Date;

/**
 * Every put_X and every command returns the result code: 0 on success, negative on an error.
 * get_ResultCode, get_ResultDescription and get_BadParamDescription describe the last one.
 */
public interface IFptr {
    interface ErrorHandler {
        void onErrorOccurred(int code);
    }

    interface ScannerHandler {
        void onDataHandle(byte[] data);
    }

    void create(Context context);

    int put_ErrorHandler(ErrorHandler handler);

    int put_ScannerEventHandler(ScannerHandler handler);

    int get_ResultCode();

    String get_ResultDescription();

    String get_BadParamDescription();

    String get_Version();

    // Connection
    boolean get_DeviceEnabled();

    int put_DeviceEnabled(boolean enabled);

    String get_DeviceSettings();

    int put_DeviceSettings(String settings);

    // Properties
    int put_Alignment(int alignment);

    int put_TextWrap(int textWrap);

    String get_Caption();

    int put_Caption(String caption);

    int put_Name(String name);

    int put_Quantity(double quantity);

    int put_Price(double price);

    int put_PositionSum(double sum);

    double get_Summ();

    int put_Summ(double sum);

    int put_Department(int department);

    int put_Classifier(String classifier);

    int put_DiscountType(int type);

    int put_TaxNumber(int number);

    int put_SNOCode(int code);

    int put_EnableCheckSumm(boolean enabled);

    int put_CheckType(int type);

    int put_TypeClose(int type);

    int get_Mode();

    int put_Mode(int mode);

    Date get_Date();

    int put_Date(Date date);

    Date get_Time();

    int put_Time(Date time);

    int put_Barcode(String barcode);

    int put_BarcodeType(int type);

    int put_BarcodeEncoding(int encoding);

    int put_BarcodePrintType(int type);

    int put_BarcodeVersion(int version);

    int put_PrintBarcodeText(boolean print);

    int put_Height(int height);

    int put_Scale(double scale);

    int put_RegisterNumber(int number);

    int put_ReportType(int type);

    int get_Session();

    int put_Session(int session);

    int put_SessionEnd(int session);

    int get_DocNumber();

    int put_DocNumber(int number);

    int put_DocNumberEnd(int number);

    int put_ClearFlag(boolean clear);

    int put_CommandBuffer(String buffer);

    String get_AnswerBuffer();

    int put_TimeoutENQ(int timeout);

    int put_CaptionPurpose(int purpose);

    boolean get_CaptionIsSupported();

    String get_CaptionName();

    int put_ValuePurpose(int purpose);

    boolean get_ValueIsSupported();

    String get_ValueName();

    String get_ValueMapping();

    double get_Value();

    int put_Value(double value);

    // State filled in by GetStatus and GetRegister
    int get_CheckState();

    int get_CheckNumber();

    boolean get_SessionOpened();

    boolean get_Fiscal();

    String get_SerialNumber();

    int get_CharLineLength();

    boolean get_CheckPaperPresent();

    int get_Count();

    String get_INN();

    String get_MachineNumber();

    String get_InfoLine();

    int get_PrintPurpose();

    // Commands
    int GetStatus();

    int GetRegister();

    int SetMode();

    int ResetMode();

    int SetDate();

    int SetTime();

    int OpenSession();

    int OpenCheck();

    int Registration();

    int Return();

    int Annulate();

    int Buy();

    int BuyReturn();

    int BuyAnnulate();

    int Storno();

    int Payment();

    int CloseCheck();

    int CancelCheck();

    int PrintLastCheckCopy();

    int CashIncome();

    int CashOutcome();

    int PrintString();

    int PrintBarcode();

    int PrintHeader();

    int PrintFooter();

    int FullCut();

    int PartialCut();

    int OpenDrawer();

    int Beep();

    int Report();

    int RunCommand();

    int GetCaption();

    int SetCaption();

    int GetValue();

    int SetValue();
}
