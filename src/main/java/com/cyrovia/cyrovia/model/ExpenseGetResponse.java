/*
 * Holds a server reply for expenses: a Meta object plus a list of ExpenseAtServer records, each
 * filled once through its constructor and read back through getters.
 */
package com.cyrovia.cyrovia.model;

import java.io.Serializable;
import java.util.List;

public class ExpenseGetResponse implements Serializable {



    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * No method here assigns data, so getExpenses returns null unless the field is written some
     * other way.
     */
    private  List<ExpenseAtServer> data;

    public List<ExpenseAtServer> getExpenses() {
        return data;
    }

    /**
     * Static nested, so it can be built without an enclosing ExpenseGetResponse; it has no
     * setters, so every value comes from the constructor.
     */
    public static class ExpenseAtServer{

        private int id;
        private String category;
        private String comment;
        private String date;

        /**
         * Boxed Float, so an amount can be null, and unboxing it to float would then throw
         * NullPointerException.
         */
        private Float amount;
        private String image_url;

        public ExpenseAtServer(int id, String category, String comment, String date, Float amount, String image_url) {
            this.id = id;
            this.category = category;
            this.comment = comment;
            this.date = date;
            this.amount = amount;
            this.image_url = image_url;
        }

        public int getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public String getComment() {
            return comment;
        }

        public String getDate() {
            return date;
        }

        public Float getAmount() {
            return amount;
        }

        public String getImage_url() {
            return image_url;
        }
    }
}
