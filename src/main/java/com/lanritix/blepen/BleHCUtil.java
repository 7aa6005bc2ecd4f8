/*
 * Turns the raw byte stream from the pen into parsed packets and stores paper settings.
 * covertBluData scans incoming chunks and opens a packet at a 0xa5 byte. It then adds bytes one at
 * a time to the static bluPenData buffer and calls convertPackageData after each byte. Once the
 * buffer holds exactly its declared length plus five bytes, that method splits out the fields,
 * picks a CmdHandler by command byte, resets the buffer and then runs the handler; bad packets are
 * dropped and reported through onExceptionEvent. savePaperResource and getPaperResource copy
 * PaperInfo objects to and from a JSON array string in BleSPUtil, using reflection over their
 * declared fields.
 */
package com.lanritix.blepen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.cmdhandler.BatteryStatusHandler;
import com.lanritix.blepen.cmdhandler.BlePenInfoHandler;
import com.lanritix.blepen.cmdhandler.CmdHandler;
import com.lanritix.blepen.cmdhandler.NotifyHandler;
import com.lanritix.blepen.cmdhandler.UnlineQueryHandler;
import com.lanritix.blepen.cmdhandler.WriteBeginHandler;
import com.lanritix.blepen.cmdhandler.WriteEndHandler;
import com.lanritix.blepen.cmdhandler.WriteHandler;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.exception.PackageWrongException;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析本项目的所有逻辑工具类
 */

public class BleHCUtil {

    public static final String TAG = "BleHCUtil";
    /**
     * The packet being assembled, shared across calls and chunks. It is null between packets, so
     * only a 0xa5 byte can start the next one; covertBluData is synchronized on the class while it
     * reads and writes it.
     */
    public static BluPenData bluPenData;

    //解析数据到对象，调用每一个协议的handler执行方法
    public static void convertPackageData(OnBlePenDataCallBack callBack) {
        // Does nothing until the buffer is complete, and assumes bluPenData is non-null, as
        // covertBluData ensures right after appending.
        if (PackageData.isCompletePage(bluPenData.byteList)) {
            try {
                final int size = bluPenData.byteList.size();
                byte[] byteData = new byte[size];
                for (int i = 0; i < bluPenData.byteList.size(); i++) {
                    byteData[i] = bluPenData.byteList.get(i);
                }

                String log = "PackageData:  " + HexUtil.formatHexString(byteData, false);
                log(TAG, log);

                if (size < 5) {
                    throw new PackageWrongException("包的长度不正确：" + size + ":");
                }

                byte head = byteData[0];
                // Byte 1 is read unsigned, so the payload can hold up to 255 bytes; e.g. 0xff
                // means 255 payload bytes in a 260-byte packet.
                int length = byteData[1] & 0xff;
                byte cmd = byteData[2];
                byte sn = byteData[3];
                if (length + 5 != size) {
                    throw new PackageWrongException("包的长度不正确：" + size + ":" + (length + 5));
                }
                byte[] para = new byte[length];
                for (int i = 0; i < length; i++) {
                    para[i] = byteData[i + 4];
                }
                byte checkSum = byteData[4 + length];

                CmdHandler cmdHandler = null;
                if (cmd == PackageData.Cmds.INFO) {
                    cmdHandler = new BlePenInfoHandler(para, callBack);
                } else if (cmd == PackageData.Cmds.SEND) {

                } else if (cmd == PackageData.Cmds.WRITE) {
                    //如果有效数据是笔记或者是压缩包数据
                    if (length == 0) {
                        throw new PackageWrongException("包的长度不正确：" + size + ":");
                    }
                    // The top two bits of the first payload byte pick the stage: 0x12 gives 0
                    // (begin), 0x45 gives 1 (write), 0x80 or 0xc0 give 2 or 3 (end).
                    int firstByte = (para[0] & 0xff) >>> 6;
                    if (firstByte == 0) {
                        cmdHandler = new WriteBeginHandler(para, callBack);
                    } else if (firstByte == 1) {
                        cmdHandler = new WriteHandler(para, callBack);
                    } else {
                        cmdHandler = new WriteEndHandler(para, callBack);
                    }

                } else if (cmd == PackageData.Cmds.NOTYFY) {//笔记的标题
                    cmdHandler = new NotifyHandler(para, callBack);
                } else if (cmd == PackageData.Cmds.BATTERY_STATUS) {
                    // The battery and offline-query handlers get the whole packet, head and
                    // command included, not just para.
                    cmdHandler = new BatteryStatusHandler(byteData, callBack);
                } else if (cmd == PackageData.Cmds.UNLINE_QUERY) {
                    cmdHandler = new UnlineQueryHandler(byteData, callBack);
                } else if (cmd == PackageData.Cmds.SEND_UNLINE_START) {

                } else {
                    // Any other command byte is rejected. SEND and SEND_UNLINE_START are accepted
                    // but get no handler; their bytes are still consumed.
                    throw new PackageWrongException("未知的命令：" + cmd);
                }

                //使用完每一包数据后记得，就要置为空
                bluPenData.byteList.clear();
                // The reset comes before execute, so any parsing the handler triggers starts from
                // a fresh buffer.
                bluPenData = null;

                //此时才执行，或者调用回调。调用回调的话，传byteData数据过去比较好
                if (cmdHandler != null) {
                    cmdHandler.execute();
                }
            } catch (PackageWrongException e) {
                e.printStackTrace();
                // The buffer is still set here because every throw happens before the reset above.
                // The bad bytes are dropped, the callback is told, and scanning resumes at the
                // next 0xa5.
                if (bluPenData != null && bluPenData.byteList != null) {
                    log(TAG, "去掉不正确的包数据:  ");
                    bluPenData.byteList.clear();
                    bluPenData = null;
                    callBack.onExceptionEvent(e);
                }
            }
        }
    }

