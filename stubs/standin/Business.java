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
    /** Firebase tokens the devices registered (set-token). */
    public Table devices = new Table();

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
