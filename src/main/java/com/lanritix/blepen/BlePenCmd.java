/*
 * Exposes the pen commands as ready-made frames by delegating to PackageData's builders. Each
 * method only returns bytes, and the caller must write them to the pen.
 */
package com.lanritix.blepen;

/**
 * 提供蓝牙对外外藩接的方法
 */

public class BlePenCmd {

    /**
     * 获取电池电量的命令
     */
    public static byte[] getBatteryStatus(){
        return PackageData.getBatteryStatusCmd();
    }

    /**
     * 断开前查询,注意：在发送断开的命令前，请查询下未上传文件的长度，判断有没有未传的文件，
     * 如果有，请在返回一直通知写文件的命令时发送getDisConnectCmd()获取断开命令，然后发送即可。
     */
    public static byte[] queryOfflineLenght(){
        return PackageData.getQueryCmd();
    }

    /**
     * 发送断开命令
     */
    public static byte[] sendDisConnect(){
        return PackageData.getDisConnectCmd();
    }

    /**
     * 打开或者关闭离线发送的命令
     */
    public static byte[] setGetOfflineData(boolean openOfflineData){
        return PackageData.getUnlineDataCmd(openOfflineData);
    }

    /**
     * 获取笔的信息：设备名，设备地址，软件版本号，硬件版本号,这个方法不用调用
     */
    public static byte[] getBlePenInfo(){
        return PackageData.getBleInfo();
    }

    /**
     *   是否能发送数据
     */
    public static byte[] getWriteStart(boolean canSendData){
        return PackageData.getWriteStartCmd(canSendData);
    }

    /**
     * 设置笔的时间，这一步可以在连接成功后就调用，而不用考虑回调等待回传
     */
    public static byte[] setBlePenLocalTime(long time){
        // The time goes as whole seconds and leftover milliseconds, each packed little-endian;
        // e.g. 1500 gives 1 s and 500 ms.
        return PackageData.setLocalTime(time);
    }

    /**
     * 设置返回电池电量的频率
     * @param frequencyTimes 次数
     */
    public static byte[] setNotifyBatteryTime(int frequencyTimes){
        return PackageData.setBatterySendCmd(frequencyTimes);
    }
}
