/*
 * Pairs a name with either a boolean flag or an icon resource id, depending on the constructor
 * used, plus a display name that can be set later.
 */
package com.cyrovia.cyrovia.model;

public class FilterData {

    private String name,showName;
    private int icon;
    private boolean isflag;

    /**
     * This constructor leaves icon at 0, and the other one leaves the flag false.
     */
    public FilterData(String name ,boolean isfrom_notes) {
        this.name = name;
        this.isflag = isfrom_notes;
    }

    public FilterData(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }


    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isIsflag() {
        return isflag;
    }

    public void setIsflag(boolean isflag) {
        this.isflag = isflag;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
