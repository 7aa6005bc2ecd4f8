/*
 * Stand-in for the Bluetooth LE library com.clj.fastble, which no registry here serves: written
 * from this project's callers, over Android's own Bluetooth API.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan or connected, known by its mac.
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device.getAddress();
    }
}
