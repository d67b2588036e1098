// Stand-in for the app's REST back end (tests and the start command): payments collected from
// customers, the shopkeeper's bill/payment entries and balance adjustments. Each changes the
// customer's balance, is written to the customer's balance sheet and bumps the customer for the
// next pull.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Payments {

    /** Payment mode names by the mode number the app sends (CollectPaymentActivity). */
    static final String[] MODES = {"", "CASH", "BHIM", "PAYTM", "UPI", "COUPON", "OTHERS", "OTHERS", "CHEQUE",
            "PORTAL", "BANK TRANSFER", "PHONE PE", "GOOGLE PAY"};

    private final Store store;

    private Payments(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Payments payments = new Payments(store);
        for (String prefix : new String[]{"/api", "/api/cable", "/api/water"}) {
            routes.auth(prefix + "/payments/store", payments::store);
        }
        routes.auth("/api/shopkeeper/bill-payment-store", payments::shopStore);
        for (String prefix : new String[]{"/api", "/api/cable", "/api/water"}) {
            routes.auth(prefix + "/balance/adjust", payments::adjust);
        }
    }

    /** AdjustBalance: the customer's balance becomes new_balance (a type 3 row named "Balance adjusted~comment~", as the slip reads it). */
    private JsonElement adjust(BackEnd.Request r) {
        Table.Row customer = Customers.customer(r, "customer_id");
        if (!r.obj().has("new_balance")) {
            return BackEnd.status(0, "Enter the new balance");
        }
        double delta = BackEnd.dbl(r.obj(), "new_balance") - customer.dbl("balance_amount");
        Table.Row txn = move(store, r.business, customer, 3, 0, "Balance adjusted~" + r.str("comment") + "~", delta, BackEnd.now());
        txn.data.addProperty("comment", r.str("comment"));
        return BackEnd.status(1, "Balance updated");
    }

    /**
     * Stores each payment of a known customer and answers it with its server id and local_id.
     * A payment sent again (same customer, local_id, time and amount) is answered, not repeated.
     * Payments of unknown customers are left out of the answer, so the app keeps them.
     */
    private JsonElement store(BackEnd.Request r) {
        Business b = r.business;
        JsonArray data = new JsonArray();
        for (JsonElement element : r.arr()) {
            JsonObject sent = element.getAsJsonObject();
            Table.Row customer = b.customers.find(BackEnd.num(sent, "customer_id"));
            if (customer == null) {
                continue;
            }
            Table.Row payment = findSame(b, sent);
            if (payment == null) {
                payment = addPayment(b, customer, sent);
            }
            data.add(payment.data.deepCopy());
        }
        JsonObject o = BackEnd.status(1, data.size() + " payment(s) saved");
        o.add("data", data);
        return o;
    }

    private Table.Row findSame(Business b, JsonObject sent) {
        for (Table.Row row : b.payments.live()) {
            if (row.num("customer_id") == BackEnd.num(sent, "customer_id")
                    && row.num("local_id") == BackEnd.num(sent, "local_id")
                    && row.str("record_timestamp").equals(BackEnd.str(sent, "record_timestamp"))
                    && row.dbl("payment_amount") == BackEnd.dbl(sent, "payment_amount")) {
                return row;
            }
        }
        return null;
    }

    private Table.Row addPayment(Business b, Table.Row customer, JsonObject sent) {
        int mode = BackEnd.num(sent, "payment_mode");
        double amount = BackEnd.dbl(sent, "payment_amount");
        String time = BackEnd.str(sent, "record_timestamp").isEmpty() ? BackEnd.now() : BackEnd.str(sent, "record_timestamp");
        JsonObject data = new JsonObject();
        data.addProperty("local_id", BackEnd.num(sent, "local_id"));
        data.addProperty("customer_id", customer.id);
        data.addProperty("payment_amount", amount);
        data.addProperty("paid_amount", BackEnd.dbl(sent, "paid_amount"));
        data.addProperty("discount_amount", BackEnd.dbl(sent, "discount_amount"));
        data.addProperty("payment_mode", mode);
        data.addProperty("record_timestamp", time);
        data.addProperty("source_name", BackEnd.str(sent, "source_name"));
        data.addProperty("comment", BackEnd.str(sent, "comment"));
        data.addProperty("image_url", BackEnd.str(sent, "image_url"));
        data.addProperty("created_at", BackEnd.now());
        int version = b.bump();
        data.addProperty("version_number", version);
        Table.Row payment = b.payments.add(store.nextId(), version, data);

        customer.data.addProperty("last_payment_amount", amount);
        customer.data.addProperty("last_payment_timestamp", time);
        customer.data.addProperty("last_payment_mode", mode > 0 && mode < MODES.length ? MODES[mode] : "OTHERS");
        move(store, b, customer, 2, payment.id, "Payment", -amount, time);
        return payment;
    }

    /** The shopkeeper's entries: txn_type_id 4 (bill) raises the balance, 5 (payment) lowers it. */
    private JsonElement shopStore(BackEnd.Request r) {
        Business b = r.business;
        JsonArray results = new JsonArray();
        for (JsonElement element : r.arr()) {
            JsonObject sent = element.getAsJsonObject();
            Table.Row customer = b.customers.find(BackEnd.num(sent, "customer_id"));
            int type = BackEnd.num(sent, "txn_type_id");
            JsonObject result = new JsonObject();
            result.addProperty("customer_id", BackEnd.num(sent, "customer_id"));
            if (customer == null || (type != 4 && type != 5)) {
                result.add("res", BackEnd.status(0, customer == null ? "Unknown customer" : "txn_type_id must be 4 or 5"));
            } else {
                double amount = BackEnd.dbl(sent, "txn_amount");
                String time = BackEnd.str(sent, "record_timestamp").isEmpty() ? BackEnd.now() : BackEnd.str(sent, "record_timestamp");
                Table.Row txn = move(store, b, customer, type, 0, BackEnd.str(sent, "description"), type == 4 ? amount : -amount, time);
                txn.data.addProperty("date", BackEnd.str(sent, "date"));
                txn.data.addProperty("description", BackEnd.str(sent, "description"));
                txn.data.addProperty("txn_id", txn.id);
                if (type == 5) {
                    customer.data.addProperty("last_payment_amount", amount);
                    customer.data.addProperty("last_payment_timestamp", time);
                }
                result.add("res", BackEnd.status(1, "Saved"));
            }
            results.add(result);
        }
        JsonObject o = new JsonObject();
        o.addProperty("max_version", b.version);
        o.add("response", results);
        return o;
    }

    /**
     * Changes the customer's balance by delta, writes the balance-sheet row (txn_type_id 1 bill,
     * 2 payment, 3 adjustment, 4/5 shop bill/payment) and bumps the customer.
     */
    static Table.Row move(Store store, Business b, Table.Row customer, int type, int txnId, String name, double delta, String time) {
        double before = customer.dbl("balance_amount");
        double after = Math.round((before + delta) * 100) / 100.0;
        customer.data.addProperty("balance_amount", after);
        customer.version = b.bump();
        JsonObject data = new JsonObject();
        data.addProperty("customer_id", customer.id);
        data.addProperty("txn_type_id", type);
        data.addProperty("txn_id", txnId);
        data.addProperty("txn_name", name);
        data.addProperty("txn_amount", Math.abs(delta));
        data.addProperty("txn_timestamp", time);
        data.addProperty("record_timestamp", time);
        data.addProperty("previous_balance", before);
        data.addProperty("current_balance", after);
        return b.transactions.add(store.nextId(), customer.version, data);
    }
}
