/*
 * Masks part of a string with asterisks and runs stateless checks on input: an 11-digit mobile
 * number pattern, whether text parses as a JSON object, whether it holds punctuation from a fixed
 * set, and whether a password mixes at least two kinds of characters.
 */
package com.jallevel.speed.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    /**
     * 将字符串的部分字符替换为 * 号
     * 
     * @param originString
     *            原字符串
     * @param prefixHoldDigits
     *            前面保留个数
     * @param suffixHoldDigits
     *            替换为 * 号的个数，其后的字符保留
     */
    public static String maskString(String originString, int prefixHoldDigits, int suffixHoldDigits) {
        // Null, and any string no longer than the prefix, come back unchanged. Example
        // "13812345678", 3, 4 keeps "138", adds four stars, then appends from index 7, giving
        // "138****5678".
        String maskString = originString;
        if (maskString != null && maskString.length() > prefixHoldDigits) {
            StringBuffer sb = new StringBuffer();
            if (prefixHoldDigits > 0) {
                sb.append(originString.substring(0, prefixHoldDigits));
            }

            if (originString.length() >= prefixHoldDigits + suffixHoldDigits) {
                for (int i = 0; i < suffixHoldDigits; i++) {
                    sb.append("*");
                }
                sb.append(originString.substring(prefixHoldDigits + suffixHoldDigits));
            } else {
                // When the string is too short for the full star count, every character after the
                // prefix becomes a star: "12345", 3, 4 gives "123**".
                for (int i = 0; i < originString.length() - prefixHoldDigits; i++) {
                    sb.append("*");
                }
            }
            maskString = sb.toString();
        }
        return maskString;
    }

    /**
     * 校验是否是11位手机号码
     */
    public static boolean isPhoneNumber(String phoneNum) {
        boolean isNumLegal = false;
        if (phoneNum != null) {
            // Any length other than 11 fails before the pattern runs; the pattern then needs a
            // leading 1, a second character from the bracketed class and nine more digits.
            if (phoneNum.length() == 11) {
                String regExp = "(^1[3|4|5|6|7|8|9]\\d{9}$)";// 手机号码正则表达式
                return Pattern.matches(regExp, phoneNum);
            }
        }
        return isNumLegal;
    }

    /**
     * 判断是否为 Json 对象字符串
     */
    public static boolean isJson(String json) {
        // Null input returns false; a JSON array string returns false.
        if (json == null) {
            return false;
        }
        try {
            // Only parsing as a JSONObject counts; a parse failure is caught, its stack trace
            // printed, and false returned.
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断字符串中是否包含特殊字符特殊符号
     */
    public static boolean hasSpecialChar(String str) {
        // Null or empty input has no special character; otherwise one match anywhere is enough,
        // from ASCII punctuation or the escaped characters listed in the class.
        if (!TextUtils.isEmpty(str)) {
            // 要验证的特殊字符
            Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]");
            Matcher m = p.matcher(str);
            return m.find();
        } else {
            return false;
        }
    }

    public static boolean isStrongPassword(String password) {
        boolean isStrong = false;
        if (!TextUtils.isEmpty(password)) {
            boolean hasDigits = false;
            boolean hasLetters = false;
            for (int i = 0; i < password.length(); i++) {
                if (Character.isDigit(password.charAt(i))) {
                    hasDigits = true;
                } else if (Character.isLetter(password.charAt(i))) {
                    hasLetters = true;
                }
            }
            boolean hasSpecialChars = hasSpecialChar(password);
            int level = 0;
            level += hasDigits ? 1 : 0;
            level += hasLetters ? 1 : 0;
            level += hasSpecialChars ? 1 : 0;
            // Strong means at least two of the three kinds appear: "abc123" scores 2 and passes,
            // "abcdef" scores 1 and fails. Characters outside all three kinds add nothing, and
            // null or empty is never strong.
            isStrong = level > 1;
        }

        return isStrong;
    }
}
