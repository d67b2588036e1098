/*
 * Binds the same customer cursor layout as the alphabetic adapter, but takes each row's section
 * from the billing area in column 2. An empty value, the "bl@nk" value, or any failure to read the
 * column falls under the no-billing-area heading. Item rows are filled from fixed column indexes
 * (0 id, 1 name, 4 balance, 6 route, 7 due date, 8 active flag, 11 address, 12 paid date). They
 * also depend on shared static state: the fragments' unpaid flags, Utility.ATTENDANCE, and
 * Utility.selectedMap, which the attendance switch reads and writes by customer id. A selection
 * set keyed by list position is kept for callers to toggle, read and clear.
 */
package com.cyrovia.cyrovia.CableOperator;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.cyrovia.cyrovia.CollectionAgent.CACustomerListFragment;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.CustomerListItemViewHolder;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.SectionViewHolder;
import com.cyrovia.cyrovia.util.TextDrawable;
import com.twotoasters.sectioncursoradapter.adapter.SectionCursorAdapter;

import java.text.ParseException;
import java.util.Date;

/**
 * A sectioned ListAdapter that groups customers by billing area.
 */
public class CableCustomerListLocalityAdapter extends SectionCursorAdapter<String, SectionViewHolder, CustomerListItemViewHolder> {
	private final Context mContext;
	/**
	 * Holds the selected list positions; only selected positions are stored, always with the value
	 * true.
	 */
	private final SparseBooleanArray mSelectedItemsIds;
	/**
	 * These are the bounds of the window in which a paid date shows the partial-paid label. They
	 * are stored in database format and parsed back with Utility.YYYYMMDDHHMMSS during binding.
	 */
	private String startDate, endDate;

	public CableCustomerListLocalityAdapter(Context context, final Cursor cursor) {
		super(context, cursor, 0, R.layout.list_item_header_group, R.layout.list_item_new_customer);
		mContext = context;
		mSelectedItemsIds = new SparseBooleanArray();
		// If formatting throws, the bounds stay null and the exception is only logged.
		try {
			startDate = new DateGeneral().setFirstDayOfMonth().format_date_time_db();
			endDate = new DateGeneral().setLastDayOfMonth().format_date_time_db();
		} catch (ParseException e) {
			Log.d("Exception", e.toString());
		}
	}

	@Override
	protected String getSectionFromCursor(Cursor cursor) {
		try {
			// Use the billing area name as a section
			String localityName = cursor.getString(2).trim();
			// Because the value is trimmed first, an area made only of spaces also falls into the
			// no-billing-area section.
			if (localityName.isEmpty() || localityName.equals("bl@nk")) {
				localityName = mContext.getString(R.string.no_billing_area);
			}
			return localityName;
		} catch (Exception e) {
			return mContext.getString(R.string.no_billing_area);
		}
	}

	@Override
	protected SectionViewHolder createSectionViewHolder(View view, String s) {
		return new SectionViewHolder(view);
	}

	@Override
	protected int getMaxIndexerLength() {
		return 1;
	}

	@Override
	protected void bindSectionViewHolder(int i, SectionViewHolder sectionViewHolder, ViewGroup viewGroup, String s) {
		sectionViewHolder.textHeaderView.setText(s);
	}

	@Override
	protected CustomerListItemViewHolder createItemViewHolder(Cursor cursor, View view) {
		return new CustomerListItemViewHolder(view);
	}

