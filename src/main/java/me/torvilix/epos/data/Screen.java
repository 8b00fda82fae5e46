package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "screen" table (CSV tag SCR). Its buttons are the "button" rows with this recordID.
 */
@DatabaseTable(tableName = "screen")
@CsvDataType()
public class Screen extends WBORecord {
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public String Name;

    @DatabaseField
    @CsvField(pos = 7)
    public int exitAfter;

    @DatabaseField
    @CsvField(pos = 8)
    public Boolean showCheckWindow;

    /** Filled from the "button" table; not stored. */
    public transient java.util.List<Button> buttons;
    /** The button (itemLink 2037) that places the check window, kept once the screen is drawn. */
    public transient Button checkWindowButton;

    @Override
    public String getTag() {
        return "SCR";
    }

    @Override
    public void debug() {
    }
}
