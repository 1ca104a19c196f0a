/*
 * Stand-in for the vendor driver's settings package, which can't be had here: one kind of row of
 * the parameters list (EcrParamsActivity, OptionItemExpandableListAdapter).
 */
package com.obvonex.drivers.fptr.settings;

/** An on/off row: the value "1" is checked, "0" unchecked. */
public class OptionItemCheckbox extends OptionItem {
    public OptionItemCheckbox(String name, String text, String textHint) {
        super(name, text, textHint);
    }

    @Override
    public ModelType getModelType() {
        return ModelType.itCheckBox;
    }

    public boolean isChecked() {
        return getValueAsString().equals("1");
    }

    public void setChecked(boolean checked) {
        setValueAsString(checked ? "1" : "0");
    }
}
