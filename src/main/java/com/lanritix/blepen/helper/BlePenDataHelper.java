/*
 * Receives pen events (stroke start, points, stroke end, battery, pen info, offline data) and
 * turns the point stream into decoded paper positions for the registered callbacks. onStart stores
 * the stroke start data and base timestamp and arms isStar. onMove and onEnd advance a synthetic
 * timestamp and pass each point to filterNoise, which marks it as down, move or up. With filtering
 * on, points go through the native filterNoiseFromJNI, with per-stroke state kept in
 * s_stroke_time, pre_stroke and penLines; with it off, they take their page code from
 * lastPageCode. Both paths end in doData, which decodes the point and reports onWriteMoveEvent;
 * init must run first so battery broadcasts have a context and intents.
 */
package com.lanritix.blepen.helper;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.lanritix.blepen.BleConfig;
import com.lanritix.blepen.bean.BlePenBatteryStatus;
import com.lanritix.blepen.bean.BlePenInfo;
import com.lanritix.blepen.bean.BleStartData;
import com.lanritix.blepen.bean.DotStatus;
import com.lanritix.blepen.bean.OID_DOT_VAL;
import com.lanritix.blepen.bean.OffLineDataStatus;
import com.lanritix.blepen.bean.PRE_STROKE_USEFUL_DOT_SET;
import com.lanritix.blepen.bean.PointInfo;
import com.lanritix.blepen.bean.S_STROKE_STRUCT;
import com.lanritix.blepen.bean.S_STROKE_TIME;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.interfaces.OnBlePenBatteryStatusCallBack;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;
import com.lanritix.blepen.interfaces.OnBlePenInfoCallBack;
import com.lanritix.blepen.interfaces.OnGetBleDataCallBack;
import com.lanritix.blepen.interfaces.OnOffLineBleDataCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔点数据入口
 */

public class BlePenDataHelper implements OnBlePenDataCallBack {

    public final String TAG = BlePenDataHelper.class.getSimpleName();

    static {
        // The native methods declared below need this library loaded before the first instance is
        // constructed.
        System.loadLibrary("native-lib");
    }

    /**
     * Shared instance, created lazily by getInstance.
     */
    public static BlePenDataHelper blePenDataHelper;

    /**
     * One-shot markers: onStart sets isStar and onEnd sets isEnd, and filterNoise clears them on
     * the next point, so that point is classified as down or up.
     */
    public boolean isEnd;
    public boolean isStar;
    /**
     * Synthetic point timestamp: onStart resets it to the start time and each point adds 7 ms.
     */
    public long time;
    /**
     * lastX, lastY and lastStNum are updated only by move points, and lastPressureValue only when
     * filtering yields dots; onEnd reuses them to emit the closing up point.
     */
    public int lastX, lastY, lastStNum, lastPressureValue;
    public int lastDecoderPageCode;

    public OnBlePenInfoCallBack onBlePenInfoCallBack;
    public OnBlePenBatteryStatusCallBack onBlePenBatteryStatusCallBack;
    public OnOffLineBleDataCallBack onOffLineBleDataCallBack;

    /**
     * While this is null, onBlePenBattery does nothing; init sets it.
     */
    public Application context;
    public Intent intentBattery, intentBatteryChange;
    /**
     * Last status broadcast without distribution, kept to detect a change on the next report.
     */
    public BlePenBatteryStatus blePenBatteryStatus;

    public OnGetBleDataCallBack onGetBleDataCallBack;
    /**
     * Gates onStart, onMove and onEnd; nothing in this class sets it to false.
     */
    public boolean isGetWriteBleData = true;
    /**
     * Chooses between the native filtering path and the direct path in filterNoise.
     */
    public boolean isFilterBleData = true;

    public S_STROKE_TIME s_stroke_time;
    public S_STROKE_STRUCT pre_stroke;
    /**
     * Filtered dots gathered since the last down point; an up with an empty list triggers the
     * placeholder down point in parseDot.
     */
    public List<OID_DOT_VAL> penLines = new ArrayList<>();

