// Stand-in for the app's REST back end (tests and the start command): a business's products or
// plans and their rates, pulled by version and pushed by the app's sync, and the product screens'
// edits (details, cable plan price, bouquet, rate set, delete).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

final class Products {

    private static final String[] RATE_KEYS = {"product_id", "frequency_id", "rate", "rate_start_date",
            "rate_end_date", "product_bill_type_id"};

    private final Store store;

    private Products(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Products products = new Products(store);
        for (String prefix : new String[]{"/api", "/api/cable", "/api/water"}) {
            routes.auth(prefix + "/products/index", products::index);
            routes.auth(prefix + "/products/store", products::store);
            routes.auth(prefix + "/productrates/index", r -> products.rateIndex(Agents.forOwner(store, r)));
            routes.auth(prefix + "/productrates/store", products::rateStore);
            routes.auth(prefix + "/products/update", products::update);
            routes.auth(prefix + "/products/delete", products::delete);
        }
        for (String prefix : new String[]{"/api", "/api/cable", "/api/water"}) {
            routes.auth(prefix + "/users/refresh-product-bill", products::refreshBills);
        }
        routes.auth("/api/productrates/newupdate", products::rateReplace);
        routes.auth("/api/cable/products/edit-bouqet", products::editBouquet);
    }

    private static Table.Row product(BackEnd.Request r, String key) {
        Table.Row row = r.business.products.find(r.num(key));
        if (row == null) {
            throw new BackEnd.Refusal(404, "Product not found");
        }
        return row;
    }

    /**
     * ProductAtServer fields, or (cable, CablePlanUpdateModel) name and price: with is_rate_change
     * 1 the fixed rate changes from rate_change_date on, the old one ending the day before.
     */
    private JsonElement update(BackEnd.Request r) {
        Table.Row row = product(r, "id");
        JsonObject sent = r.obj().deepCopy();
        if (sent.has("is_rate_change")) {
            if (!BackEnd.str(sent, "name").isEmpty()) {
                row.data.addProperty("name", BackEnd.str(sent, "name"));
            }
            row.data.addProperty("additional_rate", BackEnd.dbl(sent, "additional_rate"));
            if (BackEnd.num(sent, "is_rate_change") == 1) {
                String from = BackEnd.str(sent, "rate_change_date");
                from = from.length() >= 10 ? from.substring(0, 10) : BackEnd.today();
                String dayBefore = java.time.LocalDate.parse(from).minusDays(1).toString();
                for (Table.Row rate : r.business.rates.live()) {
                    if (rate.num("product_id") == row.id && rate.str("rate_end_date").compareTo(from) >= 0) {
                        if (rate.str("rate_start_date").compareTo(from) >= 0) {
                            rate.deleted = true;
                        } else {
                            rate.data.addProperty("rate_end_date", dayBefore);
                        }
                        rate.version = r.business.bump();
                    }
                }
                JsonObject rate = new JsonObject();
                rate.addProperty("product_id", row.id);
                rate.addProperty("frequency_id", 51);
                rate.addProperty("rate", BackEnd.dbl(sent, "rate"));
                rate.addProperty("rate_start_date", from);
                rate.addProperty("rate_end_date", Subscriptions.OPEN_END);
                rate.addProperty("product_bill_type_id", 4);
                r.business.rates.add(store.nextId(), r.business.bump(), rate);
            }
        } else {
            sent.remove("id");
            if (sent.has("name") && BackEnd.str(sent, "name").isEmpty()) {
                return BackEnd.status(0, "Enter the product's name");
            }
            for (String key : sent.keySet()) {
                row.data.add(key, sent.get(key));
            }
        }
        row.version = r.business.bump();
        return BackEnd.status(1, "Product updated");
    }

    /** MultipleProducts {ids}: deletes the products; the next pull lists them as deleted. */
    private JsonElement delete(BackEnd.Request r) {
        JsonElement ids = r.obj().get("ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            return BackEnd.status(0, "Choose the products to delete");
        }
        int count = 0;
        for (JsonElement id : ids.getAsJsonArray()) {
            Table.Row row = r.business.products.find(id.getAsInt());
            if (row != null) {
                row.deleted = true;
                row.version = r.business.bump();
                count++;
            }
        }
        return count == 0 ? BackEnd.status(0, "Product not found") : BackEnd.status(1, count + " product(s) deleted");
    }

    /** ProductRateEdit: the rates sent become the whole rate set of each product named. */
    private JsonElement rateReplace(BackEnd.Request r) {
        Business b = r.business;
        Set<Integer> productIds = new LinkedHashSet<>();
        for (JsonElement element : r.arr()) {
            int productId = BackEnd.num(element.getAsJsonObject(), "product_id");
            if (b.products.find(productId) == null) {
                return BackEnd.status(0, "Unknown product " + productId);
            }
            productIds.add(productId);
        }
        for (Table.Row rate : b.rates.live()) {
            if (productIds.contains(rate.num("product_id"))) {
                rate.deleted = true;
                rate.version = b.bump();
            }
        }
        for (JsonElement element : r.arr()) {
            if (BackEnd.num(element.getAsJsonObject(), "frequency_id") != 0) {
                saveRate(b, element.getAsJsonObject());
            }
        }
        return BackEnd.status(1, "Rates updated");
    }

