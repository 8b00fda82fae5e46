package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "tablegroup": tables joined under one name.
 */
@DatabaseTable(tableName = "tablegroup")
public class TableGroup implements Serializable {
    @DatabaseField(id = true)
    public String name;
    @DatabaseField
    public String tblIDs;
}