	@Override
	protected void bindItemViewHolder(CustomerListItemViewHolder holder, Cursor cursor, ViewGroup parent) {
		String customerName = cursor.getString(1);
		final int _id = cursor.getInt(0);

		holder.nameView.setText(customerName);
		holder.tv_status_due_date.setVisibility(View.VISIBLE);

		// The partial-paid label shows only when an unpaid filter is on and the paid date in
		// column 12 lies between startDate and endDate, both ends included. Every other path hides
		// it, including a null, empty or unparseable date.
		if (CableCustomerListFragment.isUnpaid || CACustomerListFragment.isUnpaid) {
			String paidDate = cursor.getString(12);
			if (CableCustomerListFragment.isUnpaid) {
				paidDate = cursor.getString(12);
			} else if (CACustomerListFragment.isUnpaid) {
				paidDate = cursor.getString(12);
			}

			if (paidDate != null && !paidDate.isEmpty()) {
				try {
					Date mPaidDate = Utility.YYYYMMDDHHMMSS.parse(paidDate);
					Date stDate = Utility.YYYYMMDDHHMMSS.parse(startDate);
					Date edDate = Utility.YYYYMMDDHHMMSS.parse(endDate);

					if (mPaidDate != null && stDate != null && edDate != null) {
						if (mPaidDate.getTime() >= stDate.getTime() && mPaidDate.getTime() <= edDate.getTime()) {
							holder.tv_partialPaid.setVisibility(View.VISIBLE);
						} else {
							holder.tv_partialPaid.setVisibility(View.GONE);
						}
					} else {
						holder.tv_partialPaid.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					holder.tv_partialPaid.setVisibility(View.GONE);
					Log.d("Exception", e.toString());
				}
			} else {
				holder.tv_partialPaid.setVisibility(View.GONE);
			}

		} else {
			holder.tv_partialPaid.setVisibility(View.GONE);
		}

		// The due date stays empty when column 7 is null or fails to parse.
		String resumeDate = "";
		try {
			if (cursor.getString(7) != null) {
				resumeDate = Utility.format_date_ui_from_db(cursor.getString(7));
			}
		} catch (ParseException e) {
			Log.d("Exception", e.toString());
		}

		String activeInactive;
		// A value of 0 in column 8 marks the customer inactive, which gives a light grey
		// background and hides the status and due-date line.
		if (cursor.getInt(8) == 0) {
			holder.bg_list_item_customer.setBackgroundColor(Color.LTGRAY);
			activeInactive = mContext.getString(R.string.label_inactive);
			holder.tv_status_due_date.setVisibility(View.GONE);
		} else {
			holder.bg_list_item_customer.setBackgroundColor(Color.WHITE);
			activeInactive = mContext.getString(R.string.active);
			holder.tv_status_due_date.setVisibility(View.VISIBLE);
		}

		// The text joins the status label, a separator, the due-date label and the formatted date;
		// it is set even when the line is hidden.
		activeInactive += " | " + mContext.getString(R.string.dueDate) + ": " + resumeDate;
		holder.tv_status_due_date.setText(activeInactive);

		DateGeneral dateGeneral = DateGeneral.getDateFromDbDateTime(cursor.getString(7));
		// Due dates that fall today or tomorrow are drawn in dark red; all others are grey.
		if (dateGeneral.isTodayOrTommorrow()) {
			holder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
		} else {
			holder.tv_status_due_date.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
		}

		String address = cursor.getString(11);
		if (TextUtils.isEmpty(address)) {
			holder.tv_address.setVisibility(View.GONE);
		} else {
			holder.tv_address.setVisibility(View.VISIBLE);
			holder.tv_address.setText(address);
		}

		// A zero balance hides the status label. A negative balance is labelled advance on dark
		// red, and a positive one outstanding on dark green, so 120 gives outstanding.
		double lastBalance = cursor.getDouble(4);
		if (lastBalance == 0) {
			holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
			holder.tv_status.setVisibility(View.GONE);
		} else {
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, lastBalance < 0 ? R.color.dark_red : R.color.dark_green));
			holder.tv_status.setText(lastBalance < 0 ? R.string.advance : R.string.outstanding);
		}

		if (lastBalance == 0) {
			holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
			holder.tv_status.setVisibility(View.GONE);
		} else {
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.card_status.setCardBackgroundColor(ContextCompat.getColor(mContext, lastBalance < 0 ? R.color.dark_red : R.color.dark_green));
			holder.tv_status.setText(lastBalance < 0 ? R.string.advance : R.string.outstanding);
		}

		holder.balanceAmtView.setText(Utility.format_amount_in_cur(lastBalance));
		TextDrawable drawable = Utility.getIconResourceForName(customerName);
		holder.iconView.setImageDrawable(drawable);

		// A null route is treated as an empty string, so only the value "0" (in any case) removes
		// the green dot; a null route still shows it.
		String route_assigned = cursor.getString(6) != null ? cursor.getString(6) : "";
		if (route_assigned.equalsIgnoreCase("0")) {
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_dot, 0); // This is for dot mark at right of Name of Customer
		}

		// The old listener is detached first because setChecked below would otherwise fire it.
		// That would write into selectedMap under the id of the customer this recycled view showed
		// before.
		holder.attendenceSwitch.setOnCheckedChangeListener(null);
		// In attendance mode the switch takes the place of the balance card. Customers with no
		// entry in selectedMap start checked.
		if (Utility.ATTENDANCE) {
			if (Utility.selectedMap.containsKey(_id)) {
				holder.attendenceSwitch.setChecked((Boolean.TRUE.equals(Utility.selectedMap.get(_id))));
			} else {
				holder.attendenceSwitch.setChecked(true);
			}
			holder.attendenceSwitch.setVisibility(View.VISIBLE);
			holder.tv_status.setVisibility(View.GONE);
			holder.card_status.setVisibility(View.GONE);
		} else {
			// Outside attendance mode the balance card is made visible again, because a recycled
			// view may have hidden it. The status label shows only for a non-zero balance.
			holder.attendenceSwitch.setVisibility(View.GONE);
			holder.card_status.setVisibility(View.VISIBLE);
			if (lastBalance == 0) {
				holder.tv_status.setVisibility(View.GONE);
			} else {
				holder.tv_status.setText(lastBalance < 0 ? R.string.advance : R.string.outstanding);
				holder.tv_status.setVisibility(View.VISIBLE);
			}
			holder.attendenceSwitch.setChecked(false);
		}

		// Each toggle records the state under this row's customer id, so choices survive scrolling
		// and view reuse.
		holder.attendenceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> Utility.selectedMap.put(_id, isChecked));
	}

	public void toggleSelection(int position) {
		// Flips the state of the position; a position that was never selected reads as false.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	private void selectView(int position, boolean value) {
		if (value) {
			mSelectedItemsIds.put(position, true);
		} else {
			mSelectedItemsIds.delete(position);
		}
		// Redraws the list so that it can show the new selection state.
		notifyDataSetChanged();
	}

	public SparseBooleanArray getSelectedIds() {
		// Returns the adapter's own array, so changes made by the caller affect the adapter's
		// selection.
		return mSelectedItemsIds;
	}

	public void clearSelectedIds() {
		// Unlike selectView, this does not call notifyDataSetChanged.
		mSelectedItemsIds.clear();
	}
}
