package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Sales row of "stock": a stock movement; also a print job (PrintStockHandler).
 */
@DatabaseTable(tableName = "stock")
public class Stock implements Serializable {
    @DatabaseField(id = true)
    public Long id;
    @DatabaseField
    public Date recordTime;
    @DatabaseField
    public Long approvedByID;
    @DatabaseField
    public String approvedByName;
}
