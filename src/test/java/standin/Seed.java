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
        c.addProperty("date", "2010-01-01");
        c.addProperty("last_bill_date", java.time.LocalDate.now().withDayOfMonth(1).minusDays(1).toString());
        synchronized (store) {
            return business.customers.add(store.nextId(), business.bump(), c).id;
        }
    }

    public static int product(Store store, Business business, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("active_yn", 1);
        p.addProperty("date", "2010-01-01");
        synchronized (store) {
            return business.products.add(store.nextId(), business.bump(), p).id;
        }
    }

    /** A fixed rate of the product from 2010 on: bill type 3 (daily) or 4 (fixed monthly). */
    public static void rate(Store store, Business business, int productId, double rate, int billType) {
        rate(store, business, productId, 51, rate, billType);
    }

    /** A rate of the product: frequency 1-31 date, 32-38 weekday, 39-50 month, 51 fixed; bill type 1-4 to match. */
    public static void rate(Store store, Business business, int productId, int frequency, double rate, int billType) {
        JsonObject r = new JsonObject();
        r.addProperty("product_id", productId);
        r.addProperty("frequency_id", frequency);
        r.addProperty("rate", rate);
        r.addProperty("rate_start_date", "2010-01-01");
        r.addProperty("rate_end_date", Subscriptions.OPEN_END);
        r.addProperty("product_bill_type_id", billType);
        synchronized (store) {
            business.rates.add(store.nextId(), business.bump(), r);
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

    /** A payment of the customer collected now (mode as CollectPaymentActivity numbers them), lowering its balance. */
    public static int payment(Store store, Business business, int customerId, double amount, int mode) {
        JsonObject p = new JsonObject();
        p.addProperty("customer_id", customerId);
        p.addProperty("payment_amount", amount);
        p.addProperty("paid_amount", amount);
        p.addProperty("discount_amount", 0);
        p.addProperty("payment_mode", mode);
        p.addProperty("record_timestamp", BackEnd.now());
        p.addProperty("created_at", BackEnd.now());
        synchronized (store) {
            int id = business.payments.add(store.nextId(), business.bump(), p).id;
            Payments.move(store, business, business.customers.find(customerId), 2, id, "Payment", -amount, BackEnd.now());
            return id;
        }
    }

    /** A bill of the amount raising the customer's balance (a balance-sheet row of type 1). */
    public static void bill(Store store, Business business, int customerId, double amount) {
        synchronized (store) {
            Payments.move(store, business, business.customers.find(customerId), 1, 0, "Bill", amount, BackEnd.now());
        }
    }

    /** The customer takes qty of the product from the start date (yyyy-MM-dd) on. */
    public static void subscription(Store store, Business business, int customerId, int productId, double qty, String start) {
        synchronized (store) {
            new Subscriptions(store).subscribe(business, customerId, productId, qty, start, Subscriptions.OPEN_END);
        }
    }

    /** An expense of the business on the date (yyyy-MM-dd HH:mm:ss), without a receipt image. */
    public static int expense(Store store, Business business, String category, double amount, String date, String comment) {
        JsonObject e = new JsonObject();
        e.addProperty("category", category);
        e.addProperty("amount", amount);
        e.addProperty("date", date);
        e.addProperty("comment", comment);
        e.addProperty("image", "");
        e.addProperty("record_timestamp", date);
        synchronized (store) {
            return business.expenses.add(store.nextId(), business.bump(), e).id;
        }
    }

    /** A complaint of the customer with status open, working or resolved; returns its id. */
    public static int complaint(Store store, Business business, int customerId, String message, String status) {
        return complaint(store, business, customerId, message, status, 0);
    }

    /** A complaint of the customer as the owner's other device logged it; agentId 0 for none. */
    public static int complaint(Store store, Business business, int customerId, String message, String status, int agentId) {
        JsonObject c = new JsonObject();
        c.addProperty("customer_id", customerId);
        c.addProperty("message", message);
        c.addProperty("status", status);
        c.addProperty("agent_id", agentId);
        c.addProperty("created_at", BackEnd.now());
        c.addProperty("updated_at", BackEnd.now());
        synchronized (store) {
            return business.complaints.add(store.nextId(), business.bump(), c).id;
        }
    }

    /** A comment on the complaint by the business's user. */
    public static void comment(Store store, Business business, int complaintId, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("complaints_id", complaintId);
        c.addProperty("comments", text);
        c.addProperty("user_id", business.did);
        c.addProperty("user_name", BackEnd.str(business.profile, "name"));
        c.addProperty("created_at", BackEnd.now());
        synchronized (store) {
            business.comments.add(store.nextId(), business.bump(), c);
        }
    }

    /** The customer takes one of the product from 2010 on. */
    public static void subscription(Store store, Business business, int customerId, int productId) {
        subscription(store, business, customerId, productId, 1, "2010-01-01");
    }

    /** A cash payment of the customer, collected now by the owner. */
    public static void payment(Store store, Business business, int customerId, double amount) {
        payment(store, business, customerId, amount, 1);
    }

    /** A login of the business on another device; returns its token. */
    public static String session(Store store, Business business) {
        synchronized (store) {
            return store.newSession(business, "other-device").token;
        }
    }

    /** Whether the session of this token was ended from another device (logout-info answers 7). */
    public static boolean loggedOutRemotely(Store store, String token) {
        synchronized (store) {
            return store.sessions.get(token).remoteLogout;
        }
    }

    /** An entry of the agent's activity log, as the agent's work through the /api/agent paths writes it. */
    public static void activity(Store store, Business owner, Business agent, String message) {
        JsonObject a = new JsonObject();
        a.addProperty("agent_id", agent.did);
        a.addProperty("type", 1);
        a.addProperty("message", message);
        a.addProperty("record_timestamp", BackEnd.now());
        synchronized (store) {
            owner.activities.add(store.nextId(), owner.bump(), a);
        }
    }

    /** A payment of the owner's customer collected today by the agent (source_id; the owner if agent is null), in the ledger. */
    public static void collectedBy(Store store, Business owner, Business agent, int customerId, double amount) {
        JsonObject p = new JsonObject();
        p.addProperty("customer_id", customerId);
        p.addProperty("payment_amount", amount);
        p.addProperty("paid_amount", amount);
        p.addProperty("payment_mode", 1);
        p.addProperty("record_timestamp", BackEnd.now());
        if (agent != null) p.addProperty("source_id", agent.did);
        synchronized (store) {
            int id = owner.payments.add(store.nextId(), owner.bump(), p).id;
            Payments.move(store, owner, owner.customers.find(customerId), 2, id, "Payment", -amount, BackEnd.now());
        }
    }

    /** A rate of the product from the day on: frequency 1-31 a date, 32-38 a weekday (Sunday first), 51 fixed. */
    public static void rate(Store store, Business business, int productId, int frequency, double rate, String from) {
        JsonObject r = new JsonObject();
        r.addProperty("product_id", productId);
        r.addProperty("frequency_id", frequency);
        r.addProperty("rate", rate);
        r.addProperty("rate_start_date", from);
        synchronized (store) {
            business.rates.add(store.nextId(), business.bump(), r);
        }
    }

    /** Sends one request to the stand-in as another device of the business would; returns the reply. */
    public static com.google.gson.JsonElement call(BackEnd backEnd, Business business, String path, com.google.gson.JsonElement body) {
        String token;
        synchronized (backEnd.store()) {
            token = backEnd.store().newSession(business, "seed").token;
        }
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:" + backEnd.port() + path)
                    .openConnection(java.net.Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Bearer " + token);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A set-top box (stb_ip) of the customer. */
    public static void hardware(Store store, Business business, int customerId, String stbIp) {
        JsonObject h = new JsonObject();
        h.addProperty("customer_id", customerId);
        h.addProperty("stb_ip", stbIp);
        synchronized (store) {
            business.hardware.add(store.nextId(), business.bump(), h);
        }
    }

    /** A customer's open channel-change request for the products (each {id, name, channel_price}). */
    public static int channelRequest(Store store, Business business, int customerId, int... productIds) {
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        JsonObject r = new JsonObject();
        r.addProperty("customer_id", customerId);
        r.addProperty("status", 0);
        synchronized (store) {
            for (int id : productIds) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("name", business.products.find(id).str("name"));
                item.addProperty("channel_price", business.products.find(id).dbl("channel_price"));
                items.add(item);
            }
            r.add("request_json", items);
            return business.channelRequests.add(store.nextId(), business.bump(), r).id;
        }
    }
}
