/*
 * Singleton facade for the pen library. init stores the Application and initialises
 * BlePenDataHelper and then BleManagerHelper. The callback setters and getters, the paper-resource
 * settings and the data filter are forwarded to the BlePenDataHelper singleton. Raw pen bytes
 * passed to parseBlePenData go to BleHCUtil, with BlePenDataHelper as the receiver. Company
 * registration and paper-resource queries go to WriteCodeDecoder. exit clears all four callbacks
 * before BleManagerHelper releases Bluetooth.
 */
package com.lanritix.blepen.helper;

import android.app.Application;
import android.util.Log;

import com.lanritix.blepen.BleConfig;
import com.lanritix.blepen.BleHCUtil;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.interfaces.OnBlePenBatteryStatusCallBack;
import com.lanritix.blepen.interfaces.OnBlePenInfoCallBack;
import com.lanritix.blepen.interfaces.OnGetBleDataCallBack;
import com.lanritix.blepen.interfaces.OnOffLineBleDataCallBack;

import java.util.List;

/**
 * 藍牙功能和处理数据的功能代理
 * 处理书写坐标功能
 */
public class BleHelper {
    public static final String TAG = "BleHelper";
    public static Application context;

    public static BleHelper INSTANCE = null;

    /**
     * Lazy double-checked singleton. The missing-init warning is logged only on calls after the
     * instance exists and only while context is still null, so the very first call never logs it.
     */
    public static BleHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (BleHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BleHelper();
                }
            }
        } else {
            if (context == null) {
                Log.e(TAG, "BleHelper: 未初始化 init()");
            }
        }
        return INSTANCE;
    }

    /**
     * 清除回调并释放蓝牙资源
     */
    public void exit() {
        // Clears the data, offline, pen-info and battery callbacks first, then releases Bluetooth
        // through BleManagerHelper.
        setOnGetBleDataCallBack(null);
        setOnOfflineBleDataCallBack(null);
        setGetBlePenInfoCallBack(null);
        setOnBlePenBatteryStatusCallBack(null);
        BleManagerHelper.getInstance().exit();
    }

    /**
     * 必须初始化。application 启动时初始化
     */
    public void init(Application context, boolean isFastBle) {
        // Only the first call with a non-null Application has any effect. Later calls are ignored
        // even if they pass a different isFastBle, and a null argument leaves everything
        // uninitialised.
        if (BleHelper.context == null) {
            if (context != null) {
                BleHelper.context = context;
                // The data helper is initialised before the Bluetooth manager.
                BlePenDataHelper.getInstance().init(context);
                BleManagerHelper.getInstance().init(context, isFastBle);
            }
        }
    }

    // set callback function start ===============================================

    /**
     * 设置获取蓝牙笔数据的回调
     */
    public void setOnGetBleDataCallBack(OnGetBleDataCallBack onGetBleDataCallBack) {
        BlePenDataHelper.getInstance().setOnGetBleDataCallBack(onGetBleDataCallBack);
    }

    public OnGetBleDataCallBack getOnGetBleDataCallBack() {
        return BlePenDataHelper.getInstance().getOnGetBleDataCallBack();
    }

    /**
     * 设置离线数据回调
     */
    public void setOnOfflineBleDataCallBack(OnOffLineBleDataCallBack onOffLineBleDataCallBack) {
        BlePenDataHelper.getInstance().setOnOffLineBleDataCallBack(onOffLineBleDataCallBack);
    }

    /**
     * 设置笔信息回调
     */
    public void setGetBlePenInfoCallBack(OnBlePenInfoCallBack callBack) {
        BlePenDataHelper.getInstance().setOnBlePenInfoCallBack(callBack);
    }

    /**
     * 设置笔的电量回调
     */
    public void setOnBlePenBatteryStatusCallBack(OnBlePenBatteryStatusCallBack onBlePenStatusCallBack) {
        BlePenDataHelper.getInstance().setOnBlePenBatteryStatusCallBack(onBlePenStatusCallBack);
    }

    // set callback function end ===============================================

    /**
     * 解析蓝牙笔的数据
     *
     * @param data 蓝牙笔上报的数据
     */
    public void parseBlePenData(byte[] data) {
        // Pen bytes are decoded by BleHCUtil, which is given the BlePenDataHelper singleton to
        // receive the results. The registered callbacks therefore see whatever this call produces.
        BleHCUtil.covertBluData(data, BlePenDataHelper.getInstance());
    }

    /**
     * 设置是否使用本地解码
     * @param isLocalDecoder params
     */

    public void setlocalPaperResource(boolean isLocalDecoder){
        BlePenDataHelper.getInstance().setLocalDecoder(isLocalDecoder);
    }

    public void setPaperResource(List<PaperInfo> paperInfoList){
        BlePenDataHelper.getInstance().setPaperResource(paperInfoList);
    }

    public void setFilterBleData(boolean isFilterData){
        BlePenDataHelper.getInstance().setFilterBleData(isFilterData);
    }

    public void setDebug(boolean isDebug){
        // Writes a static flag shared by the whole library, not by this instance.
        BleConfig.isDebug = isDebug;
    }

    /**
     * Company name and key are handed straight to the WriteCodeDecoder singleton.
     */
    public void register(String companyName, String companyKey){
        WriteCodeDecoder.getInstance().setCompanyInfo(companyName, companyKey);
    }

    public List<PaperInfo> getPaperResource(){
        // Paper resources are read back from WriteCodeDecoder, not from the list passed to
        // setPaperResource, which went to BlePenDataHelper.
        return WriteCodeDecoder.getInstance().getSupportedRectangles();
    }

    public boolean checkInvalidPaperResource(){
        return  WriteCodeDecoder.getInstance().hasInvalidPaperResource();
    }
}
