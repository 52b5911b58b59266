/*
 * Computes a fingerprint of the app's signing certificate. It asks the package manager for the
 * package's signatures, hashes the first one with SHA-1 (Java's "SHA" name) and returns the digest
 * as Base64 without line breaks.
 */
package com.pridarix.mimeria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * The Base64 SHA digest of the app's signing certificate.
 */
public class hashKeyUtil {

    private final Context mContext;

    public hashKeyUtil(Context context) {
        mContext = context;
    }

    public String getHashKey() throws Exception {
        PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
        MessageDigest md = MessageDigest.getInstance("SHA");
        // Only the first certificate is hashed.
        md.update(info.signatures[0].toByteArray());
        return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
    }
}
