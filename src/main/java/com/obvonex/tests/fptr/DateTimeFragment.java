/*
 * Reads the ECR's date and time, and sets its date or time from text fields, each operation
 * running as a RotationAwareEcrTask on the application's shared FptrImpl. Only the update request
 * registers this fragment as finish listener; onTaskFinished then formats ecr.dateTime() into the
 * text view. Form contents are copied into static fields in onPause and written back in onStart,
 * so they survive the fragment being recreated, and the first restore fills the fields with the
 * current device date and time. getDate and getTime validate the input; on bad text they show a
 * toast and return null, which ends the click.
 */
package com.obvonex.tests.fptr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvonex.drivers.fptr.FptrImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeFragment extends IndexedFragment implements View.OnClickListener,
        RotationAwareEcrTask.OnTaskFinishedListener {

    /**
     * Create a new instance of Fragment, initialized to
     * show the text at 'index'.
     */
    public static DateTimeFragment newInstance(int index) {
        DateTimeFragment fr = new DateTimeFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        fr.setArguments(args);

        return fr;
    }

    public static DateTimeFragment newInstance(Bundle bundle) {
        int index = bundle.getInt("index", 0);
        return newInstance(index);
    }

    // Возвращаемые ЭККЛС результаты сохраняются постоянно
    private static String storeDateTime = "";
    /**
     * Null only until the first storeFormData, so the current-time defaults in restoreFormData are
     * filled in once per process; after that even an empty field is kept as empty.
     */
    private static String storeDate = null;
    private static String storeTime = null;

    private TextView txtDateTime;
    private EditText edDate, edTime;

    @Override
    public void onCreate(Bundle myBundle) {
        super.onCreate(myBundle);
        setShownIndex(getArguments().getInt("index", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        RotationAwareEcrTask.setContext(getActivity(), null);
        restoreFormData();
    }

    @Override
    public void onPause() {
        super.onPause();
        RotationAwareEcrTask.resetContext();
        storeFormData();
    }


    /**
     * Called from onStart, after onCreateView has bound txtDateTime, edDate and edTime.
     */
    void restoreFormData() {
        if (storeDate == null || storeTime == null) {
            // Сегодняшняя дата
            Date d = new Date(System.currentTimeMillis());
            // Date's getMonth is zero-based and getYear counts years since 1900, hence +1 and
            // +1900 to get dd.MM.yyyy text.
            storeDate =
                String.format("%02d.%02d.%04d",
                        d.getDate(),
                        d.getMonth() + 1,
                        d.getYear() + 1900);
            storeTime =
                String.format("%02d:%02d:%02d",
                        d.getHours(),
                        d.getMinutes(),
                        d.getSeconds());
        }

        // storeDateTime starts empty, so the reading area stays blank until an update finishes or
        // earlier text was saved.
        txtDateTime.setText(storeDateTime);
        edDate.setText(storeDate);
        edTime.setText(storeTime);
    }
    void storeFormData() {
        storeDateTime = txtDateTime.getText().toString();
        storeDate = edDate.getText().toString();
        storeTime = edTime.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.datetime_page, container, false);

        Button b = (Button) v.findViewById(R.id.btnUpdateDateTime);
        b.setOnClickListener(this);
        b = (Button) v.findViewById(R.id.btnSetDate);
        b.setOnClickListener(this);
        b = (Button) v.findViewById(R.id.btnSetTime);
        b.setOnClickListener(this);

        txtDateTime = (TextView) v.findViewById(R.id.txtDateTime);
        edDate = (EditText) v.findViewById(R.id.edDate);
        edTime = (EditText) v.findViewById(R.id.edTime);

        return v;
    }

    private FptrImpl getECR() {
        // Discover ECR service
        return ((TestApplication) getActivity().getApplication()).getFptr();
    }

    @Override
    public void onClick(View view) {
        FptrImpl ecr = getECR();
        if(ecr == null) {
            Toast.makeText(getActivity(), "Служба ECRService не найдена!", Toast.LENGTH_SHORT).show();
            return;
        }

        switch(view.getId()) {
            case R.id.btnUpdateDateTime:
                // Passing this as listener with REQUEST_UPDATE_DATETIME is what makes
                // onTaskFinished refresh txtDateTime after updateStatus.
                RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                    public void run() {
                        ecr.updateStatus();
                    }
                }, this, REQUEST_UPDATE_DATETIME);
                break;
            case R.id.btnSetDate:
                // Validation happens on the UI thread before any task starts; a null result has
                // already shown a toast, so the click just ends.
                final Date date = getDate();
                if(date == null)
                    return;
                // The set tasks pass a null listener, so their request codes never reach
                // onTaskFinished.
                RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                    public void run() {
                        ecr.setDate(date);
                    }
                }, null, REQUEST_SET_DATE);
                break;
            case R.id.btnSetTime:
                final Date time = getTime();
                if(time == null)
                    return;
                RotationAwareEcrTask.startNewTask(new RotationAwareEcrTask(getActivity(), ecr) {
                    public void run() {
                        ecr.setTime(time);
                    }
                }, null, REQUEST_SET_TIME);
                break;
        }
    }

    private Date getDate() {
        String strDate = edDate.getText().toString();
        // Parsing with this pattern is lenient by default, so out-of-range parts roll over instead
        // of failing, and text after the year is ignored.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Date ret = null;
        try {
            ret = dateFormat.parse(strDate);
        } catch(ParseException e) {
            ret = null;
        }

        // Дополнительная, более строгая, визуальная проверка
        if(ret != null) {
            // Re-splitting the input catches those cases. Day 31 with month 02 rolls into March,
            // so the parsed day no longer equals 31, and a fourth dot-separated part fails the
            // length check; either way ret becomes null.
            String arr[] = strDate.split("\\.");
            try {
                if(arr.length != 3 ||
                    Integer.parseInt(arr[0]) != ret.getDate() ||
                    Integer.parseInt(arr[1]) != ret.getMonth() + 1 ||
                    Integer.parseInt(arr[2]) != ret.getYear() + 1900) {
                    ret = null;
                }
            } catch (NumberFormatException e) {
                ret = null;
            }
        }

        if(ret == null) {
            Toast.makeText(getActivity(), "Ошибка при разборе строки с датой!",
                    Toast.LENGTH_SHORT).show();
        }

        return ret;
    }
    private Date getTime() {
        Date ret = null;
        // Requires exactly three colon-separated parts, otherwise ret stays null. For example
        // "7:05:09" gives 7, 5 and 9 and is accepted, while "24:00:00" fails the hour range.
        String arr[] = edTime.getText().toString().split(":");
        if(arr.length == 3) {
            // -1 marks a part that failed to parse, because the catch leaves the remaining values
            // at -1; a typed -1 is rejected the same way.
            int hour = -1, minute = -1, second = -1;
            try {
                hour = Integer.parseInt(arr[0]);
                minute = Integer.parseInt(arr[1]);
                second = Integer.parseInt(arr[2]);
            } catch (NumberFormatException e) {

            }
            if(hour == -1 || minute == -1 || second == -1 ||
                hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
                ret = null;
            } else {
                // The deprecated constructor's year 0, month 0 and day 0 form a fixed date part;
                // only hour, minute and second come from the input.
                ret = new Date(0, 0, 0, hour, minute, second);
            }
        }

        if(ret == null) {
            Toast.makeText(getActivity(), "Ошибка при разборе строки со временем!", Toast.LENGTH_SHORT).show();
        }

        return ret;
    }


    /**
     * Instance constants used as request codes; only REQUEST_UPDATE_DATETIME is acted on, and the
     * other two reach startNewTask without a listener.
     */
    private final int REQUEST_UPDATE_DATETIME = 0x01;
    private final int REQUEST_SET_DATE = 0x02;
    private final int REQUEST_SET_TIME = 0x03;
    @Override
    public void onTaskFinished(int request) {
        FptrImpl ecr = getECR();
        // Rechecked because the ECR is looked up again here rather than kept from onClick.
        if (ecr == null) {
            return;
        }
        if (request == REQUEST_UPDATE_DATETIME) {   // Обрабатываем REQUEST только для UPDATE_STATUS
            Date d = ecr.dateTime();
            // Дата
            String str = "Дата: ";
            // Produces two lines, Дата: dd.MM.yyyy and Время: HH:mm:ss, using the same zero-based
            // month and 1900-based year adjustments as restoreFormData.
            str += String.format("%02d.%02d.%04d",
                    d.getDate(),
                    d.getMonth() + 1,
                    d.getYear() + 1900);
            str += "\n";
            str += "Время: ";
            str += String.format("%02d:%02d:%02d",
                    d.getHours(),
                    d.getMinutes(),
                    d.getSeconds());
            txtDateTime.setText(str);
        }
    }


}
