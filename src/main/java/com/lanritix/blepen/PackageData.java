/*
 * Builds the fixed-layout command frames sent to the pen and checks whether received bytes form a
 * complete frame. Every frame is a 0xa5 head, a payload length n, a command byte, an sn byte, n
 * payload bytes and one final byte, so it is n+5 bytes long. The constructor parses one received
 * frame into the public fields. It picks a CmdHandler by command the same way
 * BleHCUtil.convertPackageData does, but it stores the handler instead of running it.
 */
package com.lanritix.blepen;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.cmdhandler.BatteryStatusHandler;
import com.lanritix.blepen.cmdhandler.BlePenInfoHandler;
import com.lanritix.blepen.cmdhandler.CmdHandler;
import com.lanritix.blepen.cmdhandler.NotifyHandler;
import com.lanritix.blepen.cmdhandler.UnlineQueryHandler;
import com.lanritix.blepen.cmdhandler.WriteBeginHandler;
import com.lanritix.blepen.cmdhandler.WriteEndHandler;
import com.lanritix.blepen.cmdhandler.WriteHandler;
import com.lanritix.blepen.exception.PackageWrongException;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

import java.util.List;

public class PackageData {
    /**
     * Command values as signed Java bytes. The casts above 127 still match received bytes, e.g.
     * (byte)208 is -48, because command bytes read from a byte array are signed too.
     */
    class Cmds{
        public final static byte INFO = 1;
        public final static byte SEND = 2;
        public final static byte WRITE = 3;
        public final static byte NOTYFY = 4;
        public final static byte QUERY = 8;
        public final static byte OPERATION = 9;
        //写文件的类型
        public final static byte WRITE_PACKAGE_BEGIN = 0;
        public final static byte WRITE_PACKAG = 1;
        public final static byte WRITE_PACKAGE_END = (byte)17; //0001 0001

        public final static byte BATTERY_STATUS = (byte)208;   //b1101 0000
        public final static byte UNLINE_QUERY = (byte)0x88; //0x88  断线查询 很有必要!   b10001000
        public static final byte SEND_UNLINE_START = (byte)0x89;//上传断线补传文件 b10001001
        public final static byte SEND_LOCALTIME = (byte)192;// b11000000

        public Cmds() {}
    }

    /**
     * Filled by the constructor from one received frame: para holds the n payload bytes and
     * checkSum holds the last byte.
     */
    public byte head;
    public int length;
    public byte cmd;
    public byte sn;
    public byte[] para;
    public byte checkSum;
    public CmdHandler cmdHandler;

    /**
     * Frame with no payload (n = 0) and command 0x01, which matches Cmds.INFO.
     */
    public static byte[] getBleInfo(){
        byte[] byteData = new byte[5];
        byteData[0] = (byte)0xa5;
        byteData[1] = (byte)0x00;
        byteData[2] = (byte)0x01;
        byteData[3] = (byte)0x00;
        byteData[4] = (byte)86;
        return byteData;
    }

    /**
     * Command 0x50 with the single payload byte 0x02. getWriteStartCmd and setBatterySendCmd share
     * command 0x50 and differ only in payload.
     */
    public static byte[] getBatteryStatusCmd(){
        byte[] byteData = new byte[6];
        byteData[0] = (byte)0xa5;
        byteData[1] = (byte)0x01;
        byteData[2] = (byte)0x50;
        byteData[3] = (byte)0x00;
        byteData[4] =(byte) 0x02;
        byteData[5] = (byte)87;
        return byteData;
    }

    /**
     * Two payload bytes: 0x01, then the count as one byte, e.g. 10 becomes 0x0a.
     */
    public static byte[] setBatterySendCmd(int sendTime){
        byte[] byteData = new byte[7];
        byteData[0] = (byte)0xa5;
        byteData[1] = (byte)0x02;
        byteData[2] = (byte)0x50;
        byteData[3] = (byte)0x00;
        byteData[4] = (byte)0x01;
        byteData[5] = (sendTime > 256 ? ((byte)256): (byte)(sendTime & 0xff));
        byteData[6] = (byte)87;
        return byteData;
    }

