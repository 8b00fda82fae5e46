package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Sales row of "orderpayvoidlog": a voided payment or discount line. OrderManager fills it by
 * field copy from an OrderTender or OrderFinancial, so the shared fields keep their names.
 */
@DatabaseTable(tableName = "orderpayvoidlog")
public class OrderPayVoidLog implements Serializable {
	@DatabaseField(id = true)
	public Long id;
	@DatabaseField(foreign = true, columnName = "orderid", index = true)
	public Order order;
	@DatabaseField
	public String name = "";
	@DatabaseField
	public String sn = "";
	@DatabaseField
	public Double total = 0.0;
	@DatabaseField
	public Long employee_id;
	@DatabaseField
	public String employee_name;
	@DatabaseField
	public boolean isTender = false;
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
	@DatabaseField
	public Date orderTime;
	@DatabaseField
	public Long type = 0L;
	@DatabaseField
	public Boolean isPercent;
	@DatabaseField
	public int termID;
	@DatabaseField
	public Long voidID;
	@DatabaseField
	public Long voidType;
	@DatabaseField
	public Long voidReasonID;
	@DatabaseField
	public String voidReason;
	@DatabaseField
	public Date voidTime;
	@DatabaseField
	public Long voidByID;
	@DatabaseField
	public String voidByName;
	@DatabaseField
	public Long approvedByID;
	@DatabaseField
	public String approvedByName;
	@DatabaseField
	public Date recordTime = new Date(System.currentTimeMillis());

	/**
	 * The amount voided: the line's total as it stood when it was voided.
	 */
	public double getTotal(Order order) {
		return total == null ? 0 : total;
	}
}
