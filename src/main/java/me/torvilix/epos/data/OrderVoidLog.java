/*
 * Records a voided order line as a row in the ordervoidlog table and as a LINE_ITEM element for
 * Jackson XML. The row key is voidID, kept apart from id, and each entry links to its Order
 * through the indexed orderid column. Besides the line's own fields it stores who voided it, when,
 * for what reason and who approved it. getSubitem finds the entries nested under this one by
 * matching parent_index against itemIndex within the order's voids list.
 */
package me.torvilix.epos.data;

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

@DatabaseTable(tableName = "ordervoidlog")
@JacksonXmlRootElement  ( localName = "LINE_ITEM" )
public class OrderVoidLog implements Serializable {
	
	// Primary key of the log row; id is a separate, ordinary column.
	@DatabaseField(id = true)
	public Long voidID;
	
	@DatabaseField
	public Long id;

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
	
	@JacksonXmlProperty ( localName = "MODIFIER_LEVEL" )
	@DatabaseField
	public Long modifierLevel = 0L;
	
	@JacksonXmlProperty ( localName = "SEAT" )
	@DatabaseField
	public Long seat = 1L;
	
	@JacksonXmlProperty ( localName = "WEIGHT" )
	@DatabaseField
	public double weight = 0;
	
	// @JsonIgnore keeps this and the other marked fields out of Jackson's XML output, while
	// ORMLite still stores them.
	@JsonIgnore
	@DatabaseField
	public boolean isNewItem = false;
	
	@DatabaseField
	public boolean isPrinted = false;
	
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
	public Long majorgroup_id = -1L;
	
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
	// Has no @DatabaseField, so the discount name is not stored and reads back as empty after
	// loading.
	public String discName = "";
	
	@DatabaseField
	public Long voidType;
	
	@DatabaseField
	public Long voidByID;
	
	@DatabaseField
	public String voidByName;
	
	// Defaults to the moment the object is built, as recordTime does.
	@DatabaseField
	public Date voidTime = new Date(System.currentTimeMillis());
	
	@DatabaseField
	public Long voidReasonID;
	
	@DatabaseField
	public String voidReason;
	
	@DatabaseField
	public long priceLevel;
	
	@DatabaseField
	public long areaID;
	
	@DatabaseField
	public String response = "";
	
	@DatabaseField
	public int splitinput = 0;
	
	@DatabaseField
	public Double splitamt = 0.0;
	
	@DatabaseField
	public String callNo = "";
	
	@DatabaseField
	public Long approvedByID;
	
	@DatabaseField
	public String approvedByName;
	
	@DatabaseField(index = true)
	public int termID;
	
	// Replaces the 0L default of itemIndex with the current time in milliseconds, so entries built
	// in different milliseconds get distinct indexes; ORMLite loading then overwrites it with the
	// stored value.
	public OrderVoidLog (){
		itemIndex = System.currentTimeMillis();
	}
	// Uses the current order when order is unset and stores it in the field. Both sides of the
	// comparison are unboxed, so values match numerically: a void with itemIndex 1700 collects
	// every void whose parent_index is 1700. Only direct children are returned, in list order, in
	// a new list.
	@JSONField(serialize=false)
	public List<OrderVoidLog> getSubitem(){
		if(order == null )order = ePOSApplication.getCurrentOrder();
		List<OrderVoidLog> o=new ArrayList<OrderVoidLog>();
		List<OrderVoidLog> orderitems = order.voids;
		for(int i=0;i<orderitems.size();i++){
			OrderVoidLog a =orderitems.get(i);
			if(a.parent_index.longValue() == itemIndex)o.add(a);
		}
		return o;
	}
	
}
