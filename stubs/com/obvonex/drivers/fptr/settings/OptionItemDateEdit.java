/*
 * Stand-in for the vendor driver's settings package, which can't be had here: one kind of row of
 * the parameters list (EcrParamsActivity, OptionItemExpandableListAdapter).
 */
package com.obvonex.drivers.fptr.settings;

/** A date row (dd.MM.yyyy): the value is the text as it is. */
public class OptionItemDateEdit extends OptionItemLineEdit {
    public OptionItemDateEdit(String name, String text, String textHint) {
        super(name, text, textHint);
    }

    @Override
    public ModelType getModelType() {
        return ModelType.itDateEdit;
    }
}
