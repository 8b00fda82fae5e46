package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "config" table (CSV tag CFG): value1 names the setting, value2-4 hold it.
 */
@DatabaseTable(tableName = "config")
@CsvDataType()
public class Config extends WBORecord {
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long id;

    @DatabaseField
    @CsvField(pos = 6)
    public String value1;

    @DatabaseField
    @CsvField(pos = 7)
    public String value2;

    @DatabaseField
    @CsvField(pos = 8)
    public String value3;

    @DatabaseField
    @CsvField(pos = 9)
    public String value4;

    @Override
    public String getTag() {
        return "CFG";
    }

    @Override
    public void debug() {
    }
}
