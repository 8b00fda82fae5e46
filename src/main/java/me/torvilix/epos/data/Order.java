/*
 * Holds one point-of-sale order and computes its money figures. Its data covers header fields,
 * line items, tickets, tax rows, financial rows (discounts, service charge, and the rows made by
 * addGST and addRounding) and tenders; it is stored through ORMLite and mapped to an ORDERMAIN XML
 * element. getTotal(true) runs updateLineTotal on each item, stores subTotal, recalculates and
 * stores each tax and financial total, then stores and returns orderTotal. calcTotal and
 * calcSubTotal return the same kind of figure without writing orderTotal, subTotal or the tax and
 * financial totals. A row whose id is null counts as unsaved, which drives cancelOrder,
 * hasNewItems, removeSC and the empty checks, and several methods read application-wide settings
 * from ePOSApplication.
 */
package me.torvilix.epos.data;

import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.area.AreaConfig;
import me.torvilix.epos.area.AreaManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.BitUtils;

@JacksonXmlRootElement(localName="ORDERMAIN")
@DatabaseTable(tableName = "ordermain")
public class Order implements Serializable{
	/**
	 * Two-decimal pattern with an explicit minus for negatives, so 12.3 formats as "12.30" and
	 * -0.5 as "-0.50"; needRounding reads the last digit of this text.
	 */
	@JSONField(serialize = false)
	public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");
	
	public static int BAR_TAB_TYPE = 11;
	public static int TABLE_TYPE = 1;
	
	/**
	 * The TS_ and STATUS_ values are bit positions inside status: isLocked tests TS_IS_LOCKED,
	 * getVIPAccountNumber tests STATUS_CHARGE_ACCOUNT and getSubTotal4SC tests
	 * STATUS_DISABLE_SERVICE_CHARGE.
	 */
	public static int TS_IS_NORMAL = 1;
	public static int TS_IS_CLOSING = 2;
	public static int TS_IS_LOCKED = 3;
	public static int TS_STATUS_SET1 = 15;
	
	public static int STATUS_GUESTLINE_PAID = 9;
	public static int STATUS_GUESTLINE_ZED = 8;
	public static int STATUS_VERIFY_CARD = 7;
	public static int STATUS_GUEST_COVER_SET = 10;
	public static int STATUS_DISABLE_SERVICE_CHARGE = 11;
	public static int STATUS_FCC_OFFLINE = 12;
	public static int STATUS_MASTER_CARD = 13;
	public static int STATUS_CHARGE_ACCOUNT = 5;
	public static int STATUS_SPLIT_PAY = 14;
	public static int STATUS_CARD_PROCESSED = 4;
	
	/**
	 * Database primary key; it stays null until the order is stored, and isEmpty can only report
	 * an empty order while it is null.
	 */
	@JacksonXmlProperty(localName="ID")
	@DatabaseField(id=true) 
	public Long id;
	
	@JacksonXmlProperty(localName="TABLE_NUMBER")
	@DatabaseField
	public String tableID;
	
	@JsonIgnore
	@DatabaseField
	public String tableName;
	
	@DatabaseField
	public String tabName;
	
	public boolean is_refund = false;
	
	public boolean is_tendering = false;
	
	@JsonIgnore
	@DatabaseField(index = true)
	public Long orderType = 1L;
	
	@JsonIgnore
	@DatabaseField
	public Long serviceRound = 0L;
	
	@JsonIgnore
	@DatabaseField
	public Long guests = 1L;
	
	@DatabaseField
	public Date startTime = new Date();
	
	@DatabaseField
	public Boolean isClosed = false;
	
	@DatabaseField
	public Date closeTime;
	
	@DatabaseField
	public long startByStaffID = 1L;
	
	@DatabaseField
	public String startByStaffName;
	
	@DatabaseField
	public long closeByStaffID = 1L;
	
	@DatabaseField
	public String closeByStaffName;
	
	@DatabaseField
	public long closeByTermID;
	
	@DatabaseField
	public long startByTermID = 1L;
	
	@DatabaseField
	public String remark;
	
	@DatabaseField
	public Date lastTime;
	
	@DatabaseField
	public String lastByStaffName;
	
	@DatabaseField
	public double gratuity;
	
	/**
	 * Cached grand total, written by getTotal(true) and zeroed by closeZeroOrder; getTotal(false)
	 * returns it without recalculating.
	 */
	@DatabaseField
	public Double orderTotal = 0.0;
	
	/**
	 * Items plus tickets before taxes and financials; written by getTotal(true) and getSubTotal,
	 * but not by calcSubTotal.
	 */
	@DatabaseField
	public Double subTotal = 0.0;
	
	@JSONField(serialize = false)
	@JsonIgnore
	public Totals total;
	
	@DatabaseField
	public String vipID;
	
	/**
	 * Flat list holding top-level items and their modifiers together; a modifier finds its parent
	 * through parent_index matching the parent's itemIndex (see getParent and appendOrder).
	 */
	@JacksonXmlElementWrapper(localName="ITEMS")
	@JacksonXmlProperty(localName="LINE_ITEM")
	public List<Orderitem> orderitems = new ArrayList<Orderitem>(200);
	
	@JsonIgnore
	public List<Orderticket> ordertickets = new ArrayList<Orderticket>(200);
	
	@JsonIgnore
	public List<OrderTax> ordertaxs = new ArrayList<OrderTax>(200);
	
	@JsonIgnore
	public List<OrderVoidLog> voids = new ArrayList<OrderVoidLog>(10);
	
