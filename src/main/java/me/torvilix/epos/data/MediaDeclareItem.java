/*
 * Stores one declared media amount as a row tied to its MediaDeclare through the mdid column,
 * which that class's foreign collection reads.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "mediadeclareitem": one media line of a MediaDeclare.
 */
@DatabaseTable(tableName = "mediadeclareitem")
public class MediaDeclareItem implements Serializable {
    @DatabaseField(id = true)
    public Long id;
    /**
     * Column mdid is the foreignFieldName MediaDeclare.mdItems uses, so renaming it breaks that
     * collection.
     */
    @DatabaseField(foreign = true, columnName = "mdid")
    public MediaDeclare mdid;
    @DatabaseField
    public long payID;
    @DatabaseField
    public String name;
    @DatabaseField
    public double total;
}
