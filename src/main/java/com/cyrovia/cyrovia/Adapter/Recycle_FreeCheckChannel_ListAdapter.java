/*
 * Shows a list of products, each with a name, a price and an "add" control that switches to a
 * plus/minus quantity stepper once the product is chosen. Every click writes the checked flag and
 * quantity straight into the ProductExpandData objects of the list the caller passed in, then
 * reports the change through the optional MyClickListener. onItemCheckChange is sent when a row
 * becomes checked or unchecked, and onQuantityChange when a step leaves the count above zero.
 * Because rows are recycled, each bind restores the add button or the stepper from the model's
 * checked state. getPositionOfItem lets the caller uncheck a product by id from outside the list.
 */
package com.cyrovia.cyrovia.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.ProductExpandData;
import com.cyrovia.cyrovia.widget.QuantityView;

import java.text.NumberFormat;
import java.util.List;

public class Recycle_FreeCheckChannel_ListAdapter extends RecyclerView.Adapter<Recycle_FreeCheckChannel_ListAdapter.HomeHolder> {
    /**
     * Used only to colour the price text through Utility.get_color_for_tv.
     */
    private final Activity ac;
    /**
     * Stored by reference, so the checked and quantity changes made here show up in the caller's
     * list objects as well as in the callbacks.
     */
    private List<ProductExpandData> productList;
    /**
     * Optional; the row click handlers skip their callbacks while it is null.
     */
    private MyClickListener myClickListener;

