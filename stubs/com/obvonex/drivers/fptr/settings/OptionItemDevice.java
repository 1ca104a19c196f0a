/*
 * Stand-in for the vendor driver's settings package, which can't be had here: one kind of row of
 * the parameters list (EcrParamsActivity, OptionItemExpandableListAdapter).
 */
package com.obvonex.drivers.fptr.settings;

/** A device row: shows a device's name (the row's text) and its address (the value). */
public class OptionItemDevice extends OptionItem {
    public OptionItemDevice(String name, String text, String textHint) {
        super(name, text, textHint);
    }

    @Override
    public ModelType getModelType() {
        return ModelType.itDevice;
    }

    public String getDeviceName() {
        return getText();
    }

    public String getDeviceAddr() {
        return getValueAsString();
    }
}
