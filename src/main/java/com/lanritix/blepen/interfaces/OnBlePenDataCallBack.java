/*
 * Listener for events read from the pen. It receives a stroke's start with its offline count and
 * start times, each move and its end as raw ints, pen info, offline data status and length,
 * battery level, and exceptions.
 */
package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.BlePenBatteryStatus;
import com.lanritix.blepen.bean.BlePenInfo;
import com.lanritix.blepen.bean.OffLineDataStatus;

public interface OnBlePenDataCallBack {
    void onStart(long timeMS, long offlineCount, long beginTimeS, long beginTimeMS);

    void onMove(int x, int y, int codeVal, int pressure, int stNum);

    void onEnd(int x, int y, long timestamp, int pressure);

    void onExceptionEvent(Exception exception);

    void onGetBlePenInfo(BlePenInfo blePenInfo);

    void onGetOfflineDataStatus(OffLineDataStatus offLineDataStatus);

    void onGetOfflineDataLength(int length);

    void onBlePenBattery(BlePenBatteryStatus level,boolean isDistribute);
}
