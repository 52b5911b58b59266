// Stand-in for the Adobe mobile SDK (an ad data service, not served): registering does nothing.
package com.adobe.marketing.mobile;

public class Signal {
    public static void registerExtension() {
    }
}
