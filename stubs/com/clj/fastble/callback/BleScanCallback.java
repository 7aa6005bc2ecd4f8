/*
 * Stand-in for the Bluetooth LE library com.clj.fastble, which no registry here serves: written
 * from this project's callers, over Android's own Bluetooth API.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * What BleManager.scan reports: its start, each new device once, and the list found.
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