	@JsonIgnore
	public List<OrderPayVoidLog> payVoids = new ArrayList<OrderPayVoidLog>(10);
	
	/**
	 * Payments in the order taken; getLastTender and clearLastTender work on the final element,
	 * and a tender whose name begins with Change is read back by getChange.
	 */
	@JsonIgnore
	public List<OrderTender> orderTenders = new ArrayList<OrderTender>(10);
	
	/**
	 * Order-level adjustment rows; the total methods recalculate each row through calcTotal(this).
	 */
	@JsonIgnore
	public List<OrderFinancial> orderFinancials = new ArrayList<OrderFinancial>(10);
	
	/**
	 * Bit set of the TS_ and STATUS_ flags; getStatusBit and setStatusBit turn a null value into 0
	 * before use.
	 */
	@DatabaseField
	public Long status;
	
	
	@DatabaseField
	public String response = "";
	
	@DatabaseField
	public int usingTermID;
	
	@DatabaseField
	public int splitinput = 0;
	
	@DatabaseField
	public Double splitamt = 0.0;
	
	@DatabaseField
	public String callNo = "";
	
	@DatabaseField
	public Long splitID;

	public String ALI_TX_ID = "";
	public String COMERCIA_TX_ID = "";
	
	public String cmd = "";
	
	@DatabaseField
	public long lastByStaffID = 1L;
	
	@DatabaseField
	public int areaID = 1;
	
	public boolean isReprint = false;
	public boolean onlyReciept = false;
	
	public boolean onlyTicket = true;
	
	public boolean recieptPrinted = false;
	
	public int language = 0;
	
	public String oldTable = "";
	
	@JSONField(serialize = false)
	public List<String> cnts = new ArrayList<String>();
	
	/**
	 * Only rows with a non-null id count toward isEmpty and isEmpty4CSV.
	 */
	@JSONField(serialize = false)
	public List<Orderitem> orderVoids = new ArrayList<Orderitem>();
	
	public List<OrderTender> orderTenderVoids = new ArrayList<OrderTender>();
	
	public List<OrderFinancial> orderFinancialVoids = new ArrayList<OrderFinancial>();
	
	@JSONField(serialize = false)
	public long getLastIndex(){
		List<Orderitem> items = orderitems;
		if(items == null){
			items = new ArrayList<Orderitem>();
		}
		// next free index is one past the highest itemIndex
		long lastIndexIA = 1;
		for (int i = 0; i < items.size(); i++) {
			Orderitem orderitem = items.get(i);
			if (orderitem.itemIndex >= lastIndexIA) {
				lastIndexIA = orderitem.itemIndex + 1;
			}
		}
		return lastIndexIA;
	}
	
	@JSONField(serialize = false)
	public boolean isEmpty4CSV(){
		// Same test as isEmpty without the id check, so an already stored order with no rows still
		// counts as empty here; void lists count only when they hold a saved row.
		return orderitems.size() <= 0 && !isVoidsNotEmpty(voids) && ordertickets.size() <= 0 && ordertaxs.size() <= 0 && !isOrderVoidsNotEmpty(orderVoids) && orderTenders.size() <= 0;
	}
	
	@JSONField(serialize = false)
	public Orderitem getActualOI(Orderitem gOI){
		for (int i = 0; i < orderitems.size(); i++) {
			Orderitem orderitem = orderitems.get(i);
			if (orderitem.itemIndex == gOI.itemIndex) {
				return orderitem;
			}
		}
		return null;
	}
	
	@JSONField(serialize = false)
	public boolean isEmpty() {
		// Empty means no items, tickets, taxes or tenders, no saved void rows and no id yet; void
		// rows whose id is null do not make the order non-empty, and financial rows are not
		// checked.
		return orderitems.size() <= 0 && !isVoidsNotEmpty(voids) && ordertickets.size() <= 0 && ordertaxs.size() <= 0 && !isOrderVoidsNotEmpty(orderVoids) && id == null && orderTenders.size() <= 0;
	}
	
