// Stand-in for the Adobe mobile SDK (an ad data service, not served).
package com.adobe.marketing.mobile;

public class AdobeError {
}
