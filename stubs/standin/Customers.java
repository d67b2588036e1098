// Stand-in for the app's REST back end (tests and the start command): a business's customers and
// their hardware (set-top boxes, routers), pulled by version and pushed by the app's sync, and the
// customer screens' edits (details, recycle bin, follow-up, location, bill date, hardware).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Customers {

    /** Customers per page of the paged index (?page=N). */
    static final int PAGE_SIZE = 50;

    private static final String[] HARDWARE_KEYS = {"stb_name_router", "stb_ip", "card_mac", "membership_no"};

    private final Store store;

    private Customers(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Customers customers = new Customers(store);
        for (String prefix : new String[]{"/api", "/api/cable", "/api/water", "/api/shopkeeper"}) {
            routes.auth(prefix + "/customers/index", customers::index);
            routes.auth(prefix + "/customers/store", customers::store);
        }
        routes.auth("/api/cable/customers/get-hardware-details", customers::hardwareDetails);
        for (String prefix : new String[]{"/api", "/api/cable", "/api/water"}) {
            routes.auth(prefix + "/customers/update", customers::update);
            routes.auth(prefix + "/customers/delete", customers::delete);
        }
        routes.auth("/api/customers/get-delete-customers", customers::deletedList);
        routes.auth("/api/customers/restore-customer", customers::restore);
        routes.auth("/api/customers/followup-update", r -> customers.set(Agents.forOwner(store, r), "customer_id", "follow_up_date", "follow_up_comments"));
        routes.auth("/api/customers/lat-long-update", customers::location);
        routes.auth("/api/customers/update-bill-date", r -> customers.billDate(Agents.forOwner(store, r)));
        routes.auth("/api/customers/check-unique-hardware-details", customers::checkHardware);
        routes.auth("/api/cable/customers/edit-hardware-details", customers::editHardware);
        routes.auth("/api/cable/customers/delete-hardware-details", customers::deleteHardware);
    }

    /** Keys the server keeps itself from bills and payments; an update does not take them. */
    private static final String[] SERVER_KEYS = {"id", "balance_amount", "last_bill_date", "last_bill_amount",
            "last_payment_timestamp", "last_payment_amount", "last_payment_mode", "unbilled_amount", "date_unbilled",
            "due_date", "hardware_details", "docs_img_url", "deleted_at"};

    /** The live customer the request names by key, or a 404. */
    static Table.Row customer(BackEnd.Request r, String key) {
        Table.Row row = r.business.customers.find(r.num(key));
        if (row == null) {
            throw new BackEnd.Refusal(404, "Customer not found");
        }
        return row;
    }

    /** CustomerUpdateRequest: the customer's own fields (delivery charge sent as cutomer_delivery_charge_in_cur). */
    private JsonElement update(BackEnd.Request r) {
        Table.Row row = customer(r, "id");
        JsonObject sent = r.obj().deepCopy();
        if (sent.has("cutomer_delivery_charge_in_cur")) {
            sent.add("delivery_charge_in_cur", sent.remove("cutomer_delivery_charge_in_cur"));
        }
        for (String key : SERVER_KEYS) {
            sent.remove(key);
        }
        if (sent.has("name") && BackEnd.str(sent, "name").isEmpty()) {
            return BackEnd.status(0, "Enter the customer's name");
        }
        for (String key : sent.keySet()) {
            row.data.add(key, sent.get(key));
        }
        row.version = r.business.bump();
        return BackEnd.status(1, "Customer updated");
    }

    /** Moves the customer to the recycle bin; the next pull lists it as deleted. */
    private JsonElement delete(BackEnd.Request r) {
        Table.Row row = customer(r, "customer_id");
        row.deleted = true;
        row.data.addProperty("deleted_at", BackEnd.now());
        row.version = r.business.bump();
        return BackEnd.status(1, "Customer deleted");
    }

    /** The recycle bin: customers deleted between start_date and end_date (days, inclusive). */
    private JsonElement deletedList(BackEnd.Request r) {
        String from = r.str("start_date");
        String to = r.str("end_date");
        JsonArray customers = new JsonArray();
        for (Table.Row row : r.business.customers.since(0)) {
            String day = row.str("deleted_at").length() >= 10 ? row.str("deleted_at").substring(0, 10) : "";
            if (row.deleted && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to.length() >= 10 ? to.substring(0, 10) : to) <= 0)) {
                customers.add(row.data.deepCopy());
            }
        }
        JsonObject o = new JsonObject();
        o.add("customers", customers);
        return o;
    }

    private JsonElement restore(BackEnd.Request r) {
        for (Table.Row row : r.business.customers.since(0)) {
            if (row.id == r.num("customer_id") && row.deleted) {
                row.deleted = false;
                row.data.remove("deleted_at");
                row.version = r.business.bump();
                return BackEnd.status(1, "Customer restored");
            }
        }
        return BackEnd.status(0, "Customer not found in the recycle bin");
    }

    /** Copies the given keys of the request into the customer it names by idKey. */
    private JsonElement set(BackEnd.Request r, String idKey, String... keys) {
        Table.Row row = customer(r, idKey);
        for (String key : keys) {
            row.data.addProperty(key, r.str(key));
        }
        row.version = r.business.bump();
        return BackEnd.status(1, "Saved");
    }

    private JsonElement location(BackEnd.Request r) {
        Table.Row row = customer(r, "customer_id");
        row.data.addProperty("latitude", BackEnd.dbl(r.obj(), "latitude"));
        row.data.addProperty("longitude", BackEnd.dbl(r.obj(), "longitude"));
        if (!r.str("cus_address").isEmpty()) {
            row.data.addProperty("delivery_address", r.str("cus_address"));
        }
        row.version = r.business.bump();
        return BackEnd.status(1, "Location saved");
    }

    private JsonElement billDate(BackEnd.Request r) {
        Table.Row row = customer(r, "id");
        if (!r.str("date").matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return BackEnd.status(0, "The date must be yyyy-MM-dd");
        }
        row.data.addProperty("last_bill_date", r.str("date").substring(0, 10));
        row.version = r.business.bump();
        return BackEnd.status(1, "Bill date updated");
    }

    /** status 0 with error_type naming the field when another customer's hardware has that value. */
    private JsonElement checkHardware(BackEnd.Request r) {
        int customerId = r.num("customer_id");
        for (String key : new String[]{"stb_ip", "card_mac", "membership_no"}) {
            String value = r.str(key);
            for (Table.Row row : r.business.hardware.live()) {
                if (!value.isEmpty() && row.str(key).equalsIgnoreCase(value) && row.num("customer_id") != customerId
                        && r.business.customers.find(row.num("customer_id")) != null) {
                    JsonObject o = BackEnd.status(0, value + " is already used by another customer");
                    o.addProperty("error_type", key);
                    return o;
                }
            }
        }
        JsonObject o = BackEnd.status(1, "Not used yet");
        o.addProperty("error_type", "");
        return o;
    }

    /** Adds (id 0) or changes one hardware row of the customer. */
    private JsonElement editHardware(BackEnd.Request r) {
        Table.Row customer = customer(r, "customer_id");
        JsonElement sent = r.obj().get("hardware_details");
        if (sent == null || !sent.isJsonObject()) {
            throw new BackEnd.Refusal(422, "hardware_details is missing");
        }
        JsonObject details = sent.getAsJsonObject();
        customer.version = r.business.bump();
        Table.Row row = r.business.hardware.find(BackEnd.num(details, "id"));
        if (row == null) {
            addHardware(r.business, customer, details);
        } else {
            for (String key : HARDWARE_KEYS) {
                if (details.has(key)) {
                    row.data.add(key, details.get(key).deepCopy());
                }
            }
            row.version = customer.version;
        }
        return BackEnd.status(1, "Details saved");
    }

    private JsonElement deleteHardware(BackEnd.Request r) {
        Table.Row row = r.business.hardware.find(r.num("id"));
        if (row == null) {
            throw new BackEnd.Refusal(404, "Hardware not found");
        }
        row.deleted = true;
        row.version = r.business.bump();
        Table.Row customer = r.business.customers.find(row.num("customer_id"));
        if (customer != null) {
            customer.version = row.version;
        }
        return BackEnd.status(1, "Deleted");
    }

    /**
     * Customers changed since version_number, the ids deleted since then and the hardware of the
     * changed customers. With ?page=N the customers come as a page {data, current_page, last_page}.
     */
    private JsonElement index(BackEnd.Request r) {
        Business b = r.business;
        JsonArray changed = new JsonArray();
        JsonArray deleted = new JsonArray();
        Set<Integer> ids = new HashSet<>();
        for (Table.Row row : b.customers.since(r.num("version_number"))) {
            if (row.deleted) {
                deleted.add(row.id);
            } else {
                changed.add(row.data.deepCopy());
                ids.add(row.id);
            }
        }
        JsonObject o = new JsonObject();
        if (r.query.containsKey("page")) {
            int page = Math.max(1, Integer.parseInt(r.query.get("page")));
            int lastPage = Math.max(1, (changed.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(changed.size(), page * PAGE_SIZE); i++) {
                data.add(changed.get(i));
            }
            JsonObject customers = new JsonObject();
            customers.add("data", data);
            customers.addProperty("current_page", page);
            customers.addProperty("last_page", lastPage);
            customers.addProperty("per_page", PAGE_SIZE);
            customers.addProperty("total", changed.size());
            o.add("customers", customers);
        } else {
            o.add("customers", changed);
            o.add("inventory", hardwareOf(b, ids));
        }
        o.add("deleted", deleted);
        o.add("meta", BackEnd.meta(b.version));
        return o;
    }

    /**
     * New customers of the app (id 0) get a server id; ones the server already has are only
     * acknowledged. The answer names each by id and the name sent, with their new hardware rows.
     */
    private JsonElement store(BackEnd.Request r) {
        Business b = r.business;
        JsonArray answered = new JsonArray();
        JsonArray inventory = new JsonArray();
        for (JsonElement element : r.arr()) {
            JsonObject sent = element.getAsJsonObject();
            String name = BackEnd.str(sent, "name");
            Table.Row row = b.customers.find(BackEnd.num(sent, "id"));
            if (row == null) {
                if (name.isEmpty()) {
                    continue;
                }
                JsonObject data = sent.deepCopy();
                data.remove("hardware_details");
                if (!data.has("active_yn")) {
                    data.addProperty("active_yn", 1);
                }
                if (BackEnd.str(data, "date").isEmpty()) {
                    data.addProperty("date", BackEnd.today());
                }
                // The opening balance is the opening bill; an opening advance comes as a payment.
                data.addProperty("balance_amount", BackEnd.dbl(data, "last_bill_amount"));
                row = b.customers.add(store.nextId(), b.bump(), data);
                JsonElement hardware = sent.get("hardware_details");
                if (hardware != null && hardware.isJsonArray()) {
                    for (JsonElement item : hardware.getAsJsonArray()) {
                        inventory.add(addHardware(b, row, item.getAsJsonObject()).data.deepCopy());
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", row.id);
            answer.addProperty("name", name);
            answered.add(answer);
        }
        JsonObject o = new JsonObject();
        o.add("customers", answered);
        o.add("inventory", inventory);
        o.addProperty("max_version", b.version);
        return o;
    }

    /** Hardware of the customers changed since version_number (the app replaces theirs with it). */
    private JsonElement hardwareDetails(BackEnd.Request r) {
        Set<Integer> ids = new HashSet<>();
        for (Table.Row row : r.business.customers.since(r.num("version_number"))) {
            if (!row.deleted) {
                ids.add(row.id);
            }
        }
        JsonObject o = new JsonObject();
        o.add("inventory", hardwareOf(r.business, ids));
        return o;
    }

    private Table.Row addHardware(Business b, Table.Row customer, JsonObject sent) {
        JsonObject data = new JsonObject();
        data.addProperty("customer_id", customer.id);
        for (String key : HARDWARE_KEYS) {
            if (sent.has(key)) {
                data.add(key, sent.get(key).deepCopy());
            }
        }
        return b.hardware.add(store.nextId(), customer.version, data);
    }

    static JsonArray hardwareOf(Business b, Set<Integer> customerIds) {
        JsonArray out = new JsonArray();
        List<Table.Row> rows = b.hardware.live();
        for (Table.Row row : rows) {
            if (customerIds.contains(row.num("customer_id"))) {
                out.add(row.data.deepCopy());
            }
        }
        return out;
    }
}
