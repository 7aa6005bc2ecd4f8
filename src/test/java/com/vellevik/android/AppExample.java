/*
 * Runs the host app's flow end to end under Robolectric, printing what each step reports and
 * asserting nothing. It switches the shadow Bluetooth adapter on, starts the pen SDK through
 * PenTestSupport and registers callbacks that print. It then scans for the pen at PEN_A, connects
 * to it, sends two commands and idles the main looper so the queued work runs. PenTestSupport's
 * helpers then play the pen's answers and one stroke over the gatt that penAnswers returns. Last,
 * a reminder alarm is scheduled, fired and its notification read back, and Shwr scores a written
 * 一.
 */
package com.vellevik.android;

import static com.lanritix.blepen.PenTestSupport.PEN_A;
import static com.lanritix.blepen.PenTestSupport.begin;
import static com.lanritix.blepen.PenTestSupport.bytes;
import static com.lanritix.blepen.PenTestSupport.end;
import static com.lanritix.blepen.PenTestSupport.frame;
import static com.lanritix.blepen.PenTestSupport.penAnswers;
import static com.lanritix.blepen.PenTestSupport.penNotifies;
import static com.lanritix.blepen.PenTestSupport.points;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.lanritix.blepen.PenTestSupport;
import com.lanritix.blepen.bean.BleStartData;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.helper.BleHelper;
import com.lanritix.blepen.helper.BleManagerHelper;
import com.lanritix.blepen.interfaces.OnGetBleDataCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;

/**
 * The start: does the host's part under Robolectric and prints what comes back. Run it with
 * mvn -B -q test -Dtest=AppExample; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Switched on before any scan or connect: the stub BleManager's isBlueEnable reads
        // adapter.isEnabled(), and its scan answers onScanStarted(false) while that is false.
        shadowOf(adapter).setEnabled(true);

        // The app's start: the pen SDK and its callbacks.
        BleHelper bleHelper = PenTestSupport.start(app);
        // Every callback is set here, before the pen's frames are played below, so each frame has
        // a listener to print to. trim() drops any zero bytes of the padded info frame that reach
        // these strings, since trim removes leading and trailing characters up to U+0020, NUL
        // included.
        bleHelper.setGetBlePenInfoCallBack(info ->
                System.out.println("pen info: name " + info.getName().trim() + ", mac " + info.getMac()
                        + ", version " + info.getVersion().trim()));
        bleHelper.setOnBlePenBatteryStatusCallBack(status -> System.out.println("battery: " + status));
        bleHelper.setOnGetBleDataCallBack(new OnGetBleDataCallBack() {
            @Override
            public void onWriteDownEvent(BleStartData data) {
                System.out.println("pen down");
            }

            @Override
            public void onWriteMoveEvent(PaperXYInfo info) {
                System.out.println("point: " + info.getXyInfo().getDotStatus() + " x " + info.getXyInfo().getX()
                        + " mm, y " + info.getXyInfo().getY() + " mm, page " + info.getXyInfo().getPage()
                        + " of paper " + info.getPaperInfo().getId() + " " + info.getPaperInfo().getWidth()
                        + " x " + info.getPaperInfo().getHeight() + " mm");
            }

            @Override
            public void onWriteUpEvent(int x, int y, long timeMS, int totalpresure) {
                System.out.println("pen up");
            }

            @Override
            public void onExceptionEvent(Exception e) {
                System.out.println("exception: " + e);
            }
        });

        // A pen nearby: the app scans, finds and connects it.
        BleManagerHelper helper = BleManagerHelper.getInstance();
        // Queued on the shadow LE scanner before startScan. It is a result for PEN_A with RSSI
        // -50, no scan record and timestamp 0, following ScanResult's (device, scanRecord, rssi,
        // timestampNanos) constructor.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(PEN_A), null, -50, 0));
        helper.startScan(new BleManagerHelper.OnBleScanListener() {
            @Override
            public void onScanStarted(boolean success) {
                System.out.println("scan started: " + success);
            }

            @Override
            public void onScanning(BleDevice result) {
                System.out.println("found pen " + result.getMac());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                System.out.println("scan finished, " + scanResultList.size() + " pen(s)");
            }
        });
        // Connects by mac without waiting for onScanFinished. The stub BleManager's connect takes
        // the device from adapter.getRemoteDevice, not from the scan results, and its scan
        // finishes only on cancelScan or after SCAN_PERIOD.
        helper.connect(PEN_A, new BleManagerHelper.OnBleConnectListener() {
            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                System.out.println("connected " + bleDevice.getMac());
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                System.out.println("connect failed: " + exception.getMessage());
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                System.out.println("disconnected " + device.getMac());
            }

            @Override
            public void onStartConnect() {
                System.out.println("connecting");
            }

            @Override
            public void onOpenCharacteristicSuccess(BleDevice bleDevice) {
                System.out.println("characteristics open");
            }
        });
        // The gatt returned here is the one penNotifies feeds the pen's frames through below.
        BluetoothGatt pen = penAnswers(adapter, PEN_A);
        helper.getBlePenInfo(ok -> System.out.println("pen info command written: " + ok));
        helper.sendGetBatteryStatus(ok -> System.out.println("battery command written: " + ok));
        // The stub BleManager posts its timeouts and each queued GATT request on a main-looper
        // Handler, and Robolectric's paused looper runs none of them until idled. idle runs only
        // the tasks already due, so delayed timeouts stay pending.
        shadowOf(Looper.getMainLooper()).idle();

        // The pen answers, then writes one short stroke on the first page of its notebook.
        byte[] info = new byte[41];
        // Everything outside the six name bytes at offset 0 and the four version bytes at offset
        // 27 stays zero; this is the padding the info callback trims.
        System.arraycopy("PEN-01".getBytes(), 0, info, 0, 6);
        System.arraycopy("V1.2".getBytes(), 0, info, 27, 4);
        // Frames go through the pen's gatt in order: the two answers first, then one stroke as
        // begin, its points and end.
        penNotifies(pen, frame(1, info));
        penNotifies(pen, frame(0xd0, bytes(2, 1)));
        penNotifies(pen, begin(0));
        penNotifies(pen, points(new int[]{500, 600, 1}, new int[]{540, 620, 1}, new int[]{580, 650, 1}));
        penNotifies(pen, end());
        bleHelper.exit();

        // A reminder, fired by the alarm manager.
        AlarmTimer.setAlarmTimer(app, "Practise writing", "Reminder", new Date(System.currentTimeMillis() + 60_000));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // fireAlarm sends the scheduled alarm's PendingIntent at once. The idle that follows lets
        // the main looper run the resulting delivery, so the notification exists before it is
        // read.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up the notification posted with id 1 and no tag.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("notification on channel " + notification.getChannelId() + ": "
                + notification.extras.getString(Notification.EXTRA_TITLE) + " - " + notification.extras.getString(Notification.EXTRA_TEXT));

        // The handwriting check: 一 written from left to right.
        Shwr shwr = new Shwr(app.getAssets());
        shwr.newWrite();
        // Nine points on stroke 0 along y 520, with x from 100 to 900 in steps of 100 and times
        // from 0 to 320 ms in steps of 40. ShwrTest places the 一 template from (100,500) to
        // (900,500), so this line runs 20 off it in y.
        for (int i = 0; i <= 8; i++) {
            shwr.add(0, 100 + i * 100, 520, i * 40L);
        }
        System.out.println("recognize 一: " + shwr.recognize("一"));
    }
}
