/*
 * Decodes a packet of pen points that follow a one-byte header. Each point holds little-endian
 * 16-bit x, y and a code value, and 8-byte points add a pressure. Every point advances
 * WriteBeginHandler.moveIndex, and each point that is kept goes to onMove with x and y lowered by
 * 3.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class WriteHandler extends CmdHandler {
    public WriteHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        try {
            int pointSize = 6;

            // A length of 1 plus a multiple of 6 selects 6-byte points, so 13 bytes give two of
            // them; 17 bytes (17 % 6 = 5) give two 8-byte points.
            if (data.length % 6 != 1) {
                pointSize = 8;
            }

            // A trailing partial 8-byte point throws out of bounds; the catch ends the loop, and
            // points reported before it stay reported.
            for (int i = 1; i < data.length; i += pointSize) {
                int x = (data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8;
                int y = (data[i + 2] & 0xFF) | (data[i + 3] & 0xFF) << 8;

                int codeVal = (data[i + 4] & 0xFF) | (data[i + 5] & 0xFF) << 8;

                int pressure = 0;
                if (pointSize == 8) {
                    pressure = (data[i + 6] & 0xFF) | (data[i + 7] & 0xFF) << 8;
                }

                // The index is taken before the skip test, so a skipped point still uses up a
                // number.
                int moveIndex = WriteBeginHandler.moveIndex++;

                //x,y均为65535或codeVal为0的点跳过
                if (x == 65535 && y == 65535 || codeVal == 0) {
                    continue;
                }

                //坐标减3，最小为0
                x = x - 3 < 0 ? 0 : x - 3;
                y = y - 3 < 0 ? 0 : y - 3;
                if (onBlePenDataCallBack == null) {
                    return;
                }

                onBlePenDataCallBack.onMove(x, y, codeVal, pressure, moveIndex);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
