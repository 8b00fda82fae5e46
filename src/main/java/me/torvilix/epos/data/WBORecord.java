package me.torvilix.epos.data;

import java.io.Serializable;

import net.sf.jsefa.csv.annotation.CsvField;

/**
 * The first four CSV columns of a menu record that the app's tables written here share (tag,
 * command, effective date, send-to-network); they are read, not stored. jsefa reads a
 * superclass's fields first, so the subclass's own columns go on from pos 5.
 */
public abstract class WBORecord implements WBOItem, Serializable {
    @CsvField(pos = 1)
    public String tableName;
    @CsvField(pos = 2)
    public String command;
    @CsvField(pos = 3)
    public String effectiveDate;
    @CsvField(pos = 4)
    public Boolean sendToNetwork;
}
