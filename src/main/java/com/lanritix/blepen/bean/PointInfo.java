package com.lanritix.blepen.bean;

import com.lanritix.blepen.decode.XYInfo;

/**
 * One raw pen point on its code page, before it is decoded onto a paper: an XYInfo whose values
 * are still the received ones.
 */
public class PointInfo extends XYInfo {
    public PointInfo(int x, int y, int page, int pressureValue, long time, DotStatus dotStatus) {
        super(x, y, x, y, page, page, dotStatus, pressureValue, time);
    }
}
