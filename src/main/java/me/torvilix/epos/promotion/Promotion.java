package me.torvilix.epos.promotion;

/**
 * One promotion rule. departmentID holds a department id, or an item id when isMenuitem is set;
 * itemID is the promotion's own PLU (its discountLink gives the discount); qty is the quantity
 * the rule needs; sort orders the rules and is stored on the claimed lines as promotionIndex.
 */
public class Promotion {
    public int qty;
    public boolean isMenuitem;
    public long departmentID;
    public Long itemID;
    public int sort;
}
