/*
 * Holds one meal period as both a database row keyed by recordID and a CSV record with columns 5
 * to 8. Its start and end times are kept as the plain strings the record carries.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "mealperiod" table (CSV tag MLP).
 */
@DatabaseTable(tableName = "mealperiod")
@CsvDataType()
public class MealPeriod extends WBORecord {
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public String Name;

    @DatabaseField
    @CsvField(pos = 7)
    public String StartTime;

    @DatabaseField
    @CsvField(pos = 8)
    public String EndTime;

    @Override
    public String getTag() {
        return "MLP";
    }

    @Override
    public void debug() {
    }
}