    private native String initJNI();

    /**
     * Filters one incoming dot against the stroke state passed in and returns zero or more usable
     * dots, which may carry isTmp.
     */
    private native List<OID_DOT_VAL> filterNoiseFromJNI(List<OID_DOT_VAL> dots,
                                                        boolean isStroke,
                                                        S_STROKE_TIME s_stroke_time,
                                                        S_STROKE_STRUCT pre_stroke,
                                                        List<OID_DOT_VAL> filter_dots,
                                                        PRE_STROKE_USEFUL_DOT_SET pre_stroke_useful_dot_set);


    /**
     * Each instance initialises the native side; the returned string is ignored.
     */
    public BlePenDataHelper() {
        initJNI();
    }

    public static BlePenDataHelper getInstance() {
        if (blePenDataHelper == null) {
            synchronized (BlePenDataHelper.class) {
                if (blePenDataHelper == null) {
                    blePenDataHelper = new BlePenDataHelper();
                }
            }
        }
        return blePenDataHelper;
    }

    /**
     * Both intents are reused for every broadcast, and putExtra replaces the battery extra each
     * time.
     */
    private void initIntent() {
        intentBattery = new Intent();
        intentBattery.setAction(BleConfig.RECEIVER_BATTERY_ACTION);
        // 0x01000000：广播也投递给后台的静态注册接收者
        intentBattery.addFlags(0x01000000);
        intentBatteryChange = new Intent();
        intentBatteryChange.setAction(BleConfig.RECEIVER_BATTERY_CHANGE_ACTION);
        intentBatteryChange.addFlags(0x01000000);
    }


    /**
     * Defaults to local decoding; setPaperResource switches it off, and a later
     * setLocalDecoder(true) switches it back on.
     */
    public boolean isLocalDecoder = true;//本地解析笔记本

    public OnGetBleDataCallBack getOnGetBleDataCallBack() {
        return onGetBleDataCallBack;
    }

    public void setOnGetBleDataCallBack(OnGetBleDataCallBack onGetBleDataCallBack) {
        this.onGetBleDataCallBack = onGetBleDataCallBack;
    }


    public void setOnOffLineBleDataCallBack(OnOffLineBleDataCallBack onOffLineBleDataCallBack) {
        this.onOffLineBleDataCallBack = onOffLineBleDataCallBack;
    }

    /**
     * Must be called before battery events arrive, since it supplies the context and builds the
     * broadcast intents.
     */
    public void init(Application context) {
        this.context = context;
        WriteCodeDecoder.getInstance().init(context);//初始化解码模块
        initIntent();
    }

    /**
     * 是否过滤点
     */
    public void setFilterBleData(boolean isFilterBleData) {
        this.isFilterBleData = isFilterBleData;
    }

    /**
     * 设置是否本地解析笔记本
     */
    public void setLocalDecoder(boolean localDecoder) {
        isLocalDecoder = localDecoder;
    }

    /**
     * 设置笔记本资源并改用远程解析
     */
    public void setPaperResource(List<PaperInfo> onenoteRectangles) {
        isLocalDecoder = false;
        WriteCodeDecoder.getInstance().setSupportedRectangles(onenoteRectangles);//添加笔记本信息
    }


    public void setOnBlePenInfoCallBack(OnBlePenInfoCallBack onBlePenInfoCallBack) {
        this.onBlePenInfoCallBack = onBlePenInfoCallBack;
    }

    public void setOnBlePenBatteryStatusCallBack(OnBlePenBatteryStatusCallBack onBlePenBatteryStatusCallBack) {
        this.onBlePenBatteryStatusCallBack = onBlePenBatteryStatusCallBack;
    }

