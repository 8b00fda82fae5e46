package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "pricelevel" table (CSV tag PLV).
 */
@DatabaseTable(tableName = "pricelevel")
@CsvDataType()
public class PriceLevel extends WBORecord {
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public String Name;

    @DatabaseField
    @CsvField(pos = 7)
    public Boolean disabled;

    /** Start and end time ("HH:mm") per day of week, Calendar.DAY_OF_WEEK 1-7; slot 0 unused. */
    @DatabaseField(dataType = com.j256.ormlite.field.DataType.SERIALIZABLE)
    public String[] trStart = new String[8];
    @DatabaseField(dataType = com.j256.ormlite.field.DataType.SERIALIZABLE)
    public String[] trEnd = new String[8];

    @Override
    public String getTag() {
        return "PLV";
    }

    @Override
    public void debug() {
    }
}
