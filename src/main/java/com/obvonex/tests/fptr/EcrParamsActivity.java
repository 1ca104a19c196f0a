/*
 * Shows the fiscal device's caption and value parameters as a grouped, editable list and writes
 * changed ones back to the device. onCreate switches the driver into mode 4. createOptionsAdapter
 * then reads section and parameter definitions from a raw XML resource and keeps only those the
 * driver reports as supported. Each item's name records its kind and purpose number, "c" for
 * captions and "v" for values, and onGroupExpand and saveParams parse that name to pick the
 * matching driver calls. Values are read lazily when a group is first expanded. onBackPressed
 * writes back the edited items and then calls ResetMode.
 */
package com.obvonex.tests.fptr;

import android.app.DatePickerDialog;
import android.app.ExpandableListActivity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TimePicker;

import com.obvonex.drivers.fptr.FptrImpl;
import com.obvonex.drivers.fptr.IFptr;
import com.obvonex.drivers.fptr.settings.OptionItem;
import com.obvonex.drivers.fptr.settings.OptionItemCheckbox;
import com.obvonex.drivers.fptr.settings.OptionItemDateEdit;
import com.obvonex.drivers.fptr.settings.OptionItemLineEdit;
import com.obvonex.drivers.fptr.settings.OptionItemNumericEdit;
import com.obvonex.drivers.fptr.settings.OptionItemSpinner;
import com.obvonex.drivers.fptr.settings.OptionItemTimeEdit;
import com.obvonex.drivers.fptr.settings.res;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EcrParamsActivity extends ExpandableListActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public final static String EXTRA_ECR = "ECR";

    /**
     * Matched against each Parameter element's Type attribute. String, StringEx, Date and Time are
     * handled through the driver's caption calls, and Bool, List and Number through its value
     * calls.
     */
    private final static String TYPE_LIST = "List",
            TYPE_BOOL = "Bool",
            TYPE_NUMBER = "Number",
            TYPE_STRING = "String",
            TYPE_STRINGEX = "StringEx",
            TYPE_DATE = "Date",
            TYPE_TIME = "Time";

    /**
     * Returned to the caller when the driver rejects the mode switch in onCreate. It sits one
     * above RESULT_FIRST_USER, so it cannot clash with the standard OK and canceled codes.
     */
    public static final int RESULT_CANT_SETMODE = RESULT_FIRST_USER + 1;
    /**
     * Tag names of the grouping and item elements in the raw XML. Each section's Caption attribute
     * becomes the group title.
     */
    private final static String XML_PARAM_SECTION = "ECRParamsSection";
    private final static String XML_PARAM = "Parameter";

    private OptionItemExpandableListAdapter dataAdapter;
    /**
     * Filled once by createOptionsAdapter and handed to the adapter as the same list, so
     * onChildClick can index it with adapter group positions. It stays null if the XML cannot be
     * parsed.
     */
    private List<OptionItemExpandableListAdapter.OptionItemGroup> options = null;
    private FptrImpl ecrimpl = null;
    private IFptr ecr = null;
    /**
     * The item that the next onDateSet call fills. It is set just before the date picker opens,
     * because the picked date arrives later in a callback.
     */
    OptionItem currentDateItem = null;
    /**
     * The item that the next onTimeSet call fills, set just before the time picker opens.
     */
    OptionItem currentTimeItem = null;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    /**
     * Shared by both pickers. It seeds each dialog and keeps the last picked date and time, so a
     * picker reopens at the previous choice rather than at the current time.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    public void onBackPressed() {
        // Edits are written before ResetMode, while the mode entered in onCreate is still active.
        saveParams();
        ecr.ResetMode();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(res.get(this, "fptr_pull_in_from_right", "anim"), res.get(this, "fptr_hold", "anim"));

        ecrimpl = ((TestApplication) getApplication()).getFptr();
        ecr = ecrimpl.driver();
        // The mode is entered before any parameter is read or written. A negative SetMode result
        // is reported to the caller as RESULT_CANT_SETMODE.
        ecr.put_Mode(4);
        if (ecr.SetMode() < 0) {
            setResult(RESULT_CANT_SETMODE);
            finish();
        }


        setContentView(res.get(this, "fptr_ecrparams_layout", "layout"));

        // Date items use a day.month.year form and time items a 24-hour hour:minute form.
        // onDateSet and onTimeSet format picker results with these two formatters.
        dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // options has to be filled before the adapter is built, because the adapter receives this
        // list reference.
        createOptionsAdapter();
        dataAdapter = new OptionItemExpandableListAdapter(this, options);
        setListAdapter(dataAdapter);

    }

    @Override
    public void onPause() {
        overridePendingTransition(res.get(this, "fptr_hold", "anim"), res.get(this, "fptr_pull_out_to_right", "anim"));
        super.onPause();
    }

    private void createOptionsAdapter() {
        //Загружаем XML из ресурсов
        InputStream stream = getResources().openRawResource(res.get(this, "fptr_ecrparams", "raw"));
        // The reader is closed in the finally block below, whether parsing succeeds or fails.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        //Парсим XML
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            db = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            // Without a parser, options stays null and no groups are built.
            return;
        }

        InputSource is = new InputSource();
        is.setCharacterStream(reader);

        Document doc;
        try {
            doc = db.parse(is);
        } catch (SAXException e) {
            e.printStackTrace();
            // A malformed or unreadable resource also leaves options null.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }

        //Инициализируем options
        options = new ArrayList<OptionItemExpandableListAdapter.OptionItemGroup>();
        // Types routed through the driver's caption calls; every other type goes through its value
        // calls.
        List<String> captionTypes = Arrays.asList(TYPE_STRING, TYPE_STRINGEX, TYPE_DATE, TYPE_TIME);

        //Заполняем options, получая значения из XML
        //В данном случае в options каждый параметр ECR отдельным OptionItem
        NodeList sections = doc.getElementsByTagName(XML_PARAM_SECTION);
        for (int i = 0; i < sections.getLength(); i++) {
            // Parameters are collected from all descendants of each section. A section becomes a
            // group only if at least one of its parameters is kept.
            NodeList params = ((Element) sections.item(i)).getElementsByTagName(XML_PARAM);
            List<OptionItem> sectionOption = new ArrayList<OptionItem>();
            for (int j = 0; j < params.getLength(); j++) {
                try {
                    String paramType = ((Element) params.item(j)).getAttribute("Type");
                    // Name holds the numeric purpose code, not a label. A non-numeric Name throws,
                    // and the empty catch at the end of the loop drops only this parameter.
                    int paramPurpose = Integer.parseInt(((Element) params.item(j)).getAttribute("Name"));
                    String paramName;

                    if (captionTypes.contains(paramType)) {
                        // Setting the purpose selects which caption get_CaptionIsSupported and
                        // get_CaptionName describe. Unsupported captions add no item.
                        ecr.put_CaptionPurpose(paramPurpose);
                        if (ecr.get_CaptionIsSupported()) {
                            paramName = ecr.get_CaptionName();

                            if (paramType.equals(TYPE_STRING) || paramType.equals(TYPE_STRINGEX)) {
                                // Purpose 12 gives the name "c12", from which later code recovers
                                // 12 and chooses the caption calls. The value starts empty and is
                                // filled when the group is expanded.
                                OptionItemLineEdit opLine = new OptionItemLineEdit("c" + String.valueOf(paramPurpose),
                                        paramName, "");
                                sectionOption.add(opLine);
                            } else if (paramType.equals(TYPE_DATE)) {
                                OptionItemDateEdit opDate = new OptionItemDateEdit("c" + String.valueOf(paramPurpose),
                                        paramName, "");
                                sectionOption.add(opDate);
                            } else if (paramType.equals(TYPE_TIME)) {
                                OptionItemTimeEdit opTime = new OptionItemTimeEdit("c" + String.valueOf(paramPurpose),
                                        paramName, "");
                                sectionOption.add(opTime);
                            }
                        }
                    } else {
                        // Values follow the same pattern: the purpose selects what the support
                        // check, the name and the mapping refer to.
                        ecr.put_ValuePurpose(paramPurpose);
                        if (ecr.get_ValueIsSupported()) {
                            paramName = ecr.get_ValueName();
                            String optionName = "v" + String.valueOf(paramPurpose);

                            // Value types other than Bool, List and Number add no item.
                            if (paramType.equals(TYPE_BOOL)) {
                                OptionItemCheckbox opCheckbox = new OptionItemCheckbox(optionName,
                                        paramName, "");
                                sectionOption.add(opCheckbox);
                            } else if (paramType.equals(TYPE_LIST)) {
                                List<String> arrayStr = new ArrayList<String>();
                                List<Integer> arrayInt = new ArrayList<Integer>();
                                // The mapping is code:label pairs separated by semicolons.
                                // "0:Off;1:On" yields the labels [Off, On] and the keys ["0", "1"]
                                // through toStringArray. A pair with no colon or with a
                                // non-numeric code throws, and that drops the whole parameter.
                                String[] pairs = ecr.get_ValueMapping().split(";");
                                for (int k = 0; k < pairs.length; k++) {
                                    String[] parts = pairs[k].split(":");
                                    arrayStr.add(parts[1]);
                                    arrayInt.add(Integer.parseInt(parts[0]));
                                }

                                OptionItemSpinner opSpinner = new OptionItemSpinner(optionName,
                                        paramName, "");
                                opSpinner.setValues(arrayStr.toArray(new String[arrayStr.size()]), toStringArray(arrayInt));
                                sectionOption.add(opSpinner);
                            } else if (paramType.equals(TYPE_NUMBER)) {
                                OptionItemNumericEdit opNumeric = new OptionItemNumericEdit(optionName,
                                        paramName, "");
                                sectionOption.add(opNumeric);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Empty sections are left out, so adapter group positions can differ from the order of
            // sections in the XML.
            if (!sectionOption.isEmpty()) {
                options.add(new OptionItemExpandableListAdapter.OptionItemGroup(
                        ((Element) sections.item(i)).getAttribute("Caption"), sectionOption));
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns true for every child click in this activity's list, so the click is consumed
        // even for item types that need no action here.
        if (parent == getExpandableListView()) {
            //при клике на OptionItemCheckbox меняем его состояние.
            OptionItem item = options.get(groupPosition).get(childPosition);
            switch (item.getModelType()) {
                case itCheckBox:
                    OptionItemCheckbox checkbox = (OptionItemCheckbox) item;
                    // The row's checkbox view is set to the opposite of the item's current state.
                    // A row without that view is left unchanged.
                    CompoundButton btn = (CompoundButton) v.findViewById(res.get(this, "checkBox", "id"));
                    if (btn != null) {
                        btn.setChecked(!checkbox.isChecked());
                    }
                    break;
                case itDateEdit:
                    currentDateItem = item;
                    new DatePickerDialog(this, this,
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    break;
                case itTimeEdit:
                    currentTimeItem = item;
                    new TimePickerDialog(this, this,
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        //сворачиваем все развернутые секции, кроме текущей
        for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
            // Collapsing every other group keeps at most one section open at a time.
            if (getExpandableListView().isGroupExpanded(i) && i != groupPosition) {
                getExpandableListView().collapseGroup(i);
            }
        }

        //если данные для OptionItemGroup еще не заполнены из ECR, считываем данные в OptionItem
        OptionItemExpandableListAdapter.OptionItemGroup items = (OptionItemExpandableListAdapter.OptionItemGroup) dataAdapter.getGroup(groupPosition);
        // Values are read from the driver only until one expand of the group succeeds. Any driver
        // failure returns before the flag is set, so the next expand reloads the whole group.
        if (!items.isValuesUpdated()) {
            for (int i = 0; i < items.size(); i++) {
                OptionItem item = items.get(i);
                String itemName = item.getName();
                if (itemName.startsWith("c")) {
                    // substring(1) strips the prefix, so "c12" gives caption purpose 12.
                    int captionPurpose = Integer.parseInt(itemName.substring(1));
                    if (ecr.put_CaptionPurpose(captionPurpose) >= 0) {
                        if (ecr.GetCaption() >= 0) {
                            String caption = ecr.get_Caption();
                            // For display, tab, newline and the octal 13 control character are
                            // swapped for the marks », ¶ and ¥. saveParams maps them back before
                            // writing.
                            caption = caption.replace('\t', '»').replace('\n', '¶').replace('\13', '¥');
                            item.setValueAsString(caption);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (itemName.startsWith("v")) {
                    int valuePurpose = Integer.parseInt(itemName.substring(1));
                    if (ecr.put_ValuePurpose(valuePurpose) >= 0) {
                        if (ecr.GetValue() >= 0) {
                            double value = ecr.get_Value();
                            // The double is truncated to an int, so 3.7 shows as "3".
                            item.setValueAsString(String.valueOf((int) value));
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
            // Once the flag is set, later expands skip reloading. setSelectedGroup moves the list
            // selection to this group after the refresh.
            items.setValuesUpdated(true);
            dataAdapter.notifyDataSetChanged();
            setSelectedGroup(groupPosition);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (currentDateItem != null) {
            // Only the date fields change, so any time chosen earlier in the time picker stays in
            // calendar.
            calendar.set(year, monthOfYear, dayOfMonth);
            currentDateItem.setValueAsString(dateFormatter.format(calendar.getTime()));
            // The changed flag is what makes saveParams write this item back.
            currentDateItem.setValueChanged(true);
            dataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (currentTimeItem != null) {
            // Only the hour and minute change, so the date chosen earlier is kept in calendar.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            currentTimeItem.setValueAsString(timeFormatter.format(calendar.getTime()));
            currentTimeItem.setValueChanged(true);
            dataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes back only the items flagged as changed, walking groups and children in order. It
     * stops at the first driver call that returns a negative result, so any changed items after
     * that point are not written.
     */
    public void saveParams() {
        //проходим по всем OptionItem во всех секциях и если какой-то был изменен, сохраняет его значение в ECR
        for (int i = 0, groupCount = dataAdapter.getGroupCount(); i < groupCount; i++) {
            for (int j = 0, childCount = dataAdapter.getChildrenCount(i); j < childCount; j++) {
                OptionItem child = (OptionItem) dataAdapter.getChild(i, j);
                String childName = child.getName();
                if (child.isValueChanged()) {
                    if (childName.startsWith("c")) {
                        int captionPurpose = Integer.parseInt(childName.substring(1));
                        if (ecr.put_CaptionPurpose(captionPurpose) >= 0) {
                            // The marks shown for tab, newline and octal 13 go back as those characters.
                            String caption = child.getValueAsString().replace('»', '\t').replace('¶', '\n').replace('¥', '\13');
                            // Each of the three steps must return a non-negative result before the
                            // next one runs; a failure at any step aborts the whole save.
                            if (ecr.put_Caption(caption) >= 0) {
                                if (ecr.SetCaption() < 0) return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    } else if (childName.startsWith("v")) {
                        int valuePurpose = Integer.parseInt(childName.substring(1));
                        if (ecr.put_ValuePurpose(valuePurpose) >= 0) {
                            // The item text must parse as a double; for example, the "3" that
                            // onGroupExpand shows becomes 3.0.
                            if (ecr.put_Value(Double.parseDouble(child.getValueAsString())) >= 0) {
                                if (ecr.SetValue() < 0) return;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the integer keys into their decimal strings, so [0, 1] becomes ["0", "1"].
     */
    String[] toStringArray(List<Integer> list) {
        String[] ret = new String[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = String.valueOf(list.get(i));
        }
        return ret;
    }
}
