package com.cyrovia.cyrovia.collectionitempicker;

/**
 * Told of each tap on a CollectionPicker chip, after the chip's isSelected has been toggled.
 */
public interface OnItemClickListener {
    void onClick(Item item, int position);
}
