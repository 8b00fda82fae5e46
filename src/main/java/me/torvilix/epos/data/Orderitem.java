/*
 * Holds one line of an order, persisted to the orderitem table by ORMLite, written as LINE_ITEM by
 * Jackson XML and to JSON by fastjson, with annotations choosing which fields each of them sees.
 * Lines form a tree: a child's parent_index holds its parent's itemIndex, and getSubitem,
 * getItemTotal and getParent walk that tree within the owning order, falling back to the
 * application's current order when none is set. The constructor numbers a new line after the
 * highest existing index. Totals come from updateLineTotal, getVatTotal and getFTDisc, while
 * status carries flag bits set and tested by position.
 */
package me.torvilix.epos.data;

import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.BitUtils;

@DatabaseTable(tableName = "orderitem")
@JacksonXmlRootElement  ( localName = "LINE_ITEM" )
public class Orderitem implements Serializable {
	
	@DatabaseField(id = true)
	public Long id;
		
	@JSONField(serialize=false)
	@DatabaseField(columnName = "orderid", foreign = true, index = true)
	public Order order;
	
	@JacksonXmlProperty ( localName = "ITEM_TYPE" )
	@DatabaseField
	public String itemType = "PLU";
	
	@JacksonXmlProperty ( localName = "ITEM_ID" )
	@DatabaseField
	public Long itemID = 0L;
	
	@JacksonXmlProperty ( localName = "ITEM_DESC" )
	@DatabaseField
	public String name = "";
	
	@JacksonXmlProperty ( localName = "PRICE" )
	@DatabaseField
	public Double price = 0.0;
	
	@DatabaseField
	public Double linetotal = 0.0;
	
	@JacksonXmlProperty ( localName = "QTY" )
	@DatabaseField
	public double qty = 1;
	
	@JacksonXmlProperty ( localName = "ITEM_INDEX" )
	@DatabaseField
	public Long itemIndex = 0L;
	
	public Long newItemIndex = 0L;
	
	@JacksonXmlProperty ( localName = "MODIFIER_LEVEL" )
	@DatabaseField
	public Long modifierLevel = 0L;
	
	@JacksonXmlProperty ( localName = "SEAT" )
	@DatabaseField
	public Long seat = 1L;
	
	@JacksonXmlProperty ( localName = "WEIGHT" )
	@DatabaseField
	public double weight = 0;
	
	@JsonIgnore
	@DatabaseField
	public boolean isNewItem = false;
	
	@DatabaseField
	public boolean isPrinted = false;
	
	// Default -1 means no parent: getLastIndex never hands out an index below 1, so no line
	// numbered by the constructor has index -1.
	@JsonIgnore
	@DatabaseField
	public Long parent_index = -1L;
	
	@DatabaseField
	public Long status = 0L;
	
	@JsonIgnore
	@DatabaseField
	public Long department_id = 1L;
	
	@JsonIgnore
	@DatabaseField
	public String department_name = "";
	
	@JsonIgnore
	@DatabaseField
	public Long majorgroup_id = -1L;
	
	@JsonIgnore
	@DatabaseField
	public String majorgroup_name = "";
	
	@DatabaseField
	public Long employee_id;
	
	@DatabaseField
	public String employee_name;
	
	@DatabaseField
	public Date recordTime = new Date(System.currentTimeMillis());
	
	@DatabaseField
	public Boolean isVoided = false;
	
	@DatabaseField
	public int serviceRound = 1;
	
	@DatabaseField
	public Double vat = 0.0;
	
	@DatabaseField
	public long discID = 0;
	
	@DatabaseField
	public Double discAmount = 0.0;
	
	@DatabaseField
	public Double discValue = 0.0;
	
	@DatabaseField
	public String discName = "";
	
	@DatabaseField
	public Long void_by_id;
	
	@DatabaseField
	public String void_by_name;
	
	@DatabaseField
	public Long void_action_id;
	
	@DatabaseField
	public Date void_time;
	
	@DatabaseField
	public Double mjgDiscAmt = 0.0;
	
	@DatabaseField
	public Double deptDiscAmt = 0.0;
	
	// Has no @DatabaseField, so it lives only in memory and is 1 again after loading; newItemIndex
	// and lastRoundTime are likewise not stored.
	public double splitQty = 1;
	
	@DatabaseField
	public long priceLevel = 1;
	
	@DatabaseField
	public long areaID = 1;
	
	@DatabaseField(index = true)
	public int termID;
	
	@DatabaseField
	public Long mod_item_id;
	
	@DatabaseField
	public Long mod_id;
	
	@DatabaseField
	public String tableID;
	
	@DatabaseField
	public String tableGroupID;
	
	@JSONField(serialize=false)
	public Date lastRoundTime;
	
	// bit positions within status, used with setStatus / checkStatus
	public static int PLU_NOT_DISCOUNTABLE = 1;
	public static int STATUS_COMBO_SET = 4;
	public static int STATUS_COMBO_CHECKED = 3;
	public static int STATUS_COMBO_MAIN = 5;
	public static int STATUS_REFUND = 6;
	public static int PROMOTION_SET = 2;
	public static int PROMOTION_CHECKED = 11;
	public static int PROMOTION_MAIN = 12;
	public static int STATUS_VOUCHER_DISC = 10;
	public static int TYPE_SCALE = 9;
	
	@DatabaseField
	public String remark;
	
	@JSONField(serialize=false)
	public int promotionIndex = 0;
	
