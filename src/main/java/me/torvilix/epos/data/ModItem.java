package me.torvilix.epos.data;

import java.io.Serializable;

/**
 * One choice of a modifier group shown by ModItemAdapter: the PLU it adds and its colours.
 */
public class ModItem implements Serializable {
    public long itemID;
    public int color;
    public int textColor;
}
