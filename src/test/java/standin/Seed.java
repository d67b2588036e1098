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

    /** A set-top box of the customer, as the server keeps it. */
    public static void hardware(Store store, Business business, int customerId, String stbIp) {
        JsonObject h = new JsonObject();
        h.addProperty("customer_id", customerId);
        h.addProperty("stb_ip", stbIp);
        synchronized (store) {
            business.hardware.add(store.nextId(), business.bump(), h);
        }
    }
}
