/*
 * Holds one discount as both a database row keyed by recordID and a CSV record with columns 5 to
 * 23. DataSource caches these rows by recordID and hands them out through getDiscount. Flags are
 * boxed Booleans, so an unset one is null, while SecurityLevel is a primitive that defaults to 0.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "discount" table (CSV tag DSC): a discount, surcharge or service charge.
 */
@DatabaseTable(tableName = "discount")
@CsvDataType()
public class Discount extends WBORecord {
    /**
     * The key DataSource.getDiscount looks up; rows sharing a value leave only the one loaded last
     * in the cache.
     */
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public String Name;

    /**
     * Boxed, so it may be null; callers reading it as a number must handle that.
     */
    @DatabaseField
    @CsvField(pos = 7)
    public Double Amount;

    @DatabaseField
    @CsvField(pos = 8)
    public Boolean Percent;

    @DatabaseField
    @CsvField(pos = 9)
    public Double HALO;

    @DatabaseField
    @CsvField(pos = 10)
    public Boolean ItemDiscount;

    @DatabaseField
    @CsvField(pos = 11)
    public Boolean RecipientID;

    @DatabaseField
    @CsvField(pos = 12)
    public Boolean VerifyRecipientID;

    @DatabaseField
    @CsvField(pos = 13)
    public Boolean ResetTotalizer;

    @DatabaseField
    @CsvField(pos = 14)
    public int SecurityLevel;

    @DatabaseField
    @CsvField(pos = 15)
    public Boolean ServiceCharge;

    /**
     * Eight per-table tax flags in CSV columns 16 to 23, named like the department's flags; each
     * is null until set.
     */
    @DatabaseField
    @CsvField(pos = 16)
    public Boolean TaxTable1;

    @DatabaseField
    @CsvField(pos = 17)
    public Boolean TaxTable2;

    @DatabaseField
    @CsvField(pos = 18)
    public Boolean TaxTable3;

    @DatabaseField
    @CsvField(pos = 19)
    public Boolean TaxTable4;

    @DatabaseField
    @CsvField(pos = 20)
    public Boolean TaxTable5;

    @DatabaseField
    @CsvField(pos = 21)
    public Boolean TaxTable6;

    @DatabaseField
    @CsvField(pos = 22)
    public Boolean TaxTable7;

    @DatabaseField
    @CsvField(pos = 23)
    public Boolean TaxTable8;

    @Override
    public String getTag() {
        return "DSC";
    }

    @Override
    public void debug() {
    }
}
