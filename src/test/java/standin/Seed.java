package standin;

import com.google.gson.JsonObject;

/**
 * Test data put into the stand-in as another device of the account would have sent it: an account of a given
 * role, customers and products.
 */
public final class Seed {
    private Seed() {
    }

    public static Business account(Store store, String mobile, String password, String role, String name) {
        synchronized (store) {
            Account account = store.newAccount(mobile, "+91");
            Business business = store.newBusiness(account);
            business.role = role;
            Profiles.create(business, account, new JsonObject(), name);
            account.registered = true;
            store.setPassword(account, password);
            return business;
        }
    }

    /** Another business line of the login of this mobile number, as "Add business" would add it. */
    public static Business line(Store store, String mobile, String role, String name) {
        synchronized (store) {
            Account account = store.account(mobile);
            Business business = store.newBusiness(account);
            business.role = role;
            Profiles.create(business, account, new JsonObject(), name);
            return business;
        }
    }

    /** A shop bill (type 4) or payment (type 5) of the customer on that day, as another device would have stored it. */
    public static void shopEntry(Store store, Business business, int customerId, int type, double amount, String date) {
        synchronized (store) {
            Table.Row txn = Payments.move(store, business, business.customers.find(customerId), type, 0, "",
                    type == 4 ? amount : -amount, date + " 10:00:00");
            txn.data.addProperty("txn_id", txn.id);
            txn.data.addProperty("date", date);
            txn.data.addProperty("description", "");
        }
    }

    /** A collection agent of the owner, working the given areas with the given permission codes. */
    public static Business agent(Store store, Business owner, String mobile, String password, String areas, int... permissions) {
        synchronized (store) {
            Account account = store.newAccount(mobile, "+91");
            store.setPassword(account, password);
            account.registered = true;
            Business agent = store.newBusiness(account);
            agent.role = "9";
            JsonObject p = new JsonObject();
            p.addProperty("did", agent.did);
            p.addProperty("mobileNo", mobile);
            p.addProperty("name", "Ravi");
            p.addProperty("parent_id", owner.did);
            p.addProperty("agent_status", 1);
            p.addProperty("area_list", areas);
            com.google.gson.JsonArray codes = new com.google.gson.JsonArray();
            for (int code : permissions) codes.add(code);
            p.add("permissions", codes);
            p.addProperty("timestamp", System.currentTimeMillis());
            agent.profile = p;
            agent.profileVersion = agent.bump();
            return agent;
        }
    }

    public static int customer(Store store, Business business, String name, String locality) {
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("bill_name", name);
        c.addProperty("mobile1", "9800000001");
        c.addProperty("locality", locality);
        c.addProperty("balance_amount", 0);
        c.addProperty("active_yn", 1);
        synchronized (store) {
            return business.customers.add(store.nextId(), business.bump(), c).id;
        }
    }

    public static int product(Store store, Business business, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("active_yn", 1);
        synchronized (store) {
            return business.products.add(store.nextId(), business.bump(), p).id;
        }
    }

    public static void subscription(Store store, Business business, int customerId, int productId, double qty, String from) {
        JsonObject s = new JsonObject();
        s.addProperty("customer_id", customerId);
        s.addProperty("product_id", productId);
        s.addProperty("qty", qty);
        s.addProperty("start_date", from);
        s.addProperty("end_date", "9999-12-31");
        synchronized (store) {
            business.subscriptions.add(store.nextId(), business.bump(), s);
        }
    }

    /** Ends every session of the login on the server side, as a logout elsewhere would. */
    public static void revokeSessions(Store store, String mobile) {
        synchronized (store) {
            Account account = store.account(mobile);
            for (Store.Session session : store.sessions.values()) {
                if (account.dids.contains(session.did)) session.revoked = true;
            }
        }
    }
}
