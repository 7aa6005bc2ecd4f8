/*
 * Singleton that drives Bluetooth LE through FastBle's BleManager and registers itself as that
 * library's GATT callback. connect(mac) records the pending MAC. When the connection limit is
 * reached, it first disconnects the earliest device, and onDisConnected then connects the pending
 * MAC. onConnectSuccess stores the device and its gatt, keeps a write characteristic per MAC and
 * enables every notify characteristic. Notified bytes go to BleHelper.parseBlePenData. Command
 * methods build bytes with PackageData and send them via writeData to a given device or the
 * current one. The MAC-keyed maps, bleDeviceLastConnected and macNeedConnect are shared by all of
 * these paths.
 */
package com.lanritix.blepen.helper;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.BleHCUtil;
import com.lanritix.blepen.PackageData;
import com.lanritix.blepen.interfaces.CallBack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 藍牙管理類
 */
public class BleManagerHelper extends BleGattCallback {
    public static final String TAG = "BleManagerHelper";

    public static BleManagerHelper INSTANCE;

    /**
     * Same lazy double-checked singleton as BleHelper. The warning is logged only on later calls
     * while context is still null.
     */
    public static BleManagerHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (BleManagerHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BleManagerHelper();
                }
            }
        } else {
            if (context == null) {
                Log.e(TAG, "BleManagerHelper: 未初始化 init()");
            }
        }
        return INSTANCE;
    }

    /**
     * Set once by the first init with a non-null Application. exit does not clear it, so init
     * cannot run a second time.
     */
    public static Application context;

    /**
     * Decides whether exit disconnects all devices and whether close destroys BleManager. The
     * support, scan and connect methods call BleManager whatever its value.
     */
    public boolean useFastBle;
    /**
     * Request code given to startActivityForResult in initBlueScan; the caller matches it in its
     * activity result.
     */
    public static int REQUEST_BLE_CODE = 0x0001;
    /**
     * Device that commands go to when none is given. It is set on connect success or by
     * openBluetoothGattCharacteristic, and cleared on failure, disconnect and exit.
     */
    public BleDevice bleDeviceLastConnected;
    /**
     * Device count at which connect(mac) first disconnects the earliest device. With the default
     * 1, connecting pen B while pen A is connected disconnects A first.
     */
    public int limitConnectSize = 1;

    // 以下三个方法不做具体操作 仅回调
    public interface OnBleScanListener {
        void onScanStarted(boolean success);

        void onScanning(BleDevice result);

        void onScanFinished(List<BleDevice> scanResultList);
    }

    public OnBleScanListener onBleScanListener;

    /**
     * One listener shared by all devices. onOpenCharacteristicSuccess fires once for each notify
     * characteristic whose subscription succeeds, so it can fire several times per device.
     */
    public interface OnBleConnectListener {
        /**
         * 连接成功
         */
        void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

        /**
         * 连接失败
         */
        void onConnectFail(BleDevice bleDevice, BleException exception);

        /**
         * 断开连接
         */
        void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);

        /**
         * 开始连接的初始化准备
         */
        void onStartConnect();

        /**
         * 开启监听事件成功
         */
        void onOpenCharacteristicSuccess(BleDevice bleDevice);
    }

    public OnBleConnectListener onBleConnectListener;
    /**
     * Devices connected through this class's callback, keyed by MAC in insertion order. Its size
     * is compared with limitConnectSize, but the device to drop is taken from BleManager's own
     * list.
     */
    public LinkedHashMap<String, BleDevice> mpDevices = new LinkedHashMap<>();
    /**
     * Gatt per MAC, filled by operationEvent. Only close() closes and clears the entries.
     */
    public Map<String, BluetoothGatt> mpGatt = new HashMap<>();
    /**
     * One write characteristic per MAC, read by writeData. Nothing in this class removes entries.
     */
    public Map<String, BluetoothGattCharacteristic> mpWriteCharacteristic = new HashMap<>();

    /**
     * Drops both listeners and the device list, closes every stored gatt, then destroys BleManager
     * only in FastBle mode.
     */
    private void close() {
        onBleScanListener = null;
        onBleConnectListener = null;
        mpDevices.clear();
        if (mpGatt.size() > 0) {
            Set<String> mac = mpGatt.keySet();
            for (String s : mac) {
                mpGatt.get(s).close();
            }
            mpGatt.clear();
        }
        if (useFastBle) {
            BleManager.getInstance().destroy();
        }
    }

    /**
     * MAC of the connection still pending; empty when none is pending. It blocks a repeat
     * connect(mac) and drives the reconnect in onDisConnected. Success, failure and exit clear it.
     */
    public String macNeedConnect = "";

    /**
     * 断开设备并释放资源
     */
    public void exit() {
        //监听事件释放资源
        if (bleDeviceLastConnected != null) {
            bleDeviceLastConnected = null;
        }
        macNeedConnect = "";
        // A pending connect is dropped, so no disconnect reconnects and the same MAC can be
        // connected again. Devices are disconnected before close() destroys BleManager. context is
        // kept, so init() will not run again.
        if (useFastBle) {
            disconnectAllDevice();
        }
        close();
    }

    /**
     * 必须初始化。application 启动时初始化
     */
    public void init(Application context, boolean isFastBle) {
        // Runs once, like BleHelper.init. In FastBle mode it turns logging off and sets one
        // reconnect attempt 5000 ms apart. It also sets a 10000 ms connect timeout and a 5000 ms
        // operation timeout.
        if (BleManagerHelper.context == null) {
            if (context != null) {
                BleManagerHelper.context = context;
                this.useFastBle = isFastBle;
                if (isFastBle) {
                    //蓝牙操作类初始化
                    BleManager.getInstance().init(BleManagerHelper.context);
                    BleManager.getInstance()
                            .enableLog(false)
                            .setReConnectCount(1, 5000L)
                            .setConnectOverTime(10000L)
                            .setOperateTimeout(5000);
                }
            }
        }
    }


    /**
     * Reuses the current useFastBle value, which is false unless the field was set beforehand. So
     * this overload sets up BleManager only if that was done.
     */
    public void init(Application context) {
        init(context, useFastBle);
    }

    // set callback function start ===============================================

    public void setOnBleScanListener(OnBleScanListener onBleScanListener) {
        this.onBleScanListener = onBleScanListener;
    }

    private OnBleScanListener getOnBleScanListener() {
        return onBleScanListener;
    }

    public void setOnBleConnectListener(OnBleConnectListener onBleConnectListener) {
        this.onBleConnectListener = onBleConnectListener;
    }

    private OnBleConnectListener getOnBleConnectListener() {
        return onBleConnectListener;
    }

    // set callback function end ===============================================


    /**
     * 是否支持蓝牙
     *
     * @return true 支持，false不支持
     */
    public boolean isSupportBle() {
        return BleManager.getInstance().isSupportBle();
    }

    /**
     * 手机蓝牙是否已开启
     */
    public boolean isBlueEnable() {
        return BleManager.getInstance().isBlueEnable();
    }

    public void enableBluetooth() {
        BleManager.getInstance().enableBluetooth();
    }

    public void disableBluetooth() {
        BleManager.getInstance().disableBluetooth();
    }

    /**
     * 若没有开启蓝牙。让其开启
     */
    public void initBlueScan(Activity activity, OnBleScanListener onBleScanListener) {
        // If Bluetooth is off, it only launches the system discoverable request with
        // REQUEST_BLE_CODE. No scan starts, so the caller has to start one after the activity
        // result.
        if (isBlueEnable()) {
            startScan(onBleScanListener);

        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            activity.startActivityForResult(intent, REQUEST_BLE_CODE);
        }
    }

    public void startScan(OnBleScanListener onBleScanListener) {
        // Replaces the scan listener for every later scan event.
        setOnBleScanListener(onBleScanListener);
        startScan();
    }

    public void startScan() {
        // A running scan is cancelled first, so each call starts a fresh scan. The callbacks
        // re-read the listener for every event, so swapping or clearing it takes effect mid-scan.
        cancelScan();
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (getOnBleScanListener() == null)
                    return;

                getOnBleScanListener().onScanStarted(success);
            }

            @Override
            public void onScanning(BleDevice result) {
                if (getOnBleScanListener() == null)
                    return;

                getOnBleScanListener().onScanning(result);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (getOnBleScanListener() == null)
                    return;

                getOnBleScanListener().onScanFinished(scanResultList);
            }
        });
    }

    public void cancelScan() {
        // Cancels only while BleManager reports it is scanning.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    public void connect(String mac, OnBleConnectListener onBleConnectListenerInner) {
        // Replaces the shared connect listener for all devices before connecting.
        setOnBleConnectListener(onBleConnectListenerInner);
        connect(mac);
    }

    public void connect(BleDevice bleDevice, OnBleConnectListener onBleConnectListenerInner) {
        setOnBleConnectListener(onBleConnectListenerInner);
        connect(bleDevice);
    }

    public void disconnectAllDevice() {
        // Each resulting disconnect arrives in onDisConnected, which reconnects if a MAC is still
        // pending.
        BleManager.getInstance().disconnectAllDevice();
    }

    public void disconnectBleDevice() {
        if (bleDeviceLastConnected == null)
            return;

        disconnectBleDevice(bleDeviceLastConnected);
        // Cleared here at once, although onDisConnected clears it again when the disconnect
        // arrives.
        bleDeviceLastConnected = null;
    }

    public void disconnectBleDevice(BleDevice bleDevice) {
        BleManager.getInstance().disconnect(bleDevice);
    }

    public void connect(String mac, boolean needConnect) {
        // With true it skips both the duplicate check and the limit check and connects directly.
        // onDisConnected uses this to finish a pending connect. With false it behaves like
        // connect(mac).
        if (needConnect) {
            cancelScan();
            macNeedConnect = mac;
            BleManager.getInstance().connect(mac, this);
        } else {
            connect(mac);
        }
    }

    public void connect(BleDevice bleDevice) {
        String scanDeviceMac = bleDevice.getMac();
        connect(scanDeviceMac);
    }

    public void connect(String mac) {
        // A repeat call for the MAC already pending is ignored. After success or failure the
        // pending MAC is cleared, so a new call goes through.
        if (macNeedConnect.equals(mac)) {
            return;
        }

        cancelScan();
        macNeedConnect = mac;
        // 已达连接上限时先断开最早连接的设备，断开后再连接目标设备
        BleDevice bleDeviceFirstConnected = getBleDeviceFirstConnected();
        // Example with limit 1 and pen A in mpDevices: connect(B) stores B as pending and
        // disconnects A. onDisConnected for A then calls connect(B, true).
        if (bleDeviceFirstConnected != null && mpDevices.size() == limitConnectSize) {
            disconnectBleDevice(bleDeviceFirstConnected);
        } else {
            Log.i(TAG, "connect: ");
            BleManager.getInstance().connect(mac, this);
        }
    }

    public void setLimitConnectSize(int limitConnectSize) {
        this.limitConnectSize = limitConnectSize;
    }

    public int getLimitConnectSize() {
        return limitConnectSize;
    }

    public BleDevice getBleDeviceFirstConnected() {
        // First entry of BleManager's connected list, or null when nothing is connected.
        List<BleDevice> devices = getAllConnectedDevice();
        if (devices == null || devices.size() == 0)
            return null;

        return devices.get(0);
    }

    public BleDevice getBleDeviceConnected() {
        // Prefers the device recorded by this class and otherwise falls back to the last entry in
        // BleManager's list. It returns null when neither exists.
        if (bleDeviceLastConnected == null) {
            List<BleDevice> devices = getAllConnectedDevice();
            if (devices == null || devices.size() == 0) {
                return null;
            }

            return devices.get(devices.size() - 1);
        }
        return bleDeviceLastConnected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        return BleManager.getInstance().getAllConnectedDevice();
    }

    public boolean isConnected(BleDevice bleDevice) {
        return BleManager.getInstance().isConnected(bleDevice);
    }

    public boolean isConnected(String mac) {
        return BleManager.getInstance().isConnected(mac);
    }

    /**
     * 使用外部已连接的设备开启读写特征
     */
    public void openBluetoothGattCharacteristic(BluetoothDevice bluetoothDevice, BluetoothGatt bluetoothGatt) {
        // For a device connected outside this class, it records the device as current and opens
        // its characteristics. The device is not put in mpDevices, so it does not count toward
        // limitConnectSize.
        if (bluetoothDevice == null || bluetoothGatt == null)
            return;

        bleDeviceLastConnected = new BleDevice(bluetoothDevice);
        operationEvent(bleDeviceLastConnected, bluetoothGatt);
    }

    @Override
    public void onStartConnect() {
        if (getOnBleConnectListener() == null)
            return;

        getOnBleConnectListener().onStartConnect();
    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException exception) {
        // Clearing the pending MAC means no reconnect follows this failure and the same MAC can be
        // retried at once.
        bleDeviceLastConnected = null;
        macNeedConnect = "";
        mpDevices.remove(bleDevice.getMac());
        if (getOnBleConnectListener() == null)
            return;

        getOnBleConnectListener().onConnectFail(bleDevice, exception);
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // State and characteristics are set up before the listener is told. A write from
        // onConnectSuccess therefore already finds its write characteristic, while notify results
        // arrive later through onOpenCharacteristicSuccess.
        bleDeviceLastConnected = bleDevice;
        macNeedConnect = "";

        mpDevices.put(bleDevice.getMac(), bleDevice);
        operationEvent(bleDevice, gatt);
        if (getOnBleConnectListener() == null)
            return;

        getOnBleConnectListener().onConnectSuccess(bleDevice, gatt, status);
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
        bleDeviceLastConnected = null;
        // Runs for every disconnect, including the one forced by the connection limit. The
        // listener hears about it before any reconnect starts.
        mpDevices.remove(device.getMac());

        if (getOnBleConnectListener() != null)
            getOnBleConnectListener().onDisConnected(isActiveDisConnected, device, gatt, status);

        if (TextUtils.isEmpty(macNeedConnect))
            return;

        // Connects the pending MAC without the limit check, which finishes the swap begun in
        // connect(mac).
        connect(macNeedConnect, true);
    }

    /**
     * 保存设备的 gatt，并在各服务中查找写特征和通知特征
     */
    private void operationEvent(BleDevice bleDevice, BluetoothGatt bluetoothGatt) {
        // Any exception is printed and swallowed, so a failure stops the scan of the remaining
        // services without reaching the GATT callback.
        try {
            mpGatt.put(bleDevice.getMac(), bluetoothGatt);
            List<BluetoothGattService> services = bluetoothGatt.getServices();

            for (BluetoothGattService service : services) {
                filterBluetoothGattCharacteristic(bleDevice, service);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setConnectionPriority(BleDevice bleDevice, int code) {
        // Does nothing when no gatt is stored for this MAC.
        if (mpGatt.get(bleDevice.getMac()) == null) return;
        // 此处提高连接速率只有安卓版本>=5.0才行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mpGatt.get(bleDevice.getMac()).requestConnectionPriority(code);
        }
    }

    private void filterBluetoothGattCharacteristic(BleDevice bleDevice, BluetoothGattService service) {
        //获取到服务里面的所有character（特征）
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

        // A characteristic with both properties is used for writing and also subscribed.
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            int charaProp = characteristic.getProperties();
            // Only PROPERTY_WRITE is tested, so a characteristic with write-without-response alone
            // is not picked. Each match overwrites the entry, so the last write characteristic
            // found across all services wins.
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                mpWriteCharacteristic.put(bleDevice.getMac(), characteristic);
            }
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                notifyOpen(bleDevice, characteristic);
            }
        }
    }

    /// 笔发送数据回调
    private void notifyOpen(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        if (bleDevice == null)
            return;

        // Subscribes through BleManager by service and characteristic UUID. Every notification is
        // logged as hex and then passed to the BleHelper singleton for parsing.
        BleManager.getInstance().notify(
                bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        BleHCUtil.log(TAG, "onNotifySuccess:  ");
                        if (getOnBleConnectListener() == null)
                            return;

                        getOnBleConnectListener().onOpenCharacteristicSuccess(bleDevice);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        BleHCUtil.log(TAG,"onNotifyFailure:  ");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        BleHCUtil.log(TAG,"onCharacteristicChanged:  " + HexUtil.formatHexString(data, false));
                        // This checks BleManagerHelper's own context. BleHelper.init sets it
                        // through BleManagerHelper.init, so notifications are dropped until that
                        // has run.
                        if (context == null) {
                            Log.e(TAG, "未调用初始化方法");
                            return;
                        }
                        // 接口返回藍牙笔消息返回的数据
                        BleHelper.getInstance().parseBlePenData(data);
                    }
                });
    }

    /**
     * 向藍牙笔写数据
     *
     * @param bleDevice 需要数据操作的藍牙设备
     * @param data      写数据内容
     * @param callBack  写数据返回
     */
    private void writeData(BleDevice bleDevice, byte[] data, CallBack callBack) {
        // Without a device it falls back to getBleDeviceConnected. It reports false through
        // callBack when there is no device or no stored write characteristic. callBack only
        // reports whether the bytes were written; any reply from the pen arrives as a notification
        // and goes through parseBlePenData.
        BleHCUtil.log("","writeData:  " + HexUtil.formatHexString(data, false));
        if (bleDevice == null) {
            bleDevice = getBleDeviceConnected();
        }

        if (bleDevice == null) {
            Log.e(TAG, "bleDevice is NULL");
            if (callBack != null) {
                callBack.callBack(false);
            }
            return;
        }

        BluetoothGattCharacteristic writeCharacteristic = mpWriteCharacteristic.get(bleDevice.getMac());

        if (writeCharacteristic == null) {
            Log.e(TAG, "bleDevice not open writeCharacteristic");
            if (callBack != null) {
                callBack.callBack(false);
            }
            return;
        }

        BleManager.getInstance().write(
                bleDevice,
                writeCharacteristic.getService().getUuid().toString(),
                writeCharacteristic.getUuid().toString(),
                data,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // current and total count packets, so a write sent in several packets can
                        // call callBack(true) once for each packet.
                        BleHCUtil.log(TAG, "write success, current: " + current
                                + " total: " + total
                                + " justWrite: " + HexUtil.formatHexString(justWrite, true));

                        if (callBack == null) return;

                        callBack.callBack(true);
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        BleHCUtil.log(TAG,"onWriteFailure: " + exception.toString());
                        if (callBack == null) return;

                        callBack.callBack(false);
                    }
                });
    }


    private void writeData(byte[] data) {
        writeData(null, data, null);
    }

    private void writeData(byte[] data, CallBack callBack) {
        writeData(null, data, callBack);
    }

    /**
     * 查询藍牙笔设备
     */
    public void getBlePenInfo(BleDevice bleDevice, CallBack callBack) {
        // Sends the PackageData info request. The pen's answer, if any, reaches the registered
        // callbacks through notification parsing, not through callBack.
        writeData(bleDevice, PackageData.getBleInfo(), callBack);
    }

    public void getBlePenInfo(CallBack callBack) {
        // A null current device is passed on, and writeData then looks it up again and reports
        // false if there is still none.
        getBlePenInfo(getBleDeviceConnected(), callBack);
    }

    /**
     * 控制藍牙笔是否发送离线数据
     *
     * @param isStartGetData true代表开始发送离线数据
     * @param callBack       写命令的反馈
     */
    public void setStartGetOffLineData(BleDevice bleDevice, boolean isStartGetData, CallBack callBack) {
        // isStartGetData goes straight into the PackageData command bytes; the offline points
        // themselves arrive as notifications.
        writeData(bleDevice, PackageData.getUnlineDataCmd(isStartGetData), callBack);
    }

    /**
     * 控制藍牙笔是否发送离线数据
     *
     * @param isStartGetData true代表开始发送离线数据
     * @param callBack       写命令的反馈
     */
    public void setStartGetOffLineData(boolean isStartGetData, CallBack callBack) {
        setStartGetOffLineData(getBleDeviceConnected(), isStartGetData, callBack);
    }

    /**
     * 查询離線點數
     *
     * @param callBack 写命令的反馈
     */
    public void queryOfflineDataLength(BleDevice bleDevice, CallBack callBack) {
        // Only the query is written here; the count comes back through notification parsing.
        writeData(bleDevice, PackageData.getQueryCmd(), callBack);
    }

    /**
     * 查询離線點數
     *
     * @param callBack 写命令的反馈
     */
    public void queryOfflineDataLength(CallBack callBack) {
        queryOfflineDataLength(getBleDeviceConnected(), callBack);
    }

    /**
     * 发送获取电量的指令
     *
     * @param callBack 写命令的反馈
     */
    public void sendGetBatteryStatus(BleDevice bleDevice, CallBack callBack) {
        // The battery level itself arrives through notification parsing and the battery callback,
        // not through callBack.
        writeData(bleDevice, PackageData.getBatteryStatusCmd(), callBack);
    }

    /**
     * 发送获取电量的指令
     *
     * @param callBack 写命令的反馈
     */
    public void sendGetBatteryStatus(CallBack callBack) {
        sendGetBatteryStatus(getBleDeviceConnected(), callBack);
    }

    /**
     * 设置藍牙笔电量通知时间间隔
     *
     * @param timeOutSecond 时间间隔
     * @param callBack      写命令的反馈
     */
    public void setBatteryNotifyTime(BleDevice bleDevice, int timeOutSecond, CallBack callBack) {
        // timeOutSecond is passed unchanged to PackageData to build the command.
        writeData(bleDevice, PackageData.setBatterySendCmd(timeOutSecond), callBack);
    }

    /**
     * 设置藍牙笔电量通知时间间隔
     *
     * @param timeOutSecond 时间间隔
     * @param callBack      写命令的反馈
     */
    public void setBatteryNotifyTime(int timeOutSecond, CallBack callBack) {
        setBatteryNotifyTime(getBleDeviceConnected(), timeOutSecond, callBack);
    }

    /**
     * 设置藍牙笔系统时间
     *
     * @param time      系统时间
     * @param callBack  写命令的反馈
     */
    public void setBlePenLocalTime(BleDevice bleDevice, long time, CallBack callBack) {
        // time is passed unchanged to PackageData, which builds the command bytes from it.
        writeData(bleDevice, PackageData.setLocalTime(time), callBack);
    }

    /**
     * 设置藍牙笔系统时间
     *
     * @param time      系统时间
     * @param callBack  写命令的反馈
     */
    public void setBlePenLocalTime(long time, CallBack callBack) {
        setBlePenLocalTime(getBleDeviceConnected(), time, callBack);
    }
}
