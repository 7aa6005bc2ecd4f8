/*
 * Stand-in for the Bluetooth LE library com.clj.fastble, which no registry here serves: written
 * from this project's callers, over Android's own Bluetooth API.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * What BleManager.write reports: each packet written, with its number, the count and its bytes.
 */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
