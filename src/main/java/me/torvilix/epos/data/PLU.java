/*
 * Maps one item record onto the ORMLite table "plu" and onto a positional CSV row handled by
 * JSEFA, using the same object for both. Fields that carry both annotations take part in both
 * mappings. Fields with only @CsvField exist only in the CSV row, and fields with neither
 * annotation exist only in memory. PriceLevelManager reads price1 to price8, normalPrice and
 * negativePrice from here to work out a selling price. isDiscountable turns the numeric
 * discountable field into a boolean.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

/**
 * JSEFA orders CSV columns by each field's pos value, not by the order in which fields are
 * declared. To move or add a column, change pos; reordering the declarations has no effect on the
 * CSV.
 */
@DatabaseTable(tableName = "plu")
@CsvDataType()
public class PLU implements Serializable, WBOItem{
	@CsvField(pos = 1)
	public String tableName;
	@CsvField(pos=2)
	public String command; 
	@CsvField(pos=3)
	public String effectiveDate; 
	/**
	 * The primary key is supplied by the record itself (id = true, not generated), so it must be
	 * set before the object is saved. It sits at CSV column 5, after sendToNetwork at column 4.
	 */
	@DatabaseField(id = true)
	@CsvField(pos=5)
	public long id; 
	@CsvField(pos=4)
	public Boolean sendToNetwork;   //4/*      Send to Network    0           *    logical  1  */
    @DatabaseField
	@CsvField(pos=7)
	public String itemDesc = ""; 
    @DatabaseField
	@CsvField(pos=8)
	public String remoteDesc; // 8/*      Remote Description                 *    Char    25  */
    @DatabaseField
	@CsvField(pos=9)
	public long reorderID; //9/*      Reorder ID         0           *    numeric  8   0 */
    @DatabaseField
	@CsvField(pos=6)
	public long department; //6/*      Department         0           *    numeric  3   0 */
    @DatabaseField
	@CsvField(pos=10)
	public Boolean disabled; // 10/*     Disable            0           *    logical  1  */
    @DatabaseField
	@CsvField(pos=11)
	public Boolean rollupPricing; // 11/*     Rollup Pricing    0           *    logical  1  */
    @DatabaseField
	@CsvField(pos=12)
	public Boolean addOnPrice; //12/*     Add on price     0           *    logical    1  */
    @DatabaseField
	@CsvField(pos=13)
	public Boolean openPrice; //13/*     Open Price      0           *    logical     1  */
    @DatabaseField
	@CsvField(pos=14)
	public Boolean scaleable; //14/*     Scaleable         0           *    logical    1 */
    @DatabaseField
	@CsvField(pos=15)
	public Boolean stayDownsize; //15/*     Stay Downsize     0           *    logical     1 */
    @DatabaseField
	@CsvField(pos=16)
	public Boolean printOfficeCopy; // 16/*     Print Office Copy     0           *    logical     1 */
    @DatabaseField
	@CsvField(pos=17)
	public Boolean trackSystem; //17/*     Track at System   0           *    logical   1 */
    @DatabaseField
	@CsvField(pos=18)
	public Boolean trackUser; //18/*     Track at User     0           *    logical   1 */
    @DatabaseField
	@CsvField(pos=19)
	public Boolean printHighlight; //19/*     Print Highlight  0           *    logical    1 */
    @DatabaseField
	@CsvField(pos=20)
	public Boolean restrictByMP; //20/*     Restrict By MP  0            *    logical    1 */
    @DatabaseField
	@CsvField(pos=21)
	public Boolean limitQty; //21/*    Limit Qty       0           *    logical    1 */
    @DatabaseField
	@CsvField(pos=22)
	public Boolean routePrinting; //22/*    Route Printing   0           *    logical    1  */
    @DatabaseField
	@CsvField(pos=23)
	public Boolean prefixIsPrice; //23/*    Prefix = Price    0           *    logical    1 */
    @DatabaseField
	@CsvField(pos=24)
	public Boolean spellIt; //24/*    Spell it          0           *    logical    1 */
    @DatabaseField
	@CsvField(pos=25)
	public long KVSColor; //25/*    KVS Color         0           *    numeric   6   0 */
    @DatabaseField
	@CsvField(pos=26)
	public int designatedItem; // 26/*    Designated Item   0           *    numeric  1   0 */
    @DatabaseField
	@CsvField(pos=27)
	public int promoType; // 27/*    Promo Type        0           *    numeric  2   0 */
    /**
     * Used for price level 1 and for any unknown level. When it holds exactly 0.0,
     * PriceLevelManager returns normalPrice in its place. For example, price1 0.0 with normalPrice
     * 2.50 gives 2.50.
     */
    @DatabaseField
	@CsvField(pos=28)
	public Double  price1; //price level 1 28/*    Price             0.99        *    numeric  7   2 */
    /**
     * Levels 2 to 8 are returned as stored, with no fallback. A 0.0 here is returned as zero.
     * PriceLevelManager unboxes these into a double, so a null value throws NullPointerException.
     */
    @DatabaseField
	@CsvField(pos=29)
	public Double price2; // price level 2 29/*    PL2               0.00        *    numeric  7   2 */
    @DatabaseField
	@CsvField(pos=30)
	public Double price3; // price level 3 30/*    PL3               0.00        *    numeric  7   2 */
    @DatabaseField
	@CsvField(pos=31)
	public Double price4; // price level 4 31/*  PL4               0.00        *    numeric  7   2 */
    @DatabaseField
	@CsvField(pos=32)
	public Double price5; // price level 5 32/*    PL5               0.00        *   numeric 7   2 */
    @DatabaseField
	@CsvField(pos=33)
	public Double price6; // price level 6 33/*    PL6               0.00        *    numeric  7   2 */
    @DatabaseField
	@CsvField(pos=34)
	public Double price7; // price level 7 34/*    PL7               0.00        *    numeric  7   2 */
    @DatabaseField
	@CsvField(pos=35)
	public Double price8; // price level 8 35/*    PL8               0.00        *   numeric   7   2 */
    @DatabaseField
	@CsvField(pos=36)
	public int discountLink; // 36/*    Discount Link       0           *    numeric  1   0 */
    @DatabaseField
	@CsvField(pos=37)
	public Boolean enableMealPeriod1; // 37/*    Enable Meal Period 1  .F.         *    logical  1  */
    @DatabaseField
	@CsvField(pos=38)
	public Boolean enableMealPeriod2; // 38/*    Enable Meal Period 2  F           *    logical     1 */
    @DatabaseField
	@CsvField(pos=39)
	public Boolean enableMealPeriod3; // 39/*    Enable Meal Period 3  F           *    logical     1  */
    @DatabaseField
	@CsvField(pos=40)
	public Boolean enableMealPeriod4; // 40/*    Enable Meal Period 4  F           *    logical   1   */
    @DatabaseField
	@CsvField(pos=41)
	public Boolean enableMealPeriod5; // 41/*    Enable Meal Period 5  F           *    logical     1 */
    @DatabaseField
	@CsvField(pos=42)
	public Boolean enableMealPeriod6; // 42/*    Enable Meal Period 6  F           *    logical     1  */
    @DatabaseField
	@CsvField(pos=43)
	public Boolean enableMealPeriod7; // 43/*    Enable Meal Period 7  F           *    logical   1   */
    @DatabaseField
	@CsvField(pos=44)
	public Boolean enableMealPeriod8; // 44/*    Enable Meal Period 8  F           *    logical   1   */
    @DatabaseField
	@CsvField(pos=45)
	public Boolean activeSize1; // 45/*    Active             .T.         *    logical 1 */
    @DatabaseField
	@CsvField(pos=46)
	public Boolean activeSize2; // 46/*    Active             .F.         *    logical 1 */
    @DatabaseField
	@CsvField(pos=47)
	public Boolean activeSize3; // 47/*    Active             .F.         *   logical  1 */
    @DatabaseField
	@CsvField(pos=48)
	public Boolean activeSize4; // 48/*    Active             .F.         *   logical  1 */
    @DatabaseField
	@CsvField(pos=49)
	public Boolean activeSize5; // 49/*    Active             .F.         *   logical  1 */
    @DatabaseField
	@CsvField(pos=50)
	public Boolean activeSize6; // 50/*    Active             .F.         *   logical  1 */
    @DatabaseField
	@CsvField(pos=51)
	public Boolean activeSize7; // 51/*    Active             .F.         *  logical   1 */
    @DatabaseField
	@CsvField(pos=52)
	public Boolean activeSize8; // 52/*    Active             .F.         *  logical   1 */
	/**
	 * CSV column 53 is the last of the numbered flag and price block. majorGroup, declared just
	 * below, has no CSV position.
	 */
	@DatabaseField
	@CsvField(pos=53)
	public int  mealCount;//53
	/**
	 * majorGroup has no annotations, so it is neither persisted nor read from CSV. It keeps
	 * whatever the code assigns in memory, defaulting to 0.
	 */
	public long majorGroup;
    @DatabaseField
	@CsvField(pos=54)
	public int  securityLevel; //54
    @DatabaseField
	@CsvField(pos=55)
	public int  TareTableID; //55
    @DatabaseField
	@CsvField(pos=56)
	public int  QuantityHALO; //56
    @DatabaseField
	@CsvField(pos=57)
	public int  printerDevice1; //57
    @DatabaseField
	@CsvField(pos=58)
	public int  printerDevice2; //58
    @DatabaseField
	@CsvField(pos=59)
	public int  printerDevice3; //59
    @DatabaseField
	@CsvField(pos=60)
	public int  printerDevice4; //60
    @DatabaseField
	@CsvField(pos=61)
	public int  printerDevice5; //61
    @DatabaseField
	@CsvField(pos=62)
	public int  printerDevice6; //62
    @DatabaseField
	@CsvField(pos=63)
	public int  printerDevice7; //63
    @DatabaseField
	@CsvField(pos=64)
	public int  printerDevice8; //64
    @DatabaseField
	@CsvField(pos=65)
	public String barCode; //65
    @DatabaseField
	@CsvField(pos=66)
	public String date; //66
    @DatabaseField
	@CsvField(pos=67)
	public int promoPriority; //67
    /**
     * This field is a number, not a boolean. isDiscountable treats only the value 1 as true.
     */
    @DatabaseField
	@CsvField(pos=68)
	public int discountable; //68
    @DatabaseField
	@CsvField(pos=69)
	public Boolean nonTaxable; //69
    @DatabaseField
	@CsvField(pos=70)
	public int  FSQualified;//70
    @DatabaseField
	@CsvField(pos=71)
	public int pointValue; //71
    @DatabaseField
	@CsvField(pos=72)
	public int prepOrder;//72
    /**
     * When this is TRUE, PriceLevelManager.getPrice(PLU) negates the chosen price, so 1.25 becomes
     * -1.25. The two-argument getPrice does not apply this. A null value counts as false.
     */
    @DatabaseField
	@CsvField(pos=73)
	public Boolean negativePrice;//73
    @DatabaseField
	@CsvField(pos=74)
	public int Gallonage;
    @DatabaseField
	@CsvField(pos=75)
	public Boolean NewItem;
    @DatabaseField
	@CsvField(pos=76)
	public int StockItem;
    @DatabaseField
	@CsvField(pos=77)
	public int WICApproved;
    /**
     * This is the fallback that replaces price1 when price1 equals 0.0. It is unboxed at that
     * point, so it must be non-null whenever price1 is zero.
     */
    @DatabaseField
	@CsvField(pos=78)
	public Double normalPrice;
    
