// Stand-in for the app's REST back end (tests and the start command): the business lines of one
// login (a second business of another role for the same mobile, and the switch between them with a
// new token) and sister companies: role 12 businesses with a login of their own, linked to the
// business that added them (profile parent_id), within the free plan's company quota (none, so
// adding one is not available; a test may give a profile a companys_allowed value).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Companies {

    /** Role names by code, for the role list. */
    private static final Map<String, String> ROLE_NAMES = new HashMap<>();

    static {
        String[] names = {"3", "Newspaper", "4", "Shopkeeper", "5", "Cable operator", "6", "Water supplier", "7",
                "Milk supplier", "8", "Tiffin service", "9", "Collection agent", "11", "Internet provider", "12",
                "Sister company", "13", "Gym", "14", "Coaching", "15", "Rent", "16", "Dhobi"};
        for (int i = 0; i < names.length; i += 2) {
            ROLE_NAMES.put(names[i], names[i + 1]);
        }
    }

    private final Store store;

    private Companies(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Companies companies = new Companies(store);
        routes.auth("/api/users/user-switch-role", companies::roles);
        routes.auth("/api/users/multi-login-add", companies::addRole);
        routes.open("/api/users/multi-login-switch-auth", companies::switchRole);
        routes.auth("/api/company/index", companies::list);
        routes.auth("/api/company/add", companies::add);
        routes.auth("/api/company/login", companies::login);
    }

    /** The business of the request's token (for an agent its own, not its owner's). */
    private Business caller(BackEnd.Request r) {
        return store.business(r.session.did);
    }

    /** GetRoleResponse: the businesses of the caller's login {id: role code, name, distributor_name}. */
    private JsonElement roles(BackEnd.Request r) {
        JsonArray data = new JsonArray();
        for (int did : store.account(caller(r).mobile).dids) {
            Business b = store.business(did);
            if (b != null && !b.role.isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(b.role));
                o.addProperty("name", ROLE_NAMES.getOrDefault(b.role, b.role));
                o.addProperty("distributor_name", BackEnd.str(b.profile, "name"));
                data.add(o);
            }
        }
        JsonObject o = BackEnd.status(1, "");
        o.add("data", data);
        return o;
    }

    /** {role_name: code}: a new business of that role for the caller's login, with the caller's name and place. */
    private JsonElement addRole(BackEnd.Request r) {
        String role = r.str("role_name");
        Business caller = caller(r);
        Account account = store.account(caller.mobile);
        if (!Auth.ROLES.contains(role)) {
            return BackEnd.status(0, "Choose a business type");
        }
        for (int did : account.dids) {
            if (store.business(did) != null && role.equals(store.business(did).role)) {
                return BackEnd.status(0, "You already have this business");
            }
        }
        Business business = store.newBusiness(account);
        business.role = role;
        Profiles.create(business, account, caller.profile, BackEnd.str(caller.profile, "name"));
        BackEnd.log("did " + business.did + " (role " + role + ") added to " + account.mobile);
        return BackEnd.status(1, "Business added");
    }

    /**
     * {role_name: code}: a token for the login's business of that role. The app logs out first, so
     * the token it sends may have been logged out by itself; it is used up by the switch.
     */
    private JsonElement switchRole(BackEnd.Request r) {
        Store.Session old = r.token == null ? null : store.sessions.get(r.token);
        if (old == null || old.remoteLogout || System.currentTimeMillis() > old.expiresAt || store.business(old.did) == null) {
            throw new BackEnd.Refusal(401, "Unauthenticated");
        }
        for (int did : store.account(store.business(old.did).mobile).dids) {
            Business b = store.business(did);
            if (b != null && b.role.equals(r.str("role_name"))) {
                JsonObject o = Auth.loginAs(store, b, old.deviceId, "Welcome " + BackEnd.str(b.profile, "name"));
                if (BackEnd.num(o, "status_code") == 1) {
                    old.revoked = true;
                    old.expiresAt = 0;
                }
                return o;
            }
        }
        return BackEnd.status(0, "This account has no such business. Add it first.");
    }

    /** The business at the head of the caller's companies: its parent for a sister company, else itself. */
    private Business head(Business b) {
        Business parent = "12".equals(b.role) ? store.business(BackEnd.num(b.profile, "parent_id")) : null;
        return parent == null ? b : parent;
    }

    private List<Business> companiesOf(Business head) {
        List<Business> out = new ArrayList<>();
        for (Business b : store.businesses.values()) {
            if ("12".equals(b.role) && BackEnd.num(b.profile, "parent_id") == head.did) {
                out.add(b);
            }
        }
        return out;
    }

    /** CompanyList: the quota and the companies {id, name}; a sister company also gets its head. */
    private JsonElement list(BackEnd.Request r) {
        Business head = head(caller(r));
        List<Business> companies = companiesOf(head);
        JsonArray data = new JsonArray();
        if (head != caller(r)) {
            companies.add(0, head);
        }
        for (Business b : companies) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.did);
            o.addProperty("name", BackEnd.str(b.profile, "name"));
            data.add(o);
        }
        JsonObject quota = new JsonObject();
        quota.addProperty("companys_allowed", BackEnd.num(head.profile, "companys_allowed"));
        quota.addProperty("companys_used", companiesOf(head).size());
        quota.addProperty("rate_per_company", 0);
        JsonObject o = new JsonObject();
        o.add("companys", quota);
        o.add("data", data);
        return o;
    }

    /** CompanyModel {name, distributor_name, mobile, address, city, state, password, area}, within the quota. */
    private JsonElement add(BackEnd.Request r) {
        Business head = caller(r);
        if (head != head(head) || Agents.isAgent(head)) {
            return BackEnd.status(0, "Only the main business adds sister companies");
        }
        if (companiesOf(head).size() >= BackEnd.num(head.profile, "companys_allowed")) {
            return BackEnd.status(0, "Adding a sister company is not available on your plan");
        }
        String mobile = r.str("mobile").replaceAll("[\\s-]", "");
        String problem = r.str("name").isEmpty() ? "Enter the company name" : !mobile.matches("\\d{6,15}")
                ? "Enter a valid mobile number" : store.account(mobile) != null ? "This mobile number is already registered"
                : r.raw("password").length() < 6 ? "The password needs at least 6 characters" : null;
        if (problem != null) {
            return BackEnd.status(0, problem);
        }
        Account account = store.newAccount(mobile, store.account(head.mobile).countryCode);
        store.setPassword(account, r.raw("password"));
        account.registered = true;
        Business company = store.newBusiness(account);
        company.role = "12";
        Profiles.create(company, account, r.obj(), r.str("name"));
        company.profile.addProperty("address", r.str("address"));
        company.profile.addProperty("parent_id", head.did);
        for (String key : new String[]{"bill_type", "gst_type", "billing_type_flag"}) {
            company.profile.add(key, head.profile.get(key));
        }
        BackEnd.log("sister company " + mobile + " (did " + company.did + ") added by did " + head.did);
        return BackEnd.status(1, "Company added");
    }

    /** {id}: a token for a sister company of the caller's head, or for the head itself. */
    private JsonElement login(BackEnd.Request r) {
        Business head = head(caller(r));
        Business target = store.business(r.num("id"));
        if (target == null || (target != head && !companiesOf(head).contains(target))) {
            return BackEnd.status(0, "Company not found");
        }
        return Auth.loginAs(store, target, r.session.deviceId, "Welcome " + BackEnd.str(target.profile, "name"));
    }
}