    /**
     * With isDistribute the status goes only to the registered callback; otherwise it is
     * broadcast, never both.
     */
    @Override
    public void onBlePenBattery(BlePenBatteryStatus blePenBatteryStatus, boolean isDistribute) {
        if (context == null) {
            return;
        }
        if (isDistribute) {
            if (onBlePenBatteryStatusCallBack == null) {
                return;
            }
            onBlePenBatteryStatusCallBack.onBlePenBatteryStatus(blePenBatteryStatus);
        } else {
            // The != compares references, so a new status object is treated as a change even if
            // its values are equal; no change broadcast is sent for the first status.
            if (this.blePenBatteryStatus != null && this.blePenBatteryStatus != blePenBatteryStatus) {
                intentBatteryChange.putExtra(BleConfig.KEY_BATTERY, blePenBatteryStatus);
                context.getApplicationContext().sendBroadcast(intentBatteryChange);
            }
            this.blePenBatteryStatus = blePenBatteryStatus;
            intentBattery.putExtra(BleConfig.KEY_BATTERY, blePenBatteryStatus);
            context.getApplicationContext().sendBroadcast(intentBattery);
        }
    }

    @Override
    public void onGetBlePenInfo(BlePenInfo blePenInfo) {
        if (onBlePenInfoCallBack == null) {
            return;
        }
        onBlePenInfoCallBack.onGetBlePenInfo(blePenInfo);
    }

    @Override
    public void onGetOfflineDataStatus(OffLineDataStatus offLineDataStatus) {
        if (onOffLineBleDataCallBack == null) {
            return;
        }
        onOffLineBleDataCallBack.onOffLineDataStatus(offLineDataStatus);
    }

    @Override
    public void onExceptionEvent(Exception e) {
        if (getOnGetBleDataCallBack() == null) {
            return;
        }
        getOnGetBleDataCallBack().onExceptionEvent(e);
    }

    @Override
    public void onGetOfflineDataLength(int dataLength) {
        if (onOffLineBleDataCallBack == null) {
            return;
        }
        onOffLineBleDataCallBack.onGetOfflineDataLength(dataLength);
    }

    public int lastPageCode;

    public BleStartData bleStartData;

    /**
     * lastPageCode is updated before decoding, so it advances even when the point is then dropped.
     */
    private void doData(OID_DOT_VAL oid_dot_val, int pageCode) {
        lastPageCode = pageCode;
        PaperXYInfo paperXYInfo;
        PointInfo note = new PointInfo(oid_dot_val.getX_val(), oid_dot_val.getY_val(), pageCode, oid_dot_val.getCur_pressure_val(), oid_dot_val.getTime(), oid_dot_val.getDotStatus());
        if (isLocalDecoder) {//本地解析
            paperXYInfo = WriteCodeDecoder.localDecoder(note);
        } else {//远程解析
            // Remote decoding without paper rectangles drops the point.
            if (WriteCodeDecoder.getInstance().noPaperResource()) {
                Log.e(TAG, "no paper resource.");
                return;
            }
            paperXYInfo = WriteCodeDecoder.getInstance().decode(note);
        }

        // A null decode result means the point did not match any paper, and nothing is reported.
        if (paperXYInfo == null) {
            return;
        }

        if (getOnGetBleDataCallBack() == null) {
            return;
        }
        getOnGetBleDataCallBack().onWriteMoveEvent(paperXYInfo);
    }

    /**
     * Last filtered dot that was sent, kept so an up event with no filtered output can still close
     * the stroke by resending it as UP.
     */
    public OID_DOT_VAL lastDot = null;