    /**
     * Command 0x09 (the value of Cmds.OPERATION) with payload 0x01 to open or 0x00 to close.
     */
    public static byte[] getUnlineDataCmd(boolean openSend){
        byte[] byteData = new byte[6];
        byteData[0] = (byte)0xa5;
        byteData[1] = (byte)0x01;
        byteData[2] = (byte)0x09;
        byteData[3] = (byte)0x00;
        byteData[4] = openSend ? (byte)0x01 : (byte)0x00;
        byteData[5] = (byte)87;
        return byteData;
    }

    /**
     * True only when the list holds exactly length+5 bytes, with length taken unsigned from byte
     * 1. E.g. a5 03 completes at 8 bytes. Lists of 0 or 1 bytes return false because byte 1 is not
     * there yet, and a longer list also returns false.
     */
    public static boolean isCompletePage(List<Byte> byteList){
        if (byteList.size() <= 1) {
            return false;
        }
        int length = byteList.get(1) & 0xff;
        if (length + 5 == byteList.size()){ //如果完整的包
            return true;
        }
        return false;
    }

    /**
     * Same test on an array, but arrays of six bytes or fewer return false before the length is
     * compared.
     */
    public static boolean isCompletePage(byte[] byteList){
        if (byteList.length <= 6) { //如果包的长度小于或靠近5，就当是不完整的包
            return false;
        }
        int length = byteList[1] & 0xff;
        if (length + 5 == byteList.length){ //如果完整的包
            return true;
        }
        return false;
    }


    /**
     * Command 0x08 (Cmds.QUERY) with no payload.
     */
    public static byte[] getQueryCmd(){
        byte[] byteData = new byte[5];
        byteData[0] = (byte)0xa5;
        byteData[1] = (byte)0x00;
        byteData[2] = (byte)0x08;
        byteData[3] = (byte)0x00;
        byteData[4] = (byte)87;
        return byteData;
    }

    /**
     * Command 0x07 with no payload.
     */
    public static byte[] getDisConnectCmd(){
        byte[] byteData = new byte[5];
        byteData[0] = (byte)0xa5;
        byteData[1] = (byte)0x00;
        byteData[2] = (byte)0x07;
        byteData[3] = (byte)0x0;
        byteData[4] = (byte)87;
        return byteData;
    }

    /**
     * Payload 0x01 allows sending and 0x00 refuses it.
     */
    public static byte[] getWriteStartCmd(boolean isCan){
        byte[] byteData = new byte[6];
        byteData[0] = (byte)0xa5;
        byteData[1] = (byte)0x01;
        byteData[2] = (byte)0x50;
        byteData[3] = (byte)0x00;
        byteData[4] = isCan ? (byte)0x01 : (byte)0x00;
        byteData[5] = (byte)87;
        return byteData;
    }


    /**
     * Splits epoch milliseconds into whole seconds and the remaining milliseconds, and packs each
     * as 4 little-endian bytes into an 8-byte payload under command 0x40. E.g. 1500 gives 01 00 00
     * 00 f4 01 00 00. Only the low 32 bits of the seconds are kept.
     */
    public static byte[] setLocalTime(long timestamp){
        long bigRateTime = timestamp / 1000;
        long smallRateTime = timestamp - bigRateTime * 1000;
        byte[] bigRateTimeByte = new byte[4];
        bigRateTimeByte[0] = (byte)(bigRateTime & 0xff);
        bigRateTimeByte[1] = (byte)((bigRateTime >> 8) & 0xff);
        bigRateTimeByte[2] = (byte)((bigRateTime >> 16) & 0xff);
        bigRateTimeByte[3] = (byte)((bigRateTime >> 24) & 0xff);

        byte[] smallRateTimeByte = new byte[4];
        smallRateTimeByte[0] = (byte)(smallRateTime & 0xff);
        smallRateTimeByte[1] = (byte)((smallRateTime >> 8) & 0xff);
        smallRateTimeByte[2] = (byte)((smallRateTime >> 16) & 0xff);
        smallRateTimeByte[3] = (byte)((smallRateTime >> 24) & 0xff);

        byte[] mbyteData = new byte[13];
        mbyteData[0] = (byte)0xa5;
        mbyteData[1] = (byte)0x08;
        mbyteData[2] = (byte)0x40;
        mbyteData[3] = (byte)0x00;
        for (int i = 0; i < 4; i++) {
            mbyteData[4 + i] = bigRateTimeByte[i];
        }
        for (int i = 0; i < 4; i++) {
            mbyteData[8 + i] = smallRateTimeByte[i];
        }
       mbyteData[mbyteData.length - 1] = (byte)87;
        return mbyteData;
    }

