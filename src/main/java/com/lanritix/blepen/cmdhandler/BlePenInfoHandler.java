/*
 * Splits a pen-information packet into a BlePenInfo, which is kept in the public blePenInfo field
 * and passed to onGetBlePenInfo: a name from bytes 0-11, bytes 23-25 made into a hex string by
 * HexUtil, and a version from bytes 27-40.
 */
package com.lanritix.blepen.cmdhandler;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.bean.BlePenInfo;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class BlePenInfoHandler extends CmdHandler {
    public final String TAG = BlePenInfoHandler.class.getSimpleName();
    public BlePenInfo blePenInfo;
    public BlePenInfoHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        try {
            byte[] name = new byte[12];
            byte[] mac = new byte[3];
            byte[] version = new byte[14];
            // Bytes 12 to 22 other than 23-25, byte 26 and anything past 40 are passed over, and a
            // packet shorter than 41 bytes leaves the rest of each array 0 instead of throwing.
            for (int i = 0; i < data.length; i++) {
                if (i < 13) {
                    if (i < 12) {
                        name[i] = data[i];
                    }
                } else if (i < 27) {//mac
                    if (i == 23) {
                        mac[0] = data[i];
                    } else if (i == 24) {
                        mac[1] = data[i];
                    } else if (i == 25) {
                        mac[2] = data[i];
                    }
                } else if (i < 41) {//version
                    version[i - 27] = data[i];
                }
            }
            // new String decodes with the platform default charset, and blePenInfo is set even
            // when there is no callback.
            blePenInfo = new BlePenInfo(new String(name), HexUtil.formatHexString(mac, false), new String(version));
            if (onBlePenDataCallBack == null) {
                return;
            }

            onBlePenDataCallBack.onGetBlePenInfo(blePenInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