    private void parseDot(int x_val, int y_val, int code_val, int cur_pressure_val, int stNum, long timeMS, boolean isDown, boolean isUp, boolean isRepeat) {
        List<OID_DOT_VAL> list = new ArrayList<>();
        OID_DOT_VAL oid_dot_val = new OID_DOT_VAL(code_val, x_val, y_val, stNum, timeMS);
        oid_dot_val.setCur_pressure_val(cur_pressure_val);
        list.add(oid_dot_val);

        List<OID_DOT_VAL> filter_dots = new ArrayList<>();
        filter_dots.add(oid_dot_val);

        // bleStartData must already be set by onStart; stroke timing restarts on each down point.
        if (s_stroke_time == null || isDown) {
            s_stroke_time = new S_STROKE_TIME((int) bleStartData.getBeginTimeS(), (int) bleStartData.getBeginTimeMS());
        }
        if (pre_stroke == null) {
            pre_stroke = new S_STROKE_STRUCT();
            pre_stroke.setCode_val(code_val);
        }
        // A down point starts a new stroke: pre_stroke's time is zeroed and the gathered dots are
        // cleared.
        if (isDown) {
            pre_stroke.setStroke_time(new S_STROKE_TIME(0, 0));
            penLines.clear();
        }
        // A fresh PRE_STROKE_USEFUL_DOT_SET is passed on each call, so that set is not carried
        // from one point to the next.
        List<OID_DOT_VAL> oid_dot_vals = filterNoiseFromJNI(list, isDown, s_stroke_time, pre_stroke, filter_dots, new PRE_STROKE_USEFUL_DOT_SET());
        penLines.addAll(oid_dot_vals);

        if (oid_dot_vals.size() == 0) {
            if (isUp) {
                setDrawEnd();
                // The last dot is resent as UP under lastPageCode only if it was not already sent
                // as UP.
                if (lastDot != null && lastDot.getDotStatus() != DotStatus.UP) {
                    lastDot.setDotStatus(DotStatus.UP);
                    doData(lastDot, lastPageCode);
                    lastDot = null;
                }
                // 整笔没有有效点时，补发一个空的落笔点（只补一次）
                if (penLines.size() == 0 && !isRepeat) {
                    // Passing isDown true restarts the stroke in the native filter, and isRepeat
                    // true stops this call's own empty result from recursing again.
                    parseDot(-1, -1, -1, cur_pressure_val, 0, timeMS, true, false, true);
                }
            }
        } else {
            int codeVal = 0;
            boolean isTmp = false;
            // isDraw returns true only for the first dot after setDrawEnd, so that dot becomes
            // DOWN and the rest MOVE.
            for (int i = 0; i < oid_dot_vals.size(); i++) {
                OID_DOT_VAL dot = oid_dot_vals.get(i);
                codeVal = dot.getCode_val();
                isTmp = dot.isTmp;
                boolean isDrawStart = isDraw();//是否开始绘制
                dot.setDotStatus(isDrawStart ? DotStatus.DOWN : DotStatus.MOVE);
                pre_stroke.setCode_val(codeVal);
                pre_stroke.setStroke_time(new S_STROKE_TIME((int) bleStartData.getBeginTimeS(), (int) bleStartData.getBeginTimeMS()));
                // A temporary dot followed by a real one closes the temporary segment. Example:
                // tmp, tmp, real gives DOWN, UP (setDrawEnd), then DOWN for the real dot.
                if (isTmp) {
                    if (i < oid_dot_vals.size() - 1) {
                        OID_DOT_VAL dot1 = oid_dot_vals.get(i + 1);
                        if (!dot1.isTmp) {
                            dot.setDotStatus(DotStatus.UP);
                            setDrawEnd();
                        }
                    }
                }
                doData(dot, codeVal);
            }

            // After the loop, codeVal and isTmp hold the values of the last filtered dot.
            pre_stroke.setLast_reliable_dot(oid_dot_vals);
            lastPressureValue = cur_pressure_val;
            lastDot = oid_dot_vals.get(oid_dot_vals.size() - 1);

            // On an up point, or if the batch ends on a temporary dot, the last dot is sent a
            // second time, now as UP.
            if (isUp || isTmp) {
                OID_DOT_VAL dot = oid_dot_vals.get(oid_dot_vals.size() - 1);
                dot.setDotStatus(DotStatus.UP);
                setDrawEnd();
                doData(dot, codeVal);
            }
        }
    }

