/*
 * Cursor adapter for product list rows, with alphabetical fast-scroll sections. Each row is a
 * CheckableRowItemProduct whose child views are cached in a ViewHolder, and bindView reads the
 * name from cursor column 1 and an expected-bill amount from column 2. A static flag switches
 * every row between showing that amount and showing a shimmer placeholder.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cyrovia.cyrovia.CheckAblePackageView.CheckableRowItemProduct;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.util.TextDrawable;

public class ProductListAdapter extends CursorAdapter implements SectionIndexer {
    private AlphabetIndexer mAlphabetIndexer;
    /**
     * Static, so it is shared by every adapter instance; it is read only in bindView, so rows
     * change only when they are rebound.
     */
    public static boolean isCheckBillMonth=false;

    public ProductListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        // The sections are a space followed by A to Z, and they index column 1, the same name
        // column that bindView shows.
        mAlphabetIndexer = new AlphabetIndexer(
                c,
                1,
                " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        mAlphabetIndexer.setCursor(c);
    }
    //Section indexer for alpha quick binding control
    @Override
    public Object[] getSections() {

        return mAlphabetIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sections) {
        // Section lookups delegate to the current indexer, which swapCursor rebuilds for each new
        // cursor.
        return mAlphabetIndexer.getPositionForSection(sections);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mAlphabetIndexer.getSectionForPosition(position);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = new CheckableRowItemProduct(context, true);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        String name = cursor.getString(1);
        viewHolder.nameView.setText(name);

        // A null amount is shown as "0", and the currency symbol is appended after the whole
        // formatted string.
        String amount = context.getString(R.string.expected_bill_for, (cursor.getString(2) != null ? cursor.getString(2) : "0")) ;
        viewHolder.descriptionview.setText(amount + Utility.getCurrencySymbol());
       // Change visibility for shimmer when selected checkable
        if(isCheckBillMonth){
            viewHolder.descriptionview.setVisibility(View.GONE);
            viewHolder.s_1.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.descriptionview.setVisibility(View.VISIBLE);
            viewHolder.s_1.setVisibility(View.GONE);
        }

        // The row icon is a TextDrawable built from the product name.
        TextDrawable drawable = Utility.getIconResourceForName(name);

        viewHolder.iconView.setImageDrawable(drawable);

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // A non-null cursor gets a new indexer before the swap; a null cursor returns null without
        // swapping, so the old cursor stays in use.
        if (null != newCursor) {
            mAlphabetIndexer = new AlphabetIndexer(
                    newCursor,
                    1,
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        } else return null;
        return super.swapCursor(newCursor);
    }


    /**
     * Child views are looked up once for each created row, stored as the view's tag in newView and
     * read back in bindView.
     */
    static class ViewHolder {
        final TextView nameView;
        final ImageView iconView;
        final TextView descriptionview;
        final ShimmerFrameLayout s_1;

        ViewHolder(View view) {
            iconView = view.findViewById(R.id.list_item_icon_product);
            nameView = view.findViewById(R.id.list_item_ProdName_textview);
            descriptionview = view.findViewById(R.id.li_tv_product_desc);
            s_1=view.findViewById(R.id.s_1);
        }
    }

}
