/*
 * Handles the packet that starts a stroke. It resets the shared point counter, reads the start
 * seconds, the milliseconds and an offline record count, and updates the static offline status
 * that WriteEndHandler reads. It then calls onStart with the joined time. The static fields change
 * before the null check, so they follow the packets even when there is no listener.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.BleHCUtil;
import com.lanritix.blepen.bean.OffLineDataStatus;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class WriteBeginHandler extends CmdHandler {
    public final String TAG = WriteBeginHandler.class.getSimpleName();
    /**
     * WriteHandler reads and increments this once per point, skipped points included.
     */
    public static int moveIndex;//点序号，每次书写开始时清零
    /**
     * WriteEndHandler reads this after onEnd to report FINISHED.
     */
    public static OffLineDataStatus offLineDataStatus = OffLineDataStatus.DEFAULT;
    public static boolean isOffline = false;

    public WriteBeginHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        try {
            moveIndex = 0;
            long beginTimeS = BleHCUtil.convertByteData(data, 1, 4, 0);
            long beginTimeMS = BleHCUtil.convertByteData(data, 5, 8, 0);
            // The count is at byte 13 in packets longer than 13 bytes and otherwise at byte 9; a
            // 9-byte packet has no count and keeps 0.
            int offlineStartIndex = data.length > 13 ? 13 : 9;
            long offlineCount = 0;
            if (data.length > offlineStartIndex) {
                offlineCount = BleHCUtil.convertByteData(data, offlineStartIndex, offlineStartIndex + 3, 0);
            }

            //离线条数大于0即为离线数据
            isOffline = offlineCount > 0;
            if (offlineCount > 0) {
                // Only a change of status is acted on: with counts 5, 4, 3, 2, TRANSITTING is
                // reported once, and a count of 1 sets FINISHED silently for WriteEndHandler to
                // report.
                OffLineDataStatus status = offlineCount <= 1 ? OffLineDataStatus.FINISHED : OffLineDataStatus.TRANSITTING;
                if (status != offLineDataStatus) {
                    offLineDataStatus = status;
                    if (status == OffLineDataStatus.TRANSITTING && onBlePenDataCallBack != null) {
                        onBlePenDataCallBack.onGetOfflineDataStatus(status);
                    }
                }
            } else {
                offLineDataStatus = OffLineDataStatus.DEFAULT;
            }

            // timeMS is the seconds followed by the milliseconds padded to at least 3 digits, so
            // 12 s and 5 ms give 12005. If the joined digits overflow a long, parseLong throws and
            // onStart is not called.
            String beginTimeMSStr = beginTimeMS + "";
            //毫秒不足3位要用0补齐
            int zeroCount = 3 - beginTimeMSStr.length();
            // A value with three or more digits stays as it is, since zeroCount is then 0 or
            // negative.
            for (int i = 0; i < zeroCount; i++) {
                beginTimeMSStr = "0" + beginTimeMSStr;
            }
            long timeMS = Long.parseLong(beginTimeS + beginTimeMSStr);

            if (onBlePenDataCallBack == null) {
                return;
            }
            onBlePenDataCallBack.onStart(timeMS, offlineCount, beginTimeS, beginTimeMS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