    public Recycle_FreeCheckChannel_ListAdapter(Activity ac, List<ProductExpandData> productList) {
        this.ac = ac;
        this.productList = productList;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent because RecyclerView attaches the row view
        // itself.
        View layoutview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_cable, parent, false);
        return new Recycle_FreeCheckChannel_ListAdapter.HomeHolder(layoutview);
    }

    @Override
    public void onBindViewHolder(@NonNull final HomeHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A position past the end of the list leaves the row showing whatever it was last bound
        // to.
        if (position < productList.size()) {
            ProductExpandData model = productList.get(position);
            holder.tv_product_name.setText(model.getProductName());
            double price = model.getPrice();
            // Exact comparison: a price of 0.0 hides the price view, while any non-zero amount is
            // formatted and coloured by Utility.
            if (price == 0){
                holder.tv_product_price.setVisibility(View.GONE);
            }else {
                holder.tv_product_price.setVisibility(View.VISIBLE);
                holder.tv_product_price.setText(Utility.format_amount_in_cur(price));
                holder.tv_product_price.setTextColor(Utility.get_color_for_tv(price, ac));
            }

            // Listeners are replaced on every bind so a recycled holder never keeps the previous
            // product's handlers, and each one captures the position it was bound with.
            holder.button_tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding starts the quantity at 1 and sends only onItemCheckChange(true); no
                    // onQuantityChange is sent for this first unit.
                    Float value = 1F;
                    holder.button_tv_add.setVisibility(View.GONE);
                    holder.quantity.setVisibility(View.VISIBLE);
                    productList.get(position).setChecked(true);
                    productList.get(position).setQuantity(value);

                    if (myClickListener != null) {
                        myClickListener.onItemCheckChange(productList.get(position), true);
                    }
                    holder.tv_quantity.setText(NumberFormat.getInstance().format(value));
                }

            });


            holder.tv_add_quantity.setOnClickListener(v -> {
                // The base value comes from the EditText, not from the model, so a number typed
                // into the field is what gets incremented; a field reading "2" that parses to 2
                // becomes 3, which is shown, stored and reported through onQuantityChange.
                Float value = Utility.getCorrectFormatNumber(holder.tv_quantity.getText().toString()) + 1F;
                holder.tv_quantity.setText(NumberFormat.getInstance().format(value));

                productList.get(position).setQuantity(value);
                // Reaching zero here needs the field to have parsed to -1; the row is then reset
                // exactly as the delete button does.
                if (value == 0) {
                    holder.button_tv_add.setVisibility(View.VISIBLE);
                    holder.quantity.setVisibility(View.GONE);
                    productList.get(position).setChecked(false);
                    productList.get(position).setQuantity(0F);
                    if (myClickListener != null) {
                        myClickListener.onItemCheckChange(productList.get(position), false);
                    }
                    holder.tv_quantity.setText(NumberFormat.getInstance().format(0));

                } else if (myClickListener != null) {
                    myClickListener.onQuantityChange(productList.get(position), value);
                }
            });

            holder.tv_sub.setOnClickListener(v -> {
                // For example, "3" gives 2, which is stored and reported, while "1" gives 0 and
                // falls into the reset branch below.
                Float value = Utility.getCorrectFormatNumber(holder.tv_quantity.getText().toString()) - 1F;
                holder.tv_quantity.setText(NumberFormat.getInstance().format(value));

                productList.get(position).setQuantity(value);
                // Using <= 0 also catches results below zero; the negative value is stored first
                // and then overwritten with 0 along with the unchecked flag.
                if (value <= 0) {
                    holder.button_tv_add.setVisibility(View.VISIBLE);
                    holder.quantity.setVisibility(View.GONE);
                    productList.get(position).setChecked(false);
                    productList.get(position).setQuantity(0F);
                    if (myClickListener != null) {
                        myClickListener.onItemCheckChange(productList.get(position), false);
                    }
                    holder.tv_quantity.setText(NumberFormat.getInstance().format(0));

                } else if (myClickListener != null) {
                    myClickListener.onQuantityChange(productList.get(position), value);
                }
            });

            // Delete clears the row whatever the current count is: quantity 0, unchecked, the add
            // button shown again and onItemCheckChange(false) sent.
            holder.iv_delete.setOnClickListener(v -> {
                Float value = 0F;
                holder.button_tv_add.setVisibility(View.VISIBLE);
                holder.quantity.setVisibility(View.GONE);
                productList.get(position).setChecked(false);
                productList.get(position).setQuantity(value);
                if (myClickListener != null) {
                    myClickListener.onItemCheckChange(productList.get(position), false);
                }
                holder.tv_quantity.setText(NumberFormat.getInstance().format(value));
            });

            // Holders are reused, so the visible state is rebuilt from the model here; without
            // this, a recycled row could show the previous product's stepper and count.
            if (model.isChecked()) {
                holder.button_tv_add.setVisibility(View.GONE);
                holder.quantity.setVisibility(View.VISIBLE);
                holder.tv_quantity.setText(NumberFormat.getInstance().format(model.getQuantity()));
            } else {
                holder.button_tv_add.setVisibility(View.VISIBLE);
                holder.quantity.setVisibility(View.GONE);
                holder.tv_quantity.setText(NumberFormat.getInstance().format(0));
            }
        }
    }

    /**
     * Swaps in a new list reference and redraws every row; later clicks write into the new list's
     * objects.
     */
    public void updateData(List<ProductExpandData> productList) {
        this.productList = productList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Expects a non-null list from the constructor or updateData.
        return productList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public int getPositionOfItem(int productId) {
        for (int i = 0; i < productList.size(); i++) {
            if (productList.get(i).getId() == productId) {
                productList.get(i).setQuantity(0F);
                productList.get(i).setChecked(false);
                if (myClickListener != null) {
                    myClickListener.onItemCheckChange(productList.get(i), false);
                }
                this.notifyDataSetChanged();
                return i;
            }
        }
        return 0;
    }

    /**
     * Looks up a product by id without changing anything; a null list or an unknown id gives 0.
     */
    public int getPositionOfItemWithoutRemove(int productId) {
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                if (productList.get(i).getId() == productId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Callbacks for the host screen; the adapter itself calls only onQuantityChange and
     * onItemCheckChange.
     */
    public interface MyClickListener {
        void onItemClick(int position, View v);

        void onQuantityChange(ProductExpandData product, Float quantity);

        void onItemCheckChange(ProductExpandData product, boolean isChecked);
    }

    /**
     * Looks up the row's child views once per inflated row; button_tv_add is the view with id
     * tv_add.
     */
    public class HomeHolder extends RecyclerView.ViewHolder {

        private final TextView tv_product_name, button_tv_add, tv_sub,tv_add_quantity, tv_product_price;
        private final ImageView iv_delete;
        private final LinearLayout quantity;
        private final EditText tv_quantity;


        HomeHolder(View itemView) {
            super(itemView);
            tv_product_name = itemView.findViewById(R.id.tv_product_name);
            quantity = itemView.findViewById(R.id.quantity);
            button_tv_add = itemView.findViewById(R.id.tv_add);
            tv_sub = itemView.findViewById(R.id.tv_sub);
            tv_quantity = itemView.findViewById(R.id.tv_quantity);
            tv_add_quantity = itemView.findViewById(R.id.tv_add_quantity);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            tv_product_price = itemView.findViewById(R.id.tv_product_price);

        }
    }

    /**
     * Applies the same check and quantity rules for a QuantityView or a click target; its position
     * field must be set before any callback arrives, and each change redraws the whole list.
     */
    class MyEventWrapper implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, QuantityView.QuantityViewListener {
        int position;

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onClick(View v) {
            // Acts as a toggle: unchecking sets the quantity to 0, while checking sets it to 1 and
            // reports both the check and a quantity of 1.
            if (productList.get(position).isChecked()) {
                productList.get(position).setChecked(false);
                productList.get(position).setQuantity(0F);
                if (myClickListener != null) {
                    myClickListener.onItemCheckChange(productList.get(position), false);
                }
            } else {
                productList.get(position).setChecked(true);
                productList.get(position).setQuantity(1F);
                if (myClickListener != null) {
                    myClickListener.onItemCheckChange(productList.get(position), true);
                    myClickListener.onQuantityChange(productList.get(position), 1F);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onQunatityChange(Float quantity) {
            // Forwards the stepper's new value for the product at the stored position without
            // updating the model's quantity.
            myClickListener.onQuantityChange(productList.get(position), quantity);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onAdd() {
            // The listener is told about the check before the quantity is set to 1, so at that
            // moment it still sees the old quantity.
            productList.get(position).setChecked(true);
            if (myClickListener != null) {
                myClickListener.onItemCheckChange(productList.get(position), true);
            }
            productList.get(position).setQuantity(1F);
            notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onRemove() {
            // The quantity and checked flag are cleared before the listener runs, so it already
            // sees the product at 0 and unchecked.
            productList.get(position).setQuantity(0F);
            productList.get(position).setChecked(false);
            if (myClickListener != null) {
                myClickListener.onItemCheckChange(productList.get(position), false);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    }
}
