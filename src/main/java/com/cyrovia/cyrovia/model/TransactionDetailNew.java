/*
 * Wraps one TransactionData holding a customer id, transaction id, name, amount, date, payment
 * mode, charges and eta. No constructor or setter here assigns these fields. Each getter therefore
 * returns its default (0, 0.0 or null) unless something outside this class fills it.
 */
package com.cyrovia.cyrovia.model;

public class TransactionDetailNew {

    /**
     * An inner, non-static class, so each instance is tied to an enclosing TransactionDetailNew.
     */
    public class TransactionData{

        private int customer_id;
        private String txn_id;
        private String name;
        private double txn_amount;
        private String txn_date;
        private String payment_mode;
        private double charges;
        private String eta;

        public int getCustomer_id() {
            return customer_id;
        }

        public String getTxn_id() {
            return txn_id;
        }

        public String getName() {
            return name;
        }

        public double getTxn_amount() {
            return txn_amount;
        }

        public String getTxn_date() {
            return txn_date;
        }

        public String getPayment_mode() {
            return payment_mode;
        }

        public double getCharges() {
            return charges;
        }

        public String getEta() {
            return eta;
        }
    }

    TransactionData data;

    public TransactionData getData() {
        return data;
    }
}
