/*
 * Holds one department as both a database row keyed by id and a CSV record with columns 5 to 16.
 * DataSource caches it by id, copies majorGroup onto its PLUs, and reads the eight tax flags to
 * pick its taxes.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "department" table (CSV tag DPT). TaxTable1-8 say which taxes apply.
 */
@DatabaseTable(tableName = "department")
@CsvDataType()
public class Department extends WBORecord {
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long id;

    @DatabaseField
    @CsvField(pos = 6)
    public String departmentDesc;

    /**
     * Copied onto every PLU of this department by DataSource.reset(); when this is null, the PLU
     * keeps its own value.
     */
    @DatabaseField
    @CsvField(pos = 7)
    public Long majorGroup;

    @DatabaseField
    @CsvField(pos = 8)
    public int categoryUsage;

    /**
     * TaxTableN pairs with tax record id N in DataSource.getDepartmentTaxes; a null flag counts as
     * unset.
     */
    @DatabaseField
    @CsvField(pos = 9)
    public Boolean TaxTable1;

    @DatabaseField
    @CsvField(pos = 10)
    public Boolean TaxTable2;

    @DatabaseField
    @CsvField(pos = 11)
    public Boolean TaxTable3;

    @DatabaseField
    @CsvField(pos = 12)
    public Boolean TaxTable4;

    @DatabaseField
    @CsvField(pos = 13)
    public Boolean TaxTable5;

    @DatabaseField
    @CsvField(pos = 14)
    public Boolean TaxTable6;

    @DatabaseField
    @CsvField(pos = 15)
    public Boolean TaxTable7;

    @DatabaseField
    @CsvField(pos = 16)
    public Boolean TaxTable8;

    @Override
    public String getTag() {
        return "DPT";
    }

    @Override
    public void debug() {
    }
}