    /**
     * Logs under the class TAG.
     */
    public static void log(String log) {
        log(TAG, log);
    }

    /**
     * Prints at info level, prefixed with "log: ", only while BleConfig.isDebug is true.
     */
    public static void log(String tag, String log) {
        if (BleConfig.isDebug) {
            Log.i(tag, "log: " + log);

        }
    }

    /**
     * Builds data[start..end], both ends inclusive, as a little-endian value OR'ed into
     * deaultValue. That value is returned unchanged if either index is past the array. E.g. {0x34,
     * 0x12} with 0, 1 and 0 gives 0x1234; bits already set in deaultValue are kept.
     */
    public static int convertByteData(byte[] data, int start, int end, int deaultValue) {
        if (data.length <= start || data.length <= end) {
            return deaultValue;
        }
        int v = -1;
        for (int i = start; i <= end; i++) {
            if (++v == 0) {
                deaultValue |= (data[i] & 0xff);
            } else {
                deaultValue |= ((data[i] & 0xff) << (8 * v));
            }
        }
        return deaultValue;
    }

    /**
     * 读取蓝牙端传过来的数据成byte[]，传过来可能多个包,
     * 一个包是一页。所以可能的情况有多种：<p>
     * 1.读取的数据为null<p>
     * 2.读到不完整的包(相对于为null)，<p>
     * 2.1可能是长度不够<p>
     * 2.2也可能 其他传的包无法解析<p>
     * 3.正好传过来的是一个完整的包。+<p>
     * 4.大包<p>
     * 5.小包(之所以会有小包，是因为有时候断线了，数据就被切了，剩下长度小的包数据)<p>
     * 3.假如说连续的有多包，标记清楚<p>
     */
    public static synchronized void covertBluData(byte[] byteData, OnBlePenDataCallBack onBlePenDataCallBack) {
        // Bytes that arrive while no packet is open and that aren't 0xa5 are skipped. For a chunk
        // 00 a5 00 01 00 56, the first 00 is dropped and the packet a5 00 01 00 56 completes on
        // its fifth byte as INFO. Inside an open packet, 0xa5 is plain data, and a packet may span
        // several chunks.
        for (int i = 0; i < byteData.length; i++) {
            if (bluPenData == null && byteData[i] == ((byte) 0xa5)) {//新包，开始解析第一位
                bluPenData = new BluPenData();
                bluPenData.byteList = new ArrayList<>();
            }
            if (bluPenData != null) {//继续添加数据，只有确保为一个有效的包，才会去解析
                bluPenData.byteList.add(byteData[i]);
                // Checking after every byte means the buffer is parsed the moment it reaches
                // length+5 and never grows past it, so several packets in one chunk are handled in
                // turn.
                convertPackageData(onBlePenDataCallBack);
            }
        }
    }


    /**
     * Holds the bytes of the one packet being assembled; it is always created together with its
     * list.
     */
    static class BluPenData {
        public List<Byte> byteList;

        public BluPenData() {}
    }

    public static void savePaperResource(Context context, List<PaperInfo> mPaperInfoList, String key) {
        // A null or empty list stores nothing, leaving any earlier value under key.
        if (mPaperInfoList == null || mPaperInfoList.size() == 0) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (PaperInfo paperInfo : mPaperInfoList) {
                JSONObject jsonObject = new JSONObject();
                // Each declared field needs a public no-arg getter named get plus the capitalized
                // field name, e.g. width maps to getWidth.
                Field[] paperFields = paperInfo.getClass().getDeclaredFields();
                for (Field paperField : paperFields) {
                    String fieldName = paperField.getName();
                    String methondName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                    Method method = paperInfo.getClass().getMethod("get" + methondName);
                    jsonObject.put(paperField.getName(), method.invoke(paperInfo));
                }
                jsonArray.put(jsonObject);
            }
            // The whole list is written as one JSON array string. A JSON or reflection failure
            // skips this write entirely.
            BleSPUtil.putString(context,key, jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list by matching each JSON key to the PaperInfo field of the same name and
     * setting that field directly, without setters. An empty stored string gives an empty list. On
     * a parse or reflection failure, the objects built so far are returned.
     */
    public static List<PaperInfo> getPaperResource(Context context,String key) {
        List<PaperInfo> paperInfoList = new ArrayList<>();
        String paperListStr = BleSPUtil.getString(context,key);
        if (TextUtils.isEmpty(paperListStr)) {
            return paperInfoList;
        }
        try {
            JSONArray paperInfoArray = new JSONArray(paperListStr);
            if (paperInfoArray.length() == 0) {
                return paperInfoList;
            }
            for (int i = 0; i < paperInfoArray.length(); i++) {
                JSONObject jsonObject = paperInfoArray.getJSONObject(i);
                PaperInfo paperInfo = new PaperInfo();
                Field[] paperFields =  paperInfo.getClass().getDeclaredFields();
                for (Field paperField :paperFields) {
                    String filedName = paperField.getName();
                    //获取字段
                    Field field = paperInfo.getClass().getDeclaredField(filedName);
                    field.setAccessible(true); //修改字段的权限
                    if (jsonObject.has(filedName)) {
                        // org.json reads every decimal back as a Double, so the float fields take
                        // its float value. Keys missing from the object leave the field at its
                        // default.
                        Object value = jsonObject.get(filedName);
                        if (field.getType() == float.class) {
                            value = ((Number) value).floatValue();
                        }
                        field.set(paperInfo,value);
                    }
                }
                paperInfoList.add(paperInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return paperInfoList;
    }
}
