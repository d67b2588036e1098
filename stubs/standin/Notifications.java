// Stand-in for the app's REST back end (tests and the start command): the notification feed of
// a business, made from what it stored (payments, bills, balance changes, customers added and
// deleted, expenses), newest first, searched and paged (ShopNotificationActivity).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Notifications {

    /** Notifications per page (?page=N). */
    static final int PAGE_SIZE = 20;

    /** Icon codes of NotificationListAdapter. */
    private static final int PAYMENT = 1, BILL = 2, ADDED = 3, EXPENSE = 4, DELETED = 5, BALANCE = 6;

    private Notifications() {
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        routes.auth("/api/notification/index", Notifications::index);
    }

    /** NotificationBody {search}: {notifications: [{created_at, message, type, record_timestamp}], current_page, last_page}. */
    private static JsonElement index(BackEnd.Request r) {
        Business b = r.business;
        Map<Integer, Table.Row> customers = new HashMap<>();
        for (Table.Row c : b.customers.since(0)) {
            customers.put(c.id, c);
        }
        List<JsonObject> all = new ArrayList<>();
        for (Table.Row c : customers.values()) {
            if (c.str("date").length() >= 10) {
                add(all, c.str("date").substring(0, 10) + " 00:00:00", ADDED, "Customer " + c.str("name") + " added");
            }
            if (c.deleted && !c.str("deleted_at").isEmpty()) {
                add(all, c.str("deleted_at"), DELETED, "Customer " + c.str("name") + " deleted");
            }
        }
        for (Table.Row p : b.payments.live()) {
            Table.Row c = customers.get(p.num("customer_id"));
            add(all, p.str("record_timestamp"), PAYMENT, "Payment of " + amount(p.dbl("payment_amount")) + " received from "
                    + (c == null ? "a customer" : c.str("name")) + " (" + Reports.modeName(p.num("payment_mode")) + ")");
        }
        for (Table.Row t : b.transactions.live()) {
            Table.Row c = customers.get(t.num("customer_id"));
            String name = c == null ? "a customer" : c.str("name");
            int type = t.num("txn_type_id");
            if (type == 1 || type == 4) {
                add(all, t.str("txn_timestamp"), BILL, "Bill of " + amount(t.dbl("txn_amount")) + " for " + name);
            } else if (type == 3) {
                add(all, t.str("txn_timestamp"), BALANCE, "Balance of " + name + " changed to " + amount(t.dbl("current_balance")));
            } else if (type == 5) {
                add(all, t.str("txn_timestamp"), PAYMENT, "Payment of " + amount(t.dbl("txn_amount")) + " received from " + name);
            }
        }
        for (Table.Row e : b.expenses.live()) {
            add(all, e.str("date"), EXPENSE, "Expense of " + amount(e.dbl("amount")) + " for " + e.str("category"));
        }
        String search = r.str("search").toLowerCase();
        all.removeIf(n -> !search.isEmpty() && !n.get("message").getAsString().toLowerCase().contains(search));
        all.sort((x, y) -> y.get("record_timestamp").getAsString().compareTo(x.get("record_timestamp").getAsString()));
        int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        JsonArray notifications = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            notifications.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("notifications", notifications);
        o.addProperty("current_page", page);
        o.addProperty("last_page", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return o;
    }

    private static void add(List<JsonObject> list, String time, int type, String message) {
        if (Statuses.day(time).isEmpty()) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("created_at", time);
        o.addProperty("message", message);
        o.addProperty("type", type);
        o.addProperty("record_timestamp", time);
        list.add(o);
    }

    private static String amount(double value) {
        return String.format("%.2f", value);
    }
}
