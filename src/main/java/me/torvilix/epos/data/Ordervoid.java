/*
 * Maps a voided order line to the ordervoid table through ORMLite and to a LINE_ITEM element
 * through Jackson XML, linked to its Order by the indexed orderid column. It carries the line
 * fields also found on an order item, plus response, split and callNo columns, and it has no
 * methods beyond its constructor.
 */
package me.torvilix.epos.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "ordervoid")
@JacksonXmlRootElement  ( localName = "LINE_ITEM" )
public class Ordervoid implements Serializable {
	
	@DatabaseField(id = true)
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
	
	// Starts at 0, unlike Orderitem and OrderVoidLog, which default qty to 1.
	@JacksonXmlProperty ( localName = "QTY" )
	@DatabaseField
	public double qty = 0;
	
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
	
	@JsonIgnore
	@DatabaseField
	public boolean isNewItem = false;
	
	@DatabaseField
	public boolean isPrinted = false;
	
	// Same -1 default as Orderitem uses for a line with no parent.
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
	
	@DatabaseField(index = true)
	public int termID;
	
	// Has no @DatabaseField, so the discount name is not stored and is empty after loading.
	public String discName = "";

	// Sets itemIndex to the current time in milliseconds, replacing the 0L default; a row read
	// back by ORMLite gets its stored value instead.
	public Ordervoid (){
		itemIndex = System.currentTimeMillis();
	}
	
}
