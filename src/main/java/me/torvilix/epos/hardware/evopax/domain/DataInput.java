/*
 * Immutable holder pairing a DataType with the EditText that holds its value and an int label id.
 */
package me.torvilix.epos.hardware.evopax.domain;

import android.widget.EditText;

public class DataInput {

    private final DataType type;
    private final EditText editField;
    private final int labelId;

    public DataInput(DataType type, EditText editField, int labelId) {
        this.type = type;
        this.editField = editField;
        this.labelId = labelId;
    }

    public DataType getType() {
        return type;
    }

    public EditText getEditField() {
        return editField;
    }

    public int getLabelId() {
        return labelId;
    }
}