    /**
     * These are integer fields separate from the Double price1 to price8 values. None of the shown
     * pricing code reads them.
     */
    @DatabaseField
	@CsvField(pos=79)
	public int priceLevel1;
    @DatabaseField
	@CsvField(pos=80)
	public int priceLevel2;
    @DatabaseField
	@CsvField(pos=81)
	public int priceLevel3;
    @DatabaseField
	@CsvField(pos=82)
	public int priceLevel4;
    @DatabaseField
	@CsvField(pos=83)
	public int priceLevel5;
    @DatabaseField
	@CsvField(pos=84)
	public int priceLevel6;
    @DatabaseField
	@CsvField(pos=85)
	public int priceLevel7;
    @DatabaseField
	@CsvField(pos=86)
	public int priceLevel8;
    @DatabaseField
	@CsvField(pos=87)
	public int MixNMatch; //87
    @DatabaseField
	@CsvField(pos=88)
	public Double priceHALO; //88
	
	/**
	 * hasAllergy and setLimitedQty are not annotated, so they are neither stored nor exchanged
	 * through CSV. They start at false and 0.0 on every new object.
	 */
	public boolean hasAllergy = false;
	
	public double setLimitedQty;
	
	/**
	 * Returns true only for a discountable value of exactly 1. The values 0, 2 and negative
	 * numbers all give false.
	 */
	public boolean isDiscountable(){
		return this.discountable == 1;
	}

    /**
     * Delegates to Object.hashCode, which gives identity-based hashing. Two PLU objects with the
     * same id still hash differently.
     */
    public int hashCode(){
        return super.hashCode();
    }

	public void debug(){}
	/**
	 * Returns the fixed tag "PLU" for every instance. Nothing in the tag depends on the record's
	 * contents.
	 */
	public String getTag() {
		return "PLU";
	}
}
