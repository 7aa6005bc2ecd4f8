/*
 * Decodes a battery reply: when byte 4 is 2, byte 5 is mapped to a BlePenBatteryStatus and sent to
 * onBlePenBattery with true as the second argument, and any other byte 4 is ignored.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.bean.BlePenBatteryStatus;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class BatteryStatusHandler extends CmdHandler {
    public BatteryStatusHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        // A packet that ends before byte 4, or before byte 5 when byte 4 is 2, throws out of
        // bounds; the catch prints it and no callback is made.
        try {
            int msg = data[4] & 0xFF;
            if (msg == 2) {
                int battery = data[5] & 0xFF;

                if (onBlePenDataCallBack == null) {
                    return;
                }
                // Level bytes 1, 2 and 3 give LEVEL_2, LEVEL_3 and LEVEL_LOW; any other value, 0
                // or 4 included, keeps LEVEL_FULL.
                BlePenBatteryStatus status = BlePenBatteryStatus.LEVEL_FULL;
                if (battery == 1) {
                    status = BlePenBatteryStatus.LEVEL_2;
                } else if (battery == 2) {
                    status = BlePenBatteryStatus.LEVEL_3;
                } else if (battery == 3) {
                    status = BlePenBatteryStatus.LEVEL_LOW;
                }
                onBlePenDataCallBack.onBlePenBattery(status, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
