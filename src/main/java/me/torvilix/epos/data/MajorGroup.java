package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "majorgroup" table (CSV tag MJG).
 */
@DatabaseTable(tableName = "majorgroup")
@CsvDataType()
public class MajorGroup implements WBOItem, Serializable {
    @CsvField(pos = 1)
    public String tableName;
    @CsvField(pos = 2)
    public String command;
    @CsvField(pos = 3)
    public String effectiveDate;
    @CsvField(pos = 4)
    public Boolean sendToNetwork;

    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long id;

    @DatabaseField
    @CsvField(pos = 6)
    public String groupName;

    @Override
    public String getTag() {
        return "MJG";
    }

    @Override
    public void debug() {
    }
}
