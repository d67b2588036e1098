// Stand-in for the app's REST back end (tests and the start command): the in-memory data of the
// server (logins, businesses, sessions) that tests read in-process, optionally kept in a JSON file.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Store {

    /** One bearer token: the business it opens, until when, and whether it was logged out. */
    static final class Session {
        String token;
        int did;
        String deviceId;
        long expiresAt;
        boolean revoked;
        /** Revoked by a "log out on all devices" from another session: logout-info answers 7. */
        boolean remoteLogout;
    }

    private static final long OTP_VALID_MILLIS = 10 * 60 * 1000L;

    Map<String, Account> accounts = new LinkedHashMap<>();
    Map<Integer, Business> businesses = new LinkedHashMap<>();
    Map<String, Session> sessions = new HashMap<>();
    int nextDid = 1001;
    /** The app release offered by send-info: its version code and whether older versions must update. */
    public int latestVersion = Profiles.LATEST_VERSION;
    public boolean updateForced;
    int nextRowId = 1;

    private transient SecureRandom random = new SecureRandom();
    transient long tokenTtlMillis = Long.getLong("standin.tokenTtlSeconds", 24 * 3600L) * 1000L;

    /** The login of this mobile number (digits only, as the app sends it), or null. */
    public synchronized Account account(String mobile) {
        return accounts.get(mobile);
    }

    public synchronized Business business(int did) {
        return businesses.get(did);
    }

    /** The business a login opens (its first one), or null. */
    public synchronized Business businessOf(String mobile) {
        Account account = accounts.get(mobile);
        return account == null || account.dids.isEmpty() ? null : businesses.get(account.dids.get(0));
    }

    /** The last OTP issued for this number, or "" if none. */
    public synchronized String lastOtp(String mobile) {
        Account account = accounts.get(mobile);
        return account == null ? "" : account.lastOtp;
    }

    /** Lets every token of this login run out now (refresh-token still renews them). */
    public synchronized void expireTokens(String mobile) {
        Account account = accounts.get(mobile);
        for (Session session : sessions.values()) {
            if (account != null && account.dids.contains(session.did)) {
                session.expiresAt = 0;
            }
        }
    }

    Account newAccount(String mobile, String countryCode) {
        Account account = new Account();
        account.mobile = mobile;
        account.countryCode = countryCode;
        accounts.put(mobile, account);
        return account;
    }

    Business newBusiness(Account account) {
        Business business = new Business();
        business.did = nextDid++;
        business.mobile = account.mobile;
        businesses.put(business.did, business);
        account.dids.add(business.did);
        return business;
    }

    int nextId() {
        return nextRowId++;
    }

    String issueOtp(Account account) {
        String otp = String.format("%06d", rnd().nextInt(1000000));
        account.otp = otp;
        account.lastOtp = otp;
        account.otpExpiresAt = System.currentTimeMillis() + OTP_VALID_MILLIS;
        BackEnd.log("OTP for " + account.mobile + ": " + otp);
        return otp;
    }

    /** True if the OTP is the one issued last and still valid; a matching OTP is used up. */
    boolean takeOtp(Account account, String otp) {
        if (account.otp == null || otp == null || System.currentTimeMillis() > account.otpExpiresAt
                || !MessageDigest.isEqual(account.otp.getBytes(StandardCharsets.UTF_8), otp.trim().getBytes(StandardCharsets.UTF_8))) {
            return false;
        }
        account.otp = null;
        return true;
    }

    void setPassword(Account account, String password) {
        byte[] salt = new byte[16];
        rnd().nextBytes(salt);
        account.passwordSalt = hex(salt);
        account.passwordHash = hash(account.passwordSalt, password);
    }

    boolean checkPassword(Account account, String password) {
        return account.passwordHash != null && password != null
                && MessageDigest.isEqual(account.passwordHash.getBytes(StandardCharsets.UTF_8),
                hash(account.passwordSalt, password).getBytes(StandardCharsets.UTF_8));
    }

    Session newSession(Business business, String deviceId) {
        byte[] bytes = new byte[24];
        rnd().nextBytes(bytes);
        Session session = new Session();
        session.token = hex(bytes);
        session.did = business.did;
        session.deviceId = deviceId == null ? "" : deviceId;
        session.expiresAt = System.currentTimeMillis() + tokenTtlMillis;
        sessions.put(session.token, session);
        return session;
    }

    synchronized void save(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.write(tmp, gson().toJson(this).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    static Store load(Path file) throws IOException {
        if (file == null || !Files.exists(file)) {
            return new Store();
        }
        Store store = gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Store.class);
        store.tokenTtlMillis = Long.getLong("standin.tokenTtlSeconds", 24 * 3600L) * 1000L;
        return store;
    }

    private static Gson gson() {
        return new GsonBuilder().setPrettyPrinting().create();
    }

    private SecureRandom rnd() {
        if (random == null) {
            random = new SecureRandom();
        }
        return random;
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return hex(digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
