// Stand-in for the app's REST back end (tests and the start command): subscriptions, i.e. which
// customer takes which product in what quantity from a start date until an end date
// (9999-12-31 = open), pulled by version and pushed by the app's sync, changed and ended from the
// subscription screens, and listed per day for the calendar.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

final class Subscriptions {

    static final String OPEN_END = "9999-12-31";

    private final Store store;

    Subscriptions(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Subscriptions subscriptions = new Subscriptions(store);
        for (String prefix : new String[]{"/api", "/api/cable", "/api/water"}) {
            routes.auth(prefix + "/subscriptions/index", subscriptions::index);
            routes.auth(prefix + "/subscriptions/store", subscriptions::store);
            routes.auth(prefix + "/subscriptions/delete", subscriptions::delete);
        }
        routes.auth("/api/subscription/dates-all-subscriptions", subscriptions::ofRange);
        routes.auth("/api/subscription/subs-all", subscriptions::days);
        routes.auth("/api/subscription/subs-all-detail-page", r -> subscriptions.days(Agents.forOwner(store, r)));
    }

    /** Subscriptions changed since version_number. */
    private JsonElement index(BackEnd.Request r) {
        JsonArray changed = new JsonArray();
        for (Table.Row row : r.business.subscriptions.since(r.num("version_number"))) {
            if (!row.deleted) {
                changed.add(row.data.deepCopy());
            }
        }
        JsonObject o = new JsonObject();
        o.add("subscriptions", changed);
        o.add("meta", BackEnd.meta(r.business.version));
        return o;
    }

    /**
     * The sync's push: an array of {customer_id, product_id, qty, start_date} with server ids.
     * A new start closes the open subscription of the same customer and product the day before;
     * the same start date only changes its quantity.
     */
    private JsonElement store(BackEnd.Request r) {
        if (r.body.isJsonObject()) {
            return change(r);
        }
        Business b = r.business;
        JsonArray results = new JsonArray();
        for (JsonElement element : r.arr()) {
            JsonObject sent = element.getAsJsonObject();
            int customerId = BackEnd.num(sent, "customer_id");
            int productId = BackEnd.num(sent, "product_id");
            JsonObject result = new JsonObject();
            result.addProperty("customer_id", customerId);
            result.addProperty("product_id", productId);
            String start = day(BackEnd.str(sent, "start_date"));
            if (b.customers.find(customerId) == null || b.products.find(productId) == null) {
                result.add("res", BackEnd.status(0, "Unknown customer or product"));
            } else if (start.isEmpty()) {
                result.add("res", BackEnd.status(0, "start_date must be yyyy-MM-dd"));
            } else {
                subscribe(b, customerId, productId, BackEnd.dbl(sent, "qty"), start, OPEN_END);
                result.add("res", BackEnd.status(1, "Subscription saved"));
            }
            results.add(result);
        }
        JsonObject o = new JsonObject();
        o.add("meta", BackEnd.meta(b.version));
        o.add("response", results);
        return o;
    }

