/*
 * Holds one terminal setting in the sales database as a name and value pair, keyed by the name.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "termconfig".
 */
@DatabaseTable(tableName = "termconfig")
public class TermConfig implements Serializable {
    @DatabaseField(id = true)
    public String name;
    @DatabaseField
    public String value;
}
