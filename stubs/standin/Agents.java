// Stand-in for the app's REST back end (tests and the start command): collection agents (role 9).
// The owner adds them within the free plan's agent quota, lists, edits, (de)activates and deletes
// them, sets their permissions, resets their passwords, logs them out and reads their activity
// log. An agent is a login of its own (mobile and password) whose business has role 9 and the
// owner's did as profile parent_id; through the /api/agent/... paths it gets its permissions and
// the owner's customers of its areas and works on the owner's data (the owner's handlers run on
// the owner's business), and what it adds or deletes there goes into the owner's activity log.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Function;

final class Agents {

    /** Agents the free plan allows (no plan here sells more: the "get more" link is not available). */
    static final int FREE_AGENTS = 1;

    /** Permission names by code 69 + index, the order SharedPreferencesManager stores the codes in. */
    private static final List<String> PERMISSIONS = Arrays.asList("update subscription", "add customer",
            "delete customer", "edit customer", "edit billing", "customer status", "generate bill",
            "change payment date", "change billing dates", "edit bill", "adjust balance", "delete bill or payment",
            "add product", "delete product", "edit product rate", "collect payment", "edit product details",
            "show monthly collection");
    private static final int FIRST_PERMISSION = 69;

    /** Agent paths that do what the owner's path does, on the owner's business. */
    private static final String[][] AS_OWNER = {
            {"/api/agent/products/index", "/api/products/index"},
            {"/api/agent/customers/update", "/api/customers/update"},
            {"/api/agent/customers/lat-long-update", "/api/customers/lat-long-update"},
            {"/api/agent/delete-subscriptions", "/api/subscriptions/delete"},
            {"/api/agent/generate-bill", "/api/balance/generatebill"},
            {"/api/agent/generate-bill-from", "/api/balance/generatebill-from-date"},
            {"/api/agent/customers/show-bill", "/api/balance/bill"},
            {"/api/agent/customers/show-latest-bill", "/api/balance/latest-bill"},
            {"/api/agent/customers/bill-existence", "/api/customers/is-bill-available"},
            {"/api/agent/customers/balance-sheet", "/api/balance/index"},
            {"/api/agent/customers/show-payment", "/api/balance/payment"},
            {"/api/agent/customers/payment-link", "/api/customers/payment-link"}};

    private final Store store;
    private final BackEnd.Routes routes;

    private Agents(Store store, BackEnd.Routes routes) {
        this.store = store;
        this.routes = routes;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Agents agents = new Agents(store, routes);
        routes.auth("/api/agent/index", agents::list);
        routes.auth("/api/agent/count", agents::count);
        routes.auth("/api/agent/store", agents::add);
        routes.auth("/api/agent/update", agents::update);
        routes.auth("/api/agent/agent-status", agents::setStatus);
        routes.auth("/api/agent/get-available-permissions", r -> permissions(null));
        routes.auth("/api/agent/give-permissions", agents::givePermissions);
        routes.auth("/api/agent/reset-password", agents::resetPassword);
        routes.auth("/api/agent/delete", agents::delete);
        routes.auth("/api/users/all-agent-logout", agents::logOutAll);
        routes.auth("/api/agent/show-agent-activities", agents::activities);
        routes.auth("/api/agent/get-user-permissions", r -> permissions(agents.agent(r, true)));
        routes.auth("/api/agent/profile/index", agents::profile);
        routes.auth("/api/agent/customers/index", agents::customers);
        routes.auth("/api/agent/customers/get-hardware-details", agents::hardware);
        routes.auth("/api/agent/subscriptions/index", agents::subscriptions);
        for (String[] alias : AS_OWNER) {
            routes.auth(alias[0], r -> agents.asOwner(r, alias[1]));
        }
        routes.auth("/api/agent/customers/add", r -> agents.logged(r, "/api/customers/store", b -> b.customers, true, 3,
                (b, row) -> "Added customer " + row.str("name")));
        routes.auth("/api/agent/delete-customers", r -> agents.logged(r, "/api/customers/delete", b -> b.customers, false, 5,
                (b, row) -> "Deleted customer " + row.str("name")));
        routes.auth("/api/agent/payments/store", r -> agents.logged(r, "/api/payments/store", b -> b.payments, true, 1,
                (b, row) -> "Collected " + amount(row.dbl("payment_amount")) + " from " + customerName(b, row)));
        routes.auth("/api/agent/add-subscriptions", r -> agents.logged(r, "/api/subscriptions/store", b -> b.subscriptions, true, 3,
                (b, row) -> "Subscribed " + customerName(b, row) + " to " + productName(b, row) + " x "
                        + amount(row.dbl("qty")) + " from " + row.str("start_date")));
        routes.auth("/api/agent/save-generated-bill", r -> agents.logged(r, "/api/balance/save-edited-bill", b -> b.bills, true, 2,
                (b, row) -> "Saved a bill of " + amount(row.dbl("total")) + " for " + customerName(b, row)));
    }

