/*
 * Holds one tender as both a database row keyed by recordID and a CSV record with columns 5 to 20.
 * DataSource caches these rows by recordID and serves them through getMedia and getAllMedias. The
 * flags and amounts are boxed and stay null until set, while the ids, ServiceType and
 * SecurityLevel are primitives that default to 0.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "media" table (CSV tag MED): a tender such as cash or card.
 */
@DatabaseTable(tableName = "media")
@CsvDataType()
public class Media extends WBORecord {
    /**
     * The key DataSource.getMedia looks up; rows sharing a value leave only the last one loaded in
     * the cache.
     */
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public String Name;

    @DatabaseField
    @CsvField(pos = 7)
    public int ServiceType;

    /**
     * Primitive, so a record without this column reads as 0.
     */
    @DatabaseField
    @CsvField(pos = 8)
    public long TotalsMediaID;

    @DatabaseField
    @CsvField(pos = 9)
    public Boolean OpenDrawer;

    @DatabaseField
    @CsvField(pos = 10)
    public Boolean GiveChange;

    @DatabaseField
    @CsvField(pos = 11)
    public Double Denomination;

    @DatabaseField
    @CsvField(pos = 12)
    public long DiscountLink;

    @DatabaseField
    @CsvField(pos = 13)
    public Double ExchangeRate;

    @DatabaseField
    @CsvField(pos = 14)
    public Boolean ChargeAcct;

    @DatabaseField
    @CsvField(pos = 15)
    public Boolean Debit;

    @DatabaseField
    @CsvField(pos = 16)
    public Boolean PrintSecondVoucher;

    @DatabaseField
    @CsvField(pos = 17)
    public Boolean VerifySignature;

    @DatabaseField
    @CsvField(pos = 18)
    public String CardSchemeLink;

    @DatabaseField
    @CsvField(pos = 19)
    public String Port;

    @DatabaseField
    @CsvField(pos = 20)
    public int SecurityLevel;

    /**
     * Returns the stored string as is; it is null when the record carried no port.
     */
    public String getPort() {
        return Port;
    }

    @Override
    public String getTag() {
        return "MED";
    }

    @Override
    public void debug() {
    }
}
