/*
 * Decrypts DES/CBC/PKCS5Padding data with one shared Cipher held in deCipher. init keeps the part
 * of the key and IV strings before the first "_" and builds the cipher from them. By default it
 * then decrypts two built-in hex strings with that cipher and calls init again with the results,
 * so the cipher finally used is keyed by those decrypted values. decrypt and decrypt64 run doFinal
 * on hex or Base64 input, and the two static methods convert between bytes and hex text.
 */
package com.lanritix.blepen.helper;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class KeyUtil {

    public static KeyUtil INSTANCE;
    /**
     * Used only to turn the decrypted built-in key and IV into strings in initData.
     */
    public final String charSet = "UTF-8";//此处使用UTF-8进行解密
    /**
     * Null until init succeeds and replaced by each InitCipher call.
     */
    public Cipher deCipher;//解密对象
    public KeyUtil() {

    }

    public static KeyUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (KeyUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KeyUtil();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * 初始化解密算法
     */
    private void InitCipher(byte[] secretKey, byte[] secretIv, boolean init) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DESKeySpec takes the first 8 key bytes and throws InvalidKeyException if fewer are
        // given; CBC also needs an 8-byte IV.
        DESKeySpec desKeySpec = new DESKeySpec(secretKey);
        //创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(desKeySpec);
        //向量
        IvParameterSpec iv = new IvParameterSpec(secretIv);
        //解密对象
        deCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        //初始化解密
        deCipher.init(Cipher.DECRYPT_MODE, key, iv);
        // The second pass from initData passes false, which stops the recursion.
        if (init) {
            initData();
        }
    }

    /**
     * Returns the text before the first "_", or the whole string if it has none; for example,
     * "abc_def" gives "abc".
     */
    private String getString(String string) {
        String[] split = string.split("_");
        return split[0];
    }


    /**
     * 用密钥和向量初始化解密，并加载内置密钥
     *
     * @param src  密钥，取第一个"_"之前的部分
     * @param src1 向量，取第一个"_"之前的部分
     */
    public void init(String src, String src1) throws UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException,
            NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchPaddingException {
        init(src, src1, true);
    }

    /**
     * 用密钥和向量初始化解密
     *
     * @param str  密钥字符串
     * @param iv   向量字符串
     * @param init 是否继续加载内置密钥
     */
    public void init(String str, String iv, boolean init) throws UnsupportedEncodingException, IllegalBlockSizeException,
            BadPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchPaddingException {
        // Empty input returns silently and leaves any earlier cipher in place.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(iv)) {
            return;
        }
        // getBytes uses the platform default charset, not charSet.
        InitCipher(getString(str).getBytes(), getString(iv).getBytes(), init);
    }

    /**
     * 解密内置的密钥和向量，并用它们重新初始化解密
     */
    private void initData() throws UnsupportedEncodingException, BadPaddingException,
            IllegalBlockSizeException, InvalidKeySpecException,
            NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, NoSuchPaddingException {
        if (deCipher == null) {
            return;
        }
        // Both values are decrypted with the current cipher before init replaces it, so this order
        // is required.
        String string = new String(decrypt("155c67a55daeb3e0337da46720584c9c"), charSet);
        String string1 = new String(decrypt("55b263860b3e98dc83373059bb76a308"), charSet);
        init(string, string1, false);
    }


    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 需要转换的byte数组
     * @return 转换后的Hex字符串
     */
    public static String parseByte2HexStr(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp;
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xFF maps negative bytes to 0..255; for example, -1 gives "ff", and 0x0A gives
            // "a", which is then padded to "0A".
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                //1得到一位的进行补0操作
                stringBuffer.append("0");
            }
            stringBuffer.append(temp.toUpperCase());
        }
        return stringBuffer.toString();
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hex 需要转换的HexString字符串
     * @return 转换后的byte数组
     */
    public static byte[] parseHexStr2Byte(String hex) {
        // Empty input gives null; an odd length drops the last character, so "ABC" yields the
        // single byte 0xAB.
        if (hex.length() < 1) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            // "7F" gives 7*16+15 = 127; "FF" gives 255, which casts to -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * 解密字符串
     *
     * @param message 待解密的字符串
     */
    public byte[] decrypt(String message) throws BadPaddingException, IllegalBlockSizeException {
        if (deCipher == null) {
            return null;
        }
        // Returns null before init; doFinal resets the cipher to its initialised state, so
        // repeated calls use the same key and IV.
        return deCipher.doFinal(parseHexStr2Byte(message));
    }

    /**
     * 解密Base64字符串
     *
     * @param message 待解密的字符串
     */
    public byte[] decrypt64(String message) throws BadPaddingException, IllegalBlockSizeException {
        // Decodes the input with Base64.DEFAULT and decrypts it with the same cipher as decrypt;
        // init must have run first.
        return deCipher.doFinal(Base64.decode(message, Base64.DEFAULT));
    }
}
