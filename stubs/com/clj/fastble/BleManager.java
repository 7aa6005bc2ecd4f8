/*
 * Stand-in for the Bluetooth LE library com.clj.fastble, which no registry here serves: written
 * from this project's callers, over Android's own Bluetooth API (BluetoothAdapter,
 * BluetoothLeScanner, BluetoothDevice.connectGatt, BluetoothGatt).
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for, connects to and talks with Bluetooth LE devices. Each connection runs one GATT
 * request at a time: a notify turns on the characteristic and its client configuration
 * descriptor; a write goes out in packets of PACKET_SIZE bytes.
 */
public class BleManager {
    public static final String TAG = "BleManager";
    /** How long a scan runs before it stops by itself. */
    public static final long SCAN_PERIOD = 10000L;
    public static final int PACKET_SIZE = 20;
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager instance;

    private Application context;
    private BluetoothAdapter adapter;
    private Handler handler;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000L;
    private long operateTimeout = 5000L;

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable stopScan = this::cancelScan;

    /** Every connection made or being made, by mac, the oldest connected first. */
    private final LinkedHashMap<String, Connection> connections = new LinkedHashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager bluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMs) {
        reConnectCount = count;
        reConnectInterval = intervalMs;
        return this;
    }

    public BleManager setConnectOverTime(long timeMs) {
        connectOverTime = timeMs;
        return this;
    }

    public BleManager setOperateTimeout(int timeMs) {
        operateTimeout = timeMs;
        return this;
    }

    private void log(String message) {
        if (log) {
            Log.i(TAG, message);
        }
    }

    public boolean isSupportBle() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        if (adapter != null) {
            adapter.enable();
        }
    }

    public void disableBluetooth() {
        if (adapter != null) {
            adapter.disable();
        }
    }

    // scan ===============================================

    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        bleScanCallback = callback;
        scanResults.clear();
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice bleDevice = new BleDevice(result.getDevice());
                for (BleDevice found : scanResults) {
                    if (found.getMac().equals(bleDevice.getMac())) {
                        return;
                    }
                }
                scanResults.add(bleDevice);
                callback.onScanning(bleDevice);
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed: " + errorCode);
                cancelScan();
            }
        };
        callback.onScanStarted(true);
        scanner.startScan(scanCallback);
        handler.postDelayed(stopScan, SCAN_PERIOD);
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /**
     * Stops the running scan and reports the devices it found.
     */
    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        handler.removeCallbacks(stopScan);
        scanState = BleScanState.STATE_IDLE;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        bleScanCallback.onScanFinished(new ArrayList<>(scanResults));
    }

    // connect ===============================================

    public void connect(String mac, BleGattCallback callback) {
        // Unlike FastBle, whose connect(String mac, ...) returns the BluetoothGatt and first
        // reports onConnectFail when Bluetooth is off, this stub returns nothing and connects
        // without checking the adapter state.
        BleDevice bleDevice = new BleDevice(adapter.getRemoteDevice(mac));
        callback.onStartConnect();
        Connection connection = new Connection(bleDevice, callback);
        connections.put(mac, connection);
        connection.connect();
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null && connection.connected) {
            connection.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            if (connection.connected) {
                connection.disconnect();
            }
        }
    }

    /**
     * Stops scanning, and disconnects and closes every connection.
     */
    public void destroy() {
        cancelScan();
        for (Connection connection : new ArrayList<>(connections.values())) {
            if (connection.gatt != null) {
                connection.gatt.disconnect();
            }
            connection.close();
        }
        connections.clear();
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.connected) {
                devices.add(connection.bleDevice);
            }
        }
        return devices;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && connection.connected;
    }

    // notify and write ===============================================

    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        connectionOf(bleDevice).enqueue(new Operation(serviceUuid, characteristicUuid) {
            @Override
            boolean request(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                return descriptor != null && gatt.setCharacteristicNotification(characteristic, true)
                        && gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        == BluetoothStatusCodes.SUCCESS;
            }

            @Override
            boolean answered(Connection connection) {
                connection.notifyCallbacks.put(UUID.fromString(characteristicUuid), callback);
                callback.onNotifySuccess();
                return true;
            }

            @Override
            void failed(BleException exception) {
                callback.onNotifyFailure(exception);
            }
        });
    }

    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data, BleWriteCallback callback) {
        int total = (data.length + PACKET_SIZE - 1) / PACKET_SIZE;
        connectionOf(bleDevice).enqueue(new Operation(serviceUuid, characteristicUuid) {
            int current;

            byte[] packet(int index) {
                return Arrays.copyOfRange(data, index * PACKET_SIZE, Math.min(data.length, (index + 1) * PACKET_SIZE));
            }

            @Override
            boolean request(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                return gatt.writeCharacteristic(characteristic, packet(current), characteristic.getWriteType())
                        == BluetoothStatusCodes.SUCCESS;
            }

            @Override
            boolean answered(Connection connection) {
                current++;
                callback.onWriteSuccess(current, total, packet(current - 1));
                return current >= total;
            }

            @Override
            void failed(BleException exception) {
                callback.onWriteFailure(exception);
            }
        });
    }

    /**
     * BleManager's connection to the device; for one connected elsewhere, BleManager opens its own.
     */
    private Connection connectionOf(BleDevice bleDevice) {
        // Where FastBle reports onNotifyFailure or onWriteFailure for a device it has no
        // connection to, this stub opens a connection and holds the request until services are
        // discovered.
        Connection connection = connections.get(bleDevice.getMac());
        if (connection == null) {
            connection = new Connection(bleDevice, null);
            connections.put(bleDevice.getMac(), connection);
            connection.connect();
        }
        return connection;
    }

    /**
     * One GATT request on a characteristic, repeated until answered says it is complete.
     */
    private abstract static class Operation {
        final String serviceUuid;
        final String characteristicUuid;

        Operation(String serviceUuid, String characteristicUuid) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }

        /** Sends the request; false when the gatt refuses it. */
        abstract boolean request(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /** The device answered the request; true when the operation is complete. */
        abstract boolean answered(Connection connection);

        abstract void failed(BleException exception);
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        /** Null for a connection opened only to notify or write on a device connected elsewhere. */
        final BleGattCallback callback;
        /** Null while not connecting or connected: callbacks of any other gatt are ignored. */
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        int retries;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final ArrayDeque<Operation> operations = new ArrayDeque<>();
        Operation current;
        final Runnable connectTimeout = () -> connectFailed("connect timeout");
        final Runnable operationTimeout = () -> operationAnswered(new BleException("operation timeout"));

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        void connect() {
            gatt = bleDevice.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            handler.postDelayed(connectTimeout, connectOverTime);
        }

        void disconnect() {
            activeDisconnect = true;
            gatt.disconnect();
        }

        void close() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(operationTimeout);
            connected = false;
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            List<Operation> pending = new ArrayList<>(operations);
            if (current != null) {
                pending.add(0, current);
            }
            operations.clear();
            current = null;
            for (Operation operation : pending) {
                operation.failed(new BleException("not connected"));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) {
                return;
            }
            log(bleDevice.getMac() + " state " + newState + ", status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!gatt.discoverServices()) {
                    connectFailed("service discovery failed");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (!connected) {
                    connectFailed("connect failed, status " + status);
                    return;
                }
                BluetoothGatt closed = gatt;
                connections.remove(bleDevice.getMac(), this);
                close();
                if (callback != null) {
                    callback.onDisConnected(activeDisconnect, bleDevice, closed, status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g != gatt || connected) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectFailed("service discovery failed, status " + status);
                return;
            }
            handler.removeCallbacks(connectTimeout);
            connected = true;
            connections.remove(bleDevice.getMac());
            connections.put(bleDevice.getMac(), this);
            if (callback != null) {
                callback.onConnectSuccess(bleDevice, gatt, status);
            }
            next();
        }

        void connectFailed(String why) {
            if (gatt == null) {
                return;
            }
            log(bleDevice.getMac() + ": " + why);
            handler.removeCallbacks(connectTimeout);
            gatt.close();
            gatt = null;
            if (retries < reConnectCount) {
                retries++;
                handler.postDelayed(this::connect, reConnectInterval);
                return;
            }
            connections.remove(bleDevice.getMac(), this);
            close();
            if (callback != null) {
                callback.onConnectFail(bleDevice, new BleException(why));
            }
        }

        /** Like a device's answers, the request goes out after the caller's own work. */
        void enqueue(Operation operation) {
            operations.add(operation);
            handler.post(this::next);
        }

        void next() {
            if (!connected || current != null || operations.isEmpty()) {
                return;
            }
            current = operations.poll();
            request();
        }

        void request() {
            handler.postDelayed(operationTimeout, operateTimeout);
            BluetoothGattService service = gatt.getService(UUID.fromString(current.serviceUuid));
            BluetoothGattCharacteristic characteristic = service == null ? null
                    : service.getCharacteristic(UUID.fromString(current.characteristicUuid));
            if (characteristic == null || !current.request(gatt, characteristic)) {
                operationAnswered(new BleException("request refused"));
            }
        }

        /** exception is null when the device answered with success. */
        void operationAnswered(BleException exception) {
            handler.removeCallbacks(operationTimeout);
            Operation operation = current;
            if (operation == null) {
                return;
            }
            if (exception == null && !operation.answered(this)) {
                request();
                return;
            }
            current = null;
            if (exception != null) {
                operation.failed(exception);
            }
            next();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (g == gatt) {
                operationAnswered(status == BluetoothGatt.GATT_SUCCESS ? null : new BleException("notify failed, status " + status));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (g == gatt) {
                operationAnswered(status == BluetoothGatt.GATT_SUCCESS ? null : new BleException("write failed, status " + status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
            if (g == gatt && notifyCallback != null) {
                notifyCallback.onCharacteristicChanged(value);
            }
        }
    }
}
