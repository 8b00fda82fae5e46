package me.torvilix.epos.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sales row of "mediadeclare": a drawer count, one MediaDeclareItem per media.
 */
@DatabaseTable(tableName = "mediadeclare")
public class MediaDeclare implements Serializable {
    @DatabaseField(id = true)
    public Long id;
    @DatabaseField
    public Date recordTime;
    @DatabaseField
    public long employeeID;
    @DatabaseField
    public int termID;
    @ForeignCollectionField(eager = true, foreignFieldName = "mdid")
    public ForeignCollection<MediaDeclareItem> mdItems;

    /** The declared lines; new ones before the declare is saved. */
    public List<MediaDeclareItem> items = new ArrayList<MediaDeclareItem>();

    public List<MediaDeclareItem> getItems() {
        if (mdItems != null && items.isEmpty()) {
            items.addAll(mdItems);
        }
        return items;
    }
}
