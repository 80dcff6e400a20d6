package com.belnonex.pfu.scloud;

import android.util.Base64;

/**
 * Base64 for the Basic authorization values. NO_WRAP keeps the result on one line, as an HTTP
 * header value needs.
 */
public class Base64Encoder
{
    public static String encode(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
