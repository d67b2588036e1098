// Stand-in for the app's REST back end (tests and the start command): date ranges that bills read
// day by day. Active/inactive status and holidays of customers, products and the vendor (a day
// with active_yn 0 is not billed), and the extra charges/discounts of customers and products
// (currency per month or % of the day's amount; a negative charge is a discount).
//
// Each range cuts the older ranges of the same entity it overlaps, so every day has at most one.
// status with set_as_default 1 (and the cable/water "from this date" calls) runs from start on and
// also sets the entity's active_yn; set_as_default 0 marks start..end only (holidays, or status 1
// to take them back). An extra for all dates (2010-01-01..9999-12-31) is kept on the
// customer or product itself (delivery_charge_in_cur, which its edit screens send too); narrower
// ones are stored as ranges that win over it on their days.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.function.Predicate;

final class Statuses {

    static final String LOW_DATE = "2010-01-01";
    private static final String[] EXTRA_KEYS = {"delivery_charge_in_cur", "delivery_charge_in_perc", "discount_in_cur",
            "discount_in_perc"};

    private final Store store;

    private Statuses(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Statuses statuses = new Statuses(store);
        routes.auth("/api/customerstatus/index", r -> statuses.days(Agents.forOwner(store, r), "customer", statuses.ref(r, "customer")));
        routes.auth("/api/productstatus/index", r -> statuses.days(r, "product", statuses.ref(r, "product")));
        routes.auth("/api/userstatus/index", statuses::vendorDays);
        routes.auth("/api/customerstatus/update", r -> statuses.update(Agents.forOwner(store, r), "customer", r.obj()));
        routes.auth("/api/productstatus/update", r -> statuses.update(r, "product", r.obj()));
        routes.auth("/api/userstatus/update", r -> statuses.update(r, "user", r.obj()));
        routes.auth("/api/cable/customerstatus/update", r -> statuses.fromDate(r, "customer"));
        routes.auth("/api/water/productstatus/update", r -> statuses.fromDate(r, "product"));
        routes.auth("/api/customerstatus/bulk-update", statuses::bulkUpdate);
        routes.auth("/api/customerstatus/on-todays-holiday", statuses::onHolidayToday);
        routes.auth("/api/customerextrarates/update", r -> statuses.extra(Agents.forOwner(store, r), "customer", "customer_discount_in"));
        routes.auth("/api/productextrarates/update", r -> statuses.extra(r, "product", "product_discount_in"));
    }

    /** The day part (yyyy-MM-dd) of a date or timestamp, or "" if it is none. */
    static String day(String value) {
        return value.matches("\\d{4}-\\d{2}-\\d{2}.*") ? value.substring(0, 10) : "";
    }

    /** Whether the entity (customer, product or the vendor "user") is active on the day. */
    static boolean active(Business b, String kind, int id, String day) {
        Table.Row range = covering(b.statuses, kind, id, day);
        if (range != null) {
            return range.num("active_yn") == 1;
        }
        Table.Row entity = "user".equals(kind) ? null : table(b, kind).find(id);
        return entity == null || !entity.data.has("active_yn") || entity.num("active_yn") == 1;
    }

    /** The extra charge/discount of the customer or product in force on the day (EXTRA_KEYS). */
    static JsonObject extraOn(Business b, String kind, int id, String day) {
        Table.Row range = covering(b.extras, kind, id, day);
        if (range != null) {
            return range.data;
        }
        JsonObject o = new JsonObject();
        Table.Row entity = table(b, kind).find(id);
        if (entity != null) {
            String prefix = "customer".equals(kind) ? "customer_discount_in" : "product_discount_in";
            o.addProperty("delivery_charge_in_cur", entity.dbl("delivery_charge_in_cur"));
            o.addProperty("delivery_charge_in_perc", entity.dbl("delivery_charge_in_perc"));
            o.addProperty("discount_in_cur", entity.dbl(prefix + "_cur"));
            o.addProperty("discount_in_perc", entity.dbl(prefix + "_perc"));
        }
        return o;
    }

    private static Table table(Business b, String kind) {
        return "customer".equals(kind) ? b.customers : b.products;
    }

    private static Table.Row covering(Table table, String kind, int id, String day) {
        for (Table.Row row : table.live()) {
            if (row.str("kind").equals(kind) && row.num("ref_id") == id
                    && row.str("start_date").compareTo(day) <= 0 && row.str("end_date").compareTo(day) >= 0) {
                return row;
            }
        }
        return null;
    }

    /** The live customer or product the request names by customer_id / product_id, or a 404. */
    private int ref(BackEnd.Request r, String kind) {
        return ref(r.business, kind, r.num(kind + "_id"));
    }

