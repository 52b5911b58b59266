// Stand-in for the Treasure Data SDK's callback (the SDK is not served).
package com.treasuredata.android;

public interface TDCallback {
    void onSuccess();

    void onError(String errorCode, Exception e);
}
