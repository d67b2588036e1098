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
        return Area.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return ((FilterDataArea)obj).Area.equalsIgnoreCase(this.Area);
    }

    @Override
    public String toString() {
        // Example: "North true".
        return this.Area + " " + this.selected;
    }
}
