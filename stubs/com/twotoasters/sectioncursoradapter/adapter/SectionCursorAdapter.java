/*
 * Stand-in for the SectionCursorAdapter 2.x library (not served): a ListAdapter and SectionIndexer
 * over a Cursor that puts a section row before each run of rows sharing the same section value,
 * with the members and hooks this app's list adapters use.
 */
package com.twotoasters.sectioncursoradapter.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.twotoasters.sectioncursoradapter.adapter.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * On construction and on each swapCursor, walks the cursor once and keys each new section by its
 * list position: the cursor row plus the number of sections already placed. For rows A, A, B the
 * map is {0: A, 3: B}. A list position maps back to a cursor row by subtracting the number of
 * section keys before it, so position 4 gives row 4 - 2 = 2. The fast-scroll labels come from the
 * same map.
 */
public abstract class SectionCursorAdapter<T, S extends ViewHolder, H extends ViewHolder> extends BaseAdapter
        implements SectionIndexer {

    private static final int NO_CURSOR_POSITION = -99;
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * List position of each section row, and the section it starts.
     */
    protected SortedMap<Integer, T> mSectionMap = new TreeMap<>();

    private final LayoutInflater mInflater;
    private final int mSectionLayoutRes;
    private final int mItemLayoutRes;
    private Cursor mCursor;
    private Object[] mIndexLabels = new Object[0];

    public SectionCursorAdapter(Context context, Cursor cursor, int flags, int sectionLayoutRes, int itemLayoutRes) {
        mInflater = LayoutInflater.from(context);
        mSectionLayoutRes = sectionLayoutRes;
        mItemLayoutRes = itemLayoutRes;
        mCursor = cursor;
        buildSections();
    }

    protected abstract T getSectionFromCursor(Cursor cursor);

    protected abstract S createSectionViewHolder(View sectionView, T section);

    protected abstract void bindSectionViewHolder(int position, S sectionViewHolder, ViewGroup parent, T section);

    protected abstract H createItemViewHolder(Cursor cursor, View itemView);

    protected abstract void bindItemViewHolder(H itemViewHolder, Cursor cursor, ViewGroup parent);

    /**
     * Longest fast-scroll label; longer section names are cut to this length.
     */
    protected abstract int getMaxIndexerLength();

    /**
     * Takes the new cursor, rebuilds the sections and redraws. The old cursor is returned, not
     * closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = mCursor;
        mCursor = newCursor;
        buildSections();
        notifyDataSetChanged();
        return old;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    private void buildSections() {
        mSectionMap.clear();
        if (mCursor != null && !mCursor.isClosed() && mCursor.moveToFirst()) {
            T last = null;
            do {
                T section = getSectionFromCursor(mCursor);
                if (mSectionMap.isEmpty() || !Objects.equals(section, last)) {
                    mSectionMap.put(mCursor.getPosition() + mSectionMap.size(), section);
                    last = section;
                }
            } while (mCursor.moveToNext());
        }
        List<Object> labels = new ArrayList<>();
        for (T section : mSectionMap.values()) {
            String label = section == null ? "" : section.toString();
            if (label.length() > getMaxIndexerLength()) {
                label = label.substring(0, getMaxIndexerLength());
            }
            labels.add(label);
        }
        mIndexLabels = labels.toArray();
    }

    public boolean isSection(int position) {
        return mSectionMap.containsKey(position);
    }

    /**
     * The cursor row shown at this list position, or -99 for a section row.
     */
    public int getCursorPositionWithoutSections(int position) {
        if (isSection(position)) {
            return NO_CURSOR_POSITION;
        }
        return position - mSectionMap.headMap(position).size();
    }

    @Override
    public int getCount() {
        if (mCursor == null || mCursor.isClosed()) {
            return 0;
        }
        return mCursor.getCount() + mSectionMap.size();
    }

    /**
     * The section for a section row; otherwise the cursor, moved to the row.
     */
    @Override
    public Object getItem(int position) {
        if (isSection(position)) {
            return mSectionMap.get(position);
        }
        if (mCursor == null || !mCursor.moveToPosition(getCursorPositionWithoutSections(position))) {
            return null;
        }
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        if (isSection(position) || mCursor == null) {
            return position;
        }
        int idColumn = mCursor.getColumnIndex("_id");
        if (idColumn >= 0 && mCursor.moveToPosition(getCursorPositionWithoutSections(position))) {
            return mCursor.getLong(idColumn);
        }
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSection(position)) {
            T section = mSectionMap.get(position);
            View view = convertView;
            S holder;
            if (view == null) {
                view = mInflater.inflate(mSectionLayoutRes, parent, false);
                holder = createSectionViewHolder(view, section);
                view.setTag(holder);
            } else {
                holder = (S) view.getTag();
            }
            bindSectionViewHolder(position, holder, parent, section);
            return view;
        }
        if (!mCursor.moveToPosition(getCursorPositionWithoutSections(position))) {
            throw new IllegalStateException("No cursor row for list position " + position);
        }
        View view = convertView;
        H holder;
        if (view == null) {
            view = mInflater.inflate(mItemLayoutRes, parent, false);
            holder = createItemViewHolder(mCursor, view);
            view.setTag(holder);
        } else {
            holder = (H) view.getTag();
        }
        bindItemViewHolder(holder, mCursor, parent);
        return view;
    }

    @Override
    public Object[] getSections() {
        return mIndexLabels;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mSectionMap.isEmpty()) {
            return 0;
        }
        int index = Math.max(0, Math.min(sectionIndex, mSectionMap.size() - 1));
        int i = 0;
        for (Integer position : mSectionMap.keySet()) {
            if (i++ == index) {
                return position;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int index = 0;
        int i = 0;
        for (Map.Entry<Integer, T> entry : mSectionMap.entrySet()) {
            if (entry.getKey() > position) {
                break;
            }
            index = i++;
        }
        return index;
    }
}
