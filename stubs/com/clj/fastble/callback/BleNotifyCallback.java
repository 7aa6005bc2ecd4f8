/*
 * Stand-in for the Bluetooth LE library com.clj.fastble, which no registry here serves: written
 * from this project's callers, over Android's own Bluetooth API.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * What BleManager.notify reports: notification on or failed, then each changed value.
 */
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
