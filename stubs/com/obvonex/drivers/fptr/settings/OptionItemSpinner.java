/*
 * Stand-in for the vendor driver's settings package, which can't be had here: one kind of row of
 * the parameters list (EcrParamsActivity, OptionItemExpandableListAdapter).
 */
package com.obvonex.drivers.fptr.settings;

/**
 * A list row: labels with their keys. The value is the key of the selected label; setting it
 * selects the label with that key. A new selection marks the value changed.
 */
public class OptionItemSpinner extends OptionItem {
    private String[] labels = new String[0];
    private String[] keys = new String[0];
    private int selectedItem = -1;

    public OptionItemSpinner(String name, String text, String textHint) {
        super(name, text, textHint);
    }

    @Override
    public ModelType getModelType() {
        return ModelType.itSpinner;
    }

    public void setValues(String[] labels, String[] keys) {
        this.labels = labels;
        this.keys = keys;
    }

    public String[] getValues() {
        return labels;
    }

    public String getPrompt() {
        return getText();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int position) {
        if (position != selectedItem) {
            selectedItem = position;
            setValueChanged(true);
        }
    }

    @Override
    public String getValueAsString() {
        return selectedItem >= 0 && selectedItem < keys.length ? keys[selectedItem] : "";
    }

    @Override
    public void setValueAsString(String value) {
        selectedItem = java.util.Arrays.asList(keys).indexOf(value);
    }
}
