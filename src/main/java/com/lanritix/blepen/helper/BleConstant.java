/*
 * Holds four public static string constants: two key values and two IV values, grouped as pairs.
 */
package com.lanritix.blepen.helper;

public class BleConstant {
    /**
     * 解析书写坐标时配对使用的密钥参数。
     */
    public static final String ivD = "YOUR_IV_D";
    public static final String kD = "YOUR_KEY_D";

    public static final String key = "YOUR_KEY";
    public static final String iv = "YOUR_IV";
}
