/*
 * Holds an area name and a selection flag, with equality and hashing that ignore letter case, so
 * "North" and "north" count as the same area.
 */
package com.cyrovia.cyrovia.model;

public class FilterDataArea {

    public String Area;

    public FilterDataArea() {
    }

    public boolean selected=false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public FilterDataArea(String area) {
        Area = area;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < Area.length(); i++) {
            // Passing each char through upper and then lower case keeps the hash consistent with
            // equalsIgnoreCase: "Ab" and "aB" both give 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(Area.charAt(i)));
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FilterDataArea)) {
            return false;
        }
        return ((FilterDataArea)obj).Area.equalsIgnoreCase(this.Area);
    }

    @Override
    public String toString() {
        return this.Area + " " + this.selected;
    }
}
