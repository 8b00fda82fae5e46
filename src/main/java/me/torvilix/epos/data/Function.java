/*
 * Holds one function as both a database row keyed by recordID and a CSV record with columns 5 and
 * 6; the class adds nothing beyond these two fields and the tag.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "function" table (CSV tag FUN).
 */
@DatabaseTable(tableName = "function")
@CsvDataType()
public class Function extends WBORecord {
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public String Name;

    @Override
    public String getTag() {
        return "FUN";
    }

    @Override
    public void debug() {
    }
}
