/*
 * Listener for writing events: pen down, each move as a point mapped onto paper, pen up with raw
 * coordinates, and errors.
 */
package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.BleStartData;
import com.lanritix.blepen.decode.PaperXYInfo;

public interface OnGetBleDataCallBack {
    void onWriteDownEvent(BleStartData data);

    void onWriteMoveEvent(PaperXYInfo info);

    void onWriteUpEvent(int x, int y, long timeMS, int totalpresure);

    void onExceptionEvent(Exception e);
}
