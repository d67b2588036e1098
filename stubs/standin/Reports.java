// Stand-in for the app's REST back end (tests and the start command): the dashboard cards and
// the reports behind them, computed from the stored customers, payments, bills (balance-sheet
// rows of type 1 and 4, shop payments type 5) and subscriptions: collections by day, area, mode
// and collector, pending balances, renewals, deliveries, follow-ups; with download 1 a report
// comes as an xlsx file. Also the report files of the downloads screen and the active or
// inactive customers as a file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

final class Reports {

    private static final String DETAIL = "com.cyrovia.cyrovia.NewUI.SummaryDetailActivity";
    private static final String COLLECTION = "com.cyrovia.cyrovia.NewUI.CollectionSummaryActivity";
    /** Utility.SUMMARY_TYPE_* values. */
    private static final int MONTHLY = 1, TODAY = 2, PENDING = 3, INACTIVE = 6, TODAY_RENEW = 7, WEEK_RENEW = 8,
            EXPIRED = 9, RENEWED = 10, RENEWED_PENDING = 11, RENEWED_PAID = 12;
    /** Roles whose customers renew plans (cable, ISP, gym, coaching, rent) and roles that deliver daily. */
    private static final List<String> RENEWING = Arrays.asList("5", "11", "13", "14", "15");
    private static final List<String> DELIVERING = Arrays.asList("3", "6", "7", "8", "16");
    /** The area name the app shows as "No Area". */
    private static final String NO_AREA = "bl@nk";

    /** One collected payment: a payment row, or a shop payment (balance-sheet type 5). */
    private static final class Collected {
        Table.Row customer;
        double paid;
        double discount;
        double total;
        int mode;
        String recorded;
        String created;
        int sourceId;
        String collectedBy;
    }

    private final Store store;

    private Reports(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Reports reports = new Reports(store);
        routes.auth("/api/report/dashboard-stats-improved", reports::cards);
        routes.auth("/api/agent/summary/show", reports::cards);
        routes.auth("/api/shopkeeper/shop-summary", reports::cards);
        routes.auth("/api/report/detail-dashboard-stats", r -> reports.detail(r, r.num("id"), "source_id"));
        routes.auth("/api/agent/show-summary-detail", r -> reports.detail(r, r.num("id"), "source_id"));
        routes.auth("/api/shopkeeper/shop-summary-detail", r -> reports.detail(r, r.num("id"), "source_id"));
        routes.auth("/api/user-agent/summary-collection", r -> reports.detail(r, 5, "user_id"));
        routes.auth("/api/customers/get-followup-customer", reports::followUps);
        routes.auth("/api/agent/customers/get-followup-customer", reports::followUps);
        routes.auth("/api/payments/summary-area", reports::paymentModes);
        routes.auth("/api/agent/payments/summary-area", reports::paymentModes);
        routes.auth("/api/balance/reports", reports::reportList);
        routes.auth("/api/balance/download-reports", reports::reportFile);
        routes.auth("/api/customers/active-inactive-excel", reports::activeInactive);
    }

    // ---- dashboard cards ----

