/*
 * Drives BleManagerHelper against Robolectric's Bluetooth shadows, with PenTestSupport's
 * penAnswers accepting a connect and penNotifies sending frames from the pen. The tests cover
 * scanning, connecting, command writes, the connection limit, retry after a failure, asking to
 * turn Bluetooth on, opening a pen connected outside the SDK, and exit. Every listener callback is
 * logged as a string in events, so the order of callbacks is asserted as a list. setUp enables the
 * adapter and starts the SDK, and tearDown calls exit so connections and callbacks do not carry
 * into the next test.
 */
package com.lanritix.blepen.helper;

import static com.lanritix.blepen.PenTestSupport.PEN_A;
import static com.lanritix.blepen.PenTestSupport.PEN_B;
import static com.lanritix.blepen.PenTestSupport.penAnswers;
import static com.lanritix.blepen.PenTestSupport.penNotifies;
import static com.lanritix.blepen.PenTestSupport.penService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.lanritix.blepen.PackageData;
import com.lanritix.blepen.PenTestSupport;
import com.lanritix.blepen.bean.BlePenBatteryStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's Bluetooth side through BleManagerHelper, with Robolectric's Bluetooth shadows playing the pen.
 */
@RunWith(RobolectricTestRunner.class)
public class BleManagerHelperTest {
    private Application app;
    private BluetoothAdapter adapter;
    private BleManagerHelper helper;
    /**
     * Ordered log of listener callbacks; tests clear it when only later events matter.
     */
    private final List<String> events = new ArrayList<>();

    private final BleManagerHelper.OnBleConnectListener listener = new BleManagerHelper.OnBleConnectListener() {
        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            events.add("success " + bleDevice.getMac());
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            events.add("fail " + bleDevice.getMac());
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            events.add("disconnected " + device.getMac() + " " + isActiveDisConnected);
        }

        @Override
        public void onStartConnect() {
            events.add("start");
        }

        @Override
        public void onOpenCharacteristicSuccess(BleDevice bleDevice) {
            events.add("open " + bleDevice.getMac());
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        PenTestSupport.start(app);
        helper = BleManagerHelper.getInstance();
    }

    @After
    public void tearDown() {
        // exit drops connections and the data callback, as exitDisconnectsThePens checks, so each
        // test begins with no pen.
        BleHelper.getInstance().exit();
    }

    /**
     * Idles the main looper first so queued work runs before the last written bytes are read.
     */
    static void assertWritten(byte[] frame, ShadowBluetoothGatt pen) {
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(frame, pen.getLatestWrittenBytes());
    }

    @Test
    public void scanFindsAPen() {
        BluetoothDevice pen = adapter.getRemoteDevice(PEN_A);
        // One result at RSSI -50 is given to the shadow scanner before the scan starts.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(pen, null, -50, 0));
        List<String> scan = new ArrayList<>();

        helper.startScan(new BleManagerHelper.OnBleScanListener() {
            @Override
            public void onScanStarted(boolean success) {
                scan.add("started " + success);
            }

            @Override
            public void onScanning(BleDevice result) {
                scan.add("found " + result.getMac());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                scan.add("finished " + scanResultList.size());
            }
        });
        // Eleven seconds lets the scan run to its end, so onScanFinished reports the single
        // device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertEquals(List.of("started true", "found " + PEN_A, "finished 1"), scan);
    }

    @Test
    public void connectOpensThePensCharacteristicsAndItsDataArrives() {
        List<BlePenBatteryStatus> battery = new ArrayList<>();
        BleHelper.getInstance().setOnBlePenBatteryStatusCallBack(battery::add);

        helper.connect(PEN_A, listener);
        // penAnswers returns the gatt for this connect; the battery reply sent on it arrives at
        // the BleHelper callback as LEVEL_FULL.
        BluetoothGatt gatt = penAnswers(adapter, PEN_A);
        penNotifies(gatt, PenTestSupport.frame(0xd0, PenTestSupport.bytes(2, 0)));

        // The listener order is start, connect success, then the open of the characteristics.
        assertEquals(List.of("start", "success " + PEN_A, "open " + PEN_A), events);
        assertTrue(helper.isConnected(PEN_A));
        assertEquals(PEN_A, helper.getAllConnectedDevice().get(0).getMac());
        assertEquals(List.of(BlePenBatteryStatus.LEVEL_FULL), battery);
    }

    @Test
    public void eachCommandReachesThePen() {
        List<Boolean> results = new ArrayList<>();
        // With no pen connected the command reports false at once.
        helper.getBlePenInfo(results::add);
        assertEquals(List.of(false), results);

        helper.connect(PEN_A, listener);
        BluetoothGatt gatt = penAnswers(adapter, PEN_A);
        ShadowBluetoothGatt pen = shadowOf(gatt);
        results.clear();

        // Each command must write exactly the frame its PackageData builder returns.
        helper.getBlePenInfo(results::add);
        assertWritten(PackageData.getBleInfo(), pen);
        helper.setStartGetOffLineData(true, results::add);
        assertWritten(PackageData.getUnlineDataCmd(true), pen);
        helper.queryOfflineDataLength(results::add);
        assertWritten(PackageData.getQueryCmd(), pen);
        helper.sendGetBatteryStatus(results::add);
        assertWritten(PackageData.getBatteryStatusCmd(), pen);
        helper.setBatteryNotifyTime(30, results::add);
        assertWritten(PackageData.setBatterySendCmd(30), pen);
        helper.setBlePenLocalTime(1234567L, results::add);
        assertWritten(PackageData.setLocalTime(1234567L), pen);

        // Six trues for six commands: each callback fires once per packet written, so each frame
        // went out as one packet.
        assertEquals(List.of(true, true, true, true, true, true), results);
    }

