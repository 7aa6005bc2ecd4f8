/*
 * Holds shared constants for the pen library, namely a log tag, a battery key and two broadcast
 * action strings, plus the isDebug switch that BleHCUtil.log checks.
 */
package com.lanritix.blepen;

public class BleConfig {
    public static final String TAG_PEN = "3inNut";
    public static final String KEY_BATTERY = "key_battery";
    public static final String RECEIVER_BATTERY_ACTION = "com.lanritix.android.action.blePenBattery";
    public static final String RECEIVER_BATTERY_CHANGE_ACTION = "com.lanritix.android.action.blePenBatteryChange";


    public static boolean isDebug = false;   //根据需要改变，如果需要打印调试信息

}
