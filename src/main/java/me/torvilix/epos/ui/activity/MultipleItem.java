package me.torvilix.epos.ui.activity;

/**
 * One row of a report: itemType says how content is drawn (1 title, 2 name/value columns),
 * spanSize how many grid columns it takes. Getters and setters are there for fastjson, which
 * carries report rows between terminals.
 */
public class MultipleItem {
    private int itemType;
    private int spanSize;
    private Object content;

    public MultipleItem() {
    }

    public MultipleItem(int itemType, int spanSize, Object content) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.content = content;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
