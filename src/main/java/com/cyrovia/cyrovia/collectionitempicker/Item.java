package com.cyrovia.cyrovia.collectionitempicker;

/**
 * One chip of a CollectionPicker: id, the text shown and whether it is selected. Channel chips also
 * carry the channel's HD/SD, pay/FTA and genre values.
 */
public class Item {

    public String id;
    public String text;
    public boolean isSelected;
    public String hdSd;
    public String payFta;
    public String genre;

    public Item(String id, String text, boolean isSelected) {
        this.id = id;
        this.text = text;
        this.isSelected = isSelected;
    }

    public Item(String id, String text, boolean isSelected, String hdSd, String payFta, String genre) {
        this(id, text, isSelected);
        this.hdSd = hdSd;
        this.payFta = payFta;
        this.genre = genre;
    }
}