    private JsonElement editBouquet(BackEnd.Request r) {
        Table.Row row = product(r, "product_id");
        row.data.addProperty("child_ids", r.str("child_ids"));
        row.version = r.business.bump();
        return BackEnd.status(1, "Bouquet updated");
    }

    /**
     * This month's expected billing of each product (what its subscribers' bills for the whole
     * month hold for it), kept as the product's description, which the plan lists show.
     */
    private JsonElement refreshBills(BackEnd.Request r) {
        Business b = r.business;
        java.time.LocalDate from = java.time.LocalDate.now().withDayOfMonth(1);
        java.util.Map<String, Double> byName = new java.util.HashMap<>();
        for (Table.Row customer : b.customers.live()) {
            for (JsonElement line : Bills.compute(b, customer, from, from.plusMonths(1).minusDays(1)).getAsJsonArray("products")) {
                byName.merge(BackEnd.str(line.getAsJsonObject(), "product_name"), BackEnd.dbl(line.getAsJsonObject(), "net_amount"), Double::sum);
            }
        }
        for (Table.Row product : b.products.live()) {
            String amount = java.math.BigDecimal.valueOf(Bills.money(byName.getOrDefault(product.str("name"), 0.0)))
                    .stripTrailingZeros().toPlainString();
            if (!amount.equals(product.str("description"))) {
                product.data.addProperty("description", amount);
                product.version = b.bump();
            }
        }
        return BackEnd.status(1, "Product bills refreshed");
    }

    /** Products changed since version_number and the ids deleted since then. */
    private JsonElement index(BackEnd.Request r) {
        JsonArray changed = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (Table.Row row : r.business.products.since(r.num("version_number"))) {
            if (row.deleted) {
                deleted.add(row.id);
            } else {
                JsonObject product = row.data.deepCopy();
                if (BackEnd.str(product, "date").isEmpty()) {
                    // The date its status holds from: no status change yet, so since ever.
                    product.addProperty("date", Statuses.LOW_DATE);
                }
                changed.add(product);
            }
        }
        JsonObject o = new JsonObject();
        o.add("products", changed);
        o.add("deleted", deleted);
        o.add("meta", BackEnd.meta(r.business.version));
        return o;
    }

    /** New products (id 0) get a server id; the answer names each by id and the name sent. */
    private JsonElement store(BackEnd.Request r) {
        Business b = r.business;
        JsonArray answered = new JsonArray();
        for (JsonElement element : r.arr()) {
            JsonObject sent = element.getAsJsonObject();
            String name = BackEnd.str(sent, "name");
            Table.Row row = b.products.find(BackEnd.num(sent, "id"));
            if (row == null) {
                if (name.isEmpty()) {
                    continue;
                }
                JsonObject data = sent.deepCopy();
                if (!data.has("active_yn")) {
                    data.addProperty("active_yn", 1);
                }
                row = b.products.add(store.nextId(), b.bump(), data);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", row.id);
            answer.addProperty("name", name);
            answered.add(answer);
        }
        JsonObject o = new JsonObject();
        o.add("products", answered);
        o.add("meta", BackEnd.meta(b.version));
        return o;
    }

    /**
     * All rates of each product whose rates changed since version_number: the app replaces a
     * product's local rates with the ones it gets.
     */
    private JsonElement rateIndex(BackEnd.Request r) {
        Set<Integer> productIds = new LinkedHashSet<>();
        for (Table.Row row : r.business.rates.since(r.num("version_number"))) {
            productIds.add(row.num("product_id"));
        }
        JsonArray rates = new JsonArray();
        for (Table.Row row : r.business.rates.live()) {
            if (productIds.contains(row.num("product_id"))) {
                rates.add(row.data.deepCopy());
            }
        }
        JsonObject o = new JsonObject();
        o.add("rates", rates);
        o.add("meta", BackEnd.meta(r.business.version));
        return o;
    }

    /**
     * Adds the rates sent (by server product id); a rate with the same product, frequency and
     * start date as a stored one replaces it. Rates of unknown products are refused one by one.
     */
    private JsonElement rateStore(BackEnd.Request r) {
        Business b = r.business;
        JsonArray results = new JsonArray();
        for (JsonElement element : r.arr()) {
            JsonObject sent = element.getAsJsonObject();
            int productId = BackEnd.num(sent, "product_id");
            JsonObject result = new JsonObject();
            result.addProperty("product_id", productId);
            if (b.products.find(productId) == null) {
                result.add("res", BackEnd.status(0, "Unknown product " + productId));
            } else {
                saveRate(b, sent);
                result.add("res", BackEnd.status(1, "Rate saved"));
            }
            results.add(result);
        }
        JsonObject o = new JsonObject();
        o.addProperty("max_version", b.version);
        o.add("response", results);
        return o;
    }

    private void saveRate(Business b, JsonObject sent) {
        JsonObject data = new JsonObject();
        for (String key : RATE_KEYS) {
            if (sent.has(key)) {
                data.add(key, sent.get(key).deepCopy());
            }
        }
        for (Table.Row row : b.rates.live()) {
            if (row.num("product_id") == BackEnd.num(data, "product_id")
                    && row.num("frequency_id") == BackEnd.num(data, "frequency_id")
                    && row.str("rate_start_date").equals(BackEnd.str(data, "rate_start_date"))) {
                row.deleted = true;
                row.version = b.bump();
            }
        }
        b.rates.add(store.nextId(), b.bump(), data);
    }
}
