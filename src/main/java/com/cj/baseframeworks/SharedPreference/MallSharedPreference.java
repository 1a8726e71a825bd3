/*
 * Typed accessors for app settings in the shared preference store: each key constant is paired
 * with a getter that supplies a default and a setter. All of them delegate to SharedPreference,
 * which keeps values in an in-memory cache and commits them to one private preferences file.
 * Because reads check that cache first, a value set earlier in the same process comes back without
 * reading the file. Most values are stored as plain strings, booleans or ints; the recent-keyword
 * list is the only one flattened into a single string joined on a fixed delimiter.
 */
package com.cj.baseframeworks.SharedPreference;

import android.content.Context;

import com.cj.baseframeworks.log.CJOGLog;

import java.util.ArrayList;

public class MallSharedPreference {
    /**
     * Read at every start by BaseApplication.checkUDID, which writes it only while it is empty.
     */
    public static final String PREF_VALUE_UDID = "mall_udid";

    public static String getUDID(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_UDID, "");
    }

    public static void setUDID(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_UDID, value);
    }
    
    public static final String PREF_VALUE_CATEGORY_DATA = "mall_category_data";

    public static String getCategoryData(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_CATEGORY_DATA, "");
    }

    public static void setCategoryData(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_CATEGORY_DATA, value);
    }
    
    public static final String PREF_VALUE_GUIDE_SEARCH_DATA = "mall_guide_search";

    public static String getGuideSearchData(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_GUIDE_SEARCH_DATA, "");
    }

    public static void setGuideSearchData(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_GUIDE_SEARCH_DATA, value);
    }
    
    public static final String PREF_VALUE_CART_COUNT = "mall_cart_count";

    /**
     * Counts are kept as strings; an unset count reads as "0", not as an empty string.
     */
    public static String getCartCount(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_CART_COUNT, "0");
    }

    public static void setCartCount(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_CART_COUNT, value);
    }
    
    public static final String PREF_VALUE_NOTI_COUNT = "mall_noti_count";

    public static String getNotiCount(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_NOTI_COUNT, "0");
    }

    public static void setNotiCount(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_NOTI_COUNT, value);
    }
    
    public static final String PREF_VALUE_APP_VERSION_DATA = "mall_app_version_data";

    public static String getAppVersionData(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_APP_VERSION_DATA, "");
    }

    public static void setAppVersionData(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_APP_VERSION_DATA, value);
    }
    
    public static final String PREF_VALUE_IS_LOGIN = "mall_is_login";

    /**
     * Reads false until a login state has been written.
     */
    public static boolean getIsLogin(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_IS_LOGIN, false);
    }

    public static void setIsLogin(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_IS_LOGIN, value);
    }
    
    public static final String PREF_VALUE_USER_INFO = "mall_user_info";

    public static String getUserInfo(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_USER_INFO, "");
    }

    public static void setUserInfo(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_USER_INFO, value);
    }
    
    public static final String PREF_VALUE_GCM_TOKEN = "mall_gcm_token";

    public static String getGCMToken(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_GCM_TOKEN, "");
    }

    public static void setGCMToken(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_GCM_TOKEN, value);
    }
    
    public static final String PREF_VALUE_SEND_GCM_TOKEN_SUCCESS = "mall_send_gcm_token_success";

    public static boolean getSendGCMTokenSuccess(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_SEND_GCM_TOKEN_SUCCESS, false);
    }

    public static void setSendGCMTokenSuccess(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_SEND_GCM_TOKEN_SUCCESS, value);
    }
    
    public static final String PREF_VALUE_RECEIVE_NOTIFICATION = "mall_receive_notification";

    /**
     * Defaults to true, so an unset value reads as enabled; auto login below uses the same
     * default.
     */
    public static boolean getReceiveNotification(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_RECEIVE_NOTIFICATION, true);
    }

    public static void setReceiveNotification(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_RECEIVE_NOTIFICATION, value);
    }
    
    public static final String PREF_VALUE_AUTO_LOGIN = "mall_auto_login";

    public static boolean getAutoLogin(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_AUTO_LOGIN, true);
    }

    public static void setAutoLogin(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_AUTO_LOGIN, value);
    }
    
    public static final String PREF_VALUE_APP_CID = "mall_app_cid";

    public static String getAppCid(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_APP_CID, "");
    }

    public static void setAppCid(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_APP_CID, value);
    }

    public static final String PREF_VALUE_OPTIONAL_UPDATE_VERSION = "mall_optional_update_version";

    public static String getOptionalUpdateVersion(Context context) {
        // An unset value reads as "1.0.0".
        return SharedPreference.getStringValue(context, PREF_VALUE_OPTIONAL_UPDATE_VERSION, "1.0.0");
    }

    public static void setOptionalUpdateVersion(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_OPTIONAL_UPDATE_VERSION, value);
    }
    
    public static final String PREF_VALUE_MAIN_DATA = "mall_main_data";

    public static String getMainData(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_MAIN_DATA, "");
    }

    public static void setMainData(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_MAIN_DATA, value);
    }
    
    public static final String PREF_VALUE_SERVER_MODE = "mall_server_mode";

    /**
     * Default 1 matches the mode BaseApplication starts with; BaseApplication.setServerMode writes
     * through this setter.
     */
    public static int getServerMode(Context context) {
        return SharedPreference.getIntValue(context, PREF_VALUE_SERVER_MODE, 1);
    }

    public static void setServerMode(Context context, int value) {
        SharedPreference.setIntValue(context, PREF_VALUE_SERVER_MODE, value);
    }
    
    public static final String PREF_VALUE_POINT = "mall_point";

    /**
     * An int that reads 0 when unset.
     */
    public static int getPoint(Context context) {
        return SharedPreference.getIntValue(context, PREF_VALUE_POINT, 0);
    }

    public static void setPoint(Context context, int value) {
        SharedPreference.setIntValue(context, PREF_VALUE_POINT, value);
    }
    
    public final static String PREF_VALUE_RECENTALY_KEYWORD = "mall_recentaly_keyword";

    /**
     * Rebuilds the list written by setRecentalyKeyword. The pattern escapes $, ^ and |, because
     * each is a regex metacharacter.
     */
    public static ArrayList<String> getRecentalyKeyword(Context context) {        
        ArrayList<String> array = new ArrayList<>();
        
        String value = SharedPreference.getStringValue(context, PREF_VALUE_RECENTALY_KEYWORD, "");
        
        // This guard makes an empty stored value give an empty list; "".split(...) would otherwise
        // give one empty item.
        if (value.length() > 0) {
            // Example: "shoes:#$^|bag" comes back as ["shoes", "bag"]; split drops trailing empty
            // pieces.
            String[] split = value.split(":#\\$\\^\\|");
            for (String item : split) {
                CJOGLog.d(">>>>>>>>>DDDD : " + item);
                array.add(item);
            }
        }
        return array;
    }

    /**
     * Joins the items with ":#$^|", putting the delimiter only between items; a null list stores
     * "" and so clears the history. Empty items do not survive the round trip: ["", "a"] is stored
     * as "a", and ["a", ""] as "a:#$^|", which reads back as ["a"]. An item that itself contains
     * the delimiter reads back as two items.
     */
    public static void setRecentalyKeyword(Context context, ArrayList<String> value) {
        StringBuffer buffer = new StringBuffer();
        
        if (value != null) {
            for (String item : value) {
                if (buffer.length() > 0) {
                    buffer.append(":#$^|");
                }
                
                buffer.append(item);
                CJOGLog.d(buffer.toString());
            } 
        }
        
        SharedPreference.setStringValue(context, PREF_VALUE_RECENTALY_KEYWORD, buffer.toString());
    }
    
    public final static String PREF_VALUE_LOCALE = "mall_locale";

    public static String getLocale(Context context) {
        // An unset locale reads as the string "default".
        return SharedPreference.getStringValue(context, PREF_VALUE_LOCALE, "default");
    }

    public static void setLocale(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_LOCALE, value);
    }
    
    public final static String PREF_VALUE_USER_VERIFICATION = "user_new_verification_status";

    /**
     * Reads false until a verification status has been written; the easy-login flags below default
     * to false the same way.
     */
    public static boolean getUserVerificationStatus(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_USER_VERIFICATION, false);
    }

    public static void setUserVerificationStatus(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_USER_VERIFICATION, value);
    }
    
    public final static String PREF_VALUE_EASY_LOGIN_TRY = "easy_login_try";

    public static boolean getEasyLoginTry(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_EASY_LOGIN_TRY, false);
    }

    public static void setEasyLoginTry(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_EASY_LOGIN_TRY, value);
    }
    
    public final static String PREF_VALUE_EASY_LOGIN_STATUS = "easy_login_status";

    public static boolean getEasyLoginStatus(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_EASY_LOGIN_STATUS, false);
    }

    public static void setEasyLoginStatus(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_EASY_LOGIN_STATUS, value);
    }
    
    public final static String PREF_VALUE_PHONE_NUMBER = "phone_number";

    /**
     * Stored as text under the key "phone_number"; reads empty when unset.
     */
    public static String getEasyLoginPhoneNumber(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_PHONE_NUMBER, "");
    }

    public static void setEasyLoginPhoneNumber(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_PHONE_NUMBER, value);
    }
    
    public final static String PREF_VALUE_FIREBASE_VERIFICATION_ID = "firebase_verification_id";

    public static String getFirebaseVerificationID(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_FIREBASE_VERIFICATION_ID, "");
    }

    public static void setFirebaseVerificationID(Context context, String value) {
        SharedPreference.setStringValue(context, PREF_VALUE_FIREBASE_VERIFICATION_ID, value);
    }
    
    public final static String PREF_VALUE_QR_GUIDE_ENABLE = "qr_guide_enable";

    /**
     * Reads false when unset.
     */
    public static boolean isEnableQRGuide(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_QR_GUIDE_ENABLE, false);
    }

    public static void setDisableQRGuide(Context context) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_QR_GUIDE_ENABLE, false);
    }
    
    public final static String PREF_VALUE_LOCATION_LAT = "location_lat";

    /**
     * Coordinates are stored as strings and read as empty strings when unset.
     */
    public static String getLatitude(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_LOCATION_LAT, "");
    }

    public final static String PREF_VALUE_LOCATION_LNG = "location_lng";

    public static String getLongitude(Context context) {
        return SharedPreference.getStringValue(context, PREF_VALUE_LOCATION_LNG, "");
    }

    public final static String PREF_VALUE_PUSH_VER = "cloud_messaging_version";

    /**
     * Stored as a boolean under PREF_VALUE_PUSH_VER; reads false when unset.
     */
    public static boolean isFcm(Context context) {
        return SharedPreference.getBooleanValue(context, PREF_VALUE_PUSH_VER, false);
    }

    public static void setUseFcm(Context context, boolean value) {
        SharedPreference.setBooleanValue(context, PREF_VALUE_PUSH_VER, value);
    }
}
