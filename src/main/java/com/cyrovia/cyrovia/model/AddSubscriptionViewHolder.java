/*
 * A RecyclerView adapter for a list of products that tracks the quantity chosen for each one. Each
 * row starts with an add button. Pressing it swaps in a plus/minus counter set to 1 and tells the
 * hosting context through OnProductChange. Every change to a row's count is written into
 * dataFromRecyclerView, keyed by the product's (id, name) pair, with the count kept as a string.
 * Callers read the chosen quantities back through getAllData1.
 */
package com.cyrovia.cyrovia.model;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;

import java.util.HashMap;
import java.util.List;

public class AddSubscriptionViewHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<productData> data;
    private MyHolder holder;
    private Context context;
    int currentPos = 0;
    productData current;
    /**
     * Holds one entry per product the user has touched. An entry remains, with value "0", after
     * its counter returns to zero.
     */
    private HashMap<Pair<String, String>, String> dataFromRecyclerView;

    /**
     * The context must implement OnProductChange. The row click handlers cast it, and a context
     * that does not implement it throws ClassCastException on the first add or remove.
     */
    public AddSubscriptionViewHolder(Context context, List<productData> data) {
        this.dataFromRecyclerView = new HashMap<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public interface OnProductChange {
        public void onAdd(View v);

        public void onRemove();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.list_item_subscription_add, viewGroup, false);
        holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Get current position of item in recyclerview to bind data and assign values from list
        MyHolder myHolder = (MyHolder) viewHolder;
        productData current = data.get(i);
        myHolder.productName.setText(current.getProductName());
        // id is set here rather than in the constructor, so the click and text handlers always key
        // the map by the product currently bound to the row.
        myHolder.id = String.valueOf(current.getId());

    }

    // return total item from List
    @Override
    public int getItemCount() {
        return data.size();
    }

    public HashMap getAllData1() {
        return dataFromRecyclerView;
    }

    public void clear() {
        final int size = data.size();
        // The size is read before clearing so that notifyItemRangeRemoved gets the old count. The
        // quantity map is not touched.
        data.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever reused for the same
        // position, and a row's counter state stays with its product when scrolled.
        return position;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView productName;
        ImageButton addProduct, subProduct;
        EditText count;
        View plusMinusView;
        Button subAdd;
        String id;

        MyHolder(final View itemView) {
            super(itemView);
            // Create Holders for product row of recyclerview
            productName = itemView.findViewById(R.id.newsPaperName);
            addProduct = itemView.findViewById(R.id.addProduct);
            subProduct = itemView.findViewById(R.id.subtractProduct);
            count = itemView.findViewById(R.id.productShow);
            plusMinusView = itemView.findViewById(R.id.plus_minus_view);
            // Puts the cursor at the end of whatever text the layout gives the count field.
            count.setSelection(count.getText().length());
            subAdd = itemView.findViewById(R.id.btnSubAdd);
            subAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plusMinusView.setVisibility(View.VISIBLE);
                    subAdd.setVisibility(View.GONE);
                    // setText also triggers the TextWatcher below, which writes the same "1" into
                    // the map again.
                    count.setText("1");
                    Pair<String, String>pair = new Pair<>(id, productName.getText().toString());
                    dataFromRecyclerView.put(pair, "1");
                    ((OnProductChange)context).onAdd(itemView);
                }
            });
            addProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The field is parsed as a double and truncated. Example: "2" gives 2, the
                    // step makes 3, and "3" is written to the field and the map.
                    Integer val = Double.valueOf(Utility.getDoublefromEditText(count)).intValue();
                    val += 1;
                    String str = String.valueOf(val);
                    count.setText(str);
                    Pair<String, String>pair = new Pair<>(id, productName.getText().toString());
                    dataFromRecyclerView.put(pair, str);
                }
            });

            subProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Integer val = Double.valueOf(Utility.getDoublefromEditText(count)).intValue();
                    // At 1 a tap drops the count to 0, shows the add button again and calls
                    // onRemove. Counts at or below zero are reset to "0" without calling onRemove.
                    if (val > 0) {
                        val -= 1;
                        String str = String.valueOf(val);
                        count.setText(str);
                        if(val==0) {
                            plusMinusView.setVisibility(View.GONE);
                            subAdd.setVisibility(View.VISIBLE);
                            ((OnProductChange)context).onRemove();
                        }
                        Pair<String, String>pair = new Pair<>(id, productName.getText().toString());
                        dataFromRecyclerView.put(pair, str);
                    }
                    else {
                        val = 0;
                        Pair<String, String>pair = new Pair<>(id, productName.getText().toString());
                        dataFromRecyclerView.put(pair, "0");
                        plusMinusView.setVisibility(View.GONE);
                        subAdd.setVisibility(View.VISIBLE);
                    }

                }
            });


            count.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    String str = count.getText().toString();

                    // A cleared field is stored as "0" rather than an empty string.
                    if (str.matches("")) {
                        str = String.valueOf(0);
                    }
                    Pair<String, String>pair = new Pair<>(id, productName.getText().toString());
                    dataFromRecyclerView.put(pair, str);

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }
    }
}
