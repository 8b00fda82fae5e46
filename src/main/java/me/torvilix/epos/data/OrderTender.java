/*
 * Persists one payment line of an order as a row in the orderpay table through ORMLite, linked to
 * its Order by the orderid foreign column.
 */
package me.torvilix.epos.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import me.torvilix.epos.ePOSApplication;

@DatabaseTable(tableName = "orderpay")
public class OrderTender implements Serializable{

	@DatabaseField(id = true)
	public Long id;
	
	/**
	 * Excluded from fastjson output, so writing a tender to JSON does not pull in its parent
	 * order.
	 */
	@JSONField(serialize=false)
	@DatabaseField(columnName = "orderid", foreign = true)
	public Order order;
	
	@DatabaseField
	public String name = "";
	
	@DatabaseField
	public String sn = "";
	
	@DatabaseField
	public Double total = 0.0;
	
	@DatabaseField
	public Double value = 0.0;
	
	@DatabaseField
	public Long employee_id;
	
	@DatabaseField
	public String employee_name;
	
	@DatabaseField
	public boolean isTender = true;
	
	@DatabaseField
	public Long void_by_id;
	
	@DatabaseField
	public String void_by_name;
	
	@DatabaseField
	public Long void_action_id;
	
	@DatabaseField
	public Date void_time;
	
	@DatabaseField
	public Long payID = 0L;
	
	@DatabaseField
	public Long reportGroup = 0L;
	
	/**
	 * orderTime and termID are captured when the object is built; a tender loaded by ORMLite gets
	 * the stored values written over them.
	 */
	@DatabaseField
	public Date orderTime = new Date(System.currentTimeMillis());
	
	@DatabaseField
	public Long type = 0L;
	
	@DatabaseField
	public String response = "";
	
	@DatabaseField
	public String vendor = "";
	
	@DatabaseField
	public Boolean isPercent;
	
	@DatabaseField(index =  true)
	public int termID = ePOSApplication.termID;
	
	/**
	 * Values for the type field; the field's default of 0 equals TYPE_CHARGE.
	 */
	public static int TYPE_CHARGE = 0;
	public static int TYPE_BEFORE_SPLIT = 2;
	
}
