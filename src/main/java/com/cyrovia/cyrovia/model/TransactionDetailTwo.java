/*
 * Wraps a list of transaction records, each holding a bank, id, name, timestamp string, two
 * amounts and a bank transaction id. Neither class has a constructor or setter, so its fields can
 * only be filled from outside, for example by reflection.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class TransactionDetailTwo {


    private List<TransactionData> data;

    public List<TransactionData> getData() {
        return data;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing TransactionDetailTwo. Its
     * field names are already snake_case and carry no SerializedName.
     */
    public class TransactionData {
        private String bank;
        private int id;
        private String name;
        private String record_timestamp;
        private double ol_value;
        private double transferred_amount;
        private String bank_txn_id;

        public String getBank() {
            return bank;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRecord_timestamp() {
            return record_timestamp;
        }

        public double getOl_value() {
            return ol_value;
        }

        public double getTransferred_amount() {
            return transferred_amount;
        }

        public String getBank_txn_id() {
            return bank_txn_id;
        }

    }
}
