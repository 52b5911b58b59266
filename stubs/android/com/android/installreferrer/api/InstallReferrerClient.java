// Stand-in for the Play install referrer client (an app-store service, served only as an AAR).
// No store is here: the answer is OK only with a referrer that a test's own call set, else
// FEATURE_NOT_SUPPORTED. It answers on the main thread, as the store's service does.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    private static String testReferrer;

    /** For tests only: the referrer the store would hand over, or null for none. */
    public static void setReferrerForTest(String referrer) {
        testReferrer = referrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(testReferrer != null
                        ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
            }
        });
    }

    public void endConnection() {
    }

    public ReferrerDetails getInstallReferrer() throws android.os.RemoteException {
        return new ReferrerDetails(testReferrer);
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }
}
