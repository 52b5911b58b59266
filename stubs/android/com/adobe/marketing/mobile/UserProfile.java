// Stand-in for the Adobe mobile SDK (an ad data service, not served): registering does nothing.
package com.adobe.marketing.mobile;

public class UserProfile {
    public static void registerExtension() {
    }
}
