package com.lanritix.blepen.bean;

/**
 * One raw pen point on its code page, before it is decoded onto a paper.
 */
public class PointInfo {
    public int x;
    public int y;
    public int page;
    public int pressureValue;
    public long time;
    public DotStatus dotStatus;

    public PointInfo(int x, int y, int page, int pressureValue, long time, DotStatus dotStatus) {
        this.x = x;
        this.y = y;
        this.page = page;
        this.pressureValue = pressureValue;
        this.time = time;
        this.dotStatus = dotStatus;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPage() {
        return page;
    }

    public int getPressureValue() {
        return pressureValue;
    }

    public long getTime() {
        return time;
    }

    public DotStatus getDotStatus() {
        return dotStatus;
    }
}
