/*
 * One bit per target SDK. Combine them with | and test them with &; ALL equals 7.
 */
package com.soldelor.lgDataManager;

public final class BitFlag {

    public static final int GA = 1; // 001
    public static final int TD = 2; // 010
    public static final int DMP = 4; // 100
    public static final int ALL = GA | TD | DMP; // 111

}
