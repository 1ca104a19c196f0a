/*
 * A test screen for a fiscal register that collects receipt data from spinners, text fields, a
 * check box and radio groups, and runs one driver call per button tap. Form contents live in
 * static fields that outlive the fragment: onPause copies the widgets into them and onStart copies
 * them back. onCreateView must run before onStart, because both copy methods use the widget fields
 * it sets. On each click, onClick re-reads and parses every field, using zero for bad numbers. It
 * then starts a RotationAwareEcrTask whose run method makes the one driver call that matches the
 * button id.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

public class RegistrationFragment extends IndexedFragment implements View.OnClickListener {

    /**
     * These statics belong to the class, not the instance, so a recreated fragment in the same
     * process gets back the last form state. storeFormData writes them and restoreFormData reads
     * them. Quantity starts at "1"; department, discount, tax number and SNO code start at "0".
     */
    private static int storeCheckType = 0;
    private static int storePaymentType = 0;
    private static String storePaymentSum = "";
    private static String storeText = "";
    private static String storeQuantity = "1";
    private static String storeDepartment = "0";
    private static String storePrice = "";
    private static String storePositionSum = "";
    /**
     * Holds a RadioGroup child id, not a mode number; onClick turns the checked id into the 0/1/2
     * value the driver receives.
     */
    private static int storeAlign = R.id.alignLeft;
    private static int storeWrap = R.id.wrapNone;

    private static String storeDiscount = "0";
    private static int storeDiscountType = 0;
    private static String storeTaxNumber = "0";
    private static String storeClassifier = "";
    private static String storeSNOCode = "0";


    /**
     * Position i in these labels maps to check type arrayCheckValues[i], so both arrays must keep
     * the same length and order; for example, position 3 sends 4.
     */
    private String[] arrayCheckTypes = {
        "Продажа",
        "Возврат",
        "Аннулирование",
        "Покупка",
        "Возврат покупки",
        "Аннулирование покупки"
    };
    private int[] arrayCheckValues = {
        1,
        2,
        3,
        4,
        5,
        6
    };
    /**
     * No value table: the spinner position is passed straight to the driver as the payment type,
     * so the first label sends 0 and the tenth sends 9.
     */
    private String[] arrayPaymentTypes = {
        "Наличные",
        "Тип оплаты 1",
        "Тип оплаты 2",
        "Тип оплаты 3",
        "Тип оплаты 4",
        "Тип оплаты 5",
        "Тип оплаты 6",
        "Тип оплаты 7",
        "Тип оплаты 8",
        "Тип оплаты 9"
    };

    private String[] arrayDiscountTypes = {
        "Процент",
        "Сумма"
    };

    /**
     * Mapped by spinner position from arrayDiscountTypes, with reversed values: position 0 sends 1
     * and position 1 sends 0.
     */
    private int[] arrayDiscountValues = {
        1,
        0
    };


    /**
     * The index goes into the arguments bundle instead of a constructor, so a fragment that
     * Android recreates still has it; onCreate reads it back.
     */
    public static RegistrationFragment newInstance(int index)
    {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public static RegistrationFragment newInstance(Bundle b) {
        // A bundle without "index" gives page 0.
        int index = b.getInt("index", 0);
        return newInstance(index);
    }

    @Override
    public void onCreate(Bundle myBundle)
    {
        super.onCreate(myBundle);
        // Relies on construction through newInstance; with no arguments bundle, getArguments()
        // returns null and this line throws NullPointerException.
        setShownIndex(getArguments().getInt("index", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Gives RotationAwareEcrTask the current activity; onPause clears it with resetContext, so
        // the two calls bracket the span from start to pause.
        RotationAwareEcrTask.setContext(getActivity(), null);
        // Runs after onCreateView, so the widget fields are already bound when the stored values
        // are pushed into them.
        restoreFormData();
    }

    @Override
    public void onPause() {
        super.onPause();
        RotationAwareEcrTask.resetContext();
        // Saving on every pause means the static fields hold the latest edits even if the fragment
        // is destroyed afterwards.
        storeFormData();
    }

    private void restoreFormData() {
        // Stored spinner positions are applied as they are; they index the adapters set in
        // onCreateView.
        spinCheckType.setSelection(storeCheckType);
        spinPaymentType.setSelection(storePaymentType);
        edPaymentSum.setText(storePaymentSum);
        edText.setText(storeText);
        edPrice.setText(storePrice);
        edPositionSum.setText(storePositionSum);
        edQuantity.setText(storeQuantity);
        edDepartment.setText(storeDepartment);
        // The stored value is a radio button id; if -1 was saved because nothing was checked,
        // check(-1) clears the group.
        grpAlign.check(storeAlign);
        grpWrap.check(storeWrap);
        spinDiscountType.setSelection(storeDiscountType);
        edSNOCode.setText(storeSNOCode);
        edTaxNumber.setText(storeTaxNumber);
        edDiscount.setText(storeDiscount);
        edClassifier.setText(storeClassifier);
    }

    private void storeFormData() {
        storePaymentSum = edPaymentSum.getText().toString();
        storePaymentType = spinPaymentType.getSelectedItemPosition();
        storeCheckType = spinCheckType.getSelectedItemPosition();
        storeText = edText.getText().toString();
        storePrice = edPrice.getText().toString();
        storePositionSum = edPositionSum.getText().toString();
        storeQuantity = edQuantity.getText().toString();
        storeDepartment = edDepartment.getText().toString();
        // getCheckedRadioButtonId returns -1 when no button is checked, and that -1 is stored
        // unchanged.
        storeAlign = grpAlign.getCheckedRadioButtonId();
        storeWrap = grpWrap.getCheckedRadioButtonId();
        storeClassifier = edClassifier.getText().toString();
        storeDiscount = edDiscount.getText().toString();
        storeTaxNumber = edTaxNumber.getText().toString();
        storeSNOCode = edSNOCode.getText().toString();
        storeDiscountType = spinDiscountType.getSelectedItemPosition();
    }


    private Spinner spinCheckType;
    private Spinner spinPaymentType;
    private Spinner spinDiscountType;

    private EditText edText;
    private EditText edQuantity;
    private EditText edPrice;
    private EditText edPositionSum;
    private EditText edDepartment;
    private EditText edPaymentSum;
    private EditText edDiscount;
    private EditText edTaxNumber;
    private EditText edSNOCode;
    private EditText edDiscountType;
    private EditText edClassifier;

    /**
     * Read only in onClick and passed only to refund, annulate and buy.
     */
    private CheckBox chkCheckSumm;

    private RadioGroup grpAlign;
    private RadioGroup grpWrap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.registration_page, container, false);
        
        // Every button routes to this fragment's single onClick, which tells them apart by view
        // id; a button missing from this list does nothing when tapped.
        v.findViewById(R.id.btnPayment).setOnClickListener(this);
        v.findViewById(R.id.btnOpenCheck).setOnClickListener(this);
        v.findViewById(R.id.btnCancelCheck).setOnClickListener(this);
        v.findViewById(R.id.btnCloseCheck).setOnClickListener(this);
        v.findViewById(R.id.btnSell).setOnClickListener(this);
        v.findViewById(R.id.btnReturn).setOnClickListener(this);
        v.findViewById(R.id.btnAnnulate).setOnClickListener(this);
        v.findViewById(R.id.btnBuy).setOnClickListener(this);
        v.findViewById(R.id.btnReturnBuy).setOnClickListener(this);
        v.findViewById(R.id.btnAnnulateBuy).setOnClickListener(this);
        v.findViewById(R.id.btnStorno).setOnClickListener(this);
        v.findViewById(R.id.btnPrintLastCheck).setOnClickListener(this);

        v.findViewById(R.id.btnSellNew).setOnClickListener(this);


        spinCheckType = (Spinner) v.findViewById(R.id.spinCheckType);
        spinPaymentType = (Spinner) v.findViewById(R.id.spinPaymentType);
        edPaymentSum = (EditText) v.findViewById(R.id.edPaymentSum);
        edText = (EditText) v.findViewById(R.id.edText);
        grpAlign = (RadioGroup) v.findViewById(R.id.grpAlign);
        grpWrap = (RadioGroup) v.findViewById(R.id.grpWrap);
        edDepartment = (EditText) v.findViewById(R.id.edDepartment);
        edPrice = (EditText) v.findViewById(R.id.edPrice);
        edPositionSum = (EditText) v.findViewById(R.id.edPositionSum);
        edQuantity = (EditText) v.findViewById(R.id.edQuantity);
        chkCheckSumm = (CheckBox) v.findViewById(R.id.chkCheckSumm);
        spinDiscountType = (Spinner) v.findViewById(R.id.spinDiscountType);
        edClassifier = (EditText) v.findViewById(R.id.edClassifier);
        edDiscount = (EditText) v.findViewById(R.id.edDiscount);
        edTaxNumber = (EditText) v.findViewById(R.id.edTaxNumber);
        edSNOCode = (EditText) v.findViewById(R.id.edSNOCode);

        // The adapter variable is reused for each of the three spinners, each of which gets its
        // own adapter over its own label array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayCheckTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCheckType.setAdapter(adapter);
        spinCheckType.setPrompt("Выберите тип чека");

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayPaymentTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinPaymentType.setAdapter(adapter);
        spinPaymentType.setPrompt("Выберите тип оплаты");

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayDiscountTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinDiscountType.setAdapter(adapter);
        spinDiscountType.setPrompt("Выберите тип скидки");

        return v;
    }

    private FptrImpl getECR()
    {
        // The driver comes from the application object, so it is shared across screens; it may be
        // null, which onClick checks before doing anything.
        return ((TestApplication)(getActivity().getApplication())).getFptr();
    }


    @Override
    public void onClick(final View view) {
        // Without a driver, a short toast is shown and no field is parsed or task started.
        final FptrImpl ecr = getECR();
        if (ecr == null) {
            Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinner position picks the real check type; for example, position 0 ("sale") sends
        // 1.
        final int checkType = arrayCheckValues[spinCheckType.getSelectedItemPosition()];
        final int paymentType = spinPaymentType.getSelectedItemPosition();
        final int discountType = arrayDiscountValues[spinDiscountType.getSelectedItemPosition()];

        final String strText = edText.getText().toString();
        final String strClassifier = edClassifier.getText().toString();

        final boolean checkSumm = chkCheckSumm.isChecked();
        int align = 0;
        // Left, no selection or any unlisted id gives 0, center gives 1 and right gives 2;
        // wrapping below uses the same scheme with none, words and line.
        switch (grpAlign.getCheckedRadioButtonId()) {
        case R.id.alignCenter: align = 1; break;
        case R.id.alignRight: align = 2; break;
        }
        int wrap = 0;
        switch (grpWrap.getCheckedRadioButtonId()) {
        case R.id.wrapWords: wrap = 1; break;
        case R.id.wrapLine: wrap = 2; break;
        }

        double paymentSum = 0d;
        try {
            // An empty field or a comma decimal such as "1,5" makes parseDouble throw
            // NumberFormatException, so the sum stays 0.
            paymentSum = Double.parseDouble(edPaymentSum.getText().toString());
        } catch (NumberFormatException e) {
        }

        // Unparsable input falls back to zero
        double dbl = 0d;
        try {
            dbl = Double.parseDouble(edPrice.getText().toString());
        } catch (NumberFormatException e) {
        }
        final double price = dbl;

        dbl = 0d;
        try {
            // An emptied quantity field sends quantity 0, not the form's default of "1".
            dbl = Double.parseDouble(edQuantity.getText().toString());
        } catch (NumberFormatException e) {
        }
        final double quantity = dbl;

        dbl = 0d;
        try {
            dbl = Double.parseDouble(edPositionSum.getText().toString());
        } catch (NumberFormatException e) {
        }
        final double positionSum = dbl;

        dbl = 0d;
        try {
            dbl = Double.parseDouble(edDiscount.getText().toString());
        } catch (NumberFormatException e) {
        }
        final double discount = dbl;

        int number = 0;
        try {
            // parseInt rejects decimals such as "1.0" and values beyond the int range, so both
            // become 0.
            number = Integer.parseInt(edDepartment.getText().toString());
        } catch (NumberFormatException e) {
        }
        final int department = number;

        number = 0;
        try {
        	number = Integer.parseInt(edSNOCode.getText().toString());
        } catch (NumberFormatException e) {
        }
        final int snoCode = number;

        number = 0;
        try {
        	number = Integer.parseInt(edTaxNumber.getText().toString());
        } catch (NumberFormatException e) {
        }
        final int taxNumber = number;
        
        // Every field was parsed above whatever the button, and each case passes on only the
        // values its driver method accepts.
        switch (view.getId()) {
        case R.id.btnPayment: {
            // paymentSum is reassigned inside the try block, so it is copied into a final local
            // before the anonymous task can capture it.
            final double summ = paymentSum;
            // Each case wraps exactly one driver call in a RotationAwareEcrTask built from the
            // current activity and driver, and passes it to startNewTask.
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    ecr.payment(summ, paymentType);
                }
            }, null, 0);
            break;
        }
        case R.id.btnOpenCheck: {
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    ecr.openCheck(checkType);
                }
            }, null, 0);
            break;
        }
        case R.id.btnCancelCheck: {
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    ecr.cancelCheck();
                }
            }, null, 0);
            break;
        }
        case R.id.btnCloseCheck: {
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    // Closing uses the same payment type spinner as btnPayment.
                    ecr.closeCheck(paymentType);
                }
            }, null, 0);
            break;
        }
        case R.id.btnSell: {
            // align and wrap are assigned inside switches, so final copies are made for the
            // anonymous class to capture.
            final int wrapMode = wrap;
            final int alignMode = align;
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    // Sale passes department but not checkSumm; refund and annulate below pass
                    // checkSumm but not department.
                    ecr.registration(strText, wrapMode, alignMode, quantity, price, department);
                }
            }, null, 0);
            break;
        }
        case R.id.btnReturn: {
            final int wrapMode = wrap;
            final int alignMode = align;
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    ecr.refund(strText, wrapMode, alignMode, quantity, price, checkSumm);
                }
            }, null, 0);
            break;
        }
        case R.id.btnAnnulate: {
            final int wrapMode = wrap;
            final int alignMode = align;
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    ecr.annulate(strText, wrapMode, alignMode, quantity, price, checkSumm);
                }
            }, null, 0);

            break;
        }
        case R.id.btnBuy: {
            final int wrapMode = wrap;
            final int alignMode = align;
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    // Buy is the only operation that takes both department and checkSumm.
                    ecr.buy(strText, wrapMode, alignMode, quantity, price, department, checkSumm);
                }
            }, null, 0);
            break;
        }
        case R.id.btnReturnBuy: {
            final int wrapMode = wrap;
            final int alignMode = align;
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    // Refund and annulment of a purchase take neither department nor checkSumm.
                    ecr.refundBuy(strText, wrapMode, alignMode, quantity, price);
                }
            }, null, 0);

            break;
        }
        case R.id.btnAnnulateBuy: {
            final int wrapMode = wrap;
            final int alignMode = align;
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    ecr.annulateBuy(strText, wrapMode, alignMode, quantity, price);
                }
            }, null, 0);
            break;
        }
        case R.id.btnStorno: {
            final int wrapMode = wrap;
            final int alignMode = align;
            RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                @Override
                public void run() {
                    // Storno takes the same arguments as sale, department included.
                    ecr.storno(strText, wrapMode, alignMode, quantity, price, department);
                }
            }, null, 0);
            break;
        }
        case R.id.btnPrintLastCheck: {
        	RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
        		@Override
        		public void run() {
                    // Calls the underlying driver object from driver() directly instead of a
                    // FptrImpl wrapper method.
                    ecr.driver().PrintLastCheckCopy();
        		}
        	}, null, 0);
        	break;
        }
        case R.id.btnSellNew: {
                    final int wrapMode = wrap;
                    final int alignMode = align;
                    RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                        @Override
                        public void run() {
                            // This is the only operation that uses position sum, discount,
                            // discount type, tax number, SNO code and classifier, as well as the
                            // common text, layout, quantity, price and department.
                            ecr.registrationNew(strText, wrapMode, alignMode, quantity, price, positionSum, department, discount, discountType, taxNumber, snoCode, strClassifier);
                        }
                    }, null, 0);
                    break;
            }

        }
    }

}
