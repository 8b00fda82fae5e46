package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "id": the last value handed out for an id tag.
 */
@DatabaseTable(tableName = "id")
public class ID implements Serializable {
    @DatabaseField(id = true)
    public String idType;
    @DatabaseField
    public long idValue;
}
