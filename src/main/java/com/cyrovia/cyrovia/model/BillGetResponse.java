/*
 * Holds the result of a bill fetch: date range, customer and bill names, bill number, amount
 * totals, gst with an sgst/cgst/igst split, an error object, a list of per-product totals and a
 * list of editable items. A failure response is built with the ErrorObject constructor. Otherwise
 * the no-argument constructor is used and the fields are filled by setters. getProducts creates
 * its list on first use, so callers can add to it without a null check. The items list has no such
 * guard.
 */
package com.cyrovia.cyrovia.model;

import com.cyrovia.cyrovia.model.Balance.EditBillItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BillGetResponse implements Serializable {
    /**
     * bill_no starts as "" rather than null, so getBill_no returns a non-null value unless
     * setBill_no(null) is called. The other Strings start as null.
     */
    private String  from, to, message,customer_name,bill_name,bill_no="";
    /**
     * All amounts are doubles that default to 0.0. The class does not derive any total from the
     * others.
     */
    private double previous_balance,total,customer_delivery,customer_discount,net_amount,gst,product_subtotal,sgst,cgst,igst;
    private ErrorObject error;
    private List<Product_Total> products;
    private List<EditBillItem> items;

    /**
     * cgst, igst and sgst have getters but no setters in this class, so code here never changes
     * them from 0.0.
     */
    public double getCgst() {
        return cgst;
    }
    public double getIgst() {
        return igst;
    }

    public double getSgst() {
        return sgst;
    }

    public double getProduct_subtotal() {
        return product_subtotal;
    }

    public void setProduct_subtotal(double product_subtotal) {
        this.product_subtotal = product_subtotal;
    }

    public String getBill_name() {
        return bill_name;
    }

    public void setBill_name(String bill_name) {
        this.bill_name = bill_name;
    }

    /**
     * Returns null if setItems was never called, unlike getProducts, which creates its list when
     * missing.
     */
    public List<EditBillItem> getItems() {
        return items;
    }

    public void setItems(List<EditBillItem> items) {
        this.items = items;
    }

    public double getGst() {
        return gst;
    }

    public void setGst(double gst) {
        this.gst = gst;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorObject getError() {
        return error;
    }

    public void setError(ErrorObject error) {
        this.error = error;
    }

    public double getPrevious_balance() {
        return previous_balance;
    }

    public void setPrevious_balance(double previous_balance) {
        this.previous_balance = previous_balance;
    }

    /**
     * Sets only error. Every other field keeps its default, with bill_no still "".
     */
    public BillGetResponse(ErrorObject error) {
        this.error = error;
    }

    public BillGetResponse() {

    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getCustomer_delivery() {
        return customer_delivery;
    }

    public void setCustomer_delivery(double customer_delivery) {
        this.customer_delivery = customer_delivery;
    }

    public double getCustomer_discount() {
        return customer_discount;
    }

    public void setCustomer_discount(double customer_discount) {
        this.customer_discount = customer_discount;
    }

    public double getNet_amount() {
        return net_amount;
    }

    public void setNet_amount(double net_amount) {
        this.net_amount = net_amount;
    }

    /**
     * On the first call with a null field, this stores a new ArrayList, so later calls return the
     * same list and items added through it stay in the response. After setProducts(null), the next
     * call creates a fresh empty list.
     */
    public List<Product_Total> getProducts() {
        if(products==null) {
            products = new ArrayList<>();
        }
        return products;
    }

    public void setProducts(List<Product_Total> products) {
        this.products = products;
    }

    public  String getBill_no() {
        return bill_no;
    }

    public void setBill_no(String bill_no) {
        this.bill_no = bill_no;
    }

    /**
     * One product row in the bill. Six of its ten fields are package-private and the other four
     * are private.
     */
    public static class Product_Total implements Serializable {

        String product_name, hsn_code;
        int no_days;
        double gross_amount, delivery, discount, net_amount;
        private double quantity, gst;
        private String created_at;

        /**
         * Copies all ten fields into a new Product_Total. The Strings are immutable and the rest
         * are primitives, so later changes to either object do not affect the other.
         */
        public Product_Total cloneMe(){
            Product_Total product_total = new Product_Total();
            product_total.product_name = this.product_name;
            product_total.gross_amount = this.gross_amount;
            product_total.delivery = this.delivery;
            product_total.discount = this.discount;
            product_total.net_amount = this.net_amount;
            product_total.no_days = this.no_days;
            product_total.quantity = this.quantity;
            product_total.gst = this.gst;
            product_total.hsn_code = this.hsn_code;
            product_total.created_at = this.created_at;
            return product_total;
        }

        public double getGst() {
            return gst;
        }

        public void setGst(double gst) {
            this.gst = gst;
        }

        public double getQuantity() {
            return quantity;
        }

        public void setQuantity(double quantity) {
            this.quantity = quantity;
        }

        public int getNo_days() {
            return no_days;
        }

        public void setNo_days(int no_days) {
            this.no_days = no_days;
        }

        public double getNet_amount() {
            return net_amount;
        }

        public void setNet_amount(double net_amount) {
            this.net_amount = net_amount;
        }


        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public double getGross_amount() {
            return gross_amount;
        }

        public void setGross_amount(double gross_amount) {
            this.gross_amount = gross_amount;
        }

        public double getDelivery() {
            return delivery;
        }

        public void setDelivery(double delivery) {
            this.delivery = delivery;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public String getHsn_code() {
            return hsn_code;
        }

        public void setHsn_code(String hsn_code) {
            this.hsn_code = hsn_code;
        }

        /**
         * created_at is stored as a plain String, and no date format is enforced here.
         */
        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }

}
