package me.torvilix.epos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A modifier group shown by ModifierAdapter, with its choices.
 */
public class Mod implements Serializable {
    public long id;
    public String name;
    public int color;
    public int textColor;
    public List<ModItem> modItems = new ArrayList<ModItem>();
}
