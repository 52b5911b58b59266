/*
 * Dimension keys: stringKey(3) gives "dimension3", and intKey returns the index unchanged.
 */
package com.soldelor.lgDataManager;

public class Dimension {

    public static String stringKey(int index) {
        return "dimension" + index;
    }

    public static Integer intKey(int index) {
        return index;
    }

}
