/*
 * Wraps URL form encoding and decoding with a charset named by the caller and treats null input as
 * empty. If the charset is unsupported, or for decoding the input is malformed, the stack trace is
 * printed and the input is returned unchanged.
 */
package com.cj.baseframeworks.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtil {




    /**
     * encode
     */
    public static String urlEncoder(String str, String encode) {

        if (str == null) {
            str = "";
        }
        try {
            // Form encoding turns spaces into plus signs, so "a b" becomes "a+b".
            str = URLEncoder.encode(str, encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Decode
     */
    public static String urlDecoder(String str, String encode) {
        if (str == null) {
            str = "";
        }

        try {
            // A malformed escape such as "%zz" throws IllegalArgumentException, and the original
            // text is returned.
            str = URLDecoder.decode(str, encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // parsing 에러 예외처리
            e.printStackTrace();
        }
        return str;
    }
}
