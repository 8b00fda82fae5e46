package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "cashdeclare": a declared amount per media.
 */
@DatabaseTable(tableName = "cashdeclare")
public class CashDeclare implements Serializable {
    @DatabaseField(id = true)
    public Long id;
    @DatabaseField
    public long payID;
    @DatabaseField
    public String name;
    @DatabaseField
    public double total;
}
