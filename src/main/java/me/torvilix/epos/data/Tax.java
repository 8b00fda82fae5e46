package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "tax" table (one CSV record tagged TAX). Rate is a percent.
 */
@DatabaseTable(tableName = "tax")
@CsvDataType()
public class Tax extends WBORecord {
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public String Name;

    @DatabaseField
    @CsvField(pos = 7)
    public Double Rate;

    @DatabaseField
    @CsvField(pos = 8)
    public Double BaseSale;

    @Override
    public String getTag() {
        return "TAX";
    }

    @Override
    public void debug() {
    }
}
