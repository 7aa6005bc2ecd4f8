/*
 * Reads a 32-bit count from bytes 4-7 of a query reply, least significant byte first, and passes
 * it to onGetOfflineDataLength; replies shorter than 8 bytes are dropped.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class UnlineQueryHandler extends CmdHandler {
    public UnlineQueryHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    /**
     * Each byte is masked with 0xFF before shifting, so a negative byte such as -1 adds 255
     * instead of setting all the higher bits.
     */
    private int getIntFromBytes(byte highByte, byte midHighByte, byte midLowByte, byte lowByte) {
        return ((highByte & 0xFF) << 24) | ((midHighByte & 0xFF) << 16) | ((midLowByte & 0xFF) << 8) | (lowByte & 0xFF);
    }

    @Override
    public void execute() {
        try {
            //判断是否有值
            if (data.length < 8) {
                return;
            }
            byte high3 = data[7];
            byte high2 = data[6];
            byte high1 = data[5];
            byte low1 = data[4];
            // Bytes 4-7 of 0x10, 0x00, 0x00, 0x00 give 16; a set top bit in byte 7 makes the count
            // negative.
            int rangeValue = getIntFromBytes(high3, high2, high1, low1);

            if (onBlePenDataCallBack == null) {
                return;
            }

            onBlePenDataCallBack.onGetOfflineDataLength(rangeValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
