/*
 * Shows each cursor row as a checkable product row and adds alphabetical fast-scroll sections
 * based on the item name in column 1. newView builds the row and stores a ViewHolder in its tag.
 * bindView reads column 1 for the name, and column 2 or 3 for the detail line. Role checks from
 * SharedPreferencesManager and the static ProductListAdapter.isCheckBillMonth flag decide which
 * parts of the row are visible. swapCursor rebuilds the indexer so the sections follow the new
 * data.
 */
package com.cyrovia.cyrovia.WaterSupplier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cyrovia.cyrovia.CheckAblePackageView.CheckableRowItemProduct;
import com.cyrovia.cyrovia.NewsPaper.ProductListAdapter;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.util.TextDrawable;

public class WaterPlanListAdapter extends CursorAdapter implements  SectionIndexer{

    /**
     * Maps positions to sections by the first letter of column 1; it is replaced each time a
     * non-null cursor is swapped in.
     */
    private AlphabetIndexer mAlphabetIndexer;
    public WaterPlanListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        // Column 1 is indexed against 27 sections, a space and then A to Z, so the cursor should
        // be sorted by that column for section positions to line up.
        mAlphabetIndexer = new AlphabetIndexer(c, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        mAlphabetIndexer.setCursor(c);
    }

    @Override
    public Object[] getSections() {
        return mAlphabetIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int i) {
        return mAlphabetIndexer.getPositionForSection(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        return mAlphabetIndexer.getSectionForPosition(i);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        CheckableRowItemProduct rowItem;
        // Water, tiffin and milk roles build the row with an extra false argument, while every
        // other role uses the one-argument constructor. Either way the ViewHolder is kept in the
        // tag so bindView can skip findViewById.
        if (SharedPreferencesManager.isRoleWater() || SharedPreferencesManager.isRoleTiffin() || SharedPreferencesManager.isRoleMilk())
        {
            rowItem = new CheckableRowItemProduct(context,false);
            final ViewHolder viewHolder = new ViewHolder(rowItem);
            rowItem.setTag(viewHolder);
        }
        else
        {
            rowItem = new CheckableRowItemProduct(context);
            final ViewHolder viewHolder = new ViewHolder(rowItem);
            rowItem.setTag(viewHolder);
        }

        return rowItem;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Depends on newView having stored a ViewHolder in the tag of every row it created.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String currentItem = cursor.getString(1);   // Item Name
        viewHolder.nameView.setText(currentItem);

        if (SharedPreferencesManager.isRoleDhobi())
        {
            // The dhobi role shows column 3 as a formatted amount whose text colour depends on its
            // value. Double.parseDouble throws on null or non-numeric text, so this column must
            // hold a number.
            String Amounts = cursor.getString(3);
            viewHolder.descriptionview.setTextColor(Utility.get_color_for_tv(Double.parseDouble(Amounts),context));
            viewHolder.descriptionview.setText(Utility.format_amount_in_cur(Double.parseDouble(Amounts)));
        }
        else
        {
            String Rate = cursor.getString(2);
            // A null or empty rate clears the description so a reused row shows no stale rate.
            if ((null != Rate) && (!Rate.isEmpty()))
            {
                viewHolder.descriptionview.setText(context.getString(R.string.planRate)+" - " + Rate);
                viewHolder.descriptionview.setTextColor(Utility.get_color_for_tv(0,context));
            }
            else
            {
                viewHolder.descriptionview.setText("");
            }
        }

        // During a bill-month check, the shimmer s_1 is shown. Water, tiffin and milk rows hide
        // only the description, while other roles make the whole linear layout INVISIBLE, which
        // keeps its space in the row.
        if (SharedPreferencesManager.isRoleWater() || SharedPreferencesManager.isRoleTiffin() || SharedPreferencesManager.isRoleMilk())
        {
            viewHolder.linearLayout.setVisibility(View.VISIBLE);
            if (ProductListAdapter.isCheckBillMonth)
            {
                viewHolder.descriptionview.setVisibility(View.GONE);
                viewHolder.s_1.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.descriptionview.setVisibility(View.VISIBLE);
                viewHolder.s_1.setVisibility(View.GONE);
            }
        }

        else
        {
            if (ProductListAdapter.isCheckBillMonth)
            {
                viewHolder.linearLayout.setVisibility(View.INVISIBLE);
                viewHolder.s_1.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.linearLayout.setVisibility(View.VISIBLE);
                viewHolder.s_1.setVisibility(View.GONE);
            }
        }

        // The icon is built from the item name, so rows with the same name get the same drawable.
        TextDrawable res = Utility.getIconResourceForName(currentItem);
        viewHolder.iconView.setImageDrawable(res);
    }

    /**
     * Caches the child views of one row so that binding a reused row does not look them up again.
     */
    static class ViewHolder {
        final TextView nameView;
        final TextView descriptionview;
        final ImageView iconView;
        final LinearLayout linearLayout;
        final ShimmerFrameLayout s_1;

        ViewHolder(View view) {
            iconView = view.findViewById(R.id.list_item_icon_product);
            nameView = view.findViewById(R.id.list_item_ProdName_textview);
            descriptionview = view.findViewById(R.id.li_tv_product_desc);
            linearLayout =  view.findViewById(R.id.linear_layout_prod);
            s_1 =view.findViewById(R.id.s_1);
        }
    }
    /**
     * Delegates unchanged, so every row shares a single view type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {

        // A null cursor leaves the previous indexer in place. super.swapCursor returns the old
        // cursor without closing it.
        if(cursor != null){
            mAlphabetIndexer = new AlphabetIndexer(cursor, 1,
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        return super.swapCursor(cursor);
    }
}