    static boolean isAgent(Business b) {
        return b != null && "9".equals(b.role);
    }

    /** The business an agent works for; any other business works for itself. */
    static Business ownerOf(Store store, Business b) {
        if (!isAgent(b)) {
            return b;
        }
        Business owner = store.business(BackEnd.num(b.profile, "parent_id"));
        if (owner == null) {
            throw new BackEnd.Refusal(403, "The business of this agent no longer exists");
        }
        return owner;
    }

    /** The request, on the owner's business when an agent sends it to a path the owner's screens share. */
    static BackEnd.Request forOwner(Store store, BackEnd.Request r) {
        r.business = ownerOf(store, r.business);
        return r;
    }

    /** The owner's agent with this id (its did), or null. */
    static Business agentOf(Store store, Business owner, int id) {
        Business b = store.business(id);
        return isAgent(b) && BackEnd.num(b.profile, "parent_id") == owner.did ? b : null;
    }

    static List<Business> agentsOf(Store store, Business owner) {
        List<Business> out = new ArrayList<>();
        for (Business b : store.businesses.values()) {
            if (isAgent(b) && BackEnd.num(b.profile, "parent_id") == owner.did) {
                out.add(b);
            }
        }
        return out;
    }

    /**
     * The handler another area registered for path. BackEnd.Routes offers no lookup, so its map is
     * read by reflection; a path nobody serves is a 404.
     */
    @SuppressWarnings("unchecked")
    static BackEnd.Handler handler(BackEnd.Routes routes, String path) throws ReflectiveOperationException {
        Field field = BackEnd.Routes.class.getDeclaredField("authorised");
        field.setAccessible(true);
        BackEnd.Handler handler = ((Map<String, BackEnd.Handler>) field.get(routes)).get(path);
        if (handler == null) {
            throw new BackEnd.Refusal(404, "Not found: " + path);
        }
        return handler;
    }

    /** The agent that sent the request (403 for other logins and, if active is set, for a deactivated agent). */
    private Business agent(BackEnd.Request r, boolean active) {
        Business agent = store.business(r.session.did);
        if (!isAgent(agent)) {
            throw new BackEnd.Refusal(403, "Only collection agents use " + r.path);
        }
        if (active && BackEnd.num(agent.profile, "agent_status") != 1) {
            throw new BackEnd.Refusal(403, "Your account is deactivated. Please contact your admin.");
        }
        return agent;
    }

    /** The business managing agents: the caller itself, never an agent. */
    private Business manager(BackEnd.Request r) {
        Business b = store.business(r.session.did);
        if (isAgent(b)) {
            throw new BackEnd.Refusal(403, "Only the owner manages agents");
        }
        return b;
    }

    /** The caller's agent the request names by key, or a 404. */
    private Business named(BackEnd.Request r, String key) {
        Business agent = agentOf(store, manager(r), r.num(key));
        if (agent == null) {
            throw new BackEnd.Refusal(404, "Agent not found");
        }
        return agent;
    }

