/*
 * Stores one ticket line of an order as a database row, linked to its Order through the indexed
 * orderid column, with quantity, line total, type, payment id, employee and void details.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Sales row of "orderticket": a ticket (voucher) sold or used on an order.
 */
@DatabaseTable(tableName = "orderticket")
public class Orderticket implements Serializable {
    @DatabaseField(id = true)
    public Long id;
    /**
     * Indexed, so queries for all tickets of one order can use the index on orderid.
     */
    @DatabaseField(foreign = true, columnName = "orderid", index = true)
    public Order order;
    @DatabaseField
    public double linetotal;
    @DatabaseField
    public double qty;
    @DatabaseField
    public int type;
    @DatabaseField
    public long payID;
    @DatabaseField
    public java.util.Date orderTime;
    @DatabaseField
    public Long employee_id;
    @DatabaseField
    public String employee_name;
    /**
     * Boxed void fields stay null on a ticket that was never voided.
     */
    @DatabaseField
    public Long void_by_id;
    @DatabaseField
    public String void_by_name;
    @DatabaseField
    public Long void_action_id;
    @DatabaseField
    public java.util.Date void_time;
}
