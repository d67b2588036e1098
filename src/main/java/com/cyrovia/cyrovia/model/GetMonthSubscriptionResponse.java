/*
 * Models a month of subscription data: data holds one Datum per date with a message and the
 * Products on that date. Each Product carries a quantity, start and end dates and an active flag,
 * and compares equal to another by title alone, so a Product(title) key finds a same-titled
 * product in a list through indexOf or contains.
 */
package com.cyrovia.cyrovia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMonthSubscriptionResponse {

    @SerializedName("data")
    @Expose
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("products")
        @Expose
        private List<Product> products;

        public String getDate() {
            return date;
        }

        public String getMessage() {
            return message;
        }

        public List<Product> getProducts() {
            return products;
        }

        public static class Product {

            @SerializedName("id")
            @Expose
            private int id;
            /**
             * product_id, qty and activeYn are boxed, so a missing key stays null; unboxing them
             * without a check throws NullPointerException.
             */
            @SerializedName("product_id")
            @Expose
            private Integer product_id;
            @SerializedName("title")
            @Expose
            private String title;
            @SerializedName("qty")
            @Expose
            private Float qty;
            @SerializedName("start")
            @Expose
            private String start;
            @SerializedName("end")
            @Expose
            private String end;
            @SerializedName("active_yn")
            @Expose
            private Integer activeYn;

            /**
             * Needed once the title constructor exists, since Java then adds no default
             * constructor; Gson uses it to create each Product.
             */
            public Product() {
            }

            /**
             * Builds a key for List.indexOf: two products are equal when their titles are.
             */
            public Product(String title) {
                this.title = title;
            }

            public int getId() {
                return id;
            }

            public Integer getProduct_id() {
                return product_id;
            }

            public String getTitle() {
                return title;
            }

            public Float getQty() {
                return qty;
            }

            public String getStart() {
                return start;
            }

            public String getEnd() {
                return end;
            }

            public Integer getActiveYn() {
                return activeYn;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof Product)) return false;
                // Two products with null titles are unequal although both hash to 0, which the
                // hashCode contract allows; for example Product("Milk") equals any received
                // Product titled "Milk", whatever its id or qty.
                return title != null && title.equals(((Product) o).title);
            }

            @Override
            public int hashCode() {
                // Hashes only the title, matching equals, so equal products land in the same
                // HashMap or HashSet bucket.
                return title != null ? title.hashCode() : 0;
            }
        }
    }
}
