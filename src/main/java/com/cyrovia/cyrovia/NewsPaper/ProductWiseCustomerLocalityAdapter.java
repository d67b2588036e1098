/*
 * Groups the customer cursor of ProductwiseCustomerDetails into locality sections, with a header
 * row per locality and an item row per customer. Each item shows the customer's name, a letter
 * icon and the subscribed quantity. The section of each row comes from getSectionFromCursor. The
 * activity's query orders rows by trimmed, lower-cased locality. Selected positions are kept in a
 * SparseBooleanArray for the caller, and the adapter remembers the last cursor handed to
 * bindItemViewHolder.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerListItemViewHolder;
import com.cyrovia.cyrovia.model.SectionViewHolder;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

public class ProductWiseCustomerLocalityAdapter extends
        SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {

    private final Context mContext;
    /**
     * Holds the constructor's cursor, and is then replaced by the cursor of each
     * bindItemViewHolder call; getmCursor returns it.
     */
    private Cursor mCursor;
    /**
     * Only selected positions are stored, as true; deselecting removes the entry rather than
     * storing false.
     */
    private final SparseBooleanArray mSelectedItemsIds;

    public ProductWiseCustomerLocalityAdapter(Context context, Cursor c) {
        super(context, c, 0, R.layout.list_item_header_group, R.layout.list_item_customer);
        mCursor=c;
        this.mContext = context;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    /**
     * @return max length of the prefix used for the section index
     */
    @Override
    protected int getMaxIndexerLength() {
        return 1;
    }

    /**
     * Returns the locality of the current row as its section, or a "no billing area"
     * label when the locality is empty or a blank placeholder.
     */
    @Override
    protected String getSectionFromCursor(Cursor cursor) {
        String locality = cursor.getString(ProductwiseCustomerDetails.COL_LOCALITY).trim();
        // Example: "  " trims to "" and "BL@NK" matches case-insensitively, so both fall under the
        // no-billing-area label and share one section.
        if(locality.isEmpty() || locality.equalsIgnoreCase("bl@nk")){
            locality = mContext.getString(R.string.no_billing_area);
        }

        return locality;
    }

    @Override
    protected SectionViewHolder createSectionViewHolder(View convertView, String section) {
        return new SectionViewHolder(convertView);
    }

    @Override
    protected void bindSectionViewHolder(int position, SectionViewHolder viewHolder, ViewGroup parent, String section) {
        viewHolder.textHeaderView.setText(section);
    }

    @Override
    protected CustomerListItemViewHolder createItemViewHolder(Cursor cursor, View view) {
        return new CustomerListItemViewHolder(view);
    }

    /**
     * Binds the customer name, icon and subscribed quantity of the current row.
     */
    @Override
    protected void bindItemViewHolder(CustomerListItemViewHolder viewHolder, Cursor cursor, ViewGroup parent) {
        mCursor=cursor;

        String name = cursor.getString(ProductwiseCustomerDetails.COL_FULL_NAME);
        viewHolder.nameView.setText(name);

        TextDrawable drawable = Utility.getIconResourceForName(name);
        viewHolder.iconView.setImageDrawable(drawable);

        // COL_COUNT is the qty column, read as a float and formatted as an amount.
        float totalDues = cursor.getFloat(ProductwiseCustomerDetails.COL_COUNT);
        viewHolder.balanceAmtView.setText(Utility.format_amount(totalDues));
        // Hidden on every bind because row holders are reused between positions.
        viewHolder.tv_status.setVisibility(View.GONE);
    }

    public void toggleSelection(int position) {
        // An absent position reads as false, so the first call selects it and a second call on the
        // same position deletes it.
        selectView( position, !mSelectedItemsIds.get(position) );
    }

    private void selectView( int position, boolean value ) {

        if ( value )
            mSelectedItemsIds.put( position, value );
        else
            mSelectedItemsIds.delete( position );

        // Triggers a redraw. clearSelectedIds does not call this, so its caller must refresh the
        // list.
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void clearSelectedIds() {
        mSelectedItemsIds.clear();
    }

    public Cursor getmCursor(){
        return this.mCursor;
    }

}