    private static int ref(Business b, String kind, int id) {
        if (table(b, kind).find(id) == null) {
            throw new BackEnd.Refusal(404, ("customer".equals(kind) ? "Customer" : "Product") + " not found");
        }
        return id;
    }

    /** The inactive days in start..end (at most a year), one entry {start, end, active_yn 0} per day. */
    private JsonArray days(BackEnd.Request r, String kind, int id) {
        LocalDate from = LocalDate.parse(dayOf(r.str("start")));
        LocalDate to = LocalDate.parse(day(r.str("end")).isEmpty() ? from.toString() : day(r.str("end")));
        JsonArray out = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(from.plusDays(366)); d = d.plusDays(1)) {
            if (!active(r.business, kind, id, d.toString())) {
                JsonObject o = new JsonObject();
                o.addProperty("start", d.toString());
                o.addProperty("end", d.toString());
                o.addProperty("active_yn", 0);
                out.add(o);
            }
        }
        return out;
    }

    /** HolidayData: the vendor's own holidays in start..end. */
    private JsonElement vendorDays(BackEnd.Request r) {
        vendor(r, r.obj());
        JsonObject o = BackEnd.status(1, "");
        o.add("data", days(r, "user", r.business.did));
        return o;
    }

    private int vendor(BackEnd.Request r, JsonObject sent) {
        if (sent.has("user_id") && BackEnd.num(sent, "user_id") != r.business.did) {
            throw new BackEnd.Refusal(403, "Not your account");
        }
        return r.business.did;
    }

    /** {start, end, status "0"/"1", set_as_default 0/1} for the entity named by customer_id, product_id or user_id. */
    private JsonElement update(BackEnd.Request r, String kind, JsonObject sent) {
        int id = "user".equals(kind) ? vendor(r, sent) : ref(r.business, kind, BackEnd.num(sent, kind + "_id"));
        String start = day(BackEnd.str(sent, "start"));
        boolean fromOn = BackEnd.num(sent, "set_as_default") == 1;
        String end = fromOn ? Subscriptions.OPEN_END : day(BackEnd.str(sent, "end"));
        String status = BackEnd.str(sent, "status");
        if (start.isEmpty() || end.isEmpty() || end.compareTo(start) < 0) {
            return BackEnd.status(0, "Choose a valid date range");
        }
        if (!status.equals("0") && !status.equals("1")) {
            return BackEnd.status(0, "status must be 0 or 1");
        }
        setStatus(r.business, kind, id, start, end, Integer.parseInt(status), fromOn);
        if (fromOn) {
            return BackEnd.status(1, status.equals("1") ? "Marked active from " + start : "Marked inactive from " + start);
        }
        return BackEnd.status(1, status.equals("0") ? "Holidays added" : "Holidays removed");
    }

    /** CustomerStatusUpdateRequest / ProductStatusUpdateRequest {customer_id|product_id, status, date}: from date on. */
    private JsonElement fromDate(BackEnd.Request r, String kind) {
        JsonObject sent = new JsonObject();
        sent.addProperty(kind + "_id", r.num(kind + "_id"));
        sent.addProperty("start", r.str("date"));
        sent.addProperty("status", r.str("status"));
        sent.addProperty("set_as_default", 1);
        return update(r, kind, sent);
    }

    /** {data: [{customer_id, start, end, status, set_as_default}, ...]}: each as customerstatus/update. */
    private JsonElement bulkUpdate(BackEnd.Request r) {
        JsonElement data = r.obj().get("data");
        if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
            return BackEnd.status(0, "Nothing to change");
        }
        for (JsonElement element : data.getAsJsonArray()) {
            JsonObject result = (JsonObject) update(r, "customer", element.getAsJsonObject());
            if (BackEnd.num(result, "status_code") != 1) {
                return result;
            }
        }
        return BackEnd.status(1, data.getAsJsonArray().size() + " customer(s) updated");
    }

    /** The ids of the customers who get nothing today (inactive, holiday or vendor holiday). */
    private JsonElement onHolidayToday(BackEnd.Request r) {
        String today = BackEnd.today();
        boolean vendorOff = !active(r.business, "user", r.business.did, today);
        JsonArray ids = new JsonArray();
        for (Table.Row customer : r.business.customers.live()) {
            if (vendorOff || !active(r.business, "customer", customer.id, today)) {
                ids.add(customer.id);
            }
        }
        JsonObject o = BackEnd.status(1, vendorOff ? "Holiday today" : "");
        o.add("data", ids);
        return o;
    }

    private void setStatus(Business b, String kind, int id, String start, String end, int status, boolean fromOn) {
        Table.Row entity = "user".equals(kind) ? null : table(b, kind).find(id);
        boolean first = true;
        for (Table.Row row : b.statuses.live()) {
            first &= !(row.str("kind").equals(kind) && row.num("ref_id") == id);
        }
        if (first && entity != null) {
            // The other days keep the status the entity had so far, whatever its active_yn becomes.
            int before = active(b, kind, id, start) ? 1 : 0;
            addRange(b, b.statuses, kind, id, LOW_DATE, Subscriptions.OPEN_END).data.addProperty("active_yn", before);
        }
        Table.Row range = addRange(b, b.statuses, kind, id, start, end);
        range.data.addProperty("active_yn", status);
        range.data.addProperty("set_as_default", fromOn ? 1 : 0);
        if (fromOn && entity != null) {
            entity.data.addProperty("active_yn", status);
            entity.data.addProperty("date", start);
            entity.version = b.bump();
        }
    }

    /**
     * CustomerExtraInsertRequest {customer_id, start_date, end_date, delivery_charge_in_cur,
     * delivery_charge_in_perc, customer_discount_in_cur, customer_discount_in_perc} or
     * ProductExtraInsertRequest (product_id, product_discount_in_*).
     */
    private JsonElement extra(BackEnd.Request r, String kind, String discountPrefix) {
        Business b = r.business;
        Table.Row entity = table(b, kind).find(ref(r, kind));
        String start = day(r.str("start_date")).isEmpty() ? LOW_DATE : day(r.str("start_date"));
        String end = day(r.str("end_date")).isEmpty() ? Subscriptions.OPEN_END : day(r.str("end_date"));
        if (end.compareTo(start) < 0) {
            return BackEnd.status(0, "Choose a valid date range");
        }
        double[] values = {BackEnd.dbl(r.obj(), "delivery_charge_in_cur"), BackEnd.dbl(r.obj(), "delivery_charge_in_perc"),
                BackEnd.dbl(r.obj(), discountPrefix + "_cur"), BackEnd.dbl(r.obj(), discountPrefix + "_perc")};
        if (start.compareTo(LOW_DATE) <= 0 && end.equals(Subscriptions.OPEN_END)) {
            cut(b, b.extras, row -> row.str("kind").equals(kind) && row.num("ref_id") == entity.id, LOW_DATE, end);
            entity.data.addProperty("delivery_charge_in_cur", values[0]);
            entity.data.addProperty("delivery_charge_in_perc", values[1]);
            entity.data.addProperty(discountPrefix + "_cur", values[2]);
            entity.data.addProperty(discountPrefix + "_perc", values[3]);
            entity.version = b.bump();
        } else {
            Table.Row range = addRange(b, b.extras, kind, entity.id, start, end);
            for (int i = 0; i < EXTRA_KEYS.length; i++) {
                range.data.addProperty(EXTRA_KEYS[i], values[i]);
            }
        }
        return BackEnd.status(1, values[0] < 0 ? "Discount saved" : "Extra charge saved");
    }

    /** Cuts the entity's ranges at start..end and adds a new range there (its values set by the caller). */
    private Table.Row addRange(Business b, Table table, String kind, int id, String start, String end) {
        cut(b, table, row -> row.str("kind").equals(kind) && row.num("ref_id") == id, start, end);
        JsonObject data = new JsonObject();
        data.addProperty("kind", kind);
        data.addProperty("ref_id", id);
        data.addProperty("start_date", start);
        data.addProperty("end_date", end);
        return table.add(store.nextId(), b.bump(), data);
    }

    /** Removes start..end from the matching ranges of the table (rows are shortened or split). */
    private void cut(Business b, Table table, Predicate<Table.Row> match, String start, String end) {
        LocalDate from = LocalDate.parse(start);
        LocalDate to = LocalDate.parse(end);
        for (Table.Row row : table.live()) {
            LocalDate rowFrom = LocalDate.parse(row.str("start_date"));
            LocalDate rowTo = LocalDate.parse(row.str("end_date"));
            if (!match.test(row) || rowTo.isBefore(from) || rowFrom.isAfter(to)) {
                continue;
            }
            if (rowFrom.isBefore(from)) {
                if (rowTo.isAfter(to)) {
                    JsonObject tail = row.data.deepCopy();
                    tail.addProperty("start_date", to.plusDays(1).toString());
                    table.add(store.nextId(), b.bump(), tail);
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

    /** The day of a required date value, or a 422. */
    private static String dayOf(String value) {
        if (day(value).isEmpty()) {
            throw new BackEnd.Refusal(422, "Dates must be yyyy-MM-dd");
        }
        return day(value);
    }
}
