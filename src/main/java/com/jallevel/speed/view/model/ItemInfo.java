package com.jallevel.speed.view.model;

/**
 * One status message of TempTextView: level is the delay in ms before the next message (0 = hold
 * until released), selected marks it as already shown.
 */
public class ItemInfo {

    private final int level;
    private final String label;
    /**
     * Starts false; only this flag changes, while level and label are fixed at construction.
     */
    private boolean selected;

    public ItemInfo(int level, String label) {
        this.level = level;
        this.label = label;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
