// Stand-in for the app's REST back end (tests and the start command): the paid-plan and online
// payment calls, all answering the free plan (no payment link, online payment not available,
// no gateway charges, no online transactions), and the referral screen (share text, counts of
// the businesses that signed up with this business's referral code).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class Plans {

    private static final String NOT_AVAILABLE = "Online payment is not available";

    private Plans() {
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        routes.auth("/api/agent/payment-link", r -> noLink());
        routes.auth("/api/company/payment-link", r -> noLink());
        for (String prefix : new String[]{"/api", "/api/cable", "/api/water"}) {
            routes.auth(prefix + "/customers/payment-link", Plans::noCustomerLink);
        }
        routes.auth("/api/balance/payment-link-without-renew", Plans::noCustomerLink);
        routes.auth("/api/user/user-suite-commission", r -> {
            JsonObject o = new JsonObject();
            o.add("maindata", new JsonArray());
            return o;
        });
        routes.auth("/api/users/online-transaction-paginate", Plans::onlineTransactions);
        routes.auth("/api/users/get-incoming-detail", r -> {
            JsonObject o = BackEnd.status(0, "Transaction not found");
            o.add("data", JsonNull.INSTANCE);
            return o;
        });
        routes.auth("/api/users/get-outgoing-detail", r -> {
            JsonObject o = BackEnd.status(0, "Transaction not found");
            o.add("data", new JsonArray());
            return o;
        });
        routes.auth("/api/deal", Plans::deal);
        routes.auth("/api/referrer/count-index", r -> inviteCounts(store, r));
        routes.get("/referral/terms", Plans::terms);
    }

    /** GetAgentCountAndPaymentResponse: status_code 0, no payment link (agents/companies are not sold). */
    private static JsonElement noLink() {
        JsonObject o = BackEnd.status(0, "Not available");
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /** PaymentLink {customer_id}: status_code 2 with the message (no link for a known customer). */
    private static JsonElement noCustomerLink(BackEnd.Request r) {
        Customers.customer(r, "customer_id");
        return BackEnd.status(2, NOT_AVAILABLE);
    }

    /** Online payments never happen here, so the list is empty and both totals 0. */
    private static JsonElement onlineTransactions(BackEnd.Request r) {
        JsonObject o = BackEnd.status(1, NOT_AVAILABLE);
        o.add("data", new JsonArray());
        o.addProperty("total_recieved", 0.0);
        o.addProperty("total_transferred", 0.0);
        o.addProperty("current_page", Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1"))));
        o.addProperty("last_page", 1);
        return o;
    }

    /** ReferalResponse: url of the referral terms page and the share text with the referral code. */
    private static JsonElement deal(BackEnd.Request r) {
        String code = BackEnd.str(r.business.profile, "referrer_code");
        JsonObject o = new JsonObject();
        o.addProperty("url", r.base + "referral/terms?code=" + code);
        o.addProperty("tagline", BackEnd.str(r.business.profile, "name") + " invites you to manage your customers, bills"
                + " and payments with this app. Use referral code " + code + " when you sign up.");
        return o;
    }

    /** InviteStatResponse: businesses whose sign-up referral is this code, and how many of them are paid. */
    private static JsonElement inviteCounts(Store store, BackEnd.Request r) {
        String code = BackEnd.str(r.business.profile, "referrer_code");
        int signedUp = 0;
        int paid = 0;
        for (Business other : store.businesses.values()) {
            if (other != r.business && !code.isEmpty() && BackEnd.str(other.profile, "referral").equalsIgnoreCase(code)) {
                signedUp++;
                paid += BackEnd.str(other.profile, "plan_end_date").isEmpty() ? 0 : 1;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("referrer_user_count", signedUp);
        data.addProperty("paid_user_count", paid);
        JsonObject o = BackEnd.status(1, "");
        o.add("data", data);
        return o;
    }

    /** The terms page the referral screen opens (GET, HTML). */
    private static JsonElement terms(BackEnd.Request r) {
        String code = r.query.getOrDefault("code", "").replaceAll("[^A-Za-z0-9]", "");
        r.file = ("<html><body><h3>Referral terms</h3><p>Share your referral code " + code + ". A business that enters it"
                + " when signing up is counted as invited by you. No reward is paid out by this server.</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        r.fileType = "text/html; charset=utf-8";
        return null;
    }
}
