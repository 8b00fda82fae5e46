/*
 * Persists one tax line of an order in the "ordertax" table and works out its amount item by item
 * from the order's items. For each item, hasThisTax finds the department's tax whose recordID
 * equals taxID, and TaxManager.meetMBT decides whether the line qualifies. Tax accumulates only
 * while isTender is true. calcTotalAlsoUpdate stores the sum in total, getCalcTotal returns it
 * without storing it, and getTotal only reads the stored value.
 */
package me.torvilix.epos.data;

import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.TaxManager;

@DatabaseTable(tableName = "ordertax")
public class OrderTax implements Serializable {

	@JSONField(serialize = false)
	@DatabaseField(foreign = true, columnName = "orderid", index=true)
	public Order order;

	@DatabaseField
	public Long employee_id;

	@DatabaseField
	public String employee_name;

	@DatabaseField(id = true)
	public Long id;

	@DatabaseField
	public String name = "";

	@DatabaseField
	public String sn = "";

	@DatabaseField
	public Double total = 0.0;

	@DatabaseField(index=true)
	public boolean isTender = false;

	@DatabaseField
	public Long taxID = 0l;

	@DatabaseField
	public Long reportGroup = 0l;

	@DatabaseField
	public Long void_action_id;

	@DatabaseField
	public Long void_by_id;

	@DatabaseField
	public String void_by_name;

	@DatabaseField
	public Date void_time;

	@DatabaseField
	public Date orderTime = new Date(System.currentTimeMillis());

	@DatabaseField(index=true)
	public int termID;

	@DatabaseField
	public double value = 0;

	@DatabaseField
	public Boolean isPercent;

	@DatabaseField
	public Boolean isVoided = false;


	@JSONField(serialize = false)
	public double getCalcTotal(){
		// Every item's line total is refreshed along the way. Any exception returns the partial
		// sum without logging it.
		double v = 0;
		try {
			List<Orderitem> items = order.orderitems;
			for (int i = 0; i < items.size(); i++) {
				Orderitem item = items.get(i);
				Tax t = hasThisTax(item.department_id);
				item.updateLineTotal();
				// meetMBT receives the absolute line total, but the tax uses the signed value, so
				// a negative line adds negative tax; for example, 20.00 at a rate of 8.25 adds
				// 1.65.
				if(TaxManager.getInstance().meetMBT(t, item.department_id, Math.abs(item.linetotal.doubleValue())) && t != null) {
					if(isTender){
						v = v+BeeScale.getValue((item.linetotal.doubleValue() * t.Rate.doubleValue()/100.0));
					}
				}
			}
		}catch(Exception e){
		}
		return v;
	}

	@JSONField(serialize = false)
	public void calcTotalAlsoUpdate() {

		try {
			List<Orderitem> items = order.orderitems;
			// Reset first so that repeated calls do not accumulate. After an exception, which is
			// logged, total holds the partial sum.
			this.total = 0.0;
			Log.e("USTAX", "get all items count "+items.size() + " ordertax "+this.total);
			for (int i = 0; i < items.size(); i++) {
				Orderitem item = items.get(i);
				Tax t = hasThisTax(item.department_id);
				item.updateLineTotal();
				Log.e("USTAX", "linetotal  "+item.department_name +" "+item.linetotal+ " "+(t == null));
				if(TaxManager.getInstance().meetMBT(t, item.department_id, Math.abs(item.linetotal.doubleValue())) && t != null) {
					// With isTender false nothing is added, so the result stays 0.
					if(isTender){
						double tt = BeeScale.getValue((item.linetotal.doubleValue() * t.Rate.doubleValue() / 100.0));
						Log.e("USTAX", "item tax "+t.Name +":"+t.Rate+":"+tt +":"+this.total);
						this.total = this.total + tt;
					}
				}
			}
			Log.e("USTAX", "get all total "+this.total);


		}catch(Exception e){
			Log.e("USTAX", "tax total calculation failed", e);
		}
	}

	@JSONField(serialize = false)
	private Tax hasThisTax(long departmentId) {
		// Returns the first tax in the department's list whose recordID equals taxID, or null if
		// taxID is null or no tax matches.
		List<Tax> list = DataSource.getDepartmentTaxes(departmentId);
		for(int i=0; i<list.size();i++){
			Tax t = list.get(i);
			if(taxID != null && taxID.equals(t.recordID)) return t;
		}
	return null;
	}
	
	public double getTotal(Order order){
		// The order argument is ignored and the stored total is returned, so calcTotalAlsoUpdate
		// must run first to get a current figure.
		return total;
	}
}
