// Stand-in for the app's REST back end (tests and the start command): payment receipts, a stored
// payment shown again by its id (from the balance sheet or right after it was collected) or the
// customer's latest payment, as PaymentDisplay with the period of the customer's latest bill.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class Receipts {

    private static final DateTimeFormatter UI_DATE = DateTimeFormatter.ofPattern("dd-MMM-yy", Locale.US);

    private Receipts() {
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        routes.auth("/api/balance/payment", Receipts::byId);
        routes.auth("/api/balance/latest-payment", Receipts::latest);
    }

    /** TxnRequest {txn_id}: the payment with that id. */
    private static JsonElement byId(BackEnd.Request r) {
        Table.Row payment = r.business.payments.find(r.num("txn_id"));
        if (payment == null) {
            throw new BackEnd.Refusal(404, "Payment not found");
        }
        return display(r.business, payment);
    }

    /** JustId {id: customer}: LatestPaymentResponse {status_code, message, payment_display}; 0 when none. */
    private static JsonElement latest(BackEnd.Request r) {
        Table.Row customer = Customers.customer(r, "id");
        Table.Row latest = null;
        for (Table.Row row : r.business.payments.live()) {
            if (row.num("customer_id") == customer.id
                    && (latest == null || row.str("record_timestamp").compareTo(latest.str("record_timestamp")) >= 0)) {
                latest = row;
            }
        }
        if (latest == null) {
            JsonObject o = BackEnd.status(0, "No payment has been recorded for this customer yet");
            o.add("payment_display", JsonNull.INSTANCE);
            return o;
        }
        JsonObject o = BackEnd.status(1, "");
        o.add("payment_display", display(r.business, latest));
        return o;
    }

    /** PaymentDisplay: payment_mode as the mode number in text, last_bill "From <from> to <to>" or "". */
    private static JsonObject display(Business b, Table.Row payment) {
        String customerName = "";
        for (Table.Row customer : b.customers.since(0)) {
            if (customer.id == payment.num("customer_id")) {
                customerName = customer.str("name");
            }
        }
        Table.Row bill = Bills.latestBill(b, payment.num("customer_id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", payment.id);
        o.addProperty("customer_name", customerName);
        o.addProperty("comment", payment.str("comment"));
        o.addProperty("payment_amount", payment.dbl("payment_amount"));
        o.addProperty("payment_mode", String.valueOf(payment.num("payment_mode")));
        o.addProperty("record_timestamp", payment.str("record_timestamp"));
        o.addProperty("source_name", payment.str("source_name"));
        o.addProperty("paid_amount", payment.dbl("paid_amount"));
        o.addProperty("discount_amount", payment.dbl("discount_amount"));
        o.addProperty("last_bill", bill == null ? "" : "From " + LocalDate.parse(bill.str("from_date")).format(UI_DATE)
                + " to " + LocalDate.parse(bill.str("to_date")).format(UI_DATE));
        o.addProperty("image_url", payment.str("image_url"));
        return o;
    }
}
