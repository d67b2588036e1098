// Stand-in for the app's REST back end (tests and the start command): the subscription changes
// that are not plain quantities: a fixed monthly amount for a customer (store-fixed), and the
// customers' channel-change requests of a cable operator, listed and approved.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PlanChanges {

    private final Store store;
    private final Subscriptions subscriptions;

    private PlanChanges(Store store) {
        this.store = store;
        this.subscriptions = new Subscriptions(store);
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        PlanChanges changes = new PlanChanges(store);
        routes.auth("/api/subscriptions/store-fixed", changes::storeFixed);
        routes.auth("/api/cable/users/get-subscription-alter-request", changes::requests);
        routes.auth("/api/cable/users/approve-alter-request-new", changes::approve);
    }

    /**
     * UpdateSubscriptionRequest for a fixed amount a month: the customer takes (qty 1) the product
     * product_id, else the one named product_name, else a new product of that name whose month
     * rates (39-50) are product_rate; the products in data stop. set_as_default 1: from
     * start_date on, else start_date..end_date only.
     */
    private JsonElement storeFixed(BackEnd.Request r) {
        Business b = r.business;
        Table.Row customer = Customers.customer(r, "customer_id");
        String start = Statuses.day(r.str("start_date"));
        String end = r.num("set_as_default") == 1 ? Subscriptions.OPEN_END : Statuses.day(r.str("end_date"));
        double amount = BackEnd.dbl(r.obj(), "product_rate");
        if (start.isEmpty() || end.isEmpty() || end.compareTo(start) < 0) {
            return BackEnd.status(0, "Choose a valid date range");
        }
        if (amount <= 0) {
            return BackEnd.status(0, "Enter the amount");
        }
        Table.Row product = b.products.find(r.num("product_id"));
        String name = r.str("product_name").isEmpty() ? "Fixed " + amount : r.str("product_name");
        for (Table.Row row : b.products.live()) {
            if (product == null && row.str("name").equalsIgnoreCase(name)) {
                product = row;
            }
        }
        if (product == null) {
            product = newFixedProduct(b, name, amount);
        }
        JsonElement data = r.obj().get("data");
        if (data != null && data.isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray()) {
                int productId = BackEnd.num(element.getAsJsonObject(), "product_id");
                if (productId != product.id && b.products.find(productId) != null) {
                    subscriptions.cut(b, customer.id, productId, start, end);
                }
            }
        }
        subscriptions.subscribe(b, customer.id, product.id, 1, start, end);
        return BackEnd.status(1, "Subscription updated");
    }

    private Table.Row newFixedProduct(Business b, String name, double amount) {
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        data.addProperty("description", "");
        data.addProperty("delivery_charge_in_cur", 0);
        data.addProperty("active_yn", 1);
        data.addProperty("gst", 0);
        data.addProperty("is_bouquet", 0);
        data.addProperty("child_ids", "");
        data.addProperty("channel_price", amount);
        data.addProperty("product_code", "");
        Table.Row product = b.products.add(store.nextId(), b.bump(), data);
        for (int code = 39; code <= 50; code++) {
            JsonObject rate = new JsonObject();
            rate.addProperty("product_id", product.id);
            rate.addProperty("frequency_id", code);
            rate.addProperty("rate", amount);
            rate.addProperty("rate_start_date", "2010-01-01");
            rate.addProperty("rate_end_date", Subscriptions.OPEN_END);
            rate.addProperty("product_bill_type_id", 3);
            b.rates.add(store.nextId(), b.bump(), rate);
        }
        return product;
    }

    /** ChannelRequestModel {data: [{id, customer_id, customer_name, customer_mobile, request_json, status 1 approved}]}. */
    private JsonElement requests(BackEnd.Request r) {
        JsonArray data = new JsonArray();
        for (Table.Row row : r.business.channelRequests.live()) {
            Table.Row customer = r.business.customers.find(row.num("customer_id"));
            if (customer != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", row.id);
                o.addProperty("customer_id", customer.id);
                o.addProperty("customer_name", customer.str("name"));
                o.addProperty("customer_mobile", customer.str("mobile1"));
                o.add("request_json", row.data.has("request_json") ? row.data.get("request_json").deepCopy() : new JsonArray());
                o.addProperty("status", row.num("status"));
                data.add(o);
            }
        }
        JsonObject o = BackEnd.status(1, "");
        o.add("data", data);
        return o;
    }

    /**
     * ApproveAlterResponse {request_id, data: [chosen request items {product_id or id, qty?}]}: the
     * customer takes each chosen product from today; answers all the customer's subscriptions
     * (SubscriptionGetResponse), which replace the app's.
     */
    private JsonElement approve(BackEnd.Request r) {
        Business b = r.business;
        Table.Row request = b.channelRequests.find(r.num("request_id"));
        Table.Row customer = request == null ? null : b.customers.find(request.num("customer_id"));
        if (customer == null) {
            throw new BackEnd.Refusal(404, "Request not found");
        }
        if (request.num("status") == 1) {
            throw new BackEnd.Refusal(409, "This request is already approved");
        }
        JsonElement data = r.obj().get("data");
        if (data != null && data.isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray()) {
                JsonObject item = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
                int productId = item.has("product_id") ? BackEnd.num(item, "product_id") : BackEnd.num(item, "id");
                if (b.products.find(productId) != null) {
                    double qty = BackEnd.dbl(item, "qty");
                    subscriptions.subscribe(b, customer.id, productId, qty > 0 ? qty : 1, BackEnd.today(), Subscriptions.OPEN_END);
                }
            }
        }
        request.data.addProperty("status", 1);
        request.version = b.bump();
        JsonArray rows = new JsonArray();
        for (Table.Row row : b.subscriptions.live()) {
            if (row.num("customer_id") == customer.id) {
                rows.add(row.data.deepCopy());
            }
        }
        JsonObject o = new JsonObject();
        o.add("subscriptions", rows);
        o.add("meta", BackEnd.meta(b.version));
        return o;
    }
}