	/**
	 * True only when some void row has been saved (non-null id); an empty list, or one holding
	 * only unsaved rows, gives false.
	 */
	private boolean isVoidsNotEmpty(List<OrderVoidLog> orderVoids) {
		if (orderVoids.size() == 0) {
			return false;
		}
		for (int i = 0; i < orderVoids.size(); i++) {
			OrderVoidLog orderVoidLog = orderVoids.get(i);
			if (orderVoidLog.id != null) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same rule as isVoidsNotEmpty, applied to voided order items.
	 */
	private boolean isOrderVoidsNotEmpty(List<Orderitem> orderVoids) {
		if (orderVoids.size() == 0) {
			return false;
		}
		for (int i = 0; i < orderVoids.size(); i++) {
			Orderitem orderVoidLog = orderVoids.get(i);
			if (orderVoidLog.id != null) {
				return true;
			}
		}

		return false;
	}
	
	public Long getID(){
		return id;
	}
	
	private boolean hasNewOIItem(){
		// Reports whether any item is still unsaved; a null list is replaced by an empty one
		// first, and any exception is printed and read as false.
		try{
			if(orderitems == null){
				orderitems = new ArrayList<Orderitem>();
			}
			for(int i = 0 ; i < orderitems.size(); i ++){
				if(orderitems.get(i).id == null){
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	
	public String getVIPAccountNumber(){
		// Only for charge-account orders: vipID is split on commas and the second field returned,
		// so "12,AC9" gives "AC9"; a null vipID, a single field or a cleared flag all give an
		// empty string.
		if(getStatusBit(Order.STATUS_CHARGE_ACCOUNT)){
			try{
				return vipID.split(",")[1];
			}catch(Exception e){
				
			}
		}
		return "";
	}


	/**
	 * Marks the order closed now on this terminal by the given employee; closeByStaffName is left
	 * unchanged.
	 */
	public void closeOrder(Employee employee){
		isClosed = true;
		closeTime = new Date();
		closeByStaffID = employee.recordID;
		closeByTermID = ePOSApplication.termID;
	}

	/**
	 * Discards everything added since the last save: unsaved items, tenders and financial rows (id
	 * null) are removed, while saved rows, taxes, tickets and voids stay.
	 */
	public void cancelOrder(){
		try{
			// Unsaved rows are collected first and removed afterwards, so no list is changed while
			// its own loop is running.
			List<Orderitem> temps = new ArrayList<Orderitem>();
			for(int i = 0; i < orderitems.size(); i ++){
				Orderitem item = orderitems.get(i);
				if(item.id == null){
					temps.add(item);
				}
			}
			orderitems.removeAll(temps);

			List<OrderTender> temps2 = new ArrayList<OrderTender>();
			for(int i = 0; i < orderTenders.size(); i ++){
				OrderTender item = orderTenders.get(i);
				if(item.id == null){
					temps2.add(item);
				}
			}

			orderTenders.removeAll(temps2);

			List<OrderFinancial> temps3 = new ArrayList<OrderFinancial>();
			for(int i = 0; i < orderFinancials.size(); i ++){
				OrderFinancial item = orderFinancials.get(i);
				if(item.id == null){
					temps3.add(item);
				}
			}

			orderFinancials.removeAll(temps3);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public double getSplitAmt(){
		// Starts from a freshly recalculated total (getTotal also stores orderTotal and subTotal)
		// and subtracts only tenders whose type has the TYPE_BEFORE_SPLIT bit; total 60 with
		// before-split tenders of 20 and 10 leaves 30.
		double balance = getTotal();
		for(int i = 0; i < orderTenders.size(); i ++){
			OrderTender tender = orderTenders.get(i);
			if(BitUtils.getBit(tender.type, OrderTender.TYPE_BEFORE_SPLIT)){
				balance -= tender.total;
			}
		}
		return balance;
	}

	/**
	 * Closes the order as a zero order: after closeOrder it sets guests to 0 and both cached
	 * totals to 0.0, leaving items and tenders in place.
	 */
	public void closeZeroOrder(Employee employee){
		closeOrder(employee);
		guests = 0L;
		subTotal = orderTotal = 0.0;
	}
	
	@JSONField(serialize = false)
	public double getBalance(){
		// Recalculates the total and subtracts the sum of all tenders; a positive result is still
		// owed and a negative one means more was tendered than the total.
		return BeeScale.getValue(getTotal()-getTdrTotal());
	}
	
	public boolean isZeroBalance(){
		double b = getBalance();
		// Tolerance window: 0 up to 0.0001 counts as settled, while any negative balance, even
		// -0.0001, returns false.
		return b <= 0.0001 && b >= 0.0;
	}
	
	@JSONField(serialize = false)
	public double calcBalance(){
		// Uses calcTotal, so unlike getBalance it leaves orderTotal, subTotal and the tax totals
		// untouched.
		return calcTotal()-getTdrTotal();
	}
	
	@JSONField(serialize = false)
	public int getTotalItemCount() {
		// Sums quantities of top-level lines only (modifierLevel 0), so an item with qty 2 and two
		// modifiers adds 2.
		int total = 0;
		for(int i = 0 ; i < orderitems.size(); i++){
			Orderitem item = orderitems.get(i);
			if(item.modifierLevel == 0){
				total += item.qty;
			}
		}
		return total;
	}
	
	@JSONField(serialize = false)
	public boolean isLocked() {
		// A null status reads as unlocked and, unlike getStatusBit, is not rewritten to 0.
		if(status != null){
			return BitUtils.getBit(status, Order.TS_IS_LOCKED);
		}else{
			return false;
		}
	}

	@JSONField(serialize = false)
	public OrderTender getLastTender(){
		List<OrderTender> tenders = orderTenders;
		if(tenders == null){
			return null;
		}
		int size = tenders.size();
		if(size == 0){
			return null;
		}else{
			return orderTenders.get(size-1);
		}
	}
	
	@JSONField(serialize = false)
	public double getLastTenderTotal(){
		// With no tenders yet, the full recalculated order total is returned instead, so callers
		// always get an amount.
		List<OrderTender> tenders = orderTenders;
		if(tenders == null){
			return getTotal();
		}
		int size = tenders.size();
		if(size == 0){
			return getTotal();
		}else{
			return orderTenders.get(size-1).total;
		}
	}
	
	/**
	 * Removes only the final tender, saved or not; an empty or null list is left as it is.
	 */
	public void clearLastTender(){
		List<OrderTender> tenders = orderTenders;
		if(tenders == null){
			return;
		}
		int size = tenders.size();
		if(size == 0){
			return;
		}else{
			orderTenders.remove(size-1);
		}
	}

	public int getItemCount() {
		// Counts list entries, modifiers included, unlike getTotalItemCount, which sums top-level
		// quantities.
		if(orderitems != null){
			return orderitems.size();
		}else{
			return 0;
		}
	}
	
	@JSONField(serialize = false)
	public boolean isSC(Long discountID){
		Discount discount = DataSource.getDiscount(discountID);
		if(discount != null){
			return discount.ServiceCharge;
		}else{
			return false;
		}
	}

	@JSONField(serialize = false)
	public double getChange(){
		for(int i = 0; i < orderTenders.size(); i ++){
			OrderTender tender = orderTenders.get(i);
			if(tender.name.startsWith("Change")){
				return tender.total;
			}
		}
		return 0;
	}
	
	@JSONField(serialize = false)
	public double getTdrTotal(){
		double total = 0.0;
		if(orderTenders != null){
			for(int i = 0; i < orderTenders.size(); i ++){
				total += orderTenders.get(i).total;
			}
		}
		return total;
	}
	
	@JSONField(serialize = false)
	public boolean alreadyTableOrBarTab(){
		if(tableID != null || tabName != null){
			return true;
		}else{
			return false;
		}
	}
	
	@JSONField(serialize = false)
	public List<OrderFinancial> getOFs(){
		List<OrderFinancial> ofs = new ArrayList<OrderFinancial>();
		ofs.addAll(orderFinancials);
		return ofs;
	}
	
	@JSONField(serialize = false)
	public double getTdrTotal2(){
		double total = 0.0;
		for(int i = 0; i < orderTenders.size(); i ++){
			total += orderTenders.get(i).total;
		}
		return total;
	}

	@JSONField(serialize = false)
	public String getVipID() {
		return vipID;
	}

	public void setVipID(String vipID) {
		this.vipID = vipID;
	}
	
	@JSONField(serialize = false)
	public double getTotalNoRounding(){
		double total = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			orderitem.updateLineTotal();
			total += orderitem.price*orderitem.qty + orderitem.discAmount; 
		}
		for(int i = 0; i < ordertickets.size(); i ++){
			total += ordertickets.get(i).linetotal;
		}
		for(int i = 0; i < ordertaxs.size(); i ++){
			total += ordertaxs.get(i).total;
		}
		for(int i = 0; i < orderFinancials.size(); i ++){
			OrderFinancial of = orderFinancials.get(i);
			// Leaving the rounding row out keeps its own amount from feeding into the figure it is
			// computed from.
			if(of.name.startsWith("ROUNDING")){
				continue;
			}
			of.total = of.calcTotal(this);
			total += of.total;
		}
		return BeeScale.getValue(total);
	}
	
	@JSONField(serialize = false)
	public double getTotal(){
		return getTotal(true);
	}
	
	@JSONField(serialize = false)
	public double calcTotal(){
		double total = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			orderitem.updateLineTotal();
			total += orderitem.price*orderitem.qty + orderitem.discAmount; 
		}
		for(int i = 0; i < ordertickets.size(); i ++){
			total += ordertickets.get(i).linetotal;
		}
		
		for(int i = 0; i < ordertaxs.size(); i ++){
			OrderTax ot = ordertaxs.get(i);
			// Each tax row is pointed at this order before getCalcTotal runs.
			ot.order = this;
			total += ot.getCalcTotal(); //orderTax
		}
		
		if(orderFinancials != null){
			for(int i = 0; i < orderFinancials.size(); i ++){
				OrderFinancial of = orderFinancials.get(i);
				if(of.employee_id == null){
					try{
						of.employee_id = ePOSApplication.employee.recordID;
						of.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				total += of.calcTotal(this);
			}
		}
		return BeeScale.getValue(total);
	}
	
	@JSONField(serialize = false)
	public double getTotal(boolean doUpdateSub){
		if(!doUpdateSub){
			return orderTotal;
		}
		double total = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			orderitem.updateLineTotal();
			total += orderitem.price*orderitem.qty + orderitem.discAmount; 
		}
		for(int i = 0; i < ordertickets.size(); i ++){
			total += ordertickets.get(i).linetotal;
		}
		// subTotal is written before the tax and financial loops, so anything reading it from this
		// order during those steps sees the new items-and-tickets sum.
		subTotal = BeeScale.getValue(total);
		for(int i = 0; i < ordertaxs.size(); i ++){
			OrderTax ot = ordertaxs.get(i);
			ot.order = this;
			ot.total = ot.getCalcTotal();
			total += ot.total; //orderTax
		}
		if(orderFinancials != null){
			for(int i = 0; i < orderFinancials.size(); i ++){
				OrderFinancial of = orderFinancials.get(i);
				// A financial row with no employee takes the current employee's id and name; if
				// ePOSApplication.employee is null the exception is printed and the row's total is
				// still added.
				if(of.employee_id == null){
					try{
						of.employee_id = ePOSApplication.employee.recordID;
						of.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				of.total = Double.valueOf(of.calcTotal(this));
				total += BeeScale.getValue(of.total);
			}
		}
		orderTotal = BeeScale.getValue(total);
		return orderTotal;
	}
	
	@JSONField(serialize = false)
	public double getVATTotal(){
		double vatable = getVatable(true);
		double vat = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			vat += (orderitem.linetotal*orderitem.vat)/(100+orderitem.vat);
		}
		return BeeScale.getValue(vat * vatable);
	}
	
	@JSONField(serialize = false)
	public double getFTVATTotal(){
		
		double vat = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			vat += (orderitem.linetotal*orderitem.vat)/(100+orderitem.vat);
		}
		return BeeScale.getValue(vat);
		
	}
	
	@JSONField(serialize = false)
	public double getNetTotal(){
		return getVatable() - getVATTotal();
	}

	@JSONField(serialize = false)
	public boolean isNotTableOrTab() {
		String num = tableID;
		if(num != null && num.length() != 0){
			return false;
		}
		num = tableName;
		if(num != null && num.length() != 0){
			return false;
		}
		num = tabName;
		if(num != null && num.length() != 0){
			return false;
		}
		return true;
	}
	
	@JSONField(serialize = false)
	public double getVatable(){
		return getVatable(false);
	}
	
	@JSONField(serialize = false)
	public double getVatable(boolean oneUnit){
		double vat = 0;
		double totalNoVat = 0;
		double total = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			double line = orderitem.price*orderitem.qty + orderitem.discAmount;
			if(orderitem.vat > 0){
				vat += line;
			}
			total += line;
		}
		for(int i = 0 ; i < orderFinancials.size() ; i ++){
			OrderFinancial of = orderFinancials.get(i);
			// Only financials opposite in sign to the item total count, so on a positive order
			// negative rows are included and positive ones are not; their stored total is used
			// without recalculation.
			if((total > 0 && of.total < 0) || (total < 0 && of.total > 0)){
				totalNoVat += of.total;
			}
		}
		//allocate discAmount
		double rate = 0;
		// A zero item total gives rate 0, which avoids dividing by zero.
		if(total == 0){
			rate = 0;
		}else{
			rate = (total+totalNoVat)/total;
		}
		double out = rate*vat;
		if(oneUnit){
			if(vat == 0){
				out = 1;
			}else{
				out = out/vat;
			}
		}
		return out;
	}

	/**
	 * Undoes a department discount on the items it tagged. An item whose itemType starts with the
	 * discount header and whose third colon-separated field equals of.payID (ignoring case) goes
	 * back to "PLU" with both discount amounts zeroed. Items with too few fields are skipped, and
	 * updateDiscAmt then redistributes the remaining discounts.
	 */
	public void clearDiscountWhenDeptDiscRemove(OrderFinancial of) {
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem item = orderitems.get(i);
			if(item.itemType.startsWith(OrderFinancial.ORDERITEM_DISC_CSV_CALC_HEADER)){
				try{
					String dis = item.itemType.split(":")[2];
					if(dis.equalsIgnoreCase(String.valueOf(of.payID))){
						item.itemType = "PLU";
						item.deptDiscAmt = item.mjgDiscAmt = 0.0;
					}
				}catch(Exception e){
					continue;
				}
			}
		}
		updateDiscAmt();
	}
	
	public void updateDiscAmt(){
		// An error outside the inner handlers ends the loop silently, leaving later items with
		// their previous amounts.
		try{
			double subtotal = getSubTotal();
			for(int i = 0 ; i < orderitems.size(); i ++){
				Orderitem orderitem = orderitems.get(i);
				double dis1 = 0.0;
				if(orderitem.itemType.startsWith(OrderFinancial.ORDERITEM_DISC_CSV_CALC_HEADER)){
					try{
						dis1 = -1*Double.valueOf(orderitem.itemType.split(":")[1]);
					}catch(Exception e){
						
					}
				}
				if(subtotal != 0){
					try{
						// Recalculated for every item, which also rewrites each non-MJG financial
						// total on every pass.
						double discTotal = getDiscTotalExcludeMJG(subtotal);
						double rate = orderitem.linetotal/subtotal;
						dis1 += BeeScale.getValue(rate * discTotal);
					}catch(Exception e){
						
					}
				}
				orderitem.mjgDiscAmt = dis1;
				orderitem.deptDiscAmt = dis1;
			}
		}catch(Exception e){
			
		}
	}
	
	@JSONField(serialize = false)
	public double getDiscTotalExcludeMJG(double subTotal){
		double total = 0.0;
		for(int i = 0 ; i < orderFinancials.size() ; i ++){
			OrderFinancial of = orderFinancials.get(i);
			if(of.getMJGControl() == 0){
				of.total = of.calcTotal(this);
				if((subTotal >= 0 && of.total < 0)){
					total += of.total;
				}else if(subTotal < 0 && of.total > 0){
					total += of.total;
				}
			}
		}
		return total;
	}
	
	@JSONField(serialize = false)
	public double getDiscTotal(double subTotal){
		double total = 0.0;
		for(int i = 0 ; i < orderFinancials.size() ; i ++){
			OrderFinancial of = orderFinancials.get(i);
			of.total = of.calcTotal(this);
			if((subTotal >= 0 && of.total < 0)){
				total += of.total;
			}else if(subTotal < 0 && of.total > 0){
				total += of.total;
			}
		}
		return total;
	}
	
	@JSONField(serialize = false)
	public double getSubTotal4Discount(){
		double total = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			if(BitUtils.getBit(orderitem.status, Orderitem.PLU_NOT_DISCOUNTABLE)){
				continue;
			}
			total += orderitem.price*orderitem.qty + orderitem.discAmount; 
		}
		for(int i = 0; i < ordertickets.size(); i ++){
			total += ordertickets.get(i).linetotal;
		}
		return total;
	}
	
	@JSONField(serialize = false)
	public OrderFinancial getRounding(Discount discount){
		for(int i = 0 ; i < orderFinancials.size() ; i ++)	{
			OrderFinancial of = orderFinancials.get(i);
			if(of.payID == discount.recordID){
				return of;
			}
		}
		return null;
	}
	
	@JSONField(serialize = false)
	public OrderFinancial addGST(Discount discount){
		OrderFinancial of = new OrderFinancial();
		of.name = discount.Name;
		of.payID = discount.recordID;
		of.isPercent = discount.Percent;
		of.reportGroup = discount.recordID;
		of.order = this;
		orderFinancials.add(of);
		return of;
	}
	
	@JSONField(serialize = false)
	public boolean hasNewItems(){
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem item = orderitems.get(i);
			if(item.id == null){
				return true;
			}
		}
		for(int i = 0 ; i < voids.size(); i ++){
			OrderVoidLog v = voids.get(i);
			if(v.id == null){
				return true;
			}
		}
		return false;
	}

	@JSONField(serialize = false)
	public OrderFinancial addRounding(Discount discount){
		OrderFinancial of = new OrderFinancial();
		of.name = discount.Name;
		of.payID = discount.recordID;
		of.isPercent = false;
		of.reportGroup = discount.recordID;
		of.order = this;
		orderFinancials.add(of);
		return of;
	}
	

	@JSONField(serialize = false)
	public boolean hasSC(){
		try{
			for(int i = 0 ; i < orderFinancials.size() ; i ++){
				OrderFinancial of = orderFinancials.get(i);
				if(of.type == OrderFinancial.FINANCIAL_SERVICE_CHARGE){
					return true;
				}
			}
		}catch(Exception e){
			
		}
		return false;
	}
	
	@JSONField(serialize = false)
	private OrderFinancial getSC(){
		try{
			for(int i = 0 ; i < orderFinancials.size() ; i ++){
				OrderFinancial of = orderFinancials.get(i);
				if(of.type == OrderFinancial.FINANCIAL_SERVICE_CHARGE && of.value != 0.0){
					return of;
				}
			}
		}catch(Exception e){
			
		}
		return null;
	}

	@JSONField(serialize = false)
	public boolean hasPromotion(){
		List<Orderitem> items = orderitems;
		for (int i = 0; i < items.size(); i++) {
			Orderitem orderitem = items.get(i);
			if(orderitem.checkStatus(Orderitem.PROMOTION_MAIN) ||orderitem.checkStatus(Orderitem.PROMOTION_SET)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Points the order reference of every item, tender, financial and tax row at this instance;
	 * tickets and voids are not touched.
	 */
	public void updateItems(){
		List<Orderitem> items = orderitems;
		for (int i = 0; i < items.size(); i++) {
			orderitems.get(i).order = this;
		}
		List<OrderTender> tenders = orderTenders;
		for (int i = 0; i < tenders.size(); i++) {
			tenders.get(i).order = this;
		}
		List<OrderFinancial> ofs = orderFinancials;
		for (int i = 0; i < ofs.size(); i++) {
			ofs.get(i).order = this;
		}
		List<OrderTax> ots = ordertaxs;
		for (int i = 0; i < ots.size(); i++) {
			ots.get(i).order = this;
		}
	}

	public Long ts;

	/**
	 * Removes the nonzero service-charge row only while it is unsaved; a saved row stays in the
	 * list.
	 */
	public void removeSC(){
		Log.e("SSP", "remove sc now");
		OrderFinancial of = getSC();
		if(of != null){
			if(of.id == null){
				orderFinancials.remove(of);
			}
		}
	}

	/**
	 * Applies an area's service-charge discount. An existing nonzero SC row is retargeted in
	 * place, keeping its reportGroup and termID; otherwise a new SC row is built and appended, and
	 * unlike in addSC its termID is not set. Either way the current employee is stamped on the
	 * row.
	 */
	public void addSC4Area(Discount discount){
		OrderFinancial of = getSC();
		if(of != null){
			of.payID = discount.recordID;
			of.value = discount.Amount;
			of.name = discount.Name;
			of.isPercent = discount.Percent;
		}else{
			of = new OrderFinancial();
			of.name = discount.Name;
			of.value = discount.Amount;
			of.payID = discount.recordID;
			of.isPercent = discount.Percent;
			of.reportGroup = discount.recordID;
			of.order = this;
			of.type = OrderFinancial.FINANCIAL_SERVICE_CHARGE;
			
			if(orderFinancials == null){
				orderFinancials = new ArrayList<OrderFinancial>();
			}
			orderFinancials.add(of);
		}
		try{
			of.employee_id = ePOSApplication.employee.recordID;
			of.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
		}catch(Exception e){
			Log.e("SSP", "error " +e.getMessage());
		}
		try{
			Log.e("SSP", "after add sc " + of.name + " " + orderFinancials.size());
		}catch(Exception e){
			
		}
	}
	/**
	 * When AreaConfig.getSAID() is 0 or more, AreaManager.setArea is called for that area with
	 * false and nothing is added here. Otherwise, with a global SERVICE_CHARGE and AUTO_ADD_SC on,
	 * one percentage row is added if the order has no SC row yet; a fixed-amount or zero-percent
	 * charge is never auto-added.
	 */
	public void addSC(){
		Log.e("SSP", "current area for split " + AreaConfig.getSAID());
		if(AreaConfig.getSAID() >=0){
			AreaManager.getInstance().setArea(AreaConfig.getSAID(), false);
			return;
		}
		if(ePOSApplication.SERVICE_CHARGE != null && ePOSApplication.AUTO_ADD_SC){
			if(hasSC()){
				return;
			}
			Discount discount = ePOSApplication.SERVICE_CHARGE;
			if(!(discount.Percent && discount.Amount != 0)){
				return;
			}

			OrderFinancial of = new OrderFinancial();
			of.name = discount.Name;
			of.value = discount.Amount;
			of.payID = discount.recordID;
			of.isPercent = discount.Percent;
			of.reportGroup = discount.recordID;
			of.termID = ePOSApplication.termID;
			of.order = this;
			of.type = OrderFinancial.FINANCIAL_SERVICE_CHARGE;
			try{
				of.employee_id = ePOSApplication.employee.recordID;
				of.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
			}catch(Exception e){
				e.printStackTrace();
			}
			orderFinancials.add(of);
		}
	}

	/**
	 * Makes sure the GST row exists first, so its total is part of the figure being rounded, then
	 * sizes the rounding row to bring the total down to a multiple of 0.05. Example: 12.37*20 =
	 * 247.4, floor 247, 247/20 = 12.35, row total -0.02; -12.37 goes down to -12.40, giving -0.03.
	 */
	public void updateRounding(Discount discount){
		if(ePOSApplication.GST != null){
			OrderFinancial gst = getRounding(ePOSApplication.GST);
			if(gst == null){
				addGST(ePOSApplication.GST);
			}
		}
		OrderFinancial of = getRounding(discount);
		double total = getTotalNoRounding();
		// A rounding row is only created when the last cent is not 0 or 5; an existing row is
		// always refreshed and becomes 0 once no rounding is needed.
		if(of == null && needRounding(total)){
			of = addRounding(discount);
		}
		if(of != null){
			of.total = BeeScale.getValue((Math.floor(total*20)/20)  - total);
		}
	}
	
	@JSONField(serialize = false)
	private boolean needRounding(double total) {
		char c = DF.format(total).toCharArray()[DF.format(total).toCharArray().length-1];
		return (c != '0' && c!= '5');
	}

	@JSONField(serialize = false)
	public double getTaxTotal() {
		double total = 0;
		for(int i = 0; i < ordertaxs.size(); i ++){
			OrderTax ot = ordertaxs.get(i);
			total += ot.total;
		}
		return total;
	}
	
	/**
	 * Sets isTender to false on every tax row and lets each row refresh its own total.
	 */
	public void clearTax(){
		for(int i = 0; i < ordertaxs.size(); i ++){
			OrderTax ot = ordertaxs.get(i);
			ot.isTender = false;
			ot.calcTotalAlsoUpdate();
		}
	}
	
	/**
	 * Flips isTender on every tax row with this taxID and refreshes each row's total.
	 */
	public void toggleTax(int taxID){
		for(int i = 0; i < ordertaxs.size(); i ++){
			OrderTax ot = ordertaxs.get(i);
			if(ot.taxID.intValue() == taxID){
				ot.isTender = !ot.isTender;
				ot.calcTotalAlsoUpdate();
			}
		}
	}

	/**
	 * Merges another order into this one: its financial rows except service charges, its tax rows
	 * for tax IDs not yet present, and its items with fresh indexes. The same row objects are
	 * added, not copies, and their order reference is pointed here.
	 */
	public void appendOrder(Order order ) {
		long lastIndexIA = 1;
		if(orderitems.size() > 0){
			// The index run starts from what the first existing item's getLastIndex reports, or
			// from 1 for an empty order.
			lastIndexIA = orderitems.get(0).getLastIndex();
		}
		List<Orderitem> temps = order.orderitems;
		for(int i = 0; i < temps.size(); i ++){
			Orderitem orderitem = temps.get(i);
			Log.e("WEI", "precheck " + orderitem.name + " parent " + orderitem.parent_index + " idx " + orderitem.itemIndex );
		}
		
		List<OrderFinancial> of = order.orderFinancials;
		for(int i = 0; i < of.size(); i ++){
			OrderFinancial ofi = of.get(i);
			// The order reference is changed before the service-charge test, so a skipped row also
			// ends up pointing here.
			ofi.order = this;
			if(!this.isSC(ofi.payID)){
				this.orderFinancials.add(ofi);
			}
		}
		List<OrderTax> ots = order.ordertaxs;
		for (int i = 0; i < ots.size(); i++) {
			OrderTax ot = ots.get(i);
			// One row a tax: this order's row of that tax sums it over all lines, the appended too.
			boolean had = false;
			for (OrderTax mine : ordertaxs) had |= mine.taxID.equals(ot.taxID);
			if (had) continue;
			ot.order = this;
			this.ordertaxs.add(ot);
		}
		// Only processAllItem's result is added at the top level; each entry's sub-items are
		// walked below.
		List<Orderitem> adds = OIUtils.INSTANCE.processAllItem(temps,temps);
		Log.e("WEI", "to adds " + adds.size() + "  myself " + orderitems.size());
		
		for (int i = 0; i < adds.size(); i++) {
			Orderitem oi_ = adds.get(i);
			
			// The added item takes lastIndexIA, and its sub-items and their own sub-items follow
			// depth-first, with parent_index linking each to its parent. Example: starting from 6,
			// item A with children B (which has child C) and D gives A=6, B=7, C=8, D=9, and the
			// next item starts at 10. Only two levels below each added item are walked.
			long nextIndex = lastIndexIA + 1;
			oi_.itemIndex = lastIndexIA;
			Log.e("WEI", "add add add " + oi_.name);
			this.orderitems.add(oi_);
			for (int j = 0; j < oi_.items.size(); j++) {
				Orderitem soi = oi_.items.get(j);
				soi.itemIndex = nextIndex;
				soi.parent_index = oi_.itemIndex;
				this.orderitems.add(soi);
				Log.e("WEI", "why soi " + soi.name + " " + soi.items.size());
				nextIndex++;
				for (int k = 0; k < soi.items.size(); k++) {
					Orderitem soiDeep = soi.items.get(k);
					soiDeep.itemIndex = nextIndex;
					soiDeep.parent_index = soi.itemIndex;
					Log.e("WEI", "add add add " + soiDeep.name);
					this.orderitems.add(soiDeep);
					nextIndex++;
				}
				
			}
			lastIndexIA = nextIndex;
			
		}
		
		Log.e("WEI", "to adds " + adds.size() + "  myself " + orderitems.size());
		for (int i = 0; i < orderitems.size(); i++) {
			Orderitem orderitem = orderitems.get(i);
			Log.e("WEI", "checking " + i + " " +orderitem.name + " " + orderitem.itemIndex + " " + orderitem.parent_index);
		}
	}
	
	@JSONField(serialize = false)
	public boolean getStatusBit(int position){
		if(status == null){
			status = 0L;
		}
		return BitUtils.getBit(status, position);
	}
	
	/**
	 * With noSend true, counts void rows of voidType 0; otherwise counts rows of any other type,
	 * so each row falls into exactly one group.
	 */
	public int getVoidCount(boolean noSend){
		List<OrderVoidLog> tmps = voids;
		int total = 0;
		for(int i = 0; i < tmps.size(); i ++){
			OrderVoidLog vl = tmps.get(i);
			if(noSend && vl.voidType == 0){
				total ++;
			}
			if(!noSend && vl.voidType != 0){
				total ++;
			}
		}
		return total;
	}
	public void setStatusBit(int position, boolean on){
		if(status == null){
			status = 0L;
		}
		status = BitUtils.setBit(status, position, on);
	}

	@JSONField(serialize = false)
	public double getSubTotal4SC() {
		if(status != null && getStatusBit(Order.STATUS_DISABLE_SERVICE_CHARGE)){
			//No SC
			return 0.0;
		}
		if(ePOSApplication.SC_TABLE){
			if(tableID != null && tableID.length() > 0){
				return _getSubTotal4SC();
			}
			if(tableName != null && tableName.length() > 0){
				return _getSubTotal4SC();
			}
		}
		if(ePOSApplication.SC_TAB){
			if(tabName != null && tabName.length() > 0){
				return _getSubTotal4SC();
			}
		}
		if(ePOSApplication.SC_FAST_TAB){
			if((tableID == null || tableID.length() == 0) && (tableName == null || tableName.length() == 0) && (tabName == null || tabName.length() == 0)){
				return _getSubTotal4SC();
			}
		}
		return 0.0;
	}
	
	@JSONField(serialize = false)
	public double _getSubTotal4SC() {
		// With a guest minimum SCGC above 0, smaller parties get no service charge: SCGC 6 with 4
		// guests returns 0.0. Otherwise items are summed, except those whose department_id,
		// compared as text, is listed in SKIP_SC_DEPTS; tickets are always included and the sum is
		// not scaled.
		if(ePOSApplication.SCGC > 0){
			if(guests < ePOSApplication.SCGC){
				return 0.0;
			}
		}
		double total = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			if(skipSC(orderitem.department_id+"")){
				continue;
			}
			total += orderitem.price*orderitem.qty + orderitem.discAmount; 
		}
		for(int i = 0; i < ordertickets.size(); i ++){
			total += ordertickets.get(i).linetotal;
		}
		return total;
	}
	
	private boolean skipSC(String id) {
		for(String s : ePOSApplication.SKIP_SC_DEPTS){
			if(s.equals(id)){
				return true;
			}
		}
		return false;
	}

	@JSONField(serialize = false)
	public double getSubTotal() {
		double total = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			total += orderitem.price*orderitem.qty + orderitem.discAmount; 
		}
		for(int i = 0; i < ordertickets.size(); i ++){
			total += ordertickets.get(i).linetotal;
		}
		subTotal = BeeScale.getValue(total);
		return total;
	}
	
	@JSONField(serialize = false)
	public double calcSubTotal() {
		double total = 0;
		for(int i = 0; i < orderitems.size(); i ++){
			Orderitem orderitem = orderitems.get(i);
			total += orderitem.price*orderitem.qty + orderitem.discAmount; 
		}
		for(int i = 0; i < ordertickets.size(); i ++){
			total += ordertickets.get(i).linetotal;
		}
		return BeeScale.getValue(total);
	}
	
	@JSONField(serialize = false)
	public Orderitem getParent(Orderitem current){
		if(current.modifierLevel > 0){
			for(int i = 0; i < orderitems.size(); i ++){
				Orderitem item = orderitems.get(i);
				if(item.itemIndex == current.parent_index){
					return item;
				}
			}
		}
		return current;
	}
	
	/**
	 * Resets this object for a new order. Start staff, terminal and time come from the
	 * application, a null last name becomes an empty string, and items, financials and tenders are
	 * cleared; id, taxes, tickets, voids and table fields are kept. An exception, such as a null
	 * current employee, stops the reset at that point.
	 */
	public void newOrder(){
		try{
			startByStaffID = ePOSApplication.employee.recordID;
			startByTermID = ePOSApplication.termID;
			startByStaffName = ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName);
			startTime = new Date();
			isClosed = false;
			is_refund = false;
			orderitems.clear();
			orderFinancials.clear();
			orderTenders.clear();
		}catch(Exception e){
			
		}
	}
}