    /**
     * Throws PackageWrongException if there are fewer than 5 bytes, if the length doesn't match,
     * if a WRITE has an empty payload, or if the command is unknown. For SEND and
     * SEND_UNLINE_START, cmdHandler stays null.
     */
    public PackageData(byte[] byteData, OnBlePenDataCallBack callBack) throws PackageWrongException {
        String log = "PackageData:  " + HexUtil.formatHexString(byteData,false);
        BleHCUtil.log(BleHCUtil.TAG, log);
        if (byteData.length < 5){
            throw new PackageWrongException("包的长度不正确："+ byteData.length + ":") ;
        }
        this.head = byteData[0];
        this.length = byteData[1] &0xff;
        this.cmd = byteData[2];
        this.sn = byteData[3];
        if (this.length + 5 != byteData.length){
            throw new PackageWrongException("包的长度不正确："+ byteData.length + ":" + (this.length+5));
        }
        this.para = new byte[length];
        for (int i = 0; i < length; i++) {
            this.para[i] = byteData[i+4];
        }
        this.checkSum = byteData[4+length];

        if(this.cmd == Cmds.INFO){ //蓝牙信息
            this.cmdHandler = new BlePenInfoHandler(this.para, callBack);
        }else if (this.cmd == Cmds.SEND){// 发送笔记

        }else if (this.cmd == Cmds.WRITE){
            if (this.length == 0){
                throw new PackageWrongException("包的长度不正确："+ byteData.length + ":");
            }
            // The top two bits choose the handler: e.g. 0x80 shifts to 2 and goes to
            // WriteEndHandler.
            int firstByte = (this.para[0]&0xff) >>> 6;
            if (firstByte == 0){//文件开始数据
                this.cmdHandler = new WriteBeginHandler(this.para, callBack);
            }else if(firstByte == 1){
                this.cmdHandler = new WriteHandler(this.para, callBack);
            }else {
                this.cmdHandler = new WriteEndHandler(this.para, callBack);
            }
        }else if (this.cmd == Cmds.NOTYFY){
            this.cmdHandler = new NotifyHandler(this.para, callBack);
        }else if (this.cmd == Cmds.BATTERY_STATUS) {
            this.cmdHandler = new BatteryStatusHandler(byteData, callBack);
        } else if (this.cmd == Cmds.UNLINE_QUERY){
            this.cmdHandler = new UnlineQueryHandler(byteData, callBack);
       } else if (this.cmd == Cmds.SEND_UNLINE_START) {

        } else {
            throw new PackageWrongException("未知的命令："+ this.cmd);
        }
    }

    /**
     * The accessors read and write the parsed fields directly; the setters don't re-check length
     * against para.
     */
    public byte getHead() {
        return head;
    }

    public void setHead(byte head) {
        this.head = head;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte getSn() {
        return sn;
    }

    public void setSn(byte sn) {
        this.sn = sn;
    }

    public byte[] getPara() {
        return para;
    }

    public void setPara(byte[] para) {
        this.para = para;
    }

    public byte getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(byte checkSum) {
        this.checkSum = checkSum;
    }

    public CmdHandler getCmdHandler() {
        return cmdHandler;
    }

    public void setCmdHandler(CmdHandler cmdHandler) {
        this.cmdHandler = cmdHandler;
    }
}
