package com.lanritix.blepen.bean;

/**
 * Pen battery level, as the battery handlers map it; sent as the key_battery extra.
 */
public enum BlePenBatteryStatus {
    LEVEL_FULL, LEVEL_2, LEVEL_3, LEVEL_LOW
}
