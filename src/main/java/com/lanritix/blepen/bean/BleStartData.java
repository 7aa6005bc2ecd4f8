package com.lanritix.blepen.bean;

/**
 * What a stroke's begin frame gives, handed to onWriteDownEvent.
 */
public class BleStartData {
    public long timeMS;
    public long beginTimeS;
    public long beginTimeMS;
    public int codeVal;

    public BleStartData(long timeMS, long beginTimeS, long beginTimeMS, int codeVal) {
        this.timeMS = timeMS;
        this.beginTimeS = beginTimeS;
        this.beginTimeMS = beginTimeMS;
        this.codeVal = codeVal;
    }

    public long getBeginTimeS() {
        return beginTimeS;
    }

    public long getBeginTimeMS() {
        return beginTimeMS;
    }
}
