/*
 * Feeds byte frames built by PenTestSupport into BleHelper.parseBlePenData and checks what reaches
 * the app: pen info, battery replies and broadcasts, offline length and status, decoded stroke
 * points and reported exceptions. Each test gets a fresh SDK from setUp with the Recorder as the
 * data callback, so the Recorder's downs, ups, moves and exceptions hold only that test's output.
 * The command frames BlePenCmd builds and the PackageData parser are checked on their own. Two
 * tests cover paper resources set by the app and read back after a restart.
 */
package com.lanritix.blepen;

import static com.lanritix.blepen.PenTestSupport.begin;
import static com.lanritix.blepen.PenTestSupport.bytes;
import static com.lanritix.blepen.PenTestSupport.end;
import static com.lanritix.blepen.PenTestSupport.frame;
import static com.lanritix.blepen.PenTestSupport.points;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanritix.blepen.bean.BlePenBatteryStatus;
import com.lanritix.blepen.bean.BlePenInfo;
import com.lanritix.blepen.bean.DotStatus;
import com.lanritix.blepen.bean.OffLineDataStatus;
import com.lanritix.blepen.bean.PointInfo;
import com.lanritix.blepen.cmdhandler.WriteHandler;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.decode.XYInfo;
import com.lanritix.blepen.exception.PackageWrongException;
import com.lanritix.blepen.exception.UnSupportedPaperSpecException;
import com.lanritix.blepen.exception.ValidateException;
import com.lanritix.blepen.format.bean.NewyesBean;
import com.lanritix.blepen.helper.BleHelper;
import com.lanritix.blepen.helper.WriteCodeDecoder;
import com.lanritix.blepen.interfaces.OnOffLineBleDataCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Pen data as the pen sends it, through BleHelper.parseBlePenData to the app's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PenDataTest {
    private Application app;
    private BleHelper bleHelper;
    /**
     * Collects every data callback; tests send frames and then read downs, ups, moves and
     * exceptions from it.
     */
    private final PenTestSupport.Recorder recorder = new PenTestSupport.Recorder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bleHelper = PenTestSupport.start(app);
        bleHelper.setOnGetBleDataCallBack(recorder);
    }

    /** A stroke on code page 1 whose third point jumps far off, then the pen lifts; one frame comes in two chunks. */
    private void writeStroke() {
        // begin is called with 0 here; the offline test passes 3, 2 and 1 instead.
        bleHelper.parseBlePenData(begin(0));
        bleHelper.parseBlePenData(points(new int[]{100, 100, 1}, new int[]{120, 110, 1}));
        // Each int triple is x, y and code page; the middle point jumps to 2000 so the noise
        // filter has a point to act on.
        byte[] body = points(new int[]{2000, 2000, 1}, new int[]{140, 120, 1});
        // Splitting this frame after 6 bytes checks that a partial frame is held until the rest
        // arrives and is then parsed as one, so the move count stays five.
        bleHelper.parseBlePenData(Arrays.copyOfRange(body, 0, 6));
        bleHelper.parseBlePenData(Arrays.copyOfRange(body, 6, body.length));
        bleHelper.parseBlePenData(end());
    }

    /**
     * Collects originalX of each move, which reads 3 below the x sent: 100 comes back as 97, 2000
     * as 1997.
     */
    private List<Float> xs() {
        List<Float> xs = new ArrayList<>();
        for (PaperXYInfo info : recorder.moves) {
            xs.add(info.getXyInfo().getOriginalX());
        }
        return xs;
    }

    @Test
    public void penInfoReachesItsCallBack() {
        BlePenInfo[] got = new BlePenInfo[1];
        // A one-slot array lets the lambda hand the info out, since a lambda can capture only
        // effectively final locals.
        bleHelper.setGetBlePenInfoCallBack(info -> got[0] = info);
        // The 41-byte info body has the name at bytes 0 to 5, three mac bytes at 23 to 25 and the
        // version from byte 27; the zero padding around them is why name and version are trimmed
        // below.
        byte[] para = new byte[41];
        System.arraycopy("PEN-01".getBytes(), 0, para, 0, 6);
        para[23] = (byte) 0xab;
        para[24] = 0x12;
        para[25] = 0x34;
        System.arraycopy("V1.2".getBytes(), 0, para, 27, 4);

        bleHelper.parseBlePenData(frame(1, para));

        assertEquals("PEN-01", got[0].getName().trim());
        // The mac bytes come back as lowercase hex with no separators: 0xab, 0x12 and 0x34 give
        // ab1234.
        assertEquals("ab1234", got[0].getMac());
        assertEquals("V1.2", got[0].getVersion().trim());
    }

    @Test
    public void batteryReplyAndNotifyReachTheApp() {
        List<BlePenBatteryStatus> replies = new ArrayList<>();
        bleHelper.setOnBlePenBatteryStatusCallBack(replies::add);

        // A 0xd0 reply with second byte 3 maps to LEVEL_LOW; the connect test in
        // BleManagerHelperTest sends 0 and gets LEVEL_FULL.
        bleHelper.parseBlePenData(frame(0xd0, bytes(2, 3)));
        List<String> actions = new ArrayList<>();
        // Levels 1, 1, 2 show that a repeated level sends only the battery action, while a changed
        // level first sends the change action; level 1 maps to LEVEL_2 and level 2 to LEVEL_3.
        for (int level : new int[]{1, 1, 2}) {
            // The SDK reuses its intents, so each broadcast is read as it is sent.
            int sent = shadowOf(app).getBroadcastIntents().size();
            bleHelper.parseBlePenData(frame(4, bytes(1, level)));
            for (Intent intent : shadowOf(app).getBroadcastIntents().subList(sent, shadowOf(app).getBroadcastIntents().size())) {
                actions.add(intent.getAction() + ":" + intent.getSerializableExtra(BleConfig.KEY_BATTERY));
            }
        }

        // Only the 0xd0 reply reaches the status callback; the command 4 frames show up only as
        // broadcasts.
        assertEquals(Collections.singletonList(BlePenBatteryStatus.LEVEL_LOW), replies);
        assertEquals(List.of(BleConfig.RECEIVER_BATTERY_ACTION + ":LEVEL_2",
                BleConfig.RECEIVER_BATTERY_ACTION + ":LEVEL_2",
                "com.lanritix.android.action.blePenBatteryChange:LEVEL_3",
                BleConfig.RECEIVER_BATTERY_ACTION + ":LEVEL_3"), actions);
    }

    @Test
    public void offlineLengthAndStatusOverSeveralStrokes() {
        List<Object> offline = new ArrayList<>();
        bleHelper.setOnOfflineBleDataCallBack(new OnOffLineBleDataCallBack() {
            @Override
            public void onOffLineDataStatus(OffLineDataStatus offLineDataStatus) {
                offline.add(offLineDataStatus);
            }

            @Override
            public void onGetOfflineDataLength(int length) {
                offline.add(length);
            }
        });

        // The length body is little-endian: 0x2c + 0x01 * 256, with two zero high bytes, gives
        // 300.
        bleHelper.parseBlePenData(frame(0x88, bytes(0x2c, 0x01, 0, 0)));
        // Three strokes begun with 3, 2 and 1 yield one TRANSITTING and one FINISHED, not a status
        // per stroke.
        for (int left = 3; left >= 1; left--) {
            bleHelper.parseBlePenData(begin(left));
            bleHelper.parseBlePenData(points(new int[]{100, 100, 1}));
            bleHelper.parseBlePenData(end());
        }

        assertEquals(List.of(300, OffLineDataStatus.TRANSITTING, OffLineDataStatus.FINISHED), offline);
    }

    @Test
    public void aRejectedFrameIsReportedAndTheNextStillParses() {
        List<BlePenInfo> infos = new ArrayList<>();
        bleHelper.setGetBlePenInfoCallBack(infos::add);
        byte[] unknown = frame(0x77, new byte[0]);
        byte[] emptyWrite = frame(3, new byte[0]);
        byte[] info = frame(1, new byte[41]);
        // All three frames go in one chunk, so the parser has to report each bad frame and still
        // reach the info frame within the same call.
        byte[] chunk = new byte[unknown.length + emptyWrite.length + info.length];
        System.arraycopy(unknown, 0, chunk, 0, unknown.length);
        System.arraycopy(emptyWrite, 0, chunk, unknown.length, emptyWrite.length);
        System.arraycopy(info, 0, chunk, unknown.length + emptyWrite.length, info.length);

        bleHelper.parseBlePenData(chunk);

        assertEquals(2, recorder.exceptions.size());
        assertTrue(recorder.exceptions.get(0) instanceof PackageWrongException);
        assertTrue(recorder.exceptions.get(1) instanceof PackageWrongException);
        assertEquals(1, infos.size());
    }

    @Test
    public void packageDataParsesOneFrame() throws Exception {
        // A frame of points parses as command 3 and is routed to WriteHandler; the second
        // constructor argument is null here.
        PackageData data = new PackageData(points(new int[]{100, 100, 1}), null);
        assertEquals(3, data.getCmd());
        assertTrue(data.getCmdHandler() instanceof WriteHandler);
        // Both are rejected: a header naming the unknown command 0x77, and command 3 with an empty
        // body.
        for (byte[] bad : new byte[][]{bytes(0xa5, 0, 0x77, 0, 87), frame(3, new byte[0])}) {
            try {
                new PackageData(bad, null);
                throw new AssertionError("bad frame accepted");
            } catch (PackageWrongException expected) {
            }
        }
    }

    @Test
    public void blePenCmdBuildsTheFrames() {
        // Each frame is 0xa5, the body length, the command, a zero byte, the body and a closing
        // byte; getBlePenInfo has no body, so its second byte is 0.
        assertArrayEquals(bytes(0xa5, 0, 1, 0, 86), BlePenCmd.getBlePenInfo());
        assertArrayEquals(bytes(0xa5, 1, 0x50, 0, 2, 87), BlePenCmd.getBatteryStatus());
        assertArrayEquals(bytes(0xa5, 2, 0x50, 0, 1, 0, 87), BlePenCmd.setNotifyBatteryTime(300));
        assertArrayEquals(bytes(0xa5, 1, 9, 0, 1, 87), BlePenCmd.setGetOfflineData(true));
        assertArrayEquals(bytes(0xa5, 0, 8, 0, 87), BlePenCmd.queryOfflineLenght());
        assertArrayEquals(bytes(0xa5, 0, 7, 0, 87), BlePenCmd.sendDisConnect());
        // The time 1234567 ms goes out as seconds then milliseconds, each four bytes
        // little-endian: 1234 is 0x04d2 and 567 is 0x0237.
        assertArrayEquals(bytes(0xa5, 8, 0x40, 0, 0xd2, 4, 0, 0, 0x37, 2, 0, 0, 87),
                BlePenCmd.setBlePenLocalTime(1234567));
    }

    @Test
    public void strokeIsDecodedOntoItsPageWithTheJumpFilteredOut() {
        writeStroke();

        // One stroke gives one down and one up callback, and the five moves run from DOWN on the
        // first to UP on the last.
        assertEquals(1, recorder.downs.size());
        assertEquals(1, recorder.ups);
        assertTrue(recorder.exceptions.isEmpty());
        // With the filter on, the third move reads 137 where the filter-off test sees 1997, so the
        // jump never reaches the app.
        assertEquals(List.of(97f, 117f, 137f, 137f, 137f), xs());
        XYInfo first = recorder.moves.get(0).getXyInfo();
        assertEquals(DotStatus.DOWN, first.getDotStatus());
        // A sent x and y of 100 both decode to 5.77 mm on the built-in 148 x 210 paper, and code
        // page 1 is notebook page 1.
        assertEquals(5.77f, first.getX(), 0.001f);
        assertEquals(5.77f, first.getY(), 0.001f);
        assertEquals(1, first.getPage());
        PaperInfo paper = recorder.moves.get(0).getPaperInfo();
        assertEquals(148f, paper.getWidth(), 0);
        assertEquals(210f, paper.getHeight(), 0);
        assertEquals(1, paper.getPaperNum());
        assertEquals(DotStatus.UP, recorder.moves.get(4).getXyInfo().getDotStatus());

        // NewyesBean splits mm into whole and hundredths: 5.77 gives x 5 and fx 77, and type holds
        // the DotStatus ordinal.
        NewyesBean bean = new NewyesBean(recorder.moves.get(0));
        assertEquals(1, bean.getPageID());
        assertEquals(5, bean.getX());
        assertEquals(77, bean.getFx());
        assertEquals(DotStatus.DOWN.ordinal(), bean.getType());
        // 12.05 gives fx 5, not 50, and 12.5 gives fy 50, so fx and fy are hundredths, not the
        // digits written after the point.
        bean = new NewyesBean(new PaperXYInfo(paper, new XYInfo(12.05f, 12.5f, 0, 0, 1, 1, DotStatus.MOVE, 1, 0)));
        assertEquals(5, bean.getFx());
        assertEquals(50, bean.getFy());
    }

    @Test
    public void withTheFilterOffTheStrokeArrivesWhole() {
        // Turning the filter off before writing keeps the jump point, read as 1997, and still
        // marks the first move DOWN and the last UP.
        bleHelper.setFilterBleData(false);
        writeStroke();

        assertEquals(List.of(97f, 117f, 1997f, 137f, 137f), xs());
        assertEquals(DotStatus.DOWN, recorder.moves.get(0).getXyInfo().getDotStatus());
        assertEquals(DotStatus.UP, recorder.moves.get(4).getXyInfo().getDotStatus());
    }

    @Test
    public void anUnsupportedCodePageIsReported() {
        bleHelper.parseBlePenData(begin(0));
        bleHelper.parseBlePenData(points(new int[]{100, 100, 500}));

        // Code page 500 is outside the built-in pages 1 to 100, so no move is sent and
        // UnSupportedPaperSpecException goes to the exceptions callback.
        assertTrue(recorder.moves.isEmpty());
        assertTrue(recorder.exceptions.get(0) instanceof UnSupportedPaperSpecException);
    }

    /**
     * Builds an app paper covering only the given code page; its width of 148.5, unlike the
     * built-in 148, is what the reload test reads back, and the key is only passed through.
     */
    private static PaperInfo paper(int codePage) {
        PaperInfo paper = new PaperInfo(148.5f, 210f, "notebook");
        paper.setPaperNum(codePage);
        paper.setPageIdxBegin(1);
        paper.setPageIdxEnd(1);
        paper.setLogicalStart(1);
        paper.setKey("0123456789abcdef");
        return paper;
    }

    @Test
    public void aRegisteredPaperMeetsTheExpiryCheckAndOthersDecodeLocally() {
        bleHelper.register("company", "company-key");
        bleHelper.setPaperResource(Collections.singletonList(paper(1)));

        // The page 1 point meets the registered paper and comes out as a ValidateException with no
        // move; the page 2 point has no registered paper and decodes on the built-in one as page
        // 2.
        bleHelper.parseBlePenData(begin(0));
        bleHelper.parseBlePenData(points(new int[]{100, 100, 1}, new int[]{100, 100, 2}));

        assertTrue(recorder.exceptions.get(0) instanceof ValidateException);
        assertEquals(1, recorder.moves.size());
        assertEquals(2, recorder.moves.get(0).getXyInfo().getPage());
        // After that failed check, checkInvalidPaperResource reports true.
        assertTrue(bleHelper.checkInvalidPaperResource());
    }

    @Test
    public void registeredPapersAreReloadedAfterARestart() {
        bleHelper.register("company", "company-key");
        bleHelper.setPaperResource(Collections.singletonList(paper(7)));

        // Calling start again acts as the restart: the paper list is null until register is called
        // again, and only then do the saved papers come back.
        bleHelper = PenTestSupport.start(app);
        assertNull(bleHelper.getPaperResource());
        bleHelper.register("company", "company-key");
        bleHelper.setOnGetBleDataCallBack(recorder);
        // A point decoded straight after the restart meets the saved paper and its expiry check.
        assertNull(WriteCodeDecoder.getInstance().decode(new PointInfo(100, 100, 7, 1, 0, DotStatus.DOWN)));
        assertTrue(recorder.exceptions.get(0) instanceof ValidateException);
        // The reloaded paper keeps its code page, width and id, the id being the name given to the
        // PaperInfo constructor.
        List<PaperInfo> papers = bleHelper.getPaperResource();

        assertEquals(1, papers.size());
        assertEquals(7, papers.get(0).getPaperNum());
        assertEquals(148.5f, papers.get(0).getWidth(), 0);
        assertEquals("notebook", papers.get(0).getId());
    }
}
