/*
 * Holds one modifier group as both a database row keyed by recordID and a CSV record with columns
 * 5 to 9: its name, quantity bounds and item list.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "modifier" table (CSV tag MOD): a modifier group of PLUs.
 */
@DatabaseTable(tableName = "modifier")
@CsvDataType()
public class Modifier extends WBORecord {
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public String Name;

    @DatabaseField
    @CsvField(pos = 7)
    public int MinQty;

    @DatabaseField
    @CsvField(pos = 8)
    public int MaxQty;

    /**
     * Kept as the single raw string the record carries; nothing here splits it into items.
     */
    @DatabaseField
    @CsvField(pos = 9)
    public String Items;

    @Override
    public String getTag() {
        return "MOD";
    }

    @Override
    public void debug() {
    }
}
