/*
 * Holds what a stroke's begin frame yields: a time in ms, the begin time split into seconds and
 * milliseconds, and an offline count.
 */
package com.lanritix.blepen.bean;

/**
 * What a stroke's begin frame gives, handed to onWriteDownEvent.
 */
public class BleStartData {
    public long timeMS;
    public long beginTimeS;
    public long beginTimeMS;
    public int offlineCount;

    public BleStartData(long timeMS, long beginTimeS, long beginTimeMS, int offlineCount) {
        this.timeMS = timeMS;
        this.beginTimeS = beginTimeS;
        this.beginTimeMS = beginTimeMS;
        this.offlineCount = offlineCount;
    }

    public long getBeginTimeS() {
        return beginTimeS;
    }

    public long getBeginTimeMS() {
        return beginTimeMS;
    }
}
