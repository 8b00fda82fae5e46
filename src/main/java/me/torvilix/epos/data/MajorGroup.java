/*
 * Holds one major group as both a database row keyed by id and a CSV record with columns 5 and 6;
 * DataSource caches these rows by id for getMajorGroup.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * Menu row of the "majorgroup" table (CSV tag MJG).
 */
@DatabaseTable(tableName = "majorgroup")
@CsvDataType()
public class MajorGroup extends WBORecord {
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long id;

    @DatabaseField
    @CsvField(pos = 6)
    public String groupName;

    @Override
    public String getTag() {
        return "MJG";
    }

    @Override
    public void debug() {
    }
}
