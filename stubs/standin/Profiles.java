// Stand-in for the app's REST back end (tests and the start command): the business profile and
// settings, the app-version and device calls, server time, and the free-plan answers (no plan
// to buy, no payment link).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class Profiles {

    /** The version code of the app this stand-in serves: the release send-info offers unless a test sets another. */
    static final int LATEST_VERSION = 386;

    /** Keys /api/updateprofile may change (BhimPaytmModel, UpdateProfile); plan fields are not among them. */
    private static final List<String> EDITABLE = Arrays.asList("name", "send_msg", "address", "country", "state",
            "city", "gst_type", "bill_type", "bill_frequency", "generate_bill", "vendor_gst_no", "billing_type_flag",
            "mso", "signature_text", "data_show_on_date_range", "sms_shoot_days", "message_name", "message_number",
            "paytm", "vpa", "distributor_name", "office_contact_no", "office_timing", "pincode", "lat_lng",
            "nominee_name", "nominee_mobile", "nominee_address", "nominee_relation");

    private static final String[] TEXT_KEYS = {"address", "email_address", "signature_text", "paytm", "vpa",
            "vendor_gst_no", "mso", "office_contact_no", "message_name", "message_number", "invoice_pre_fix",
            "profile_img", "banner_img", "freshchat_restore_id", "parent_name", "parent_number", "nominee_name",
            "nominee_mobile", "nominee_address", "nominee_relation", "bank_acc_name", "bank_acc_no", "bank_ifsc",
            "pan_card_no", "pan_img", "address_proof_img", "address_proof_back", "feedback", "area_list",
            "sms_display_name", "sms_number", "plan_end_date", "plan_name"};

    private static final String[] ZERO_KEYS = {"bill_frequency", "generate_bill", "send_msg", "data_show_on_date_range",
            "sms_shoot_days", "rating_by_user", "playstore_rating", "grace_period", "customers_limit", "plan_id",
            "web_dashboard_yn", "sms_wallet_auth_active", "is_attached_to_nodal_status"};

    private final Store store;

    private Profiles(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Profiles profiles = new Profiles(store);
        routes.auth("/api/profile/index", profiles::index);
        routes.auth("/api/updateprofile", profiles::update);
        routes.auth("/api/user/update-user-account-details", profiles::updateAccount);
        routes.open("/api/users/send-info", profiles::versionInfo);
        routes.auth("/api/users/set-token", profiles::setToken);
        routes.auth("/api/users/store-rating", profiles::storeRating);
        routes.auth("/api/users/clear-token", profiles::clearToken);
        routes.auth("/api/user/restore-user-for-freshchat", profiles::restoreFreshchat);
        routes.auth("/api/customers/get-server-date-time", r -> serverTime());
        routes.auth("/api/users/get-renewal-payment-link", r -> noPaymentLink());
        routes.auth("/api/users/get-new-all-plans", r -> noPlans());
    }

    /** The profile of a business that just signed up: the form's values, the free plan, empty settings. */
    static void create(Business business, Account account, JsonObject form, String name) {
        JsonObject p = new JsonObject();
        for (String key : TEXT_KEYS) {
            p.addProperty(key, "");
        }
        for (String key : ZERO_KEYS) {
            p.addProperty(key, 0);
        }
        boolean cable = business.role.equals("5") || business.role.equals("11");
        p.addProperty("did", business.did);
        p.addProperty("mobileNo", account.mobile);
        p.addProperty("name", name);
        String distributor = BackEnd.str(form, "distributor_name");
        p.addProperty("distributor_name", distributor.isEmpty() ? name : distributor);
        for (String key : new String[]{"city", "state", "country", "pincode", "lat_lng"}) {
            p.addProperty(key, BackEnd.str(form, key));
        }
        p.addProperty("bill_type", cable ? 1 : 0);
        p.addProperty("gst_type", cable ? 1 : 0);
        String billing = BackEnd.str(form, "form_pref_billing_type").toLowerCase();
        p.addProperty("billing_type_flag", billing.contains("daily") ? 1 : billing.contains("month end") ? 4 : 0);
        p.addProperty("agent_status", 1);
        p.addProperty("is_attached_to_nodal", "0");
        p.add("office_timing", new JsonArray());
        p.addProperty("referrer_code", "CY" + business.did);
        for (String key : new String[]{"form_pref_no_of_customer", "form_pref_no_of_agent", "form_pref_billing_type",
                "whatsapp_consent", "referral"}) {
            p.addProperty(key, BackEnd.str(form, key));
        }
        business.profile = p;
        business.profileVersion = business.bump();
    }

    private JsonElement index(BackEnd.Request r) {
        JsonObject data = r.business.profile.deepCopy();
        data.addProperty("did", r.business.did);
        data.addProperty("mobileNo", r.business.mobile);
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("meta", BackEnd.meta(r.business.profileVersion));
        return o;
    }

    /** Merges the editable keys given; update_all_billing_detail 1 copies the bill settings to every customer. */
    private JsonElement update(BackEnd.Request r) {
        JsonObject body = r.obj();
        JsonObject p = r.business.profile;
        int changed = 0;
        for (String key : EDITABLE) {
            JsonElement value = body.get(key);
            if (value != null && !value.isJsonNull()) {
                p.add(key, value.deepCopy());
                changed++;
            }
        }
        if (changed == 0) {
            return BackEnd.status(0, "Nothing to update");
        }
        r.business.profileVersion = r.business.bump();
        if (BackEnd.num(body, "update_all_billing_detail") == 1) {
            for (Table.Row customer : r.business.customers.live()) {
                for (String key : new String[]{"bill_type", "bill_frequency", "generate_bill"}) {
                    customer.data.add(key, p.get(key).deepCopy());
                }
                customer.version = r.business.bump();
            }
        }
        return BackEnd.status(1, "Profile updated");
    }

    /** Credentials: the bank account (name, number, IFSC together) and/or the UPI id payments settle to. */
    private JsonElement updateAccount(BackEnd.Request r) {
        String[] bank = {"bank_acc_name", "bank_acc_no", "bank_ifsc"};
        int filled = 0;
        for (String key : bank) {
            filled += r.str(key).isEmpty() ? 0 : 1;
        }
        if ((filled > 0 && filled < bank.length) || (filled == 0 && r.str("vpa").isEmpty())) {
            throw new BackEnd.Refusal(422, "Give the bank account's name, number and IFSC, or a UPI id");
        }
        for (String key : new String[]{"bank_acc_name", "bank_acc_no", "bank_ifsc", "vpa"}) {
            r.business.profile.addProperty(key, r.str(key));
        }
        r.business.profileVersion = r.business.bump();
        return BackEnd.status(1, "Account details updated");
    }

    /**
     * status_code 4 for a blocked business (of the token sent), else 1 (forced) or 2 (optional update)
     * with the release offered; the app compares latest_version with its own.
     */
    private JsonElement versionInfo(BackEnd.Request r) {
        Store.Session session = r.token == null ? null : store.sessions.get(r.token);
        Business b = session == null ? null : store.business(session.did);
        JsonObject o = b != null && b.blocked ? BackEnd.status(4, "Your account has been blocked. Please contact support")
                : BackEnd.status(store.updateForced ? 1 : 2, "A new version of the app is available");
        o.addProperty("latest_version", store.latestVersion);
        return o;
    }

    private JsonElement setToken(BackEnd.Request r) {
        String token = r.str("fb_token");
        if (token.isEmpty()) {
            throw new BackEnd.Refusal(422, "fb_token is missing");
        }
        for (Table.Row row : r.business.devices.live()) {
            if (row.str("fb_token").equals(token) || (!r.str("device_id").isEmpty() && row.str("device_id").equals(r.str("device_id")))) {
                row.deleted = true;
                row.version = r.business.bump();
            }
        }
        r.business.devices.add(store.nextId(), r.business.bump(), r.obj().deepCopy());
        return BackEnd.status(1, "Token saved");
    }

    /** SendRatingData {rating_by_user 1-5, playstore_rating, feedback}: kept on the profile, which the sync brings back. */
    private JsonElement storeRating(BackEnd.Request r) {
        int stars = r.num("rating_by_user");
        if (stars < 1 || stars > 5) {
            return BackEnd.status(0, "Give 1 to 5 stars");
        }
        JsonObject p = r.business.profile;
        p.addProperty("rating_by_user", stars);
        p.addProperty("playstore_rating", r.num("playstore_rating"));
        p.addProperty("feedback", r.str("feedback"));
        r.business.profileVersion = r.business.bump();
        return BackEnd.status(1, "Thank you for your rating");
    }

    private JsonElement clearToken(BackEnd.Request r) {
        for (Table.Row row : r.business.devices.live()) {
            if (row.str("fb_token").equals(r.str("fb_token"))) {
                row.deleted = true;
                row.version = r.business.bump();
            }
        }
        return BackEnd.status(1, "Token cleared");
    }

    private JsonElement restoreFreshchat(BackEnd.Request r) {
        r.business.profile.addProperty("freshchat_restore_id", r.str("restoreId"));
        r.business.profileVersion = r.business.bump();
        return BackEnd.status(1, "Saved");
    }

    private static JsonElement serverTime() {
        JsonObject o = new JsonObject();
        o.addProperty("server_time", BackEnd.now());
        return o;
    }

    private static JsonElement noPaymentLink() {
        JsonObject o = BackEnd.status(0, "Not available");
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    private static JsonElement noPlans() {
        JsonObject o = new JsonObject();
        o.add("data", new JsonArray());
        return o;
    }
}
