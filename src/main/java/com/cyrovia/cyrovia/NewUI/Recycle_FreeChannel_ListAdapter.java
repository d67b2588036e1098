/*
 * Binds a list of products to rows that show the name, a formatted price colored by Utility, a tax
 * label when the product's gst is above zero, and an icon generated from the name. Tapping a row
 * opens ProductDetailNewActivity with the product id.
 */
package com.cyrovia.cyrovia.NewUI;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.model.productData;
import com.cyrovia.cyrovia.util.TextDrawable;

import java.util.List;

public class Recycle_FreeChannel_ListAdapter extends RecyclerView.Adapter<Recycle_FreeChannel_ListAdapter.HomeHolder> {

   private List<productData> productList;
    /**
     * Static, so the last listener set on any instance is the one shared by every adapter and
     * holder.
     */
    private static MyClickListener myClickListener;
    private final Activity ac;

    public Recycle_FreeChannel_ListAdapter(Activity ac, List<productData> productList) {
        this.ac = ac;
        // The caller's list reference is stored as given, so addData changes the caller's list as
        // well.
        this.productList = productList;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        Recycle_FreeChannel_ListAdapter.myClickListener = myClickListener;
    }

    @NonNull
    @Override
    public HomeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product_cable, parent, false);
        return new HomeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeHolder holder, int position) {
        productData item = productList.get(position);
        holder.listitemProdNametextview.setText(item.getProductName());
        double final_price = item.getPrice();
        holder.litvproductdesc.setText(Utility.format_amount_in_cur(final_price));
        holder.litvproductdesc.setTextColor(Utility.get_color_for_tv(final_price,ac));



        // A gst of 0 or less hides the label. Otherwise the suffix is "%GST" when the country code
        // is "+91" and "%TAX" for any other code, each appended to Utility.format_amount(gst).
        if (item.getGst() > 0) {
            if (!Utility.getCountryCode().equalsIgnoreCase("+91")) {
                String final_rate_tax = Utility.format_amount(item.getGst()) + "%TAX";
                holder.li_tv_product_gst.setText(final_rate_tax);
            } else {
                String final_rate_gst = Utility.format_amount(item.getGst()) + "%GST";
                holder.li_tv_product_gst.setText(final_rate_gst);
            }
            holder.li_tv_product_gst.setVisibility(View.VISIBLE);
        } else {
            // The label is hidden explicitly so that a recycled row does not keep the previous
            // product's tax text.
            holder.li_tv_product_gst.setVisibility(View.GONE);
        }
        TextDrawable drawable = Utility.getIconResourceForName(item.getProductName());
        holder.listitemiconproduct.setImageDrawable(drawable);

        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(ac, ProductDetailNewActivity.class);
            // Only the product id is passed, under Utility.PRODUCT_EXTRA_TAG.
            intent.putExtra(Utility.PRODUCT_EXTRA_TAG, item.getId());
            ac.startActivity(intent);
        });
    }
    /**
     * Appends the new products to the end of the current list.
     */
    public void addData(List<productData> list) {

        notifyDataSetChanged();
        productList.addAll(list);
        notifyItemRangeInserted(0, productList.size());
    }
    /**
     * Replaces the list reference and redraws every row.
     */
    public void updateData(List<productData> productList) {
        this.productList=productList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return this.productList.size();
    }

    interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public static class HomeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView litvproductdesc;
        private final TextView listitemProdNametextview;
        private final AppCompatImageView listitemiconproduct;
        private final TextView li_tv_product_gst;

        HomeHolder(View itemView) {
            super(itemView);
            litvproductdesc = itemView.findViewById(R.id.li_tv_product_desc);
            listitemProdNametextview = itemView.findViewById(R.id.list_item_ProdName_textview);
            listitemiconproduct = itemView.findViewById(R.id.list_item_icon_product);
            li_tv_product_gst = itemView.findViewById(R.id.li_tv_product_gst);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's position and the clicked view to the shared static listener.
            myClickListener.onItemClick(getPosition(), v);
        }
    }

}