    /**
     * isStar is checked before isEnd, so a point after onStart is a down point even if onEnd
     * already set isEnd; that flag then stays set for the next point.
     */
    private void filterNoise(int x_val, int y_val, int code_val, int cur_pressure_val, int stNum, long timeMS) {
        DotStatus dotStatus = DotStatus.DOWN;
        boolean isDown = false;
        boolean isUp = false;
        boolean isMove = false;
        if (isStar) {
            isStar = false;
            isDown = true;
            isUp = false;
        } else if (isEnd) {
            isEnd = false;
            isUp = true;
            dotStatus = DotStatus.UP;
        } else {
            lastX = x_val;
            lastY = y_val;
            lastStNum = stNum;
            isMove = true;
            dotStatus = DotStatus.MOVE;
        }

        if (isFilterBleData) {//过滤乱线
            parseDot(x_val, y_val, code_val, cur_pressure_val, stNum, timeMS, isDown, isUp, false);
        } else {
            // In the unfiltered path only a down point keeps its own page code. Example: down with
            // code 12 keeps 12, and doData stores 12 in lastPageCode, which the following moves
            // and the up point then use.
            if (code_val == 0) {
                code_val = lastPageCode;
            }
            if (isMove || isUp) {
                code_val = lastPageCode;
            }
            // A page code still 0 means no page is known yet, so the point is dropped.
            if (code_val == 0) {
                return;
            }
            OID_DOT_VAL oid_dot_val = new OID_DOT_VAL(code_val, x_val, y_val, stNum, timeMS);
            oid_dot_val.setDotStatus(dotStatus);
            oid_dot_val.setCur_pressure_val(cur_pressure_val);
            doData(oid_dot_val, code_val);
        }
    }

    @Override
    public void onMove(int x_val, int y_val, int code_val, int cur_pressure_val, int stNum) {
        if (!isGetWriteBleData) {
            return;
        }
        // 每个点按 7ms 递增时间戳
        time += 7L;
        filterNoise(x_val, y_val, code_val, cur_pressure_val, stNum, time);
    }

    /**
     * The up point is emitted at the last move position and page; x_val, y_val and timeMS reach
     * only onWriteUpEvent.
     */
    @Override
    public void onEnd(int x_val, int y_val, long timeMS, int cur_pressure_val) {
        if (!isGetWriteBleData) {
            return;
        }
        isEnd = true;
        time += 7L;
        filterNoise(lastX, lastY, lastPageCode, lastPressureValue, lastStNum, time);
        if (getOnGetBleDataCallBack() == null) {
            return;
        }
        getOnGetBleDataCallBack().onWriteUpEvent(x_val, y_val, timeMS, cur_pressure_val);
    }

    /**
     * Arms the down marker and resets the timestamp base before any point of the stroke arrives.
     */
    @Override
    public void onStart(long timeMS, long offlineCount, long beginTimeS, long beginTimeMS) {
        if (!isGetWriteBleData) {
            return;
        }
        isStar = true;
        isEnd = false;
        bleStartData = new BleStartData(timeMS, beginTimeS, beginTimeMS, (int) offlineCount);
        this.time = timeMS;
        if (getOnGetBleDataCallBack() == null) {
            return;
        }
        getOnGetBleDataCallBack().onWriteDownEvent(bleStartData);
    }

    /**
     * Non-null while a drawn segment is open; isDraw creates it and setDrawEnd clears it.
     */
    public OID_DOT_VAL point;

    private boolean isDraw() {
        boolean isStart = false;
        if (point == null) {
            point = new OID_DOT_VAL();
            isStart = true;
        }
        return isStart;
    }

    private void setDrawEnd() {
        point = null;
    }

}