    @Test
    public void aSecondPenAtTheLimitReplacesTheFirst() {
        helper.connect(PEN_A, listener);
        penAnswers(adapter, PEN_A);
        events.clear();

        // Connecting B while A is up first disconnects A as an active disconnect, then runs B's
        // start, success and open, leaving one device.
        helper.connect(PEN_B, listener);
        penAnswers(adapter, PEN_B);

        assertEquals(List.of("disconnected " + PEN_A + " true", "start", "success " + PEN_B, "open " + PEN_B), events);
        assertFalse(helper.isConnected(PEN_A));
        assertEquals(1, helper.getAllConnectedDevice().size());
        assertEquals(PEN_B, helper.getAllConnectedDevice().get(0).getMac());
    }

    @Test
    public void aFailedConnectIsRetriedThenReportedAndCanBeTriedAgain() {
        helper.connect(PEN_A, listener);
        BluetoothDevice pen = adapter.getRemoteDevice(PEN_A);
        // Status 133 drops the first attempt; within 5 seconds the helper has opened a second gatt
        // to retry.
        shadowOf(pen).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, shadowOf(pen).getBluetoothGatts().size());
        // The retry gets no answer and times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Only after the retry times out is one fail reported, with no second start.
        assertEquals(List.of("start", "fail " + PEN_A), events);

        // A later connect to the same pen is not blocked by the failed one.
        helper.connect(PEN_A, listener);
        penAnswers(adapter, PEN_A);
        assertTrue(helper.isConnected(PEN_A));
    }

    @Test
    public void withBluetoothOffTheActivityIsAskedToTurnItOn() {
        // BLE support follows the package manager feature, which Robolectric leaves off until it
        // is set.
        assertFalse(helper.isSupportBle());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertTrue(helper.isSupportBle());
        shadowOf(adapter).setEnabled(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With the adapter off, initBlueScan starts an activity for result with
        // ACTION_REQUEST_DISCOVERABLE and REQUEST_BLE_CODE.
        helper.initBlueScan(activity, null);

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, asked.intent.getAction());
        assertEquals(BleManagerHelper.REQUEST_BLE_CODE, asked.requestCode);
        // enableBluetooth and disableBluetooth switch the shadow adapter, and isBlueEnable reads
        // it back.
        helper.enableBluetooth();
        assertTrue(helper.isBlueEnable());
        helper.disableBluetooth();
        assertFalse(helper.isBlueEnable());
    }

    @Test
    public void aPenConnectedElsewhereGetsItsNotifyOpenedAndCommandsWritten() {
        BluetoothDevice device = adapter.getRemoteDevice(PEN_A);
        // The test's own gatt, with the pen service discovered, connects the pen outside the SDK.
        BluetoothGatt own = device.connectGatt(app, false, new BluetoothGattCallback() {
        });
        shadowOf(own).addDiscoverableService(penService());
        own.discoverServices();
        helper.setOnBleConnectListener(listener);

        // Opening the characteristics on that device makes the SDK connect its own gatt, which
        // penAnswers accepts; commands then go to that gatt, and the listener sees only open, not
        // start or success.
        helper.openBluetoothGattCharacteristic(device, own);
        BluetoothGatt sdk = penAnswers(adapter, PEN_A);
        List<Boolean> results = new ArrayList<>();
        helper.getBlePenInfo(results::add);
        assertWritten(PackageData.getBleInfo(), shadowOf(sdk));

        assertEquals(List.of("open " + PEN_A), events);
        assertEquals(List.of(true), results);
    }

    @Test
    public void exitDisconnectsThePens() {
        helper.connect(PEN_A, listener);
        BluetoothGatt gatt = penAnswers(adapter, PEN_A);
        BleHelper.getInstance().setOnGetBleDataCallBack(new PenTestSupport.Recorder());

        // exit closes the gatt, clears the data callback set just before, and leaves no connected
        // device.
        BleHelper.getInstance().exit();

        assertFalse(helper.isConnected(PEN_A));
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(BleHelper.getInstance().getOnGetBleDataCallBack());
        assertTrue(helper.getAllConnectedDevice().isEmpty());
    }

    @Test
    public void aConnectPendingAtExitCanBeMadeAgainAfterIt() {
        helper.connect(PEN_A, listener);
        // exit runs while the connect is still unanswered; the second connect must not be held
        // back by that pending one.
        BleHelper.getInstance().exit();

        helper.connect(PEN_A, listener);
        penAnswers(adapter, PEN_A);

        assertTrue(helper.isConnected(PEN_A));
    }
}
