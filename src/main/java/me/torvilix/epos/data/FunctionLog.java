/*
 * Stores one logged function use, with its function id, name, remark, amount, time and terminal,
 * as a database row only; it is not a CSV record.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "functionlog": a function used at the terminal.
 */
@DatabaseTable(tableName = "functionlog")
public class FunctionLog implements Serializable {
    @DatabaseField(id = true)
    public long id;
    /**
     * Boxed, so a log row can have no function id.
     */
    @DatabaseField
    public Long functionID;
    @DatabaseField
    public String name;
    @DatabaseField
    public String remark;
    @DatabaseField
    public Double total;
    @DatabaseField
    public java.util.Date recordTime;
    @DatabaseField
    public int termID;
}
