// Stand-in for the app's REST back end (tests and the start command): sign-up, login by password
// or OTP, the bearer token (refresh, logout) and the forgot-password OTP.
//
// Refusals of a login-type call are HTTP 200 with status_code 0 and a message to show, as
// CompleteProfileActivity and Forgot_Password expect. Protocol:
//   verify-user-exist {mobile}           -> {status_code 1, user_exist 0|1, did}
//   signup {mobile, country_code}        -> sends an OTP (to the log); new numbers get a pending
//                                           account: {status_code 1, did, user_exist 0|1}
//   verify-otp {mobile, otp}             -> registered: LoginResponse with token; pending: the number
//                                           is verified, {status_code 1, did, new_user 1, token ""}
//   update-role-in-new-user {mobile, role_name}, then add-user-details (CompleteProfileActivity)
//                                        -> LoginResponse with token
//   login {mobile, password} or {mobile, otp} -> LoginResponse with token
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class Auth {

    /** Business roles a new account may pick (9 agent and 12 sub-company are made by their owners). */
    static final List<String> ROLES = Arrays.asList("3", "4", "5", "6", "7", "8", "11", "13", "14", "15", "16");

    private final Store store;

    private Auth(Store store) {
        this.store = store;
    }

    static void addRoutes(BackEnd.Routes routes, Store store) {
        Auth auth = new Auth(store);
        routes.open("/api/auth/verify-user-exist", auth::verifyUserExist);
        routes.open("/api/auth/signup", auth::signup);
        routes.open("/api/auth/verify-otp", auth::verifyOtp);
        routes.open("/api/auth/login", auth::login);
        routes.open("/api/auth/update-role-in-new-user", auth::updateRole);
        routes.open("/api/auth/add-user-details", auth::completeProfile);
        routes.open("/api/auth/refresh-token", auth::refreshToken);
        routes.open("/api/auth/logout", auth::logout);
        routes.open("/api/auth/logout-info", auth::logoutInfo);
        routes.open("/api/password/otp", auth::passwordOtp);
        routes.open("/api/password/reset", auth::passwordReset);
    }

    private JsonElement verifyUserExist(BackEnd.Request r) {
        String mobile = mobile(r);
        if (mobile == null) {
            return BackEnd.status(0, "Enter a valid mobile number");
        }
        Account account = store.account(mobile);
        boolean exists = account != null && account.registered;
        JsonObject o = BackEnd.status(1, exists ? "User exists" : "New user");
        o.addProperty("user_exist", exists);
        int did = account != null ? account.dids.get(0) : 0;
        o.addProperty("did", did);
        o.addProperty("user_id", did);
        return o;
    }

    private JsonElement signup(BackEnd.Request r) {
        String mobile = mobile(r);
        if (mobile == null) {
            return BackEnd.status(0, "Enter a valid mobile number");
        }
        Account account = store.account(mobile);
        if (account == null) {
            String code = r.str("country_code");
            account = store.newAccount(mobile, code.isEmpty() ? "+91" : (code.startsWith("+") ? code : "+" + code));
            store.newBusiness(account);
        }
        store.issueOtp(account);
        JsonObject o = BackEnd.status(1, "OTP sent to " + account.countryCode + " " + mobile);
        o.addProperty("did", account.dids.get(0));
        o.addProperty("mobileNo", mobile);
        o.addProperty("user_exist", account.registered ? 1 : 0);
        return o;
    }

    private JsonElement verifyOtp(BackEnd.Request r) {
        String mobile = mobile(r);
        Account account = mobile == null ? null : store.account(mobile);
        if (account == null) {
            return BackEnd.status(0, "This mobile number is not registered");
        }
        if (!store.takeOtp(account, r.str("otp"))) {
            return BackEnd.status(0, "Invalid OTP");
        }
        if (account.registered) {
            return loginResponse(store.businessOf(mobile), r.str("device_id"), "Login successful");
        }
        account.otpVerified = true;
        JsonObject o = BackEnd.status(1, "OTP verified");
        o.addProperty("did", account.dids.get(0));
        o.addProperty("mobileNo", mobile);
        o.addProperty("token", "");
        o.addProperty("role_name", "");
        o.addProperty("new_user", 1);
        return o;
    }

    private JsonElement login(BackEnd.Request r) {
        String mobile = mobile(r);
        Account account = mobile == null ? null : store.account(mobile);
        if (account == null || !account.registered) {
            return BackEnd.status(0, "This mobile number is not registered. Please sign up.");
        }
        String password = r.raw("password");
        String otp = r.str("otp");
        if (!password.isEmpty()) {
            if (!store.checkPassword(account, password)) {
                return BackEnd.status(0, "Wrong mobile number or password");
            }
        } else if (!otp.isEmpty()) {
            if (!store.takeOtp(account, otp)) {
                return BackEnd.status(0, "Invalid OTP");
            }
        } else {
            return BackEnd.status(0, "Enter your password");
        }
        return loginResponse(store.businessOf(mobile), r.str("device_id"), "Login successful");
    }

    /** RoleAdapter: a new user's pick of business; the app only looks at the HTTP status. */
    private JsonElement updateRole(BackEnd.Request r) {
        String mobile = mobile(r);
        Account account = mobile == null ? null : store.account(mobile);
        if (account == null) {
            throw new BackEnd.Refusal(404, "Unknown mobile number");
        }
        if (account.registered || !account.otpVerified) {
            throw new BackEnd.Refusal(403, account.registered ? "The role is already set" : "Verify the OTP first");
        }
        String role = r.str("role_name");
        if (!ROLES.contains(role)) {
            throw new BackEnd.Refusal(422, "Unknown role " + role);
        }
        store.businessOf(mobile).role = role;
        return BackEnd.status(1, "Role updated");
    }

    /** CompleteProfileActivity: finishes the sign-up of an OTP-verified number and logs it in. */
    private JsonElement completeProfile(BackEnd.Request r) {
        String mobile = mobile(r);
        Account account = mobile == null ? null : store.account(mobile);
        if (account == null) {
            return BackEnd.status(0, "Unknown mobile number");
        }
        if (account.registered) {
            return BackEnd.status(0, "This number is already registered. Please log in.");
        }
        if (!account.otpVerified) {
            return BackEnd.status(0, "Verify your mobile number with the OTP first");
        }
        Business business = store.businessOf(mobile);
        int userId = r.num("user_id");
        if (userId != 0 && userId != business.did) {
            return BackEnd.status(0, "Unknown user");
        }
        String role = r.str("role_name").isEmpty() ? business.role : r.str("role_name");
        if (!ROLES.contains(role)) {
            return BackEnd.status(0, "Choose your business type");
        }
        String name = r.str("name").isEmpty() ? r.str("distributor_name") : r.str("name");
        if (name.isEmpty()) {
            return BackEnd.status(0, "Enter your business name");
        }
        String password = r.raw("password");
        if (password.length() < 6) {
            return BackEnd.status(0, "The password needs at least 6 characters");
        }
        store.setPassword(account, password);
        business.role = role;
        Profiles.create(business, account, r.obj(), name);
        account.registered = true;
        BackEnd.log("signed up " + mobile + " as did " + business.did + ", role " + role);
        return loginResponse(business, r.str("device_id"), "Welcome " + name);
    }

    /** Renews a known token (also an expired one) in the Authorization header; 401 if unknown or logged out. */
    private JsonElement refreshToken(BackEnd.Request r) {
        Store.Session old = r.token == null ? null : store.sessions.get(r.token);
        if (old == null || old.revoked || store.business(old.did) == null) {
            throw new BackEnd.Refusal(401, "Unauthenticated");
        }
        old.revoked = true;
        Store.Session session = store.newSession(store.business(old.did), old.deviceId);
        r.replyHeaders.put("Authorization", "Bearer " + session.token);
        return BackEnd.status(1, "Token refreshed");
    }

    /**
     * Ends the session (all sessions of the login with logout_all 1). Always status 1, also for a
     * token that already ran out, because the app wipes its data only on status 1.
     */
    private JsonElement logout(BackEnd.Request r) {
        Store.Session session = r.token == null ? null : store.sessions.get(r.token);
        if (session != null) {
            session.revoked = true;
            // The device's push token goes with its session.
            Business business = store.business(session.did);
            for (Table.Row row : business.devices.live()) {
                if (!r.str("fb_token").isEmpty() && row.str("fb_token").equals(r.str("fb_token"))) {
                    row.deleted = true;
                    row.version = business.bump();
                }
            }
            if (r.num("logout_all") == 1) {
                Account account = store.account(store.business(session.did).mobile);
                for (Store.Session other : store.sessions.values()) {
                    if (other != session && !other.revoked && account.dids.contains(other.did)) {
                        other.revoked = true;
                        other.remoteLogout = true;
                    }
                }
            }
        }
        return BackEnd.status(1, "Logged out");
    }

    /** logout_status 7 tells a device that another device logged it out. */
    private JsonElement logoutInfo(BackEnd.Request r) {
        Store.Session session = r.token == null ? null : store.sessions.get(r.token);
        if (session == null || (session.revoked && !session.remoteLogout)
                || (!session.revoked && System.currentTimeMillis() > session.expiresAt)) {
            throw new BackEnd.Refusal(401, "Unauthenticated");
        }
        JsonObject o = BackEnd.status(1, "");
        JsonObject data = new JsonObject();
        data.addProperty("logout_status", session.remoteLogout ? 7 : 0);
        o.add("data", data);
        return o;
    }

    /** Forgot_Password: sends an OTP (to the log); passwordReset checks it, so it is not sent back. */
    private JsonElement passwordOtp(BackEnd.Request r) {
        if ("login".equals(r.str("otp_type"))) {
            // The login screen's OTP: a new number gets a pending account, and the OTP is checked here
            // by verify-otp, so it is not sent back.
            return signup(r);
        }
        String mobile = mobile(r);
        Account account = mobile == null ? null : store.account(mobile);
        if (account == null || !account.registered) {
            return BackEnd.status(0, "This mobile number is not registered");
        }
        store.issueOtp(account);
        return BackEnd.status(1, "OTP sent to " + account.countryCode + " " + mobile);
    }

    private JsonElement passwordReset(BackEnd.Request r) {
        String mobile = mobile(r);
        Account account = mobile == null ? null : store.account(mobile);
        if (account == null || !account.registered) {
            return BackEnd.status(0, "This mobile number is not registered");
        }
        String password = r.raw("password");
        if (password.length() < 6) {
            return BackEnd.status(0, "The password needs at least 6 characters");
        }
        if (!store.takeOtp(account, r.str("otp"))) {
            return BackEnd.status(0, "Invalid OTP");
        }
        store.setPassword(account, password);
        return BackEnd.status(1, "Password changed. Please log in again.");
    }

    /** The login answer for another business of the caller (role switch, company login), with a new token. */
    static JsonObject loginAs(Store store, Business business, String deviceId, String message) {
        return new Auth(store).loginResponse(business, deviceId, message);
    }

    /**
     * The full login answer for a business, with a new token. An agent (role 9) or sister company
     * (12) answers with the role and did of the business in its profile's parent_id; a deactivated
     * agent gets status 0.
     */
    private JsonObject loginResponse(Business business, String deviceId, String message) {
        if ("9".equals(business.role) && BackEnd.num(business.profile, "agent_status") != 1) {
            return BackEnd.status(0, "Your account is deactivated. Please contact your admin.");
        }
        Account account = store.account(business.mobile);
        Store.Session session = store.newSession(business, deviceId);
        JsonObject p = business.profile;
        JsonObject o = BackEnd.status(1, message);
        o.addProperty("token", session.token);
        o.addProperty("did", business.did);
        o.addProperty("mobileNo", business.mobile);
        o.addProperty("role_name", business.role);
        Business parent = store.business(BackEnd.num(p, "parent_id"));
        o.addProperty("parent_role", parent == null ? "0" : parent.role);
        o.addProperty("parent_id", parent == null ? "0" : String.valueOf(parent.did));
        o.addProperty("earnings", "0");
        o.addProperty("country_code", account.countryCode);
        o.addProperty("currency_name", "INR");
        o.addProperty("currency_symbol", "\u20b9");
        o.addProperty("currency_position", "left");
        o.addProperty("referral_code", BackEnd.str(p, "referrer_code"));
        for (String key : new String[]{"name", "signature_text", "paytm", "vpa", "state", "address", "bank_acc_name",
                "bank_acc_no", "bank_ifsc", "message_name", "message_number", "plan_end_date", "plan_name"}) {
            o.addProperty(key, BackEnd.str(p, key));
        }
        o.addProperty("billing_type_flag", BackEnd.num(p, "billing_type_flag"));
        o.addProperty("grace_period", BackEnd.num(p, "grace_period"));
        o.addProperty("plan_id", BackEnd.num(p, "plan_id"));
        return o;
    }

    /** The mobile number of the request as digits (a leading + and spaces dropped), or null if invalid. */
    private static String mobile(BackEnd.Request r) {
        String mobile = r.str("mobile").replaceAll("[\\s-]", "");
        return mobile.matches("\\d{6,15}") ? mobile : null;
    }
}
