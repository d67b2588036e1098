package com.cyrovia.cyrovia.model;

/**
 * A (customer, product) pair of local ids, compared by value so it can be looked up in a set.
 */
public class SubscriptionCheckID {

    private final int customer_id;
    private final int product_id;

    public SubscriptionCheckID(int customer_id, int product_id) {
        this.customer_id = customer_id;
        this.product_id = product_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubscriptionCheckID)) return false;
        SubscriptionCheckID other = (SubscriptionCheckID) o;
        return customer_id == other.customer_id && product_id == other.product_id;
    }

    @Override
    public int hashCode() {
        return 31 * customer_id + product_id;
    }
}
