// Stand-in for the app's REST back end (tests and the start command): one login, keyed by mobile
// number. It owns one or more businesses (one per role) and holds the password hash and the OTP.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Account {

    String mobile;
    String countryCode;
    String passwordSalt;
    String passwordHash;
    /** True once the sign-up finished (add-user-details); until then the account is pending. */
    boolean registered;
    /** True once a pending account proved its number with an OTP. */
    boolean otpVerified;
    String otp;
    long otpExpiresAt;
    String lastOtp = "";
    /** Dids of the businesses of this login; the first one is opened at login. */
    List<Integer> dids = new ArrayList<>();

    public String mobile() {
        return mobile;
    }

    public boolean registered() {
        return registered;
    }

    /** The last OTP issued for this number (also printed to the log), used or not; "" if none. */
    public String lastOtp() {
        return lastOtp;
    }

    public List<Integer> dids() {
        return dids;
    }
}
