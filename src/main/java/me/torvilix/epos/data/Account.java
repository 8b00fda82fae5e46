/*
 * Holds one charge account as both a database row keyed by recordid and a CSV record whose own
 * columns run, in field order, from position 5 to 12.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "account" table (CSV tag ACT): a charge account.
 */
@DatabaseTable(tableName = "account")
@CsvDataType()
public class Account extends WBORecord {
    /**
     * The key is a plain id rather than a generated one, so its value comes from the record itself
     * and not from the database.
     */
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordid;

    @DatabaseField
    @CsvField(pos = 6)
    public String AccountNumber;

    @DatabaseField
    @CsvField(pos = 7)
    public String Name;

    @DatabaseField
    @CsvField(pos = 8)
    public String PhoneNumber;

    @DatabaseField
    @CsvField(pos = 9)
    public String Email;

    @DatabaseField
    @CsvField(pos = 10)
    public long State;

    @DatabaseField
    @CsvField(pos = 11)
    public String Notes1;

    /**
     * Boxed, so it stays null until the record sets it, unlike the primitive State, which defaults
     * to 0.
     */
    @DatabaseField
    @CsvField(pos = 12)
    public Boolean Disabled;

    @Override
    public String getTag() {
        return "ACT";
    }

    @Override
    public void debug() {
    }
}
