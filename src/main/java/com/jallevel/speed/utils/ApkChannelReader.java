/*
 * Reads a channel string from a trailer at the end of an APK file, falling back to a
 * caller-supplied default. getChannel finds the APK path by reflection and calls readChannel,
 * which calls readPayload. readPayload first asks readFooter for the "MCPT" magic and a version
 * string at the file's end. For version "1.1" it walks further back to an encrypted flag, a
 * two-byte length and the payload, then DES-decrypts the payload when it is flagged. Every failure
 * on this path yields a null channel rather than an exception.
 */
package com.jallevel.speed.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 渠道工具
 * */
public class ApkChannelReader {

    /**
     * Fixed initialization vector shared by every DES/CBC operation here; a payload decrypts
     * correctly only if it was encrypted with these same eight bytes.
     */
    private static final byte[] IV_BYTES = { 0x01, 0x03, 0x01, 0x04, 0x05,
            0x02, 0x00, 0x01 };

    // 获取渠道
    public static String readChannel(File apk, String key) {
        // Stays null if reading or decoding throws; a null payload also ends here, because new
        // String(null, ...) throws and the catch swallows it.
        String channel = null;
        try {
            byte[] data = readPayload(apk, key);
            channel = new String(data, "UTF-8");
        } catch (Exception e) {
        }
        return channel;
    }

    //获取apk路径
    private static String getApkPath(Object context) {
        String path = null;
        try {
            // Reflection lets any object with a public no-argument getPackageCodePath method serve
            // as context, such as an Android Context; any failure leaves path null.
            Class<?> clazz = context.getClass();
            Method method = clazz.getMethod("getPackageCodePath");
            path = (String) method.invoke(context);
        } catch (Exception e) {
        }
        return path;
    }
    
    public static String getChannel(Object context, String  defaultChannel){
        String path = getApkPath(context);
        // The literal "CHANNEL_KEY" is the DES key text, of which DESKeySpec uses the first eight
        // UTF-8 bytes.
        String channel = readChannel(new File(path), "CHANNEL_KEY");
        // Both a null result and an empty string fall back to defaultChannel.
        if(channel == null || channel.length() == 0){
            channel = defaultChannel;
        }
        return channel;
    }

    //将字节数组转换成short
    private static short readShort(byte[] data, int start) {
        // Little-endian: bytes 0x14, 0x00 give 20, and 0x00, 0x01 give 256.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(data[start]);
        bb.put(data[start + 1]);
        return bb.getShort(0);
    }

    //将RandomAccessFile游标指向pos，将file内容读取到buffer中
    private static void readAt(RandomAccessFile file, long pos, byte[] buffer)
            throws IOException {
        // Every read seeks first, so callers walking backwards need not track the file pointer.
        file.seek(pos);
        file.readFully(buffer);
    }

    //DES 加解密
    private static byte[] desCipher(int mode, String keyString, byte[] data)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        DESKeySpec dks = new DESKeySpec(keyString.getBytes("UTF-8"));
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
        SecretKey key = skf.generateSecret(dks);

        // On decryption the input must be a multiple of eight bytes with valid padding, otherwise
        // IllegalBlockSizeException or BadPaddingException is thrown.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(IV_BYTES);
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }

    //DES 解密
    private static byte[] decrypt(String keyString, byte[] data)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return desCipher(Cipher.DECRYPT_MODE, keyString, data);
    }

    /**
     * Returns {offset, version}: with the magic present, it reads back over four magic bytes, a
     * two-byte length and that many bytes of version text, and the offset is where that text
     * starts.
     */
    private static Object[] readFooter(RandomAccessFile file)
            throws IOException {
        Object[] results = new Object[2];
        byte[] magic = "MCPT".getBytes("UTF8");

        // Example: in a 1000-byte file the magic is at 996..999; if 994..995 hold 3, the version
        // is read from 991..993 and 991 is returned.
        long pos = file.length() - magic.length;
        byte[] data = new byte[magic.length];
        readAt(file, pos, data);
        if (Arrays.equals(data, magic)) {// 存在cpt类型
            pos -= 2;
            data = new byte[2];
            readAt(file, pos, data);
            short cptLength = readShort(data, 0);

            pos -= cptLength;
            data = new byte[cptLength];
            readAt(file, pos, data);

            results[0] = pos;
            results[1] = new String(data, "UTF-8");
        } else {
            results[0] = pos;
            results[1] = null;
        }
        return results;
    }

    //读取channel缓存区配置信息
    private static byte[] readPayload(File apkFile, String token)
            throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] cpt_magic = "MCPT".getBytes("UTF8");
        byte[] data = new byte[cpt_magic.length];
        byte[] payload = null;

        // read the contents as binary mode
        RandomAccessFile file = new RandomAccessFile(apkFile, "r");
        try {
            Object[] tmp = readFooter(file);
            long pos = (Long) tmp[0];
            String version = (String) tmp[1];

            // Only version "1.1" has a known layout; any other or missing version leaves payload
            // null.
            if ("1.1".equals(version)) {
                boolean encrypted = false;
                // Continuing the example: the flag is at 990, the length at 988..989, and a length
                // of 20 puts the payload at 968..987.
                pos -= 1;
                data = new byte[1];
                readAt(file, pos, data);
                encrypted = data[0] == 0x01;

                pos -= 2;
                data = new byte[2];
                readAt(file, pos, data);
                short payloadLength = readShort(data, 0);

                pos -= payloadLength;
                payload = new byte[payloadLength];
                readAt(file, pos, payload);

                // Without a non-empty token an encrypted payload is returned undecrypted.
                if (encrypted && token != null && token.length() > 0) {
                    payload = decrypt(token, payload);
                }
            }
        } finally {
            // Closed in finally so the file handle is released even when a read or decryption
            // throws.
            file.close();
        }

        return payload;
    }
}
