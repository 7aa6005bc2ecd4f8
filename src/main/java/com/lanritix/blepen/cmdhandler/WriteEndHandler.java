/*
 * Handles the packet that ends a stroke. It reads beginTime and endTime from bytes 1-4 and 5-8,
 * joins the end seconds and milliseconds into one number, reads a data length and calls onEnd. It
 * then reports FINISHED when WriteBeginHandler has left the offline status at that value.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.BleHCUtil;
import com.lanritix.blepen.bean.OffLineDataStatus;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class WriteEndHandler extends CmdHandler {
    public WriteEndHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        try {
            int beginTime = BleHCUtil.convertByteData(data, 1, 4, 0);
            int endTime = BleHCUtil.convertByteData(data, 5, 8, 0);
            long endTimeS = BleHCUtil.convertByteData(data, 9, 12, 0);

            // Packets of 13 bytes or fewer report a timeMS of 0 and a dataLength of 0.
            int dataLength = 0;
            long timeMS = 0;
            if (data.length > 13) {
                // Built as in WriteBeginHandler: 7 s with 42 ms from bytes 13-16 gives 7042.
                String endTimeMSStr = BleHCUtil.convertByteData(data, 13, 16, 0) + "";
                //毫秒不足3位要用0补齐
                int zeroCount = 3 - endTimeMSStr.length();
                for (int i = 0; i < zeroCount; i++) {
                    endTimeMSStr = "0" + endTimeMSStr;
                }
                timeMS = Long.parseLong(endTimeS + endTimeMSStr);
                dataLength = BleHCUtil.convertByteData(data, 17, 20, 0);
            }
            if (onBlePenDataCallBack == null) {
                return;
            }
            onBlePenDataCallBack.onEnd(beginTime, endTime, timeMS, dataLength);
            // This runs after onEnd, so the listener sees the stroke end before the offline
            // finish; the status is not reset here, so each end packet reports FINISHED again
            // until a begin packet changes it.
            if (WriteBeginHandler.offLineDataStatus == OffLineDataStatus.FINISHED) {
                onBlePenDataCallBack.onGetOfflineDataStatus(WriteBeginHandler.offLineDataStatus);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
