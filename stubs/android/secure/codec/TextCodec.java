package android.secure.codec;

import java.util.Base64;

/**
 * Stand-in for the text codec library (not available): Base64 between cipher bytes and the text
 * sent over HTTP. Plain Java, so the stand-in server uses the same class.
 */
public class TextCodec {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text.trim());
    }
}
