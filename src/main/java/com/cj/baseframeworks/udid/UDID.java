/*
 * Builds a device identifier string from the Android secure ID. When that ID is longer than five
 * characters and is not one specific excluded value, it is hashed into a name-based UUID, so the
 * same ID gives the same result on every call. Otherwise a random UUID is returned, which differs
 * on every call.
 */
package com.cj.baseframeworks.udid;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

//**********************************************************************************************************************
// UDID 생성 유틸
//**********************************************************************************************************************
public class UDID {
    private final static String TAG = "UDID";

    /**
     * Global Device ID (UDID)
     */
    public static String getUDID(Context context) {

        // android id
        String androidId = "";
        try {
            // Appending to an empty string turns a null result into the text "null", which has
            // four characters and so fails the length check below.
            androidId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        UUID          uuid;
        if (androidId.length() > 5 && !"9774d56d682e549c".equals(androidId)) {
            try {
                // nameUUIDFromBytes hashes the UTF-8 bytes into a version 3 (MD5-based) UUID.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                uuid = UUID.randomUUID();
            }
        } else {
            uuid = UUID.randomUUID();
        }
        return uuid.toString();
    }
}