    /**
     * UpdateSubscriptionRequest (one object): the quantities in data from start_date on
     * (set_as_default 1) or for start_date..end_date only; active_yn 0 or qty 0 ends them there.
     */
    private JsonElement change(BackEnd.Request r) {
        Business b = r.business;
        String start = day(r.str("start_date"));
        String end = r.num("set_as_default") == 1 ? OPEN_END : day(r.str("end_date"));
        if (start.isEmpty() || end.isEmpty() || end.compareTo(start) < 0) {
            return BackEnd.status(0, "Choose a valid date range");
        }
        JsonElement data = r.obj().get("data");
        if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
            return BackEnd.status(0, "Nothing to change");
        }
        for (JsonElement element : data.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            int customerId = BackEnd.num(item, "customer_id") != 0 ? BackEnd.num(item, "customer_id") : r.num("customer_id");
            if (b.customers.find(customerId) == null || b.products.find(BackEnd.num(item, "product_id")) == null) {
                return BackEnd.status(0, "Unknown customer or product");
            }
        }
        for (JsonElement element : data.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            int customerId = BackEnd.num(item, "customer_id") != 0 ? BackEnd.num(item, "customer_id") : r.num("customer_id");
            double qty = BackEnd.dbl(item, "qty");
            if (BackEnd.num(item, "active_yn") == 0 || qty <= 0) {
                cut(b, customerId, BackEnd.num(item, "product_id"), start, end);
            } else {
                subscribe(b, customerId, BackEnd.num(item, "product_id"), qty, start, end);
            }
        }
        return BackEnd.status(1, "Subscription updated");
    }

    /** Ends the customer's subscriptions of the products (one id or "3,7,9") from today on. */
    private JsonElement delete(BackEnd.Request r) {
        Table.Row customer = Customers.customer(r, "customer_id");
        int count = 0;
        for (String id : r.str("product_id").split("\\s*,\\s*")) {
            if (id.matches("\\d+") && r.business.products.find(Integer.parseInt(id)) != null) {
                cut(r.business, customer.id, Integer.parseInt(id), BackEnd.today(), OPEN_END);
                count++;
            }
        }
        return count == 0 ? BackEnd.status(0, "Product not found") : BackEnd.status(1, "Subscription removed");
    }

    /** The customer's products in start_date..end_date, one entry per product (the latest row). */
    private JsonElement ofRange(BackEnd.Request r) {
        Table.Row customer = Customers.customer(r, "customer_id");
        String from = day(r.str("start_date"));
        String to = day(r.str("end_date")).isEmpty() ? from : day(r.str("end_date"));
        java.util.Map<Integer, Table.Row> latest = new java.util.LinkedHashMap<>();
        for (Table.Row row : r.business.subscriptions.live()) {
            if (row.num("customer_id") == customer.id && row.str("start_date").compareTo(to) <= 0
                    && row.str("end_date").compareTo(from) >= 0) {
                Table.Row seen = latest.get(row.num("product_id"));
                if (seen == null || seen.str("start_date").compareTo(row.str("start_date")) < 0) {
                    latest.put(row.num("product_id"), row);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Table.Row row : latest.values()) {
            Table.Row product = r.business.products.find(row.num("product_id"));
            if (product == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("customer_id", customer.id);
            o.addProperty("product_id", product.id);
            o.addProperty("name", product.str("name"));
            o.addProperty("qty", row.dbl("qty"));
            o.addProperty("active_yn", row.dbl("qty") > 0 ? 1 : 0);
            o.addProperty("gst", product.num("gst"));
            o.addProperty("is_bouquet", product.num("is_bouquet"));
            o.addProperty("channel_price", product.dbl("channel_price"));
            out.add(o);
        }
        return out;
    }

    /** Day by day from start to end (at most 62 days): the products the customer gets that day. */
    private JsonElement days(BackEnd.Request r) {
        Table.Row customer = Customers.customer(r, "customer_id");
        LocalDate from = LocalDate.parse(day(r.str("start")).isEmpty() ? BackEnd.today() : day(r.str("start")));
        LocalDate to = LocalDate.parse(day(r.str("end")).isEmpty() ? from.toString() : day(r.str("end")));
        JsonArray data = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(from.plusDays(61)); d = d.plusDays(1)) {
            String date = d.toString();
            JsonArray products = new JsonArray();
            for (Table.Row row : r.business.subscriptions.live()) {
                Table.Row product = r.business.products.find(row.num("product_id"));
                if (row.num("customer_id") == customer.id && product != null && row.dbl("qty") > 0
                        && row.str("start_date").compareTo(date) <= 0 && row.str("end_date").compareTo(date) >= 0) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", row.id);
                    p.addProperty("product_id", product.id);
                    p.addProperty("title", product.str("name"));
                    p.addProperty("qty", row.dbl("qty"));
                    p.addProperty("start", row.str("start_date"));
                    p.addProperty("end", row.str("end_date"));
                    p.addProperty("active_yn", customer.num("active_yn") == 1 && product.num("active_yn") == 1 ? 1 : 0);
                    products.add(p);
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("date", date);
            entry.addProperty("message", products.size() == 0 ? "No subscription" : "");
            entry.add("products", products);
            data.add(entry);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** The day part (yyyy-MM-dd) of a date or timestamp, or "" if it is none. */
    private static String day(String value) {
        return value.matches("\\d{4}-\\d{2}-\\d{2}.*") ? value.substring(0, 10) : "";
    }

    /** Stores qty of the product for the customer from start to end, cutting overlapping rows. */
    void subscribe(Business b, int customerId, int productId, double qty, String start, String end) {
        cut(b, customerId, productId, start, end);
        JsonObject data = new JsonObject();
        data.addProperty("customer_id", customerId);
        data.addProperty("product_id", productId);
        data.addProperty("qty", qty);
        data.addProperty("start_date", start);
        data.addProperty("end_date", end);
        b.subscriptions.add(store.nextId(), b.bump(), data);
    }

    /** Removes start..end from the customer's subscriptions of the product (rows are shortened or split). */
    void cut(Business b, int customerId, int productId, String start, String end) {
        LocalDate from = LocalDate.parse(start);
        LocalDate to = LocalDate.parse(end);
        for (Table.Row row : b.subscriptions.live()) {
            if (row.num("customer_id") != customerId || row.num("product_id") != productId) {
                continue;
            }
            LocalDate rowFrom = LocalDate.parse(row.str("start_date"));
            LocalDate rowTo = LocalDate.parse(row.str("end_date"));
            if (rowTo.isBefore(from) || rowFrom.isAfter(to)) {
                continue;
            }
            if (rowFrom.isBefore(from)) {
                if (rowTo.isAfter(to)) {
                    JsonObject tail = row.data.deepCopy();
                    tail.addProperty("start_date", to.plusDays(1).toString());
                    b.subscriptions.add(store.nextId(), b.bump(), tail);
                }
                row.data.addProperty("end_date", from.minusDays(1).toString());
            } else if (rowTo.isAfter(to)) {
                row.data.addProperty("start_date", to.plusDays(1).toString());
            } else {
                row.deleted = true;
            }
            row.version = b.bump();
        }
    }
}