	@JSONField(serialize=false)
	public boolean own_print = false;
	
	public boolean isFromOrder = false;
	
	
	// Field initializers run first, so order is still null here and getLastIndex reads the
	// application's current order; that order and its orderitems list must exist whenever a line
	// is created.
	public Orderitem (){
		items=new ArrayList<Orderitem>();
		itemIndex = getLastIndex();
	}
	@JSONField(serialize=false)
	public List<Orderitem> getSubitem(){
		if(order == null )order = ePOSApplication.getCurrentOrder();
		List<Orderitem> o=new ArrayList<Orderitem>();
		List<Orderitem> orderitems = order.orderitems;
		for(int i=0;i<orderitems.size();i++){
			Orderitem a =orderitems.get(i);
			// The == test catches the same boxed object, including both null; equals covers
			// distinct Long objects of equal value, which == misses outside the small range Long
			// caches.
			if(a.parent_index == itemIndex || (a.parent_index != null && a.parent_index.equals(itemIndex)))o.add(a);
		}
		return o;
	}
	// Same match as getSubitem(), but over a caller-supplied list, so it neither needs nor sets
	// order.
	@JSONField(serialize=false)
	public List<Orderitem> getSubitem(List<Orderitem> orderitems){

		List<Orderitem> o=new ArrayList<Orderitem>();
		for(int i=0;i<orderitems.size();i++){
			Orderitem a =orderitems.get(i);
			if(a.parent_index == itemIndex || (a.parent_index != null && a.parent_index.equals(itemIndex)))o.add(a);
		}
		return o;
	}
	// Sums only the direct children, not this line itself. Each child's linetotal is recomputed
	// before it is added, so calling this also updates the stored totals of those children.
	@JSONField(serialize=false)
	public double getItemTotal(){
		double r = 0;
		List<Orderitem> subitems = getSubitem();
		for(int i=0;i<subitems.size();i++){
			Orderitem a = subitems.get(i);
			a.updateLineTotal();
			r=r+a.linetotal;
		}
		return r;
	}
	public void setStatus(int p,boolean a){
		status = BitUtils.setBit(status, p, a);
	}
	@JSONField(serialize=false)
	public boolean checkStatus(int position){
		return BitUtils.getBit(status,position);
	}

	@JSONField(serialize=false)
	public List<Orderitem> items;
	// Returns one more than the largest itemIndex, or 1 for an empty list; indexes 1, 3 and 2 give
	// 4.
	@JSONField(serialize=false)
	public long getLastIndex(){
		long maxv = 1;
		List<Orderitem> orderitems = this.order!=null?this.order.orderitems:ePOSApplication.getCurrentOrder().orderitems;
		
		for(int i=0;i<orderitems.size();i++){
			Orderitem item=orderitems.get(i);
			if(item.itemIndex>=maxv)
				maxv=item.itemIndex+1;
		};
		return maxv;
	}
	// Takes the first tax linked to the PLU's department. If there is none, or any lookup throws,
	// it falls back to 0 for a non-taxable PLU and to defaultTax otherwise; a department tax wins
	// even for a non-taxable PLU.
	@JSONField(serialize=false)
	public void setVat(PLU plu,double defaultTax){
		Double pluvat = 0D;
		try{
			List<me.torvilix.epos.data.Tax> taxes =
					DataSource.getDepartmentTaxes(
							DataSource.getDepartment(plu.department).id);
			 me.torvilix.epos.data.Tax tax=null;
			 if(taxes.size()>0){
				tax=taxes.get(0);
			 }
			
			if(tax!=null){
				pluvat=tax.Rate*1D;
				this.vat = pluvat;
				Log.e("WEI","good plu "+plu.itemDesc+" "+plu.nonTaxable+" "+vat);
				return;
			}

		}catch(Exception e){
			
		}
		
		this.vat = plu.nonTaxable?0D:defaultTax;
		Log.e("WEI","bad plu "+plu.itemDesc+" "+plu.nonTaxable+" "+vat);
	}
	@JSONField(serialize=false)
	public Orderitem getParent(){
		if(order == null) order = ePOSApplication.getCurrentOrder();
		return order.getParent(this);
	}
	
	@JSONField(serialize=false)
	public double getVatTotal(){
			return (BeeScale.getValue(linetotal*vat) / (100+vat));
	}
	
	// Spreads the order's financial entries over lines by each line's share of the subtotal. Only
	// entries whose sign is opposite to the subtotal count. With subtotal 100, entries of -10 and
	// +5 and linetotal 25, totalpay is -10 and the result is (25/100) * 10 = 2.50. Needs order to
	// be set, unlike the methods that fall back to the current order.
	@JSONField(serialize=false)
	public double getFTDisc(){
		
		double beforePayTotal = order.calcSubTotal();
		double totalpay = 0;
		for(int i=0;i<order.orderFinancials.size();i++){
				OrderFinancial a = order.orderFinancials.get(i);
				if(
						(beforePayTotal >0 && a.total < 0) || 
						(beforePayTotal <0 && a.total > 0)){
					totalpay=totalpay+a.total;
				}
		}
		double ftdisc = (linetotal / beforePayTotal) * (totalpay * -1);
		return
				BeeScale.getValue(ftdisc);
	}
	// discAmount is added, not subtracted: qty 2 at price 3.50 with discAmount -1.00 gives 6.00.
	public void updateLineTotal(){
		linetotal =
				BeeScale.getValue(qty*price+discAmount);
	}
}
