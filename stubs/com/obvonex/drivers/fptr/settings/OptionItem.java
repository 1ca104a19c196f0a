/*
 * Stand-in for the vendor driver's settings package, which can't be had here: one kind of row of
 * the parameters list (EcrParamsActivity, OptionItemExpandableListAdapter).
 */
package com.obvonex.drivers.fptr.settings;

/**
 * A row of the list: its name (how the app reads and writes it), its text and hint, and its value
 * as the string that goes to and from the driver. This plain kind only shows text.
 */
public class OptionItem {
    public enum ModelType {
        itText, itCheckBox, itSpinner, itNumericEdit, itDevice, itLineEdit, itDateEdit, itTimeEdit
    }

    private final String name;
    private final String text;
    private final String textHint;
    private String value = "";
    private boolean valueChanged = false;

    public OptionItem(String name, String text, String textHint) {
        this.name = name;
        this.text = text;
        this.textHint = textHint;
    }

    public ModelType getModelType() {
        return ModelType.itText;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getTextHint() {
        return textHint;
    }

    public String getValueAsString() {
        return value;
    }

    public void setValueAsString(String value) {
        this.value = value;
    }

    public boolean isValueChanged() {
        return valueChanged;
    }

    public void setValueChanged(boolean changed) {
        valueChanged = changed;
    }
}
