// Stand-in for the app's REST back end (tests and the start command): customer bills computed from
// what the app stored (subscriptions, rates by date, statuses and extras), previewed or saved,
// shown again by id or as the latest one; the customer's balance sheet (ledger) and the deletion
// of its entries; plan renewals, one by one and in bulk; the shopkeeper's ledger.
//
// A bill covers the days from..to. Each day that the vendor, the customer and the product are
// active (Statuses), each subscription in force with qty > 0 adds qty x the product's rate in
// force that day: a date rate (frequency 1-31) or weekday rate (32 Sunday .. 38 Saturday) as it
// is, a month rate (39 January .. 50 December) / days of that month, a fixed rate (51) / days of
// its slot (bill_frequency days when that is > 0, else one month counted from the bill's start).
// Product extras (currency per month spread over the month's days, or % of the day's amount) give
// delivery (negative = discount) and discount; customer extras give customer_delivery and
// customer_discount the same way over the days something was billed. GST (product gst %) is added
// when the customer's igst_applicable is 1 (CGST+SGST) or 2 (IGST). Per product net_amount =
// gross + delivery - discount + gst; net_amount = sum before GST + customer_delivery -
// customer_discount (+ edited items); total = net_amount + gst.
//
// Saving appends a type 1 balance-sheet row (Payments.move), raises the balance by the total and
// sets last_bill_date/amount (and due_date for renewals and cable periods); a saved bill may not
// start on or before last_bill_date.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Bills {

    /** Balance-sheet rows per page of /api/balance/index?page=N. */
    static final int PAGE_SIZE = 20;

    private final Store store;

    private Bills(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Bills bills = new Bills(store);
        routes.auth("/api/balance/generatebill", bills::preview);
        routes.auth("/api/balance/generatebill-from-date", bills::preview);
        routes.auth("/api/balance/savebill", bills::save);
        routes.auth("/api/balance/save-edited-bill", bills::save);
        routes.auth("/api/balance/bill", bills::byId);
        routes.auth("/api/balance/latest-bill", bills::latest);
        for (String prefix : new String[]{"/api", "/api/cable", "/api/water"}) {
            routes.auth(prefix + "/customers/is-bill-available", bills::available);
        }
        routes.auth("/api/balance/index", bills::ledger);
        routes.auth("/api/balance/delete-bill-payment", bills::delete);
        routes.auth("/api/balance/bill-with-out-payment", bills::renew);
        routes.auth("/api/report/bulk-renew", bills::bulkRenew);
        routes.auth("/api/shopkeeper/bill-payment-detail", bills::shopLedger);
        routes.auth("/api/shopkeeper/bill-payment-store-with-img", bills::shopEntry);
    }

    /** What one product adds up to over the bill's days. */
    private static final class Line {
        final Table.Row product;
        double quantity, maxQty, gross, delivery, discount;
        int days;
        boolean daily;

        Line(Table.Row product) {
            this.product = product;
        }
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** BillDisplayByDateRequest {customer_id, to_date, from_date?, period}: the bill, not saved. */
    private JsonElement preview(BackEnd.Request r) {
        Table.Row customer = Customers.customer(r, "customer_id");
        LocalDate from = fromDate(customer, r.str("from_date"));
        return compute(r.business, customer, from, toDate(r));
    }

    /**
     * BillDisplayByDateRequest, or SaveGeneratedBillRequest with items [{item_name, amount}]
     * added to the bill: saves the bill (UGR with amount = total, date = to_date).
     */
    private JsonElement save(BackEnd.Request r) {
        Business b = r.business;
        Table.Row customer = Customers.customer(r, "customer_id");
        LocalDate from = fromDate(customer, r.str("from_date"));
        LocalDate to = toDate(r);
        String last = Statuses.day(customer.str("last_bill_date"));
        if (to.isBefore(from)) {
            return BackEnd.status(0, "The bill must end on or after " + from);
        }
        if (!last.isEmpty() && from.toString().compareTo(last) <= 0) {
            return BackEnd.status(0, "This customer is already billed up to " + last);
        }
        JsonObject bill = compute(b, customer, from, to);
        JsonArray items = new JsonArray();
        JsonElement sent = r.obj().get("items");
        double itemsTotal = 0;
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement element : sent.getAsJsonArray()) {
                JsonObject item = new JsonObject();
                item.addProperty("item_name", BackEnd.str(element.getAsJsonObject(), "item_name"));
                item.addProperty("amount", money(BackEnd.dbl(element.getAsJsonObject(), "amount")));
                itemsTotal += BackEnd.dbl(item, "amount");
                items.add(item);
            }
        }
        if (bill.getAsJsonArray("products").size() == 0 && items.size() == 0) {
            return BackEnd.status(0, "Nothing to bill from " + from + " to " + to);
        }
        bill.add("items", items);
        bill.addProperty("net_amount", money(BackEnd.dbl(bill, "net_amount") + itemsTotal));
        bill.addProperty("total", money(BackEnd.dbl(bill, "total") + itemsTotal));
        keep(b, customer, bill, r.num("period") > 0);
        JsonObject o = BackEnd.status(1, "Bill saved");
        o.addProperty("amount", BackEnd.dbl(bill, "total"));
        o.addProperty("date", to.toString());
        return o;
    }

    /** TxnRequest {txn_id}: the saved bill (txn_id of its balance-sheet row). */
    private JsonElement byId(BackEnd.Request r) {
        Table.Row bill = r.business.bills.find(r.num("txn_id"));
        if (bill == null) {
            throw new BackEnd.Refusal(404, "Bill not found");
        }
        return bill.data.get("bill").deepCopy();
    }

    /** JustId {id: customer}: the customer's latest saved bill; message = payment link ("" on the free plan). */
    private JsonElement latest(BackEnd.Request r) {
        Table.Row bill = latestBill(r.business, Customers.customer(r, "id").id);
        if (bill == null) {
            throw new BackEnd.Refusal(404, "No bill has been generated for this customer yet");
        }
        JsonObject o = bill.data.get("bill").deepCopy().getAsJsonObject();
        o.addProperty("message", "");
        return o;
    }

    private JsonElement available(BackEnd.Request r) {
        return latestBill(r.business, Customers.customer(r, "id").id) != null ? BackEnd.status(1, "Bill available")
                : BackEnd.status(0, "No bill has been generated for this customer yet");
    }

    static Table.Row latestBill(Business b, int customerId) {
        Table.Row latest = null;
        for (Table.Row row : b.bills.live()) {
            if (row.num("customer_id") == customerId) {
                latest = row;
            }
        }
        return latest;
    }

    /** Customer_id {customer_id}, ?page=N: the customer's balance-sheet rows, newest first. */
    private JsonElement ledger(BackEnd.Request r) {
        Table.Row customer = Customers.customer(r, "customer_id");
        List<Table.Row> rows = rowsOf(r.business, customer.id);
        int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        JsonArray balances = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            balances.add(rows.get(i).data.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("balances", balances);
        o.addProperty("current_page", page);
        o.addProperty("last_page", Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return o;
    }

    private static List<Table.Row> rowsOf(Business b, int customerId) {
        List<Table.Row> rows = new ArrayList<>();
        for (Table.Row row : b.transactions.live()) {
            if (row.num("customer_id") == customerId) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    /**
     * DeleteBillRequest {customer_id, items: [{id, txn_type, txn_id}]}: removes those balance-sheet
     * rows with their bill or payment; the balance and the later rows' balances drop by what each
     * row had added, and the customer's last bill and last payment are put back.
     */
    private JsonElement delete(BackEnd.Request r) {
        Business b = r.business;
        Table.Row customer = Customers.customer(r, "customer_id");
        JsonElement items = r.obj().get("items");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            return BackEnd.status(0, "Choose the entries to delete");
        }
        List<Table.Row> rows = new ArrayList<>();
        for (JsonElement item : items.getAsJsonArray()) {
            Table.Row row = b.transactions.find(BackEnd.num(item.getAsJsonObject(), "id"));
            if (row == null || row.num("customer_id") != customer.id) {
                return BackEnd.status(0, "Entry " + BackEnd.num(item.getAsJsonObject(), "id") + " not found");
            }
            if (!rows.contains(row)) {
                rows.add(row);
            }
        }
        rows.sort((x, y) -> Integer.compare(y.id, x.id));
        for (Table.Row row : rows) {
            double effect = row.dbl("current_balance") - row.dbl("previous_balance");
            row.deleted = true;
            row.version = b.bump();
            for (Table.Row later : rowsOf(b, customer.id)) {
                if (later.id > row.id) {
                    later.data.addProperty("previous_balance", money(later.dbl("previous_balance") - effect));
                    later.data.addProperty("current_balance", money(later.dbl("current_balance") - effect));
                }
            }
            customer.data.addProperty("balance_amount", money(customer.dbl("balance_amount") - effect));
            if (row.num("txn_type_id") == 1) {
                undoBill(b, customer, row.num("txn_id"));
            } else if (row.num("txn_type_id") == 2) {
                undoPayment(b, customer, row.num("txn_id"));
            }
        }
        customer.version = b.bump();
        return BackEnd.status(1, rows.size() + " entry(s) deleted");
    }

    private void undoBill(Business b, Table.Row customer, int billId) {
        Table.Row bill = b.bills.find(billId);
        if (bill == null) {
            return;
        }
        bill.deleted = true;
        bill.version = b.bump();
        if (!bill.str("to_date").equals(Statuses.day(customer.str("last_bill_date")))) {
            return;
        }
        Table.Row latest = latestBill(b, customer.id);
        Table.Row first = bill;
        for (Table.Row row : b.bills.since(0)) {
            if (row.num("customer_id") == customer.id && row.id < first.id) {
                first = row;
            }
        }
        customer.data.addProperty("last_bill_date", latest != null ? latest.str("to_date") : first.str("prev_last_bill_date"));
        customer.data.addProperty("last_bill_amount", latest != null ? latest.dbl("total") : first.dbl("prev_last_bill_amount"));
        customer.data.addProperty("due_date", latest != null ? latest.str("due_date") : first.str("prev_due_date"));
    }

    private void undoPayment(Business b, Table.Row customer, int paymentId) {
        Table.Row payment = b.payments.find(paymentId);
        if (payment == null) {
            return;
        }
        payment.deleted = true;
        payment.version = b.bump();
        Table.Row last = null;
        for (Table.Row row : b.payments.live()) {
            if (row.num("customer_id") == customer.id && (last == null || row.str("record_timestamp").compareTo(last.str("record_timestamp")) >= 0)) {
                last = row;
            }
        }
        int mode = last == null ? 0 : last.num("payment_mode");
        customer.data.addProperty("last_payment_amount", last == null ? 0 : last.dbl("payment_amount"));
        customer.data.addProperty("last_payment_timestamp", last == null ? "" : last.str("record_timestamp"));
        customer.data.addProperty("last_payment_mode", last == null ? "" : mode > 0 && mode < Payments.MODES.length ? Payments.MODES[mode] : "OTHERS");
    }

    /**
     * RenewModel {customer_id, product_id, plan_price, plan_validity (days), discount, gst,
     * sub_total, total, renewal_date, due_date}: a bill of plan_price - discount + gst for
     * renewal_date..due_date. Answers RenewResponse {max_version, response {status_code, message}}.
     */
    private JsonElement renew(BackEnd.Request r) {
        Business b = r.business;
        Table.Row customer = Customers.customer(r, "customer_id");
        Table.Row product = b.products.find(r.num("product_id"));
        String start = Statuses.day(r.str("renewal_date"));
        String end = Statuses.day(r.str("due_date"));
        if (end.isEmpty() && !start.isEmpty() && r.num("plan_validity") > 0) {
            end = LocalDate.parse(start).plusDays(r.num("plan_validity") - 1).toString();
        }
        String last = Statuses.day(customer.str("last_bill_date"));
        String refusal = start.isEmpty() || end.isEmpty() || end.compareTo(start) < 0 ? "Choose the renewal and expiry dates"
                : !last.isEmpty() && start.compareTo(last) <= 0 ? "This customer is already billed up to " + last
                : BackEnd.dbl(r.obj(), "plan_price") < 0 || BackEnd.dbl(r.obj(), "discount") < 0 || BackEnd.dbl(r.obj(), "gst") < 0 ? "Amounts cannot be negative" : null;
        if (refusal == null) {
            double price = money(BackEnd.dbl(r.obj(), "plan_price"));
            double discount = money(BackEnd.dbl(r.obj(), "discount"));
            double gst = money(BackEnd.dbl(r.obj(), "gst"));
            JsonObject line = new JsonObject();
            line.addProperty("product_name", product == null ? "Plan" : product.str("name"));
            line.addProperty("hsn_code", product == null ? "" : product.str("hsn_code"));
            line.addProperty("quantity", 1);
            line.addProperty("no_days", ChronoUnit.DAYS.between(LocalDate.parse(start), LocalDate.parse(end)) + 1);
            line.addProperty("gross_amount", price);
            line.addProperty("delivery", 0);
            line.addProperty("discount", discount);
            line.addProperty("gst", gst);
            line.addProperty("net_amount", money(price - discount + gst));
            line.addProperty("created_at", "");
            JsonArray products = new JsonArray();
            products.add(line);
            keep(b, customer, bill(customer, start, end, products, price - discount, 0, 0, gst), true);
        }
        JsonObject response = refusal == null ? BackEnd.status(1, "Plan renewed till " + end) : BackEnd.status(0, refusal);
        JsonObject o = new JsonObject();
        o.addProperty("max_version", b.version);
        o.add("response", response);
        return o;
    }

    /**
     * {ids: [customer ids]}: bills each customer for its next period (from the day after its last
     * bill; bill_frequency 0 to the month's end, n > 0 for n days, -n for n months) from its
     * subscriptions and sets the due date. Customers with nothing to bill are left out.
     */
    private JsonElement bulkRenew(BackEnd.Request r) {
        Business b = r.business;
        JsonElement ids = r.obj().get("ids");
        int renewed = 0;
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Table.Row customer = b.customers.find(id.getAsInt());
                if (customer == null) {
                    continue;
                }
                LocalDate from = fromDate(customer, "");
                int frequency = customer.num("bill_frequency");
                LocalDate to = frequency > 0 ? from.plusDays(frequency - 1)
                        : frequency < 0 ? from.plusMonths(-frequency).minusDays(1) : from.withDayOfMonth(from.lengthOfMonth());
                JsonObject bill = compute(b, customer, from, to);
                if (bill.getAsJsonArray("products").size() > 0) {
                    keep(b, customer, bill, true);
                    renewed++;
                }
            }
        }
        return renewed == 0 ? BackEnd.status(0, "None of these customers has a plan to renew")
                : BackEnd.status(1, renewed + " customer(s) renewed");
    }

    /** ShopCustomerBalanceStateModel {customer_id}: CustomerId {response {status_code, data}} of shop entries, newest first. */
    private JsonElement shopLedger(BackEnd.Request r) {
        Table.Row customer = r.business.customers.find(r.num("customer_id"));
        JsonArray data = new JsonArray();
        if (customer != null) {
            for (Table.Row row : rowsOf(r.business, customer.id)) {
                if (row.num("txn_type_id") == 4 || row.num("txn_type_id") == 5) {
                    JsonObject o = row.data.deepCopy();
                    o.addProperty("image_url", Uploads.url(r, row.str("image")));
                    data.add(o);
                }
            }
        }
        JsonObject response = BackEnd.status(customer == null ? 0 : 1, customer == null ? "Customer not found" : "");
        response.add("data", data);
        JsonObject o = new JsonObject();
        o.add("response", response);
        return o;
    }

    /**
     * Multipart: customer_id, txn_type_id "4" (bill, raises the balance) or "5" (payment, lowers
     * it), txn_amount, description, date, record_timestamp and the optional "image".
     */
    private JsonElement shopEntry(BackEnd.Request r) throws IOException {
        Table.Row customer = Customers.customer(r, "customer_id");
        int type = r.num("txn_type_id");
        double amount = BackEnd.dbl(r.obj(), "txn_amount");
        if ((type != 4 && type != 5) || amount <= 0) {
            return BackEnd.status(0, type != 4 && type != 5 ? "txn_type_id must be 4 or 5" : "Enter the amount");
        }
        String time = r.str("record_timestamp").isEmpty() ? BackEnd.now() : r.str("record_timestamp");
        String image = Uploads.save(r, false);
        Table.Row txn = Payments.move(store, r.business, customer, type, 0, r.str("description"), type == 4 ? amount : -amount, time);
        txn.data.addProperty("txn_id", txn.id);
        txn.data.addProperty("date", r.str("date"));
        txn.data.addProperty("description", r.str("description"));
        txn.data.addProperty("image", image);
        if (type == 5) {
            customer.data.addProperty("last_payment_amount", amount);
            customer.data.addProperty("last_payment_timestamp", time);
        }
        return BackEnd.status(1, type == 4 ? "Bill saved" : "Payment saved");
    }

    /** The sent from date, else the day after the last bill, else the customer's start date (or today). */
    private static LocalDate fromDate(Table.Row customer, String sent) {
        String day = Statuses.day(sent);
        if (day.isEmpty() && !Statuses.day(customer.str("last_bill_date")).isEmpty()) {
            return LocalDate.parse(Statuses.day(customer.str("last_bill_date"))).plusDays(1);
        }
        if (day.isEmpty()) {
            day = Statuses.day(customer.str("date")).isEmpty() ? BackEnd.today() : Statuses.day(customer.str("date"));
        }
        return LocalDate.parse(day);
    }

    private static LocalDate toDate(BackEnd.Request r) {
        String day = Statuses.day(r.str("to_date"));
        if (day.isEmpty()) {
            throw new BackEnd.Refusal(422, "to_date must be yyyy-MM-dd");
        }
        return LocalDate.parse(day);
    }

    /** BillGetResponse of the customer for from..to (see the header), not saved: bill_no and created_at "". */
    static JsonObject compute(Business b, Table.Row customer, LocalDate from, LocalDate to) {
        Map<Integer, Line> lines = new LinkedHashMap<>();
        double customerDelivery = 0;
        double customerDiscount = 0;
        for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(from.plusYears(5)); d = d.plusDays(1)) {
            String day = d.toString();
            if (!Statuses.active(b, "user", b.did, day) || !Statuses.active(b, "customer", customer.id, day)) {
                continue;
            }
            boolean billed = false;
            double dayAmount = 0;
            for (Table.Row subscription : b.subscriptions.live()) {
                Table.Row product = b.products.find(subscription.num("product_id"));
                double qty = subscription.dbl("qty");
                if (subscription.num("customer_id") != customer.id || product == null || qty <= 0
                        || subscription.str("start_date").compareTo(day) > 0 || subscription.str("end_date").compareTo(day) < 0
                        || !Statuses.active(b, "product", product.id, day)) {
                    continue;
                }
                Line line = lines.computeIfAbsent(product.id, id -> new Line(product));
                Table.Row rate = rateOn(b, product.id, d);
                int code = rate == null ? 0 : rate.num("frequency_id");
                double amount = rate == null ? 0 : qty * rate.dbl("rate")
                        / (code <= 38 ? 1 : code <= 50 ? d.lengthOfMonth() : slotDays(from, d, customer.num("bill_frequency")));
                JsonObject extra = Statuses.extraOn(b, "product", product.id, day);
                double delivery = perDay(extra, "delivery_charge", amount, d);
                double discount = perDay(extra, "discount", amount, d);
                line.days++;
                line.quantity += qty;
                line.maxQty = Math.max(line.maxQty, qty);
                line.daily |= code <= 38;
                line.gross += amount;
                line.delivery += delivery;
                line.discount += discount;
                dayAmount += amount + delivery - discount;
                billed = true;
            }
            if (billed) {
                JsonObject extra = Statuses.extraOn(b, "customer", customer.id, day);
                customerDelivery += perDay(extra, "delivery_charge", dayAmount, d);
                customerDiscount += perDay(extra, "discount", dayAmount, d);
            }
        }
        boolean taxed = customer.num("igst_applicable") != 0;
        JsonArray products = new JsonArray();
        double subtotal = 0;
        double gst = 0;
        for (Line line : lines.values()) {
            double gross = money(line.gross);
            double delivery = money(line.delivery);
            double discount = money(line.discount);
            double tax = taxed ? money((gross + delivery - discount) * line.product.dbl("gst") / 100) : 0;
            JsonObject o = new JsonObject();
            o.addProperty("product_name", line.product.str("name"));
            o.addProperty("hsn_code", line.product.str("hsn_code"));
            o.addProperty("quantity", line.daily ? line.quantity : line.maxQty);
            o.addProperty("no_days", line.days);
            o.addProperty("gross_amount", gross);
            o.addProperty("delivery", delivery);
            o.addProperty("discount", discount);
            o.addProperty("gst", tax);
            o.addProperty("net_amount", money(gross + delivery - discount + tax));
            o.addProperty("created_at", "");
            products.add(o);
            subtotal += gross + delivery - discount;
            gst += tax;
        }
        return bill(customer, from.toString(), to.toString(), products, subtotal, customerDelivery, customerDiscount, gst);
    }

    private static JsonObject bill(Table.Row customer, String from, String to, JsonArray products, double subtotal,
                                   double customerDelivery, double customerDiscount, double gst) {
        double net = money(money(subtotal) + money(customerDelivery) - money(customerDiscount));
        boolean igst = customer.num("igst_applicable") == 2;
        JsonObject o = new JsonObject();
        o.addProperty("from", from);
        o.addProperty("to", to);
        o.addProperty("message", "");
        o.addProperty("customer_name", customer.str("name"));
        o.addProperty("bill_name", customer.str("bill_name"));
        o.addProperty("bill_no", "");
        o.addProperty("previous_balance", customer.dbl("balance_amount"));
        o.addProperty("product_subtotal", money(subtotal));
        o.addProperty("customer_delivery", money(customerDelivery));
        o.addProperty("customer_discount", money(customerDiscount));
        o.addProperty("net_amount", net);
        o.addProperty("gst", money(gst));
        o.addProperty("cgst", igst ? 0 : money(gst / 2));
        o.addProperty("sgst", igst ? 0 : money(gst - money(gst / 2)));
        o.addProperty("igst", igst ? money(gst) : 0);
        o.addProperty("total", money(net + gst));
        o.add("products", products);
        o.add("items", new JsonArray());
        return o;
    }

    /** An extra's share of one day: its currency amount per month over the month's days, plus % of the day's amount. */
    private static double perDay(JsonObject extra, String prefix, double amount, LocalDate d) {
        return BackEnd.dbl(extra, prefix + "_in_cur") / d.lengthOfMonth() + amount * BackEnd.dbl(extra, prefix + "_in_perc") / 100;
    }

    /** The product's rate row for the day: date, weekday, month or fixed, the one starting last. */
    static Table.Row rateOn(Business b, int productId, LocalDate d) {
        String day = d.toString();
        int date = d.getDayOfMonth();
        int weekday = 32 + d.getDayOfWeek().getValue() % 7;
        int month = 38 + d.getMonthValue();
        Table.Row best = null;
        for (Table.Row rate : b.rates.live()) {
            int code = rate.num("frequency_id");
            String start = Statuses.day(rate.str("rate_start_date"));
            String end = Statuses.day(rate.str("rate_end_date"));
            if (rate.num("product_id") == productId && (code == date || code == weekday || code == month || code == 51)
                    && start.compareTo(day) <= 0 && (end.isEmpty() || end.compareTo(day) >= 0)
                    && (best == null || start.compareTo(Statuses.day(best.str("rate_start_date"))) >= 0)) {
                best = rate;
            }
        }
        return best;
    }

    /** Days of the fixed-rate slot holding the day: bill_frequency days, or the month from the bill's start. */
    private static long slotDays(LocalDate from, LocalDate d, int frequency) {
        if (frequency > 0) {
            return frequency;
        }
        long months = ChronoUnit.MONTHS.between(from, d);
        return ChronoUnit.DAYS.between(from.plusMonths(months), from.plusMonths(months + 1));
    }

    /**
     * Saves the bill: bill_no, created_at, the bills row (with the customer's last bill and due
     * date before and after it), the customer's last bill (and due date for a renewal) and the
     * type 1 balance-sheet row.
     */
    private void keep(Business b, Table.Row customer, JsonObject bill, boolean renewal) {
        String now = BackEnd.now();
        bill.addProperty("bill_no", String.valueOf(b.bills.since(0).size() + 1));
        for (JsonElement product : bill.getAsJsonArray("products")) {
            product.getAsJsonObject().addProperty("created_at", now);
        }
        String to = BackEnd.str(bill, "to");
        double total = BackEnd.dbl(bill, "total");
        JsonObject data = new JsonObject();
        data.addProperty("customer_id", customer.id);
        data.addProperty("from_date", BackEnd.str(bill, "from"));
        data.addProperty("to_date", to);
        data.addProperty("total", total);
        data.addProperty("created_at", now);
        data.addProperty("prev_last_bill_date", customer.str("last_bill_date"));
        data.addProperty("prev_last_bill_amount", customer.dbl("last_bill_amount"));
        data.addProperty("prev_due_date", customer.str("due_date"));
        data.add("bill", bill);
        data.addProperty("due_date", renewal ? to : customer.str("due_date"));
        Table.Row row = b.bills.add(store.nextId(), b.bump(), data);
        customer.data.addProperty("last_bill_date", to);
        customer.data.addProperty("last_bill_amount", total);
        customer.data.addProperty("due_date", row.str("due_date"));
        Payments.move(store, b, customer, 1, row.id, "Bill " + BackEnd.str(bill, "from") + " to " + to, total, now);
    }
}
