// Stand-in for the app's REST back end (tests and the start command): one business account (a
// role of a login) with its profile and its data, each table versioned for the app's sync.
package standin;

import com.google.gson.JsonObject;

public final class Business {

    int did;
    String mobile;
    /** Role code as the app sends it ("3" newspaper, "5" cable, ...); "" until the new user picks one. */
    String role = "";
    /**
     * The profile as /api/profile/index answers it. The plan fields stay at the free plan
     * (plan_end_date ""); only a test may change them here.
     */
    public JsonObject profile = new JsonObject();
    int profileVersion;
    /** Blocked by the operator of the server (only tests set it): send-info answers 4. */
    public boolean blocked;
    /** Last version handed out for a change of this business's data. */
    int version;

    public Table customers = new Table();
    public Table hardware = new Table();
    public Table products = new Table();
    public Table rates = new Table();
    public Table subscriptions = new Table();
    public Table payments = new Table();
    /** Balance movements per customer: 1 bill, 2 payment, 3 adjustment, 4 shop bill, 5 shop payment. */
    public Table transactions = new Table();
    /** Saved bills (the bill as shown, its period and what it changed on the customer). */
    public Table bills = new Table();
    /** Date ranges of extra charges/discounts and of active/inactive status (customer, product, vendor). */
    public Table extras = new Table();
    public Table statuses = new Table();
    /** Customers' channel-change requests (cable) awaiting approval. */
    public Table channelRequests = new Table();
    /** Firebase tokens the devices registered (set-token). */
    public Table devices = new Table();
    /** Customer complaints {customer_id, message, status, agent_id}, their comments and the agents' activity log. */
    public Table complaints = new Table();
    public Table comments = new Table();
    public Table activities = new Table();
    /** Expenses {category, amount, date, comment, image} and customer documents {customer_id, name, image}. */
    public Table expenses = new Table();
    public Table documents = new Table();

    public int did() {
        return did;
    }

    public String role() {
        return role;
    }

    int bump() {
        return ++version;
    }
}
