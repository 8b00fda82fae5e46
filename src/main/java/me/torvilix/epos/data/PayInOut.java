package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "payinout": money paid in or out of the drawer.
 */
@DatabaseTable(tableName = "payinout")
public class PayInOut implements Serializable {
    @DatabaseField(id = true)
    public Long id;
    @DatabaseField
    public long payid;
    @DatabaseField
    public String name;
    @DatabaseField
    public double total;
    @DatabaseField
    public java.util.Date ordertime;
    @DatabaseField
    public int termID;
    @DatabaseField
    public long employeeID;
}
