// Stand-in for the app's REST back end (tests and the start command): customers' complaints to a
// business (status open -> working -> resolved), logged from a customer, edited, assigned to one
// of its agents, commented on, archived and listed by status page by page; an agent lists and
// works the complaints assigned to it, on its owner's table.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

final class Complaints {

    /** Complaints per page of the lists. */
    static final int PAGE_SIZE = 20;

    private static final List<String> STATUSES = Arrays.asList("open", "working", "resolved");

    /** RaiseComplaintActivity's preset texts; the last one opens the typed complaint. */
    private static final String[] PRESETS = {"Service not received", "Wrong bill amount", "Payment not updated",
            "Poor quality of service", "Other complaint"};

    private final Store store;

    private Complaints(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Complaints complaints = new Complaints(store);
        routes.auth("/api/users/get-complaints", complaints::list);
        routes.auth("/api/agent/get-complaints", complaints::agentList);
        routes.auth("/api/users/add-message", complaints::add);
        routes.auth("/api/users/update-complaint-status", r -> complaints.setStatus(r, false));
        routes.auth("/api/agent/update-complaint-status", r -> complaints.setStatus(r, true));
        routes.auth("/api/users/update-message", complaints::edit);
        routes.auth("/api/users/complete-assign-agent", complaints::assign);
        routes.auth("/api/users/create-customer-comment", complaints::comment);
        routes.auth("/api/users/get-customer-comment", complaints::comments);
        routes.auth("/api/users/archive-messages", complaints::archive);
        routes.auth("/api/users/get-complaint-strings", r -> {
            JsonArray presets = new JsonArray();
            Arrays.stream(PRESETS).forEach(presets::add);
            return presets;
        });
    }

    /** The business whose complaints the caller works on (an agent's owner). */
    private Business owner(BackEnd.Request r) {
        return Agents.ownerOf(store, store.business(r.session.did));
    }

    /** The complaint the request names by key (404 if it is not one, or archived). */
    private Table.Row complaint(BackEnd.Request r, String key) {
        Table.Row row = owner(r).complaints.find(r.num(key));
        if (row == null) {
            throw new BackEnd.Refusal(404, "Complaint not found");
        }
        return row;
    }

    /** ?page=N {status}: the business's complaints of that status (all if empty), newest first. */
    private JsonElement list(BackEnd.Request r) {
        String status = r.str("status");
        return page(r, owner(r), row -> status.isEmpty() || row.str("status").equals(status));
    }

    /** {page, status, search, date_search, agent}: the complaints assigned to the calling agent. */
    private JsonElement agentList(BackEnd.Request r) {
        Business agent = store.business(r.session.did);
        if (!Agents.isAgent(agent)) {
            throw new BackEnd.Refusal(403, "Only collection agents use " + r.path);
        }
        Business owner = owner(r);
        String status = r.str("status");
        String search = r.str("search").toLowerCase();
        String day = r.str("date_search");
        return page(r, owner, row -> {
            JsonObject c = shown(owner, row);
            return row.num("agent_id") == agent.did && (status.isEmpty() || row.str("status").equals(status))
                    && (day.isEmpty() || row.str("created_at").startsWith(day))
                    && (search.isEmpty() || (BackEnd.str(c, "name") + " " + BackEnd.str(c, "message") + " "
                    + BackEnd.str(c, "customer_no")).toLowerCase().contains(search));
        });
    }

