/*
 * Persists one discount or service-charge line of an order in the "orderpay" table and works out
 * its amount from the Discount record looked up by payID. getTotal stores the result in total,
 * while calcTotal computes the same figure without storing it. Both methods also fill employee_id
 * and employee_name from ePOSApplication.employee when they are unset, and set type and isPercent
 * as side effects. A percent discount that names exactly one tax table is applied only to items in
 * matching departments through getMJGTotal4Disc. Otherwise the percent applies to a subtotal taken
 * from the order.
 */
package me.torvilix.epos.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.ePOSApplication;

@DatabaseTable(tableName = "orderpay")
public class OrderFinancial implements Serializable {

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
	public Long payID = 0l;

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
	public Boolean isPercent;

	@DatabaseField
	public Date orderTime = new Date(System.currentTimeMillis());

	@DatabaseField(index=true)
	public int termID;

	@DatabaseField
	public double value = 0;
	@DatabaseField
	public Long type = 0L;


	@DatabaseField
	public String response = "";

	@DatabaseField
	public String vendor = "";

	public static long FINANCIAL_SERVICE_CHARGE = 10;
	public static long FINANCIAL_TIPS = 11;
	public static long FINANCIAL_GROUP_DISCOUNT_TYPE = 12;
	public static long FINANCIAL_COMO = 12;
	public static long FINANCIAL_FORTRESS = 8;
	public static long FINANCIAL_ACCOUNT = 9;

	public static String ORDERFINANCIAL_DISC_CSV_REMOVE_HEADER = "EXCLUDEDISC";
	public static String ORDERITEM_DISC_CSV_CALC_HEADER = "ORDERDISC";


	// returns the tax table number when exactly one is set on the discount, otherwise 0
	private long getMJControl(Discount discount){
		// For example, TaxTable3 alone gives 3, while TaxTable2 together with TaxTable5 gives i=2
		// and so 0, and no flags give 0.
		int i = 0;
		long v = 0;
		if(discount.TaxTable1){
			i++;
			v =1;
		}
		if(discount.TaxTable2){
			i++;
			v =2;
		}
		if(discount.TaxTable3){
			i++;
			v =3;
		}
		if(discount.TaxTable4){
			i++;
			v =4;
		}
		if(discount.TaxTable5){
			i++;
			v =5;
		}
		if(discount.TaxTable6){
			i++;
			v =6;
		}
		if(discount.TaxTable7){
			i++;
			v =7;
		}
		if(discount.TaxTable8){
			i++;
			v =8;
		}
		return (i == 1 ? v: 0);
	}

	public boolean match(Department d, long taxControl){
		// Values 1–8 select the department's matching tax-table flag; any other value gives false.
		if(taxControl == 1) return d.TaxTable1;
		if(taxControl == 2) return d.TaxTable2;
		if(taxControl == 3) return d.TaxTable3;
		if(taxControl == 4) return d.TaxTable4;
		if(taxControl == 5) return d.TaxTable5;
		if(taxControl == 6) return d.TaxTable6;
		if(taxControl == 7) return d.TaxTable7;
		if(taxControl == 8) return d.TaxTable8;
		return false;
	}

	public double getMJGTotal4Disc(Order order, Discount discount, int op){
		long mj = this.getMJControl(discount);
		if(mj != 0){
			double amount = 0;
			// An open percentage (no preset Amount) uses the percent keyed for this entry.
			double percent = (discount.Amount == null || discount.Amount == 0) ? this.value : discount.Amount;
			// When exactly one tax table is set, only items whose department carries that flag and
			// which are not marked PLU_NOT_DISCOUNTABLE are summed. For example, items of 10.00
			// and 20.00 at 10 percent give an amount of 30 and a value of 3.00.
			List<Orderitem> items = order.orderitems;
			for(int i=0; i< items.size(); i++){
				Orderitem item = items.get(i);
				Department  de = DataSource.getDepartment(item.department_id);
				if(match(de, mj)){
					if(! item.checkStatus(Orderitem.PLU_NOT_DISCOUNTABLE)){
						amount = amount + item.linetotal;
						//item discount calc_item
						double item_disc_value = BeeScale.getValue(item.linetotal.doubleValue() * percent / 100.0);
						// Each matching item is tagged with its own share, as
						// ORDERDISC:share:discountID, and the line is marked EXCLUDEDISC; these
						// tags are the side effect of the calculation.
						item.itemType = ORDERITEM_DISC_CSV_CALC_HEADER +":" +item_disc_value + ":"+ discount.recordID;
						this.response = ORDERFINANCIAL_DISC_CSV_REMOVE_HEADER;
					}
				}
			}
			double value = BeeScale.getValue(amount * percent / 100.0);
			// HALO caps the result only when it is above 0; for example, a HALO of 2 turns 3.00
			// into 2.00 before op is applied.
			if((discount.HALO.doubleValue() > 0) && (value > discount.HALO.doubleValue()))
				value = discount.HALO.doubleValue();
			return value*op;
		}else{
			// With no single tax table, the whole calcSubTotal is used with discount.Amount
			// instead of this.value, and no HALO cap applies.
			double value = BeeScale.getValue(order.calcSubTotal() * discount.Amount.doubleValue() / 100.0 *op);
			return value;
		}
	}

