/*
 * Stand-in for the vendor driver's settings package, which can't be had here: one kind of row of
 * the parameters list (EcrParamsActivity, OptionItemExpandableListAdapter).
 */
package com.obvonex.drivers.fptr.settings;

/** A number row: the value is the text as it is. */
public class OptionItemNumericEdit extends OptionItemLineEdit {
    public OptionItemNumericEdit(String name, String text, String textHint) {
        super(name, text, textHint);
    }

    @Override
    public ModelType getModelType() {
        return ModelType.itNumericEdit;
    }
}