    /** GetAgentResponse: the agents (AgentModel) and no supervisors; agents list their colleagues. */
    private JsonElement list(BackEnd.Request r) {
        JsonArray data = new JsonArray();
        for (Business agent : agentsOf(store, ownerOf(store, store.business(r.session.did)))) {
            JsonObject p = agent.profile;
            JsonObject o = new JsonObject();
            o.addProperty("id", agent.did);
            o.addProperty("name", BackEnd.str(p, "name"));
            o.addProperty("mobile", agent.mobile);
            o.addProperty("area_list", BackEnd.str(p, "area_list"));
            o.addProperty("timestamp", p.get("timestamp").getAsLong());
            o.addProperty("role_name", 9);
            o.addProperty("agent_status", BackEnd.num(p, "agent_status"));
            data.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("data1", new JsonArray());
        return o;
    }

    /** The quota of the free plan and how much of it is used; no price to buy more. */
    private JsonElement count(BackEnd.Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("agents_allowed", FREE_AGENTS);
        data.addProperty("agents_used", agentsOf(store, manager(r)).size());
        data.addProperty("amount_per_agent", 0);
        JsonObject o = BackEnd.status(1, "");
        o.add("data", data);
        return o;
    }

    /** AddAgentActivity: {name, mobile, password, area_list:[areas], permissions:[names]}. */
    private JsonElement add(BackEnd.Request r) {
        Business owner = manager(r);
        if (agentsOf(store, owner).size() >= FREE_AGENTS) {
            return BackEnd.status(0, "Your plan allows " + FREE_AGENTS + " agent(s). More agents are not available on the free plan.");
        }
        String name = r.str("name");
        String mobile = r.str("mobile").replaceAll("[\\s-]", "");
        String problem = name.isEmpty() ? "Enter the agent's name" : !mobile.matches("\\d{10}") ? "Enter a valid 10 digit mobile number"
                : store.account(mobile) != null ? "This mobile number is already registered"
                : r.raw("password").length() < 6 ? "The password needs at least 6 characters" : null;
        if (problem != null) {
            return BackEnd.status(0, problem);
        }
        Account account = store.newAccount(mobile, store.account(owner.mobile).countryCode);
        store.setPassword(account, r.raw("password"));
        account.registered = true;
        Business agent = store.newBusiness(account);
        agent.role = "9";
        JsonObject p = new JsonObject();
        p.addProperty("did", agent.did);
        p.addProperty("mobileNo", mobile);
        p.addProperty("name", name);
        p.addProperty("parent_id", owner.did);
        p.addProperty("agent_status", 1);
        p.addProperty("area_list", areas(r.obj().get("area_list")));
        p.add("permissions", codes(r.obj().get("permissions")));
        p.addProperty("timestamp", System.currentTimeMillis());
        agent.profile = p;
        agent.profileVersion = agent.bump();
        BackEnd.log("agent " + mobile + " (did " + agent.did + ") added by did " + owner.did);
        return BackEnd.status(1, "Agent added");
    }

    /** AgentDetailActivity: {id, name, mobile, area_list}; a new mobile moves the agent's login. */
    private JsonElement update(BackEnd.Request r) {
        Business agent = named(r, "id");
        String name = r.str("name");
        String mobile = r.str("mobile").replaceAll("[\\s-]", "");
        if (name.isEmpty() || !mobile.matches("\\d{10}")) {
            return BackEnd.status(0, name.isEmpty() ? "Enter the agent's name" : "Enter a valid 10 digit mobile number");
        }
        if (!mobile.equals(agent.mobile)) {
            if (store.account(mobile) != null) {
                return BackEnd.status(0, "This mobile number is already registered");
            }
            Account account = store.accounts.remove(agent.mobile);
            account.mobile = mobile;
            store.accounts.put(mobile, account);
            for (int did : account.dids) {
                store.business(did).mobile = mobile;
            }
        }
        agent.profile.addProperty("name", name);
        agent.profile.addProperty("mobileNo", mobile);
        if (r.obj().has("area_list")) {
            agent.profile.addProperty("area_list", areas(r.obj().get("area_list")));
        }
        agent.profileVersion = agent.bump();
        return BackEnd.status(1, "Agent updated");
    }

    /** {id, agent_status 1|0}: a deactivated agent cannot log in and its app stops at its next profile pull. */
    private JsonElement setStatus(BackEnd.Request r) {
        Business agent = named(r, "id");
        int status = r.num("agent_status");
        if (!r.str("agent_status").matches("[01]")) {
            return BackEnd.status(0, "agent_status must be 1 or 0");
        }
        agent.profile.addProperty("agent_status", status);
        agent.profileVersion = agent.bump();
        return BackEnd.status(1, status == 1 ? "Agent activated" : "Agent deactivated");
    }

    /** {id, permissions:[names]} replaces the agent's permissions. */
    private JsonElement givePermissions(BackEnd.Request r) {
        Business agent = named(r, "id");
        agent.profile.add("permissions", codes(r.obj().get("permissions")));
        agent.profileVersion = agent.bump();
        return BackEnd.status(1, "Permissions saved");
    }

    private JsonElement resetPassword(BackEnd.Request r) {
        Business agent = named(r, "id");
        if (r.raw("password").length() < 6) {
            return BackEnd.status(0, "The password needs at least 6 characters");
        }
        store.setPassword(store.account(agent.mobile), r.raw("password"));
        return BackEnd.status(1, "Password changed");
    }

    /** Ends the agent's sessions and removes its login (the mobile may be used again). */
    private JsonElement delete(BackEnd.Request r) {
        Business agent = named(r, "id");
        logOut(agent);
        Account account = store.account(agent.mobile);
        account.dids.remove(Integer.valueOf(agent.did));
        if (account.dids.isEmpty()) {
            store.accounts.remove(agent.mobile);
        }
        store.businesses.remove(agent.did);
        return BackEnd.status(1, "Agent deleted");
    }

    /** {data:[agent ids]}: their devices learn of it from logout-info (7). */
    private JsonElement logOutAll(BackEnd.Request r) {
        Business owner = manager(r);
        JsonElement ids = r.obj().get("data");
        int count = 0;
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Business agent = agentOf(store, owner, id.getAsInt());
                if (agent != null) {
                    logOut(agent);
                    count++;
                }
            }
        }
        return BackEnd.status(1, count + " agent(s) logged out");
    }

    private void logOut(Business agent) {
        for (Store.Session session : store.sessions.values()) {
            if (session.did == agent.did && !session.revoked) {
                session.revoked = true;
                session.remoteLogout = true;
            }
        }
    }

    /** AgentActivityRequest {user_id, from_date, to_date, download}: the log newest first, or as xlsx. */
    private JsonElement activities(BackEnd.Request r) throws Exception {
        Business owner = manager(r);
        String from = r.str("from_date");
        String to = r.str("to_date");
        JsonArray data = new JsonArray();
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Table.Row> log = owner.activities.live();
        for (int i = log.size() - 1; i >= 0; i--) {
            Table.Row row = log.get(i);
            String day = row.str("record_timestamp").substring(0, 10);
            if (row.num("agent_id") == r.num("user_id") && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0)) {
                data.add(row.data.deepCopy());
                Map<String, Object> line = new LinkedHashMap<>();
                line.put("Time", row.str("record_timestamp"));
                line.put("Activity", row.str("message"));
                rows.add(line);
            }
        }
        if (r.num("download") == 1) {
            Sheets.reply(r, "xls", "Agent activity", rows);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** GetAllResponse: every permission {id, name}, or the codes granted to an agent {id}. */
    private static JsonElement permissions(Business agent) {
        JsonArray data = new JsonArray();
        for (int i = 0; i < PERMISSIONS.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", FIRST_PERMISSION + i);
            o.addProperty("name", PERMISSIONS.get(i));
            if (agent == null || agent.profile.getAsJsonArray("permissions").contains(o.get("id"))) {
                data.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Permission names (as the app sends them) or codes as a sorted array of codes; unknown ones are left out. */
    private static JsonArray codes(JsonElement sent) {
        Set<Integer> codes = new TreeSet<>();
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                String value = e.getAsString().trim();
                int index = PERMISSIONS.indexOf(value.toLowerCase());
                if (index >= 0) {
                    codes.add(FIRST_PERMISSION + index);
                } else if (value.matches("\\d+") && Integer.parseInt(value) >= FIRST_PERMISSION
                        && Integer.parseInt(value) < FIRST_PERMISSION + PERMISSIONS.size()) {
                    codes.add(Integer.parseInt(value));
                }
            }
        }
        JsonArray out = new JsonArray();
        codes.forEach(out::add);
        return out;
    }

    /** The areas as the app sends them (a list, or one text) as the comma separated text it reads back. */
    private static String areas(JsonElement sent) {
        List<String> out = new ArrayList<>();
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                out.add(e.getAsString().trim());
            }
        } else if (sent != null && sent.isJsonPrimitive()) {
            out.addAll(Arrays.asList(sent.getAsString().split("\\s*,\\s*")));
        }
        out.removeIf(String::isEmpty);
        return String.join(", ", out);
    }

    /** True if the customer's locality is one of the agent's areas; an agent without areas has all customers. */
    private static boolean inAreas(Business agent, Table.Row customer) {
        String areas = BackEnd.str(agent.profile, "area_list");
        if (areas.isEmpty()) {
            return true;
        }
        for (String area : areas.split("\\s*,\\s*")) {
            if (area.equalsIgnoreCase(customer.str("locality").trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The agent's profile: the owner's settings with the agent's name, mobile, areas and status,
     * and the owner as parent (a change of area_list makes the app pull its customers anew).
     */
    private JsonElement profile(BackEnd.Request r) {
        Business agent = agent(r, false);
        Business owner = ownerOf(store, agent);
        JsonObject data = owner.profile.deepCopy();
        for (String key : new String[]{"name", "area_list", "agent_status"}) {
            data.add(key, agent.profile.get(key));
        }
        data.addProperty("did", agent.did);
        data.addProperty("mobileNo", agent.mobile);
        data.addProperty("parent_name", BackEnd.str(owner.profile, "name"));
        data.addProperty("parent_number", owner.mobile);
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("meta", BackEnd.meta(owner.profileVersion + agent.profileVersion));
        return o;
    }

    /**
     * The owner's customer pull (paged with ?page=N as well) for the agent: customers outside its
     * areas are left out, and listed as deleted so the app drops them.
     */
    private JsonElement customers(BackEnd.Request r) throws Exception {
        Business agent = agent(r, true);
        Business owner = ownerOf(store, agent);
        Set<Integer> hidden = new HashSet<>();
        for (Table.Row row : owner.customers.since(r.num("version_number"))) {
            if (!row.deleted && !inAreas(agent, row)) {
                hidden.add(row.id);
            }
        }
        JsonObject o = asOwner(r, "/api/customers/index").getAsJsonObject();
        JsonElement customers = o.get("customers");
        JsonArray rows = customers.isJsonArray() ? customers.getAsJsonArray() : customers.getAsJsonObject().getAsJsonArray("data");
        for (Iterator<JsonElement> it = rows.iterator(); it.hasNext(); ) {
            if (hidden.contains(BackEnd.num(it.next().getAsJsonObject(), "id"))) {
                it.remove();
            }
        }
        hidden.forEach(o.getAsJsonArray("deleted")::add);
        if (o.has("inventory")) {
            onlyVisible(o.getAsJsonArray("inventory"), agent, owner);
        }
        return o;
    }

    /** The hardware of the changed customers, those of the agent's areas only. */
    private JsonElement hardware(BackEnd.Request r) throws Exception {
        Business agent = agent(r, true);
        JsonObject o = asOwner(r, "/api/cable/customers/get-hardware-details").getAsJsonObject();
        onlyVisible(o.getAsJsonArray("inventory"), agent, ownerOf(store, agent));
        return o;
    }

    /** The owner's subscription pull, those of the customers of the agent's areas only. */
    private JsonElement subscriptions(BackEnd.Request r) throws Exception {
        Business agent = agent(r, true);
        JsonObject o = asOwner(r, "/api/subscriptions/index").getAsJsonObject();
        onlyVisible(o.getAsJsonArray("subscriptions"), agent, ownerOf(store, agent));
        return o;
    }

    private static void onlyVisible(JsonArray hardware, Business agent, Business owner) {
        for (Iterator<JsonElement> it = hardware.iterator(); it.hasNext(); ) {
            Table.Row customer = owner.customers.find(BackEnd.num(it.next().getAsJsonObject(), "customer_id"));
            if (customer == null || !inAreas(agent, customer)) {
                it.remove();
            }
        }
    }

    /** Runs the owner's handler of path for the agent, on the owner's business. */
    private JsonElement asOwner(BackEnd.Request r, String path) throws Exception {
        r.business = ownerOf(store, agent(r, true));
        return handler(routes, path).handle(r);
    }

    /**
     * As asOwner, then logs each row the call added to the table (or, with added false, removed
     * from it) as an activity of the given type (1 payment, 3 addition, 5 deletion). Added rows
     * keep the agent's did as source_id, the collector the reports go by.
     */
    private JsonElement logged(BackEnd.Request r, String path, Function<Business, Table> table, boolean added, int type,
                               BiFunction<Business, Table.Row, String> text) throws Exception {
        Business agent = agent(r, true);
        Business owner = ownerOf(store, agent);
        Set<Integer> before = new HashSet<>();
        for (Table.Row row : table.apply(owner).live()) {
            before.add(row.id);
        }
        JsonElement reply = asOwner(r, path);
        for (Table.Row row : table.apply(owner).since(0)) {
            if (added ? !row.deleted && !before.contains(row.id) : row.deleted && before.contains(row.id)) {
                if (added) {
                    row.data.addProperty("source_id", agent.did);
                }
                JsonObject data = new JsonObject();
                data.addProperty("agent_id", agent.did);
                data.addProperty("type", type);
                data.addProperty("message", text.apply(owner, row));
                data.addProperty("record_timestamp", BackEnd.now());
                owner.activities.add(store.nextId(), owner.version, data);
            }
        }
        return reply;
    }

    private static String customerName(Business owner, Table.Row row) {
        Table.Row customer = owner.customers.find(row.num("customer_id"));
        return customer == null ? "customer " + row.num("customer_id") : customer.str("name");
    }

    private static String productName(Business owner, Table.Row row) {
        Table.Row product = owner.products.find(row.num("product_id"));
        return product == null ? "product " + row.num("product_id") : product.str("name");
    }

    private static String amount(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
