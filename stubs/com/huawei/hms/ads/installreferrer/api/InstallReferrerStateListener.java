/*
 * A one-interface stand-in for Huawei's install-referrer API (com.huawei.hms.ads.installreferrer),
 * which is not served. Branch 5.2.0 names it without depending on it. ART verifies lazily and never
 * loads it; the JVM's verifier loads this interface when Branch's StoreReferrerUtils first reads
 * StoreReferrerHuaweiAppGallery, and without it Branch's session start (the first activity) throws
 * NoClassDefFoundError. InstallReferrerClient is deliberately absent, so Branch's classExists check
 * still skips the Huawei store.
 */
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
