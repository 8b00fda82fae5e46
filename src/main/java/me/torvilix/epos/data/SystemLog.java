/*
 * ORMLite entity for the "systemlog" table, recording one terminal event per row. Each row holds a
 * type code, check ID, amount, result text and details. Each row is timestamped when the object is
 * created.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "systemlog")
public class SystemLog {
    /**
     * These are the type codes stored in logType. The default logType of 0 matches none of them.
     */
    public static final int TYPE_CARD_CMD = 100;
    public static final int TYPE_CARD_INFO = 200;
    public static final int TYPE_CARD_TIMEOUT = 400;
    public static final int TYPE_CARD_ERROR = 401;
    public static final int TYPE_CARD_RESULT = 500;
    public static final int TYPE_ALIPAY = 888;
    public static final int TYPE_PING = 919;
    public static final int TYPE_CRASH = 999;
    @DatabaseField(id = true)
    public Long id;
    @DatabaseField
    public String terminal;
    @DatabaseField
    public Double postTotal =  0.0;
    @DatabaseField
    public String checkID;
    @DatabaseField
    public String result = "";
    @DatabaseField
    public String info;
    @DatabaseField
    public int logType = 0;
    /**
     * Set when the object is constructed, not when it is inserted.
     */
    @DatabaseField
    public Date recordTime = new Date();
}
