/*
 * Maps one SPR record of the back office CSV to a row of the systemprinter menu table. The ORMLite
 * annotations name the table columns, and the jsefa positions say where each value sits on the CSV
 * line.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "systemprinter" table (CSV tag SPR): receipt header and footer lines.
 */
@DatabaseTable(tableName = "systemprinter")
@CsvDataType()
public class SystemPrinter extends WBORecord {
    /**
     * Primary key of the row. CSV position 5 is the first one after the four shared columns that
     * WBORecord maps at positions 1 to 4.
     */
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public int id;

    @DatabaseField
    @CsvField(pos = 6)
    public String Name;

    /**
     * The nine top lines take CSV positions 7 to 15 in order, and the nine bottom lines take 16 to
     * 24. Each pos must match that value's place on the CSV line, because jsefa reads fields by
     * position.
     */
    @DatabaseField
    @CsvField(pos = 7)
    public String topMess1Text;

    @DatabaseField
    @CsvField(pos = 8)
    public String topMess2Text;

    @DatabaseField
    @CsvField(pos = 9)
    public String topMess3Text;

    @DatabaseField
    @CsvField(pos = 10)
    public String topMess4Text;

    @DatabaseField
    @CsvField(pos = 11)
    public String topMess5Text;

    @DatabaseField
    @CsvField(pos = 12)
    public String topMess6Text;

    @DatabaseField
    @CsvField(pos = 13)
    public String topMess7Text;

    @DatabaseField
    @CsvField(pos = 14)
    public String topMess8Text;

    @DatabaseField
    @CsvField(pos = 15)
    public String topMess9Text;

    @DatabaseField
    @CsvField(pos = 16)
    public String botMess1Text;

    @DatabaseField
    @CsvField(pos = 17)
    public String botMess2Text;

    @DatabaseField
    @CsvField(pos = 18)
    public String botMess3Text;

    @DatabaseField
    @CsvField(pos = 19)
    public String botMess4Text;

    @DatabaseField
    @CsvField(pos = 20)
    public String botMess5Text;

    @DatabaseField
    @CsvField(pos = 21)
    public String botMess6Text;

    @DatabaseField
    @CsvField(pos = 22)
    public String botMess7Text;

    @DatabaseField
    @CsvField(pos = 23)
    public String botMess8Text;

    @DatabaseField
    @CsvField(pos = 24)
    public String botMess9Text;

    @Override
    public String getTag() {
        // Per WBOItem, this is matched against the quoted first CSV column, so only lines tagged
        // SPR are decoded into this class.
        return "SPR";
    }

    @Override
    public void debug() {
    }
}