    /** GetComplaintsResponse: one page {data, current_page, last_page, per_page, total}; page from the URL or the body. */
    private JsonElement page(BackEnd.Request r, Business owner, Predicate<Table.Row> filter) {
        List<Table.Row> rows = owner.complaints.live();
        rows.removeIf(filter.negate());
        String sent = r.query.containsKey("page") ? r.query.get("page") : r.str("page");
        int page = Math.max(1, sent.matches("\\d+") ? Integer.parseInt(sent) : 1);
        JsonArray data = new JsonArray();
        for (int i = rows.size() - 1 - (page - 1) * PAGE_SIZE; i >= 0 && i > rows.size() - 1 - page * PAGE_SIZE; i--) {
            data.add(shown(owner, rows.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("current_page", page);
        o.addProperty("last_page", Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        o.addProperty("per_page", PAGE_SIZE);
        o.addProperty("total", rows.size());
        return o;
    }

    /** A complaint as the lists give it, with the customer's current name, number and address. */
    private static JsonObject shown(Business owner, Table.Row row) {
        JsonObject o = row.data.deepCopy();
        Table.Row customer = owner.customers.find(row.num("customer_id"));
        if (customer != null) {
            customerDetails(o, customer);
        }
        return o;
    }

    private static void customerDetails(JsonObject o, Table.Row customer) {
        o.addProperty("name", customer.str("name"));
        o.addProperty("customer_no", customer.str("mobile1"));
        o.addProperty("email", customer.str("email"));
        o.addProperty("billing_address", customer.str("billing_address").isEmpty()
                ? customer.str("delivery_address") : customer.str("billing_address"));
    }

    /** {customer_id, message, status, agent_id ("" or 0 for none)}. */
    private JsonElement add(BackEnd.Request r) {
        Business owner = owner(r);
        Table.Row customer = owner.customers.find(r.num("customer_id"));
        String status = r.str("status").isEmpty() ? "open" : r.str("status").toLowerCase();
        int agentId = r.num("agent_id");
        String problem = customer == null ? "Customer not found" : r.str("message").isEmpty() ? "Type the complaint"
                : !STATUSES.contains(status) ? "Unknown status " + status
                : agentId != 0 && Agents.agentOf(store, owner, agentId) == null ? "Agent not found" : null;
        if (problem != null) {
            return BackEnd.status(0, problem);
        }
        JsonObject data = new JsonObject();
        data.addProperty("customer_id", customer.id);
        customerDetails(data, customer);
        data.addProperty("message", r.str("message"));
        data.addProperty("status", status);
        data.addProperty("agent_id", agentId);
        data.addProperty("created_at", BackEnd.now());
        data.addProperty("updated_at", BackEnd.now());
        Table.Row row = owner.complaints.add(store.nextId(), owner.bump(), data);
        return BackEnd.status(1, "Complaint registered. Complaint no. " + row.id);
    }

    /**
     * {id, status}. The app takes any answer with a message as done, so refusals are HTTP errors.
     * An agent may change only the complaints assigned to it.
     */
    private JsonElement setStatus(BackEnd.Request r, boolean byAgent) {
        Table.Row row = complaint(r, "id");
        String status = r.str("status").toLowerCase();
        if (!STATUSES.contains(status)) {
            throw new BackEnd.Refusal(422, "Unknown status " + status);
        }
        if (byAgent && row.num("agent_id") != r.session.did) {
            throw new BackEnd.Refusal(403, "This complaint is not assigned to you");
        }
        row.data.addProperty("status", status);
        changed(r, row);
        return BackEnd.status(1, "Complaint marked as " + status);
    }

    /** {update_id, id, message}: a new text of the complaint (refusals are HTTP errors, as for the status). */
    private JsonElement edit(BackEnd.Request r) {
        Table.Row row = complaint(r, "id");
        if (r.str("message").isEmpty()) {
            throw new BackEnd.Refusal(422, "Type the complaint");
        }
        row.data.addProperty("message", r.str("message"));
        changed(r, row);
        return BackEnd.status(1, "Complaint updated");
    }

    /** {agent_id ("0" for none), complete_id (the complaint)}. */
    private JsonElement assign(BackEnd.Request r) {
        Business owner = owner(r);
        Table.Row row = owner.complaints.find(r.num("complete_id"));
        Business agent = Agents.agentOf(store, owner, r.num("agent_id"));
        if (row == null || (agent == null && r.num("agent_id") != 0)) {
            return BackEnd.status(0, row == null ? "Complaint not found" : "Agent not found");
        }
        row.data.addProperty("agent_id", agent == null ? 0 : agent.did);
        changed(r, row);
        return BackEnd.status(1, agent == null ? "The complaint has no agent now"
                : "Complaint assigned to " + BackEnd.str(agent.profile, "name"));
    }

    private void changed(BackEnd.Request r, Table.Row row) {
        row.data.addProperty("updated_at", BackEnd.now());
        row.data.addProperty("updated_by", r.session.did);
        row.version = owner(r).bump();
    }

    /** {user_id, complaints_id, comments}: a comment by the caller (owner or agent). */
    private JsonElement comment(BackEnd.Request r) {
        Business owner = owner(r);
        Table.Row row = owner.complaints.find(r.num("complaints_id"));
        if (row == null || r.str("comments").isEmpty()) {
            return BackEnd.status(0, row == null ? "Complaint not found" : "Type a comment");
        }
        JsonObject data = new JsonObject();
        data.addProperty("complaints_id", row.id);
        data.addProperty("comments", r.str("comments"));
        data.addProperty("user_id", r.session.did);
        data.addProperty("user_name", BackEnd.str(store.business(r.session.did).profile, "name"));
        data.addProperty("created_at", BackEnd.now());
        owner.comments.add(store.nextId(), owner.bump(), data);
        return BackEnd.status(1, "Comment added");
    }

    /** {complaints_id}: the complaint's comments, oldest first. */
    private JsonElement comments(BackEnd.Request r) {
        Table.Row row = complaint(r, "complaints_id");
        JsonArray data = new JsonArray();
        for (Table.Row comment : owner(r).comments.live()) {
            if (comment.num("complaints_id") == row.id) {
                data.add(comment.data.deepCopy());
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** {type "complaint" or "request" (a channel-change request), id}: the row leaves its list. */
    private JsonElement archive(BackEnd.Request r) {
        Business owner = owner(r);
        String type = r.str("type");
        Table table = "complaint".equals(type) ? owner.complaints : "request".equals(type) ? owner.channelRequests : null;
        Table.Row row = table == null ? null : table.find(r.num("id"));
        if (row == null) {
            return BackEnd.status(0, "Nothing to archive");
        }
        row.deleted = true;
        row.data.addProperty("archived_at", BackEnd.now());
        changed(r, row);
        return BackEnd.status(1, "complaint".equals(type) ? "Complaint archived" : "Request archived");
    }
}
