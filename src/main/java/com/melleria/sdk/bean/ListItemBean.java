/*
 * Plain mutable row model for the account dialog: a display name, a bind flag, three int ids
 * (icon, text color, background) and the tag naming the plug-in. It carries no logic; whoever
 * builds a row fills its fields through the setters.
 */
package com.melleria.sdk.bean;

/**
 * One sign-in row of the account dialog. tag is the plug-in name of the row.
 */
public class ListItemBean {
    private String itemName;
    /**
     * False until setBind is called.
     */
    private boolean bind;
    private int iconId;
    private int textColorId;
    private int backgroundId;
    private String tag;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getTextColorId() {
        return textColorId;
    }

    public void setTextColorId(int textColorId) {
        this.textColorId = textColorId;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
