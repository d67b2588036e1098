/*
 * Renders product rows showing name, formatted price, a tax label and a name-based icon. It
 * supports fast scroll through an AlphabetIndexer on column 1 of the cursor. The binding indices
 * come from CablePlanListFragment, so any cursor passed in must follow that fragment's projection.
 * swapCursor rebuilds the indexer for each non-null cursor, so section lookups track the current
 * data.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.cyrovia.cyrovia.CheckAblePackageView.CheckableRowItemProduct;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.util.TextDrawable;

/**
 * {@link CablePlanListAdapter} exposes a list of products.
 */
@SuppressWarnings("deprecation")
public class CablePlanListAdapter extends CursorAdapter implements SectionIndexer {

    /**
     * Sections come from the alphabet " ABCDEFGHIJKLMNOPQRSTUVWXYZ", 27 in all with a space first.
     * AlphabetIndexer searches the cursor by binary search, so the cursor should be sorted on
     * column 1. For example, getPositionForSection(1) gives the first row whose name sorts at or
     * after A.
     */
    private AlphabetIndexer mAlphabetIndexer;

    public CablePlanListAdapter(Context context,  Cursor cursor, int flags) {
        super(context, cursor, flags);
        /**
         * Alphabet Indexer for fast scroll
         * take column which want to sort .. In this case product name is on 1 column
         * And Alphabet string for fast scroll
         */

        mAlphabetIndexer = new AlphabetIndexer(cursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        mAlphabetIndexer.setCursor(cursor);
    }

    public Object[] getSections() {
        return mAlphabetIndexer.getSections();
    }

    public int getPositionForSection(int sectionIndex) {
        return mAlphabetIndexer.getPositionForSection(sectionIndex);
    }

    public int getSectionForPosition(int position) {
        return mAlphabetIndexer.getSectionForPosition(position);
    }

    
    /**
     * The holder is created once per new row and stored as the view's tag, so bindView reuses the
     * child views without repeated lookups.
     */
    public View newView( Context context,  Cursor cursor,  ViewGroup parent) {
        View view = new CheckableRowItemProduct(context);
        /* Make a view to hold the row. */
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    
    /**
     * A closed cursor leaves the row unbound, and any exception while binding is logged and
     * swallowed, so a failing row keeps whatever the recycled view showed before.
     */
    public void bindView( View view,  Context context,  Cursor cursor) {
        try {
            // Find the text view for name and description
            if (!cursor.isClosed()) {
                ViewHolder holder = (ViewHolder) view.getTag();

                String planName = cursor.getString(CablePlanListFragment.COL_PRODUCT_NAME);
                holder.nameView.setText(planName);
                //convert rate amount
                double mRateAmount = cursor.getDouble(CablePlanListFragment.COL_CHANNEL_PRICE);
                double planGst = cursor.getDouble(CablePlanListFragment.COL_GST_PER);
                // A tax of zero or less hides the label. Otherwise the suffix depends on the
                // country code: "+91" selects the gst string and any other code the tax string, so
                // 18 under "+91" shows the formatted 18, then "%", then the gst text.
                if (planGst > 0) {
                    if (!Utility.getCountryCode().equalsIgnoreCase("+91"))
                        holder.li_tv_product_gst.setText(Utility.format_amount(planGst) + "%" + context.getString(R.string.tax));
                    else
                        holder.li_tv_product_gst.setText(Utility.format_amount(planGst) + "%" + context.getString(R.string.gst));
                    holder.li_tv_product_gst.setVisibility(View.VISIBLE);
                } else
                    holder.li_tv_product_gst.setVisibility(View.GONE);

                //style description view to normal
                holder.descriptionview.setText(Utility.format_amount_in_cur(mRateAmount));
                holder.descriptionview.setTextColor(Utility.get_color_for_tv(mRateAmount, context));
                TextDrawable icon = Utility.getIconResourceForName(planName);
                holder.iconView.setImageDrawable(icon);
            }
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    
    /**
     * Any exception from the base lookup is logged, and 0 is returned as the id.
     */
    public long getItemId(int position) {
        long i = 0;
        try {
            i = super.getItemId(position);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
        return i;
    }

    
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            // For a null cursor the old indexer is kept while the base adapter drops its data.
            mAlphabetIndexer = new AlphabetIndexer(cursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        return super.swapCursor(cursor);
    }

    /**
     * Cache of the children views for a plan list item.
     */
    static class ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView descriptionview;
        final TextView li_tv_product_gst;


        ViewHolder(View view) {
            iconView = view.findViewById(R.id.list_item_icon_product);
            nameView =  view.findViewById(R.id.list_item_ProdName_textview);
            descriptionview =  view.findViewById(R.id.li_tv_product_desc);
            li_tv_product_gst = view.findViewById(R.id.li_tv_product_gst);

        }
    }
}
