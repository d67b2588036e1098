/*
 * Shows payment figures grouped by area in an expandable list, where each Datum_ is one group and
 * its Mode list supplies that group's children. Child 0 is a header row, children 1..n show one
 * payment mode each, and the last mode row also reveals a summary block filled from the group's
 * ModeTotal. Group rows drive the expand indicator from the library's expand-state flags.
 * Expanding is allowed only while the row is enabled and clickable, and the group bind sets
 * clickable every time.
 */
package com.cyrovia.cyrovia.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.WholePaymentModeNew.Datum_;
import com.cyrovia.cyrovia.model.WholePaymentModeNew.Mode;
import com.cyrovia.cyrovia.model.WholePaymentModeNew.ModeTotal;
import com.cyrovia.cyrovia.widget.ExpandableItemIndicator;

import java.text.NumberFormat;
import java.util.List;

/**
 * Child holders use the plain RecyclerView type so that either HeaderChildViewHolder or
 * ItemChildViewHolder can be returned.
 */
public class ExpandableAreaAdapter extends AbstractExpandableItemAdapter<ExpandableAreaAdapter.MyGroupViewHolder, RecyclerView.ViewHolder> {
    private final List<Datum_> data;
    private final Context context;

    public ExpandableAreaAdapter(Context context, List<Datum_> data) {
        this.data = data;
        this.context = context;
        // The stable ids come from getGroupId and getChildId, which return the positions
        // themselves.
        setHasStableIds(true);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // An area with no modes gets no children at all, not even the header; with three modes the
        // group has four children.
        if (data.get(groupPosition).getMode().isEmpty())
            return 0;
        // one extra child for the header row
        return data.get(groupPosition).getMode().size() + 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a group keeps its id only while the list order stays the
        // same.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every group has a child 0, so child ids tell children apart only within one group.
        return childPosition;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Type 1 marks the header at child 0, and every later child is a mode row of type 0;
        // onCreateChildViewHolder branches on the same values.
        if (childPosition == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group_item, parent, false);
        return new MyGroupViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Header rows get a holder with nothing bound to it, so their layout content is fixed.
        if (viewType == 1) {
            View header_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_view_modes, parent, false);
            return new HeaderChildViewHolder(header_view);
        }
        View item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.each_mode, parent, false);
        return new ItemChildViewHolder(item_view);
    }

    @Override
    public void onBindGroupViewHolder(MyGroupViewHolder holder, int groupPosition, int viewType) {
        // An area name that is missing, or that equals "bl@nk" ignoring case, is shown as the
        // no-billing-area string instead.
        if (!TextUtils.isEmpty(data.get(groupPosition).getArea()) && !data.get(groupPosition).getArea().equalsIgnoreCase("bl@nk"))
            holder.mTextView.setText(data.get(groupPosition).getArea());
        else
            holder.mTextView.setText(context.getString(R.string.no_billing_area));
        // Set on every bind because onCheckCanExpandOrCollapseGroup refuses to toggle a row that
        // is not clickable.
        holder.itemView.setClickable(true);
        final int expandState = holder.getExpandStateFlags();
        // The indicator is touched only when the library marks the flags as updated. It animates
        // only when the expanded state itself changed, so an ordinary rebind sets the arrow
        // without animating.
        if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            boolean animate = (expandState & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0;
            boolean isExpanded = (expandState & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0;
            holder.mIndicator.setExpandedState(isExpanded, animate);
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // Header holders fall through this check with nothing to bind.
        if (holder instanceof ItemChildViewHolder) {
            ItemChildViewHolder item_holder = (ItemChildViewHolder) holder;
            // Mode indexes are shifted by one because child 0 is the header, so child 1 shows mode
            // 0 and child 3 shows mode 2.
            item_holder.mode.setText(data.get(groupPosition).getMode().get(childPosition - 1).getMode());
            String amt = Utility.format_amount_in_cur(data.get(groupPosition).getMode().get(childPosition - 1).getAmount().floatValue());
            item_holder.amount.setText(amt);
            item_holder.no_of_people.setText(NumberFormat.getInstance().format(data.get(groupPosition).getMode().get(childPosition - 1).getCount()));

            // The child whose position equals the mode count is the last mode row, for example
            // child 3 when there are three modes. Only that row shows the ModeTotal block, with
            // amounts formatted as floats by Utility.format_amount_in_cur and counts by the
            // default-locale NumberFormat.
            if (childPosition == data.get(groupPosition).getMode().size()) {
                ModeTotal modeTotal = data.get(groupPosition).getModeTotal();
                item_holder.tv_paid_label.setText(context.getString(R.string.paid));
                item_holder.tv_disc_label.setText(context.getString(R.string.discount));
                item_holder.tv_total_label.setText(context.getString(R.string.total));
                item_holder.tv_total_count_label.setText(context.getString(R.string.no_of_people));
                item_holder.tv_paid_amt.setText(Utility.format_amount_in_cur(modeTotal.getTotalPaid().floatValue()));
                item_holder.tv_disc_amt.setText(Utility.format_amount_in_cur(modeTotal.getTotalDiscount().floatValue()));
                item_holder.tv_total_amt.setText(Utility.format_amount_in_cur(modeTotal.getTotalPayments().floatValue()));
                item_holder.tv_total_count.setText(NumberFormat.getInstance().format(modeTotal.getTotalCount()));
                item_holder.ll_total.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because a recycled holder may still show the block from when
                // it was bound as a last row.
                item_holder.ll_total.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Returning false blocks the toggle; because the group bind always sets clickable, the
        // row's enabled state is what decides.
        return holder.itemView.isEnabled() && holder.itemView.isClickable();
    }

    /**
     * Shared base for group holders: mContainer and mTextView are looked up in the group row, the
     * text view by the platform text1 id.
     */
    abstract static class MyBaseViewHolder extends AbstractExpandableItemViewHolder {
        FrameLayout mContainer;
        TextView mTextView;

        MyBaseViewHolder(View v) {
            super(v);
            mContainer = v.findViewById(R.id.container);
            mTextView = v.findViewById(android.R.id.text1);
        }
    }

    public static class MyGroupViewHolder extends MyBaseViewHolder {
        ExpandableItemIndicator mIndicator;

        MyGroupViewHolder(View v) {
            super(v);
            // The indicator is the view that onBindGroupViewHolder updates from the expand-state
            // flags.
            mIndicator = v.findViewById(R.id.indicator);
        }
    }

    private interface Expandable extends ExpandableItemConstants {
    }

    static class ItemChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * These field initializers run after super(v) has set itemView, so the lookups see the
         * inflated row.
         */
        TextView mode = itemView.findViewById(R.id.tv_each_mode);
        TextView amount = itemView.findViewById(R.id.tv_each_amt);
        TextView no_of_people = itemView.findViewById(R.id.tv_no_people);
        LinearLayout ll_total, view_paid, view_discount, view_total, view_total_count;
        TextView tv_total_count_label, tv_total_count, tv_paid_label, tv_paid_amt, tv_disc_label, tv_disc_amt, tv_total_label, tv_total_amt;

        ItemChildViewHolder(View v) {
            super(v);
            // The four summary sections reuse the same tv_category and tv_amt ids, so each label
            // and value is looked up inside its own section rather than on the whole row.
            ll_total = v.findViewById(R.id.ll_total);

            view_paid = v.findViewById(R.id.view_paid);
            view_discount = v.findViewById(R.id.view_discount);
            view_total = v.findViewById(R.id.view_total);
            view_total_count = v.findViewById(R.id.view_count_total);
            tv_total_count_label = view_total_count.findViewById(R.id.tv_category);
            tv_total_count = view_total_count.findViewById(R.id.tv_amt);
            tv_paid_label = view_paid.findViewById(R.id.tv_category);
            tv_paid_amt = view_paid.findViewById(R.id.tv_amt);
            tv_disc_label = view_discount.findViewById(R.id.tv_category);
            tv_disc_amt = view_discount.findViewById(R.id.tv_amt);
            tv_total_label = view_total.findViewById(R.id.tv_category);
            tv_total_amt = view_total.findViewById(R.id.tv_amt);
            // The block starts hidden, and onBindChildViewHolder shows it only on the last mode
            // row.
            ll_total.setVisibility(View.GONE);
        }


    }

    static class HeaderChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds only the header layout, and nothing in it changes from group to group.
         */
        HeaderChildViewHolder(View v) {
            super(v);
        }
    }
}