	public long getMJGControl(){
		// Returns the single tax table only for percent discounts. It gives 0 for a missing
		// discount, a non-percent discount, zero or several tables, or an exception.
		Discount discount = DataSource.getDiscount(this.payID);
		//discount id not exist.
		if(discount == null) return 0;
		//not gdisc
		if(!(discount.Percent != null && discount.Percent)){
			return 0;
		}
		long mj = 0;

		try{
			mj = this.getMJControl(discount);
		}catch(Exception e){
		}
		return mj;
	}
	public double calcTotal(Order order){
		double value;
		// The sign is -1 for a discount. A service charge gets +1 unless VerifyRecipientID is set,
		// which keeps it at -1.
		int op = -1;
		Discount discount = DataSource.getDiscount(this.payID);
		
		//discount id not exist.
		if(discount == null) return 0;

		try{
			if(employee_id == null) {
				try {
					// If no employee is logged in, the exception is printed and the line keeps a
					// null employee_id.
					this.employee_id = ePOSApplication.employee.recordID;
					this.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			if (discount.ServiceCharge != null && discount.ServiceCharge) {
				op = (discount.VerifyRecipientID != null && discount.VerifyRecipientID) ? -1 : 1;
				this.type = OrderFinancial.FINANCIAL_SERVICE_CHARGE;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		
		//not percent
		if(!(discount.Percent != null && discount.Percent)){
			// A fixed-amount discount returns the stored total as it is, so op is not applied to
			// it.
			return BeeScale.getValue(this.total.doubleValue());
		}else{
			//percent
			this.isPercent = true;
			long mj = 0;
			
			// If the lookup or getMJControl fails, mj stays 0 and the subtotal of the whole order
			// is used instead.
			try{
				discount = DataSource.getDiscount(this.payID); 
				mj = this.getMJControl(discount);		
			}catch(Exception e){
			}

			//for order, sc
			if(order.isSC(this.payID)){
				// For example, a subtotal of 50 with value 10 gives 50*10*-1/100 = -5.00 for a
				// discount and +5.00 for a service charge.
				value = BeeScale.getValue((order.getSubTotal4SC() * this.value * op/ 100));
			} else {
				//gdisc
				if(mj == 0){
					value = BeeScale.getValue((order.getSubTotal4Discount() * this.value * op/ 100));
				}else{
					// The tax-table total is asked for with op 1 and the sign is applied here, so
					// it is applied only once.
					value = BeeScale.getValue(getMJGTotal4Disc(order, discount, 1) * op);
				}
			}			
		}
		return value;
	}

	public double getTotal(Order order){
		// Same calculation as calcTotal, but the result is written to total; a fixed amount is
		// passed through BeeScale.getValue and stored back.
		double value;
		int op = -1;
		Discount discount = DataSource.getDiscount(this.payID);
		
		//discount id not exist.
		if(discount == null) return 0;

		try{
			if(employee_id == null) {
				try {
					this.employee_id = ePOSApplication.employee.recordID;
					this.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			if (discount.ServiceCharge != null && discount.ServiceCharge) {
				op = (discount.VerifyRecipientID != null && discount.VerifyRecipientID) ? -1 : 1;
				this.type = OrderFinancial.FINANCIAL_SERVICE_CHARGE;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
		//not percent
		if(!(discount.Percent != null && discount.Percent)){
			value = BeeScale.getValue(this.total.doubleValue());
		}else{
			//percent
			this.isPercent = true;
			long mj = 0;
			try{
				discount = DataSource.getDiscount(this.payID); 
				mj = this.getMJControl(discount);		
			}catch(Exception e){
			}

			//for order, sc
			if(order.isSC(this.payID)){
				value = BeeScale.getValue((order.getSubTotal4SC() * this.value * op/ 100));
			} else {
				//gdisc
				if(mj == 0){
					value = BeeScale.getValue((order.getSubTotal4Discount() * this.value * op/ 100));
				}else{
					value = BeeScale.getValue(getMJGTotal4Disc(order, discount, 1) * op);
				}
			}
		}
		this.total = value;
		return this.total;
	}
	
	public OrderFinancial(){
		// Resets the same defaults as the field initialisers, so a row built by ORMLite or JSON
		// starts from the same values.
		name = "";
		sn = "";
		total = 0.0;
		isTender = false;
		payID=0l;
		reportGroup=0l;
		orderTime = new Date(System.currentTimeMillis());;
		type=0l;
		response = "";
		vendor = "";
		value = 0;
	}
}
