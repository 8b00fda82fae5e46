package me.torvilix.epos.data;

/**
 * A menu record delivered by the back office: getTag() is the quoted first CSV column that marks
 * the record's lines in the .upd file (see CSVDecoder).
 */
public interface WBOItem {
    String getTag();

    void debug();
}
