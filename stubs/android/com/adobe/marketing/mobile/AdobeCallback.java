// Stand-in for the Adobe mobile SDK (an ad data service, not served).
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
