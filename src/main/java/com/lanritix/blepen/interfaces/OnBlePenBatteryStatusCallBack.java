/*
 * Callback through which the pen's battery status is handed to a listener.
 */
package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.BlePenBatteryStatus;

public interface OnBlePenBatteryStatusCallBack {
    void onBlePenBatteryStatus(BlePenBatteryStatus blePenBatteryStatus);
}
