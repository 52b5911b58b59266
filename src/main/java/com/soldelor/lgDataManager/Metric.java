/*
 * Metric keys: stringKey(2) gives "metric2", intKey(2) gives 10002, which lies above
 * AttributeKey's codes 1001 to 1010, and stringValue formats an int.
 */
package com.soldelor.lgDataManager;

public class Metric {

    public static String stringKey(int index) {
        return  "metric" + index;
    }

    public static Integer intKey(int index) {
        return index + 10000;
    }

    public static String stringValue(int value) {
        return String.valueOf(value);
    }

}
