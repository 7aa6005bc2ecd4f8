/*
 * Decodes a pushed battery notification: when byte 0 is 1, byte 1 maps to a BlePenBatteryStatus as
 * in BatteryStatusHandler (1 LEVEL_2, 2 LEVEL_3, 3 LEVEL_LOW, else LEVEL_FULL), and
 * onBlePenBattery gets false as its second argument where the reply handler passes true.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.bean.BlePenBatteryStatus;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class NotifyHandler extends CmdHandler {
    public final String TAG = NotifyHandler.class.getSimpleName();
    public NotifyHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        // An empty packet, or a 1-byte packet whose byte 0 is 1, throws out of bounds; the catch
        // prints the trace and the callback is skipped.
        try {
            long msg = data[0] & 0xFF;
            if (msg == 1) {
                int battery = data[1] & 0xFF;

                if (onBlePenDataCallBack == null) {
                    return;
                }
                BlePenBatteryStatus status = BlePenBatteryStatus.LEVEL_FULL;
                if (battery == 1) {
                    status = BlePenBatteryStatus.LEVEL_2;
                } else if (battery == 2) {
                    status = BlePenBatteryStatus.LEVEL_3;
                } else if (battery == 3) {
                    status = BlePenBatteryStatus.LEVEL_LOW;
                }
                onBlePenDataCallBack.onBlePenBattery(status, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