    /** SummaryNewResponse {data: [card]}: the cards of the business's role, from its stored data. */
    private JsonElement cards(BackEnd.Request r) {
        Business b = scope(r);
        int collector = Agents.isAgent(r.business) ? r.business.did : 0;
        String today = BackEnd.today();
        String monthStart = today.substring(0, 8) + "01";
        String monthEnd = LocalDate.parse(today).withDayOfMonth(LocalDate.parse(today).lengthOfMonth()).toString();
        boolean shop = b.role.equals("4");
        JsonArray data = new JsonArray();
        List<Collected> paid = collected(b);
        List<Collected> ofToday = new ArrayList<>();
        List<Collected> ofMonth = new ArrayList<>();
        List<Collected> ownOfMonth = new ArrayList<>();
        for (Collected c : paid) {
            String d = Statuses.day(c.recorded);
            if ((collector == 0 || c.sourceId == collector) && d.compareTo(monthStart) >= 0 && d.compareTo(today) <= 0) {
                ofMonth.add(c);
                if (c.sourceId == b.did) {
                    ownOfMonth.add(c);
                }
                if (d.equals(today)) {
                    ofToday.add(c);
                }
            }
        }
        String collection = "Collection Summary";
        data.add(card(2, "Today's collection", collection, sum(ofToday), 2, customers(ofToday), DETAIL, TODAY));
        if (!shop) {
            data.add(card(1, "Monthly collection", collection, sum(ownOfMonth), 2, customers(ownOfMonth), DETAIL, MONTHLY));
        }
        data.add(card(5, "Monthly total collection", collection, sum(ofMonth), 2, customers(ofMonth), DETAIL, MONTHLY));
        double pending = 0;
        int pendingCount = 0;
        int inactive = 0;
        int followUps = 0;
        for (Table.Row c : b.customers.live()) {
            if (c.dbl("balance_amount") > 0) {
                pending += c.dbl("balance_amount");
                pendingCount++;
            }
            inactive += Statuses.active(b, "customer", c.id, today) ? 0 : 1;
            followUps += Statuses.day(c.str("follow_up_date")).equals(today) ? 1 : 0;
        }
        data.add(card(3, "Total pending amount", collection, pending, 2, pendingCount, DETAIL, PENDING));
        String customers = "Customer Summary";
        data.add(card(6, "Total customers", customers, b.customers.live().size(), 1, inactive, COLLECTION, INACTIVE));
        data.add(card(18, "Today follow up", customers, followUps, 1, followUps, DETAIL, TODAY));
        int open = 0;
        int unresolved = 0;
        for (Table.Row q : b.complaints.live()) {
            open += q.str("status").equalsIgnoreCase("open") ? 1 : 0;
            unresolved += q.str("status").equalsIgnoreCase("resolved") ? 0 : 1;
        }
        data.add(card(19, "Customer queries", customers, unresolved, 1, open, "", TODAY));
        if (RENEWING.contains(b.role)) {
            String renewal = "Renewal Summary";
            // due today, in the next 7 days, later this month, expired, expired this month
            int[] due = new int[5];
            for (Table.Row c : b.customers.live()) {
                String d = Statuses.day(c.str("due_date"));
                if (!d.isEmpty() && Statuses.active(b, "customer", c.id, today)) {
                    due[0] += d.equals(today) ? 1 : 0;
                    due[1] += d.compareTo(today) > 0 && d.compareTo(LocalDate.parse(today).plusDays(7).toString()) <= 0 ? 1 : 0;
                    due[2] += d.compareTo(today) > 0 && d.compareTo(monthEnd) <= 0 ? 1 : 0;
                    due[3] += d.compareTo(today) < 0 ? 1 : 0;
                    due[4] += d.compareTo(today) < 0 && d.compareTo(monthStart) >= 0 ? 1 : 0;
                }
            }
            JsonArray renewed = renewed(b, monthStart, today, "", "", null);
            double pendingOfRenewed = 0;
            double paidOfRenewed = 0;
            int pendingRenewed = 0;
            for (JsonElement e : renewed) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("balance_amount").getAsDouble() > 0) {
                    pendingOfRenewed += o.get("balance_amount").getAsDouble();
                    pendingRenewed++;
                } else {
                    paidOfRenewed += o.get("bill_amount").getAsDouble();
                }
            }
            data.add(card(7, "Today renewal", renewal, due[0], 1, due[0], COLLECTION, TODAY_RENEW));
            data.add(card(8, "Upcoming renewal", renewal, due[1], 1, due[2], "", WEEK_RENEW));
            data.add(card(9, "Expired renewal", renewal, due[3], 1, due[4], COLLECTION, EXPIRED));
            data.add(card(10, "Recharged", renewal, renewed.size(), 1, renewed.size(), COLLECTION, RENEWED));
            data.add(card(11, "Recharged pending", renewal, pendingOfRenewed, 2, pendingRenewed, DETAIL, RENEWED_PENDING));
            data.add(card(12, "Recharged paid", renewal, paidOfRenewed, 2, renewed.size() - pendingRenewed, DETAIL, RENEWED_PAID));
        }
        if (!shop) {
            String subscriptions = "Subscription Summary";
            Set<Integer> subscribed = new HashSet<>();
            Set<Integer> products = new HashSet<>();
            double qty = 0;
            for (Table.Row s : delivered(b, today)) {
                subscribed.add(s.num("customer_id"));
                products.add(s.num("product_id"));
                qty += s.dbl("qty");
            }
            if (DELIVERING.contains(b.role)) {
                data.add(card(4, "Area wise subscription", subscriptions, qty, 1, products.size(), "", MONTHLY));
                data.add(card(16, "Changes in today's delivery", subscriptions, changes(b, today).size(), 1, 0, "", TODAY));
                data.add(card(14, "Total sales", subscriptions, qty, 1, products.size(), DETAIL, MONTHLY));
            }
            data.add(card(17, "Customer wise subscriptions", subscriptions, subscribed.size(), 1, products.size(), "", MONTHLY));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject card(int id, String name, String category, double stat, int statType, double des,
                                   String action, int summaryType) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("category", category);
        o.addProperty("stat", Math.round(stat * 100) / 100.0);
        o.addProperty("stat_type", statType);
        o.addProperty("des", des);
        o.addProperty("action", action);
        o.addProperty("summary_type", summaryType);
        return o;
    }

    private static double sum(List<Collected> list) {
        double total = 0;
        for (Collected c : list) {
            total += c.paid;
        }
        return total;
    }

    private static int customers(List<Collected> list) {
        Set<Integer> ids = new HashSet<>();
        for (Collected c : list) {
            ids.add(c.customer.id);
        }
        return ids.size();
    }

    // ---- report details ----

    /**
     * SummaryDetailRequest {id, from_date, to_date, download, date_range, source_id, area,
     * payment_mode}: the report of the card with that id; download 1 answers it as an xlsx file.
     * The collector (biller for 11, 12) is named by sourceKey; an agent's collections are its own.
     */
    private JsonElement detail(BackEnd.Request r, int id, String sourceKey) throws IOException {
        Business b = scope(r);
        String source = Agents.isAgent(r.business) ? String.valueOf(r.business.did) : r.str(sourceKey);
        String from = Statuses.day(r.str("from_date"));
        String to = Statuses.day(r.str("to_date"));
        String on = !to.isEmpty() ? to : !from.isEmpty() ? from : BackEnd.today();
        JsonArray rows;
        String key = "data";
        switch (id) {
            case 4:
                rows = areaWise(b, on);
                break;
            case 16:
                rows = deliveryChanges(b, on);
                break;
            case 17:
                rows = customerProducts(b, from.isEmpty() ? on : from, on);
                break;
            default:
                key = "summary_detail";
                if (id == 1 || id == 2 || id == 5) {
                    rows = collectionRows(b, r.obj(), id == 1 ? String.valueOf(b.did) : source);
                } else if (id == 3) {
                    rows = pendingRows(b, r.str("area"));
                } else if (id == 11 || id == 12) {
                    rows = renewed(b, from, to, r.str("area"), r.str(sourceKey), id == 11);
                } else if (id == 14 || id == 15) {
                    rows = sales(b, from.isEmpty() ? on : from, on);
                } else if (id == 18) {
                    rows = followUpRows(b, from, to);
                } else {
                    throw new BackEnd.Refusal(422, "Unknown report id " + id);
                }
        }
        if (r.num("download") == 1) {
            Sheets.reply(r, "xls", "Summary " + id, Sheets.flatten(rows));
            return null;
        }
        JsonObject o = BackEnd.status(1, rows.size() == 0 ? "No records" : "");
        o.add(key, rows);
        return o;
    }

    /** Payments and shop payments of live customers (collector: source_id, else the business). */
    private List<Collected> collected(Business b) {
        List<Collected> out = new ArrayList<>();
        String owner = BackEnd.str(b.profile, "name");
        for (Table.Row p : b.payments.live()) {
            Collected c = new Collected();
            c.customer = b.customers.find(p.num("customer_id"));
            c.paid = p.dbl("paid_amount");
            c.discount = p.dbl("discount_amount");
            c.total = p.dbl("payment_amount");
            c.mode = p.num("payment_mode");
            c.recorded = p.str("record_timestamp");
            c.created = p.str("created_at").isEmpty() ? c.recorded : p.str("created_at");
            c.sourceId = p.data.has("source_id") ? p.num("source_id") : b.did;
            Business agent = c.sourceId == b.did ? null : store.business(c.sourceId);
            c.collectedBy = agent != null ? BackEnd.str(agent.profile, "name") : p.str("source_name").isEmpty() ? owner : p.str("source_name");
            out.add(c);
        }
        for (Table.Row t : b.transactions.live()) {
            if (t.num("txn_type_id") == 5) {
                Collected c = new Collected();
                c.customer = b.customers.find(t.num("customer_id"));
                c.paid = t.dbl("txn_amount");
                c.total = c.paid;
                c.mode = 1;
                c.recorded = t.str("record_timestamp");
                c.created = c.recorded;
                c.sourceId = b.did;
                c.collectedBy = owner;
                out.add(c);
            }
        }
        out.removeIf(c -> c.customer == null);
        return out;
    }

    /**
     * The collections matching the filters of q (from_date..to_date on the record or, with
     * date_range "create_date", the entry time; area; payment_mode > 0; the collector id), newest first.
     */
    private List<Collected> filtered(Business b, JsonObject q, String source) {
        String from = Statuses.day(BackEnd.str(q, "from_date"));
        String to = Statuses.day(BackEnd.str(q, "to_date"));
        boolean created = BackEnd.str(q, "date_range").equals("create_date");
        int mode = BackEnd.num(q, "payment_mode");
        List<Collected> out = new ArrayList<>();
        for (Collected c : collected(b)) {
            String d = Statuses.day(created ? c.created : c.recorded);
            if ((from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)
                    && inArea(c.customer, BackEnd.str(q, "area")) && (mode <= 0 || c.mode == mode)
                    && (source.isEmpty() || String.valueOf(c.sourceId).equals(source))) {
                out.add(c);
            }
        }
        out.sort((x, y) -> (created ? y.created : y.recorded).compareTo(created ? x.created : x.recorded));
        return out;
    }

    /** SummaryDetail rows of the collections, newest first (the app heads each day). */
    private JsonArray collectionRows(Business b, JsonObject q, String source) {
        boolean created = BackEnd.str(q, "date_range").equals("create_date");
        JsonArray rows = new JsonArray();
        for (Collected c : filtered(b, q, source)) {
            JsonObject o = customerRow(c.customer);
            o.addProperty("paid_amount", c.paid);
            o.addProperty("discount_amount", c.discount);
            o.addProperty("payment_amount", c.total);
            o.addProperty("collected_by", c.collectedBy);
            o.addProperty("record_timestamp", created ? c.created : c.recorded);
            rows.add(o);
        }
        return rows;
    }

    private static JsonObject customerRow(Table.Row customer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", customer.id);
        o.addProperty("name", customer.str("name"));
        o.addProperty("locality", customer.str("locality"));
        o.addProperty("balance_amount", customer.dbl("balance_amount"));
        o.addProperty("bill_amount", customer.dbl("last_bill_amount"));
        o.addProperty("last_payment_amount", customer.dbl("last_payment_amount"));
        o.add("items", new JsonArray());
        return o;
    }

    /** SummaryDetailOutstanding rows: customers with a balance above 0, largest first. */
    private static JsonArray pendingRows(Business b, String area) {
        List<Table.Row> list = new ArrayList<>();
        for (Table.Row c : b.customers.live()) {
            if (c.dbl("balance_amount") > 0 && inArea(c, area)) {
                list.add(c);
            }
        }
        list.sort((x, y) -> Double.compare(y.dbl("balance_amount"), x.dbl("balance_amount")));
        JsonArray rows = new JsonArray();
        for (Table.Row c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", c.str("name"));
            o.addProperty("balance_amount", c.dbl("balance_amount"));
            rows.add(o);
        }
        return rows;
    }

    /**
     * Customers billed (renewed) from..to, by their latest bill: bill_amount, generated_on; with
     * pending true only those still owing, false only those paid up, null all. source: the biller.
     */
    private static JsonArray renewed(Business b, String from, String to, String area, String source, Boolean pending) {
        Map<Integer, Table.Row> latest = new LinkedHashMap<>();
        for (Table.Row t : b.transactions.live()) {
            String d = Statuses.day(t.str("txn_timestamp"));
            if ((t.num("txn_type_id") == 1 || t.num("txn_type_id") == 4) && (from.isEmpty() || d.compareTo(from) >= 0)
                    && (to.isEmpty() || d.compareTo(to) <= 0)
                    && (source.isEmpty() || String.valueOf(t.data.has("source_id") ? t.num("source_id") : b.did).equals(source))) {
                Table.Row seen = latest.get(t.num("customer_id"));
                if (seen == null || seen.str("txn_timestamp").compareTo(t.str("txn_timestamp")) <= 0) {
                    latest.put(t.num("customer_id"), t);
                }
            }
        }
        List<Table.Row> bills = new ArrayList<>(latest.values());
        bills.sort((x, y) -> y.str("txn_timestamp").compareTo(x.str("txn_timestamp")));
        JsonArray rows = new JsonArray();
        for (Table.Row t : bills) {
            Table.Row c = b.customers.find(t.num("customer_id"));
            if (c == null || !inArea(c, area) || (pending != null && pending != c.dbl("balance_amount") > 0)) {
                continue;
            }
            JsonObject o = customerRow(c);
            o.addProperty("bill_amount", t.dbl("txn_amount"));
            o.addProperty("generated_on", t.str("txn_timestamp"));
            o.addProperty("generated_by", BackEnd.str(b.profile, "name"));
            rows.add(o);
        }
        return rows;
    }

    /** Customers whose follow-up date is in start..end, earliest first. */
    private static JsonArray followUpRows(Business b, String from, String to) {
        List<Table.Row> list = new ArrayList<>();
        for (Table.Row c : b.customers.live()) {
            String d = Statuses.day(c.str("follow_up_date"));
            if (!d.isEmpty() && (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)) {
                list.add(c);
            }
        }
        list.sort((x, y) -> x.str("follow_up_date").compareTo(y.str("follow_up_date")));
        JsonArray rows = new JsonArray();
        for (Table.Row c : list) {
            JsonObject o = customerRow(c);
            o.addProperty("follow_up_date", c.str("follow_up_date"));
            o.addProperty("follow_up_comments", c.str("follow_up_comments"));
            rows.add(o);
        }
        return rows;
    }

    /** SummaryDetailRequestFollow {start_date, end_date}. */
    private JsonElement followUps(BackEnd.Request r) {
        JsonObject o = BackEnd.status(1, "");
        o.add("summary_detail", followUpRows(scope(r), Statuses.day(r.str("start_date")), Statuses.day(r.str("end_date"))));
        return o;
    }

    // ---- subscriptions delivered ----

    /** Subscriptions delivered on the day: qty above 0, customer and product live, all active that day (Statuses). */
    private static List<Table.Row> delivered(Business b, String day) {
        List<Table.Row> out = new ArrayList<>();
        for (Table.Row s : b.subscriptions.live()) {
            Table.Row c = b.customers.find(s.num("customer_id"));
            Table.Row p = b.products.find(s.num("product_id"));
            if (c != null && p != null && s.dbl("qty") > 0 && s.str("start_date").compareTo(day) <= 0
                    && s.str("end_date").compareTo(day) >= 0 && Statuses.active(b, "user", b.did, day)
                    && Statuses.active(b, "customer", c.id, day) && Statuses.active(b, "product", p.id, day)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Quantity per "customer:product" delivered on the day. */
    private static Map<String, Double> quantities(Business b, String day) {
        Map<String, Double> qty = new HashMap<>();
        for (Table.Row s : delivered(b, day)) {
            qty.merge(s.num("customer_id") + ":" + s.num("product_id"), s.dbl("qty"), Double::sum);
        }
        return qty;
    }

    /** AreaStatsResoponse data: per area (locality) per product the day's quantity and its customers. */
    private static JsonArray areaWise(Business b, String day) {
        Map<String, Map<String, JsonObject>> areas = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Table.Row s : delivered(b, day)) {
            Table.Row c = b.customers.find(s.num("customer_id"));
            String product = b.products.find(s.num("product_id")).str("name");
            JsonObject p = areas.computeIfAbsent(area(c), k -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER)).computeIfAbsent(product, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("product_name", k);
                o.addProperty("qty", 0.0);
                o.add("items", new JsonArray());
                return o;
            });
            p.addProperty("qty", p.get("qty").getAsDouble() + s.dbl("qty"));
            JsonObject item = new JsonObject();
            item.addProperty("customer_name", c.str("name"));
            item.addProperty("qty", s.dbl("qty"));
            p.getAsJsonArray("items").add(item);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Map<String, JsonObject>> area : areas.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", area.getKey());
            JsonArray products = new JsonArray();
            area.getValue().values().forEach(products::add);
            o.add("products", products);
            rows.add(o);
        }
        return rows;
    }

    /** The customer/product pairs whose quantity on the day differs from the day before. */
    private static List<JsonObject> changes(Business b, String day) {
        Map<String, Double> today = quantities(b, day);
        Map<String, Double> yesterday = quantities(b, LocalDate.parse(day).minusDays(1).toString());
        Set<String> keys = new TreeSet<>(today.keySet());
        keys.addAll(yesterday.keySet());
        List<JsonObject> out = new ArrayList<>();
        for (String key : keys) {
            double now = today.getOrDefault(key, 0.0);
            double before = yesterday.getOrDefault(key, 0.0);
            Table.Row c = b.customers.find(Integer.parseInt(key.split(":")[0]));
            Table.Row p = b.products.find(Integer.parseInt(key.split(":")[1]));
            if (now != before && c != null && p != null) {
                JsonObject o = new JsonObject();
                o.addProperty("area", area(c));
                o.addProperty("customer_name", c.str("name"));
                o.addProperty("product_name", p.str("name"));
                o.addProperty("today_qty", now);
                o.addProperty("yesterday_qty", before);
                o.addProperty("diff", now - before);
                out.add(o);
            }
        }
        return out;
    }

    /** DeliveryResoponse data: the day's changes grouped by area. */
    private static JsonArray deliveryChanges(Business b, String day) {
        Map<String, JsonArray> areas = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (JsonObject change : changes(b, day)) {
            areas.computeIfAbsent(change.remove("area").getAsString(), k -> new JsonArray()).add(change);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonArray> area : areas.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", area.getKey());
            o.add("items", area.getValue());
            rows.add(o);
        }
        return rows;
    }

    /** ProductStatsResponse data: the subscriptions running in from..to, by area and customer. */
    private static JsonArray customerProducts(Business b, String from, String to) {
        List<JsonObject> list = new ArrayList<>();
        for (Table.Row s : b.subscriptions.live()) {
            Table.Row c = b.customers.find(s.num("customer_id"));
            Table.Row p = b.products.find(s.num("product_id"));
            if (c != null && p != null && s.dbl("qty") > 0 && s.str("start_date").compareTo(to) <= 0
                    && s.str("end_date").compareTo(from) >= 0) {
                JsonObject o = new JsonObject();
                o.addProperty("product_name", p.str("name"));
                o.addProperty("area", area(c));
                o.addProperty("customer_name", c.str("name"));
                o.addProperty("address", c.str("delivery_address"));
                o.addProperty("qty", s.dbl("qty"));
                o.addProperty("start_date", s.str("start_date"));
                o.addProperty("end_date", s.str("end_date"));
                o.addProperty("active_yn", Statuses.active(b, "customer", c.id, to) && Statuses.active(b, "product", p.id, to) ? 1 : 0);
                list.add(o);
            }
        }
        list.sort((x, y) -> (x.get("area").getAsString() + "\u0000" + x.get("customer_name").getAsString())
                .compareToIgnoreCase(y.get("area").getAsString() + "\u0000" + y.get("customer_name").getAsString()));
        JsonArray rows = new JsonArray();
        list.forEach(rows::add);
        return rows;
    }

    /**
     * Sales per product from..to (at most 62 days): name, total quantity and items {date,
     * customer_name, quantity} (the app reads whole quantities, so they are rounded).
     */
    private static JsonArray sales(Business b, String from, String to) {
        Map<Integer, JsonObject> products = new LinkedHashMap<>();
        LocalDate start = LocalDate.parse(from);
        for (LocalDate d = start; !d.isAfter(LocalDate.parse(to)) && !d.isAfter(start.plusDays(61)); d = d.plusDays(1)) {
            for (Table.Row s : delivered(b, d.toString())) {
                Table.Row p = b.products.find(s.num("product_id"));
                JsonObject o = products.computeIfAbsent(p.id, k -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", k);
                    row.addProperty("name", p.str("name"));
                    row.addProperty("total", 0.0);
                    row.add("items", new JsonArray());
                    return row;
                });
                o.addProperty("total", o.get("total").getAsDouble() + s.dbl("qty"));
                JsonObject item = new JsonObject();
                item.addProperty("date", d.toString());
                item.addProperty("customer_name", b.customers.find(s.num("customer_id")).str("name"));
                item.addProperty("quantity", Math.round(s.dbl("qty")));
                o.getAsJsonArray("items").add(item);
            }
        }
        JsonArray rows = new JsonArray();
        products.values().forEach(rows::add);
        return rows;
    }

    // ---- payment modes by date and area ----

    /**
     * WholePaymentModeNew: the filtered collections per day (newest first), per area and mode,
     * with totals. Date_Send {from_date, to_date, payment_mode 0 = all, area, date_range}; the
     * agent form names the collector as user_id or admin_id.
     */
    private JsonElement paymentModes(BackEnd.Request r) {
        String source = Agents.isAgent(r.business) ? String.valueOf(r.business.did)
                : !r.str("user_id").isEmpty() ? r.str("user_id") : r.str("admin_id");
        boolean created = r.str("date_range").equals("create_date");
        Map<String, Map<String, List<Collected>>> days = new TreeMap<>((x, y) -> y.compareTo(x));
        for (Collected c : filtered(scope(r), r.obj(), source)) {
            days.computeIfAbsent(Statuses.day(created ? c.created : c.recorded), k -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
                    .computeIfAbsent(area(c.customer), k -> new ArrayList<>()).add(c);
        }
        JsonArray data = new JsonArray();
        List<Collected> all = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<Collected>>> d : days.entrySet()) {
            List<Collected> ofDay = new ArrayList<>();
            JsonArray areas = new JsonArray();
            for (Map.Entry<String, List<Collected>> a : d.getValue().entrySet()) {
                JsonObject area = new JsonObject();
                area.addProperty("area", a.getKey());
                JsonArray modes = new JsonArray();
                for (JsonObject m : byMode(a.getValue())) {
                    JsonObject mode = new JsonObject();
                    mode.add("mode", m.get("mode"));
                    mode.add("amount", m.get("amount"));
                    mode.add("count", m.get("count"));
                    modes.add(mode);
                }
                area.add("mode", modes);
                area.add("mode_total", totals(a.getValue()));
                areas.add(area);
                ofDay.addAll(a.getValue());
            }
            JsonObject dayTotals = totals(ofDay);
            dayTotals.addProperty("date", d.getKey());
            dayTotals.add("data", areas);
            data.add(dayTotals);
            all.addAll(ofDay);
        }
        JsonObject totalList = totals(all);
        JsonArray modes = new JsonArray();
        byMode(all).forEach(modes::add);
        totalList.add("data", modes);
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("total_list", totalList);
        return o;
    }

    private static JsonObject totals(List<Collected> list) {
        double paid = 0;
        double discount = 0;
        double total = 0;
        for (Collected c : list) {
            paid += c.paid;
            discount += c.discount;
            total += c.total;
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_payments", Math.round(total * 100) / 100.0);
        o.addProperty("total_paid", Math.round(paid * 100) / 100.0);
        o.addProperty("total_discount", Math.round(discount * 100) / 100.0);
        o.addProperty("total_count", list.size());
        return o;
    }

    /** Per payment mode (by name): {mode, count, amount (paid), total_discount, total_payments}. */
    private static List<JsonObject> byMode(List<Collected> list) {
        Map<String, List<Collected>> modes = new TreeMap<>();
        for (Collected c : list) {
            String name = modeName(c.mode);
            modes.computeIfAbsent(name, k -> new ArrayList<>()).add(c);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, List<Collected>> m : modes.entrySet()) {
            JsonObject t = totals(m.getValue());
            JsonObject o = new JsonObject();
            o.addProperty("mode", m.getKey());
            o.add("count", t.get("total_count"));
            o.add("amount", t.get("total_paid"));
            o.add("total_discount", t.get("total_discount"));
            o.add("total_payments", t.get("total_payments"));
            out.add(o);
        }
        return out;
    }

    // ---- report files of the downloads screen ----

    private static final String[][] REPORT_FILES = {{"1", "xls", "Customer balances"}, {"1", "pdf", "Customer balances"},
            {"2", "xls", "Payments of this month"}, {"2", "pdf", "Payments of this month"}, {"3", "txt", "Customer contacts"},
            {"4", "xls", "Expenses of this month"}};

    /** A top-level array of DownloadItem {id, type, comment (the title), size (KB)}. */
    private JsonElement reportList(BackEnd.Request r) throws IOException {
        JsonArray list = new JsonArray();
        for (String[] report : REPORT_FILES) {
            Sheets.reply(r, report[1], report[2], reportRows(r, Integer.parseInt(report[0])));
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(report[0]));
            o.addProperty("type", report[1]);
            o.addProperty("comment", report[2]);
            o.addProperty("size", (r.file.length + 1023) / 1024);
            list.add(o);
        }
        r.file = null;
        return list;
    }

    /** Parameter {id, type}: the report file, built from the stored rows now. */
    private JsonElement reportFile(BackEnd.Request r) throws IOException {
        for (String[] report : REPORT_FILES) {
            if (report[0].equals(String.valueOf(r.num("id"))) && report[1].equals(r.str("type"))) {
                Sheets.reply(r, report[1], report[2], reportRows(r, r.num("id")));
                return null;
            }
        }
        throw new BackEnd.Refusal(404, "No such report");
    }

    private List<Map<String, Object>> reportRows(BackEnd.Request r, int id) {
        Business b = r.business;
        String today = BackEnd.today();
        JsonObject month = new JsonObject();
        month.addProperty("from_date", today.substring(0, 8) + "01");
        month.addProperty("to_date", today);
        JsonArray rows = new JsonArray();
        if (id == 2) {
            for (Collected c : filtered(b, month, "")) {
                JsonObject o = new JsonObject();
                o.addProperty("Date", c.recorded);
                o.addProperty("Customer", c.customer.str("name"));
                o.addProperty("Area", c.customer.str("locality"));
                o.addProperty("Mode", modeName(c.mode));
                o.addProperty("Paid", c.paid);
                o.addProperty("Discount", c.discount);
                o.addProperty("Total", c.total);
                rows.add(o);
            }
        } else if (id == 4) {
            for (Table.Row e : b.expenses.live()) {
                if (Statuses.day(e.str("date")).compareTo(BackEnd.str(month, "from_date")) >= 0) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Date", e.str("date"));
                    o.addProperty("Category", e.str("category"));
                    o.addProperty("Amount", e.dbl("amount"));
                    o.addProperty("Comment", e.str("comment"));
                    rows.add(o);
                }
            }
        } else {
            for (Table.Row c : b.customers.live()) {
                JsonObject o = new JsonObject();
                o.addProperty("Name", c.str("name"));
                o.addProperty("Mobile", c.str("mobile1"));
                o.addProperty("Area", c.str("locality"));
                if (id == 1) {
                    o.addProperty("Balance", c.dbl("balance_amount"));
                    o.addProperty("Last bill", c.str("last_bill_date"));
                    o.addProperty("Last payment", c.str("last_payment_timestamp"));
                } else {
                    o.addProperty("Address", c.str("delivery_address"));
                }
                rows.add(o);
            }
        }
        return Sheets.flatten(rows);
    }

    /** {status: 1 active, 0 inactive}: those customers (active today by Statuses) as an xlsx file. */
    private JsonElement activeInactive(BackEnd.Request r) throws IOException {
        Business b = scope(r);
        JsonArray rows = new JsonArray();
        for (Table.Row c : b.customers.live()) {
            if (Statuses.active(b, "customer", c.id, BackEnd.today()) == (r.num("status") == 1)) {
                JsonObject o = new JsonObject();
                o.addProperty("Name", c.str("name"));
                o.addProperty("Mobile", c.str("mobile1"));
                o.addProperty("Area", c.str("locality"));
                o.addProperty("Address", c.str("delivery_address"));
                o.addProperty("Balance", c.dbl("balance_amount"));
                rows.add(o);
            }
        }
        Sheets.reply(r, "xls", r.num("status") == 1 ? "Active customers" : "Inactive customers", Sheets.flatten(rows));
        return null;
    }

    // ---- shared ----

    /**
     * The business whose data the request reads: its own, or for a collection agent the owner's
     * with only the customers of the agent's areas (all of them when it has none).
     */
    private Business scope(BackEnd.Request r) {
        if (!Agents.isAgent(r.business)) {
            return r.business;
        }
        Business owner = Agents.ownerOf(store, r.business);
        Business view = new Business();
        view.did = owner.did;
        view.role = owner.role;
        view.profile = owner.profile;
        view.products = owner.products;
        view.subscriptions = owner.subscriptions;
        view.payments = owner.payments;
        view.transactions = owner.transactions;
        view.statuses = owner.statuses;
        view.complaints = owner.complaints;
        List<String> areas = Arrays.asList(BackEnd.str(r.business.profile, "area_list").toLowerCase().split("\\s*,\\s*"));
        for (Table.Row c : owner.customers.live()) {
            if (areas.contains("") || areas.contains(c.str("locality").trim().toLowerCase())) {
                view.customers.add(c.id, c.version, c.data);
            }
        }
        return view;
    }

    /** The payment mode's name as CollectPaymentActivity numbers them. */
    static String modeName(int mode) {
        return mode > 0 && mode < Payments.MODES.length ? Payments.MODES[mode] : "OTHERS";
    }

    private static String area(Table.Row customer) {
        return customer.str("locality").trim().isEmpty() ? NO_AREA : customer.str("locality").trim();
    }

    /** No filter for "" or "No Area"; "bl@nk" means customers without an area. */
    private static boolean inArea(Table.Row customer, String area) {
        return area.isEmpty() || area.equals("No Area") || area(customer).equalsIgnoreCase(area.trim());
    }
}
