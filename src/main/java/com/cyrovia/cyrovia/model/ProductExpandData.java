/*
 * Parcelable model for a product entry in an expandable selection list. It carries local id,
 * server id, name, price, bouquet flag, GST, quantity and a checked state. It can be built from
 * raw values, from a subscription response (mapping the server id to a local id), or from a
 * Parcel. Equality and hashing go by product name, ignoring case, so two entries with the same
 * name count as one in a HashSet or as a map key.
 */
package com.cyrovia.cyrovia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrovia.cyrovia.NewsPaper.Utility;

public class ProductExpandData implements Parcelable {
    private int id;
    private String productName;
    private int isBouquet;
    private double price;
    private int serverId;
    private boolean isChecked;
    private double gst;
    /**
     * Boxed and starting at 0f; only setQuantity and the response constructor change it.
     */
    private Float quantity = 0f;

    public ProductExpandData(int id, String productName, int isBouquet, double price, int serverId) {
        this.id = id;
        this.productName = productName;
        this.isBouquet = isBouquet;
        this.price = price;
        this.serverId = serverId;
    }

    public ProductExpandData(int id, String productName, int isBouquet, double price, int serverId, boolean isChecked) {
        this.id = id;
        this.productName = productName;
        this.isBouquet = isBouquet;
        this.price = price;
        this.serverId = serverId;
        this.isChecked = isChecked;
    }


    public ProductExpandData(int id, String productName, int isBouquet, double price, int serverId, boolean isChecked, double gst) {
        this.id = id;
        this.productName = productName;
        this.isBouquet = isBouquet;
        this.price = price;
        this.serverId = serverId;
        this.isChecked = isChecked;
        this.gst = gst;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, bouquet flag, price, server id.
     * Nothing else is in the parcel, so a copy built here has isChecked false, gst 0.0 and
     * quantity 0f.
     */
    private ProductExpandData(Parcel in) {
        id = in.readInt();
        productName = in.readString();
        isBouquet = in.readInt();
        price = in.readDouble();
        serverId = in.readInt();
    }

    public  ProductExpandData(GetAllSubscriptionResponse response){
        // The local id comes from Utility.getProductLocalIdFromServerId applied to the response's
        // product id, while serverId below keeps the raw product id.
        this.id = Utility.getProductLocalIdFromServerId(response.getProductId());
        this.productName = response.getName();
        this.isBouquet = response.getIsBouquet();
        this.price = response.getChannelPrice();
        this.serverId = response.getProductId();
        this.isChecked = false;
        this.gst = response.getGst();
        this.quantity = response.getQty();
    }

    public Float getQuantity() {
        return quantity;
    }

    public void setQuantity(Float quantity) {
        this.quantity = quantity;
    }

    public double getGst() {
        return gst;
    }

    public void setGst(double gst) {
        this.gst = gst;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getIsBouquet() {
        return isBouquet;
    }

    public void setIsBouquet(int isBouquet) {
        this.isBouquet = isBouquet;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public static final Parcelable.Creator<ProductExpandData> CREATOR = new Parcelable.Creator<ProductExpandData>() {
        @Override
        public ProductExpandData createFromParcel(Parcel in) {
            return new ProductExpandData(in);
        }

        @Override
        public ProductExpandData[] newArray(int size) {
            return new ProductExpandData[size];
        }
    };

    @Override
    public String toString() {
        return "ProductExpandData{" +
                "id=" + id +
                ", productName='" + productName + '\'' +
                ", isBouquet=" + isBouquet +
                ", price=" + price +
                ", serverId=" + serverId +
                ", isChecked=" + isChecked +
                ", quantity=" + quantity +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor. A new field has to be added at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(productName);
        parcel.writeInt(isBouquet);
        parcel.writeDouble(price);
        parcel.writeInt(serverId);
    }

    /**
     * Case-insensitive hash that stays consistent with equals. Each char is folded to upper case
     * and then to lower case before the usual multiply by 31. For "Ab": 'a' gives 97, then 97*31 +
     * 'b' (98) = 3105, the same result as for "aB".
     */
    @Override
    public int hashCode() {
        int h = 0;
        for (int k = 0; k < productName.length(); k++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(productName.charAt(k)));
        }
        return h;
    }

    /**
     * Two entries match when their names match ignoring case. Id, price, checked state and
     * quantity play no part.
     */
    @Override
    public boolean equals(Object obj) {
        ProductExpandData p = (ProductExpandData) obj;
        return this.productName.equalsIgnoreCase(p.productName);
    }
}
