/*
 * Stand-in for the Bluetooth LE library com.clj.fastble, which no registry here serves: written
 * from this project's callers.
 */
package com.clj.fastble.utils;

public class HexUtil {
    /**
     * Lower-case hex of each byte, with a space after each one when addSpace is true.
     */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
            if (addSpace) {
                sb.append(' ');
            }
        }
        return sb.toString().trim();
    }
}
