/*
 * Carries a payment's bank transaction id, order id, gateway name and amount, and can be passed
 * between components as a Parcelable. writeToParcel writes the fields in a fixed order. CREATOR
 * rebuilds an instance by reading them back in that same order through the private constructor.
 */
package com.cyrovia.cyrovia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionDetail implements Parcelable {

    private String BANKTXNID;
    private double TXNAMOUNT;
    private String ORDERID;
    private String GATEWAYNAME;

    /**
     * Reads must follow the writeToParcel order exactly: BANKTXNID, ORDERID, GATEWAYNAME, TXNAMOUNT.
     */
    private TransactionDetail(Parcel in) {
        BANKTXNID = in.readString();
        ORDERID = in.readString();
        GATEWAYNAME = in.readString();
        TXNAMOUNT = in.readDouble();
    }

    /**
     * The only constructor is private, so inside this class new instances come from here. newArray
     * just allocates an empty array of the requested size.
     */
    public static final Creator<TransactionDetail> CREATOR = new Creator<TransactionDetail>() {
        @Override
        public TransactionDetail createFromParcel(Parcel in) {
            return new TransactionDetail(in);
        }

        @Override
        public TransactionDetail[] newArray(int size) {
            return new TransactionDetail[size];
        }
    };

    public static Creator<TransactionDetail> getCREATOR() {
        return CREATOR;
    }

    public String getBANKTXNID() {
        return BANKTXNID;
    }

    public void setBANKTXNID(String BANKTXNID) {
        this.BANKTXNID = BANKTXNID;
    }

    public double getTXNAMOUNT() {
        return TXNAMOUNT;
    }

    public void setTXNAMOUNT(double TXNAMOUNT) {
        this.TXNAMOUNT = TXNAMOUNT;
    }

    /**
     * Another name for BANKTXNID. setTxn_id writes the same field, so both accessor pairs see one
     * value.
     */
    public String getTxn_id() {
        return BANKTXNID;
    }

    public void setTxn_id(String txn_id) {
        BANKTXNID = txn_id;
    }

    public String getORDERID() {
        return ORDERID;
    }

    public void setORDERID(String ORDERID) {
        this.ORDERID = ORDERID;
    }

    public String getGATEWAYNAME() {
        return GATEWAYNAME;
    }

    public void setGATEWAYNAME(String GATEWAYNAME) {
        this.GATEWAYNAME = GATEWAYNAME;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // TXNAMOUNT is written last, after the three strings. Any new field must take the same
        // position here and in the Parcel constructor.
        dest.writeString(BANKTXNID);
        dest.writeString(ORDERID);
        dest.writeString(GATEWAYNAME);
        dest.writeDouble(TXNAMOUNT);

    }

    /**
     * 0 declares that the parceled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
