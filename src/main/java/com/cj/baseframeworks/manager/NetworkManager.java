/*
 * Sends this app's server API requests through a shared HttpManager and applies the results to
 * local state. Each net* method gets its endpoint URL from URLManager by a numeric id and sends a
 * GET or POST. Several POSTs send their fields as one JSON object, AES-encrypted into a single "p"
 * form field. Responses are parsed as JSON, and only a trimmed resultCode of "0000" is treated as
 * success; results then go into MallSharedPreference or a broadcast. netAppInfo drives the version
 * check: it either shows a forced or optional update dialog, or signals the caller's Handler with
 * empty message 0 so the caller can continue.
 */
package com.cj.baseframeworks.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.lansato.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.model.AppInfoData;
import com.cj.baseframeworks.model.GuideSearchData;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.cj.baseframeworks.network.HttpManager;
import com.cj.baseframeworks.network.VolleySingleton;
import com.cj.baseframeworks.util.AES256Util;
import com.cj.baseframeworks.util.CommonUtil;
import com.cj.baseframeworks.util.SystemUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
    /**
     * Used as the log tag and as the Volley request tag; the TAG parameter of requestGet and
     * requestPost shadows it inside those helpers.
     */
    private static final String TAG = "NetworkManager";

    /**
     * Context for preferences, URL lookup, broadcasts and dialogs. getInstance may replace it
     * after construction, so it is not always the Context the constructor received.
     */
    Context mContext;
    /**
     * Lazily created inside getInstance under the class lock; the public constructor can still
     * create separate, unshared managers.
     */
    static NetworkManager instance;

    /**
     * Taken from VolleySingleton for this Context in the constructor and exposed to subclasses;
     * requests in this class go through mHttpManager instead.
     */
    protected RequestQueue mRequestQueue;
    /**
     * Every request helper and net* method in this class sends through this HttpManager.
     */
    private HttpManager mHttpManager;

    /**
     * The first caller's Context is kept, and replaced by each later caller that is an Activity, so
     * the dialogs opened from netAppInfo are built on the current Activity.
     */
    public static NetworkManager getInstance(Context context) {
        // Locking on the class means two threads cannot both see instance as null and create two
        // managers.
        synchronized (NetworkManager.class) {
            if (instance == null)
                instance = new NetworkManager(context);
            else if (context instanceof Activity)
                instance.mContext = context;
        }
        return instance;
    }

    /**
     * Calling this directly bypasses the singleton, but the manager still gets its queue and
     * HttpManager from the Context passed here.
     */
    public NetworkManager(Context mContext) {
        this.mContext = mContext;
        mRequestQueue = VolleySingleton.getInstance(this.mContext).getRequestQueue();
        mHttpManager = HttpManager.getInstance(this.mContext);
    }

    /**
     * 기본 응답 리스너 (응답 로그 출력)
     */
    private Response.Listener<String> mListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // Default success handler: it only logs the body and checks whether it parses as JSON.
            CJOGLog.d("Volley", "Response : " + response);
            // response JSON Parsing 검사
            try {
                // The parsed object is discarded; a JSONException is just logged, so invalid JSON
                // never reaches the caller.
                new JSONObject(response);
            } catch (JSONException e) {
                CJOGLog.d("Volley", "Response JSONException e: " + e.getMessage());
            }
        }
    };
    /**
     * Fallback error handler used by requestGet and requestPost when the caller passes null; it
     * only logs the VolleyError.
     */
    private Response.ErrorListener mErrListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            CJOGLog.d("Volley", "requestHttp error : " + error);
        }
    };

    /**
     * Sends a GET with no parameters. Null listeners are replaced with the logging defaults above,
     * and TAG is passed on as the request tag.
     */
    protected void requestGet(final String url, final String TAG, Response.Listener<String> listener,
                              Response.ErrorListener errListner) {
        mHttpManager.requestHttp(Request.Method.GET, url, null, listener == null ? mListener : listener,
                errListner == null ? mErrListener : errListner, TAG);
    }

    /**
     * Like requestGet but with form parameters, which are handed to HttpManager as given.
     */
    protected void requestPost(final String url, final String TAG, Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errListener) {
        mHttpManager.requestHttp(Request.Method.POST, url, params, listener == null ? mListener : listener,
                errListener == null ? mErrListener : errListener, TAG);
    }

    /**
     * Unlike requestGet and requestPost, this passes null listeners through to HttpManager without
     * substituting the logging defaults.
     */
    protected void requestMultipart(final String url, Response.Listener<String> listener,
                                    Response.ErrorListener errListener, File fileToUpload) {
        mHttpManager.multipartRequestHttp(url, listener, errListener, fileToUpload);
    }

    /**
     * 메뉴 카테고리 URL
     */
    public void netCategoryMenu() {
        // URLManager maps id 1102 to the category endpoint. The application context is used so the
        // lookup does not depend on the current Activity.
        String CategoryUrl = URLManager.getAPIUrl(mContext.getApplicationContext(), 1102);
        requestGet(CategoryUrl, TAG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CJOGLog.d(TAG, "netCategoryMenu()onResponse() response : " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other resultCode leaves the stored category data and URLManager's
                    // categories unchanged.
                    if (response != null && "0000".equals(jsonObject.optString("resultCode").trim())) {
                        JSONObject jsonResultData = jsonObject.optJSONObject("resultData");
                        if (jsonResultData != null) {
                            Gson gson = new Gson();
                            // resultData is mapped onto MenuCategoryData and serialized again with
                            // Gson, so the stored string holds only the fields that
                            // MenuCategoryData maps.
                            MenuCategoryData data = gson.fromJson(jsonResultData.toString(), MenuCategoryData.class);
                            if (data != null) {
                                //전체 카테고리 정보를 String 형태로 저장.
                                MallSharedPreference.setCategoryData(mContext, gson.toJson(data));
                            }

                            // The first category becomes the root and each later one a custom
                            // category. For example, with three categories, index 0 goes to
                            // setupRootCategory and indexes 1 and 2 go to setupCustomCategory in
                            // that order.
                            if (data.categories != null && data.categories.size() > 0) {
                                /**
                                 * root category에 대한 URL 값을 전역변수에 저장.
                                 */
                                URLManager.setupRootCategory(data.categories.get(0).url);

                                /**
                                 * custom Category에 대한 URL 값 전역변수에 저장
                                 */

                                for (int i = 1; i < data.categories.size(); i++) {
                                    URLManager.setupCustomCategory(data.categories.get(i).url);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse or mapping failures, including a non-JSON body, are only logged; no
                    // retry is made.
                    CJOGLog.e(TAG, "netCategoryMenu() Exception e : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CJOGLog.d(TAG, "netCategoryMenu()onErrorResponse() error message : " + error.getMessage());
            }
        });
    }

    /**
     * 가이드 검색 URL
     */
    public void netGuideSearchInfo() {
        // Id 1111 resolves to the guide search endpoint; the response is stored the same way as
        // the category data.
        String GuideSearchUrl = URLManager.getAPIUrl(mContext.getApplicationContext(), 1111);
        requestGet(GuideSearchUrl, TAG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CJOGLog.d(TAG, "netGuideSearchInfo()onResponse() response : " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (response != null && "0000".equals(jsonObject.optString("resultCode").trim())) {
                        JSONObject jsonResultData = jsonObject.optJSONObject("resultData");
                        if (jsonResultData != null) {
                            Gson gson = new Gson();
                            CJOGLog.d(">>>>> " + jsonResultData.toString());
                            // Mapped to GuideSearchData and serialized again with Gson before
                            // saving, so only mapped fields are kept.
                            GuideSearchData data = gson.fromJson(jsonResultData.toString(), GuideSearchData.class);
                            if (data != null) {
                                //가이드 검색 정보를 String 형태로 저장.
                                MallSharedPreference.setGuideSearchData(mContext, gson.toJson(data));
                            }

                        }
                    }
                } catch (Exception e) {
                    CJOGLog.e(TAG, "netGuideSearchInfo() Exception e : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CJOGLog.d(TAG, "netCategoryMenu()onErrorResponse() error message : " + error.getMessage());
            }
        });

    }

    /**
     * 장바구니 개수 조회
     */
    public void netCartCount() {
        String sendURL = URLManager.getAPIUrl(mContext.getApplicationContext(), 1103);

        requestGet(sendURL, TAG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CJOGLog.d(TAG, "netCartCount() onResponse() response : " + response);
                try {
                    // Unlike the other handlers, this checks resultCode without a response null
                    // check before trimming.
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.optString("resultCode");
                    // A non-"0000" code keeps the previously stored cart count and sends no
                    // broadcast.
                    if ("0000".equals(resultCode.trim())) {
                        JSONObject jsonResultData = jsonObject.optJSONObject("resultData");
                        if (jsonResultData != null) {
                            // 0으로 초기화 한다.
                            MallSharedPreference.setCartCount(mContext, "0");
                            String count = jsonResultData.optString("cartCount");
                            // A non-empty count is stored trimmed; an empty one is replaced by "0"
                            // for the broadcast below.
                            if (!TextUtils.isEmpty(count)) {
                                MallSharedPreference.setCartCount(mContext, count.trim());
                            } else {
                                count = "0";
                            }

                            // Receivers registered for this action get the count as the String
                            // extra "extra_cart_count". The broadcast is sent only when resultData
                            // is present.
                            Intent intent = new Intent("global.event.ACTION_CART_COUNT");
                            intent.putExtra("extra_cart_count", count);
                            mContext.sendBroadcast(intent);
                        } else {
                            // 0으로 초기화 한다.
                            MallSharedPreference.setCartCount(mContext, "0");
                        }

                    }
                } catch (Exception e) {
                    CJOGLog.e(TAG, "netCartCount() Exception e : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CJOGLog.d(TAG, "netCategoryMenu()onErrorResponse() error message : " + error.getMessage());
            }
        });
    }

    /**
     * GCM TOKEN SAVE URL
     */
    public void netPushToken() {

        // Without a stored push token, nothing is sent and the token-sent flag is left as it was.
        String mGCMToken = MallSharedPreference.getGCMToken(mContext);
        if (TextUtils.isEmpty(mGCMToken)) {
            return;
        }

        // Device and app details are collected into a flat map, then turned into one JSON object
        // for encryption.
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("deviceid", MallSharedPreference.getUDID(mContext));
        dataMap.put("devicetoken", mGCMToken);
        dataMap.put("devicename", SystemUtil.getDeviceName(mContext.getApplicationContext()));
        dataMap.put("os", "android");
        dataMap.put("osversion", String.valueOf(Build.VERSION.SDK_INT));
        dataMap.put("package", mContext.getApplicationContext().getPackageName());
        dataMap.put("packageversion", SystemUtil.getAppVersion(mContext.getApplicationContext()));

        JSONObject jObj = new JSONObject(dataMap);

        try {
            // 요청 데이터 AES 암호화
            String sendMsg = AES256Util.AES_Encode(jObj.toString());
            // The whole JSON string is encrypted into the single form field "p". An exception from
            // encryption or request setup falls to the outer catch, and then no request is sent.
            HashMap<String, String> mainValues = new HashMap<String, String>();
            mainValues.put("p", sendMsg);

            String sendURL = URLManager.getAPIUrl(mContext.getApplicationContext(), 1104);

            requestPost(sendURL, TAG, mainValues, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    CJOGLog.d(TAG, "netPushToken()onResponse() response : " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String mResultCode = jsonObject.optString("resultCode").trim();
                        if ("0000".equals(mResultCode)) {
                            // The flag records whether the server accepted the token: "0000" sets
                            // it true, while any other code or a network error sets it false.
                            MallSharedPreference.setSendGCMTokenSuccess(mContext, true);

                        } else {
                            MallSharedPreference.setSendGCMTokenSuccess(mContext, false);
                        }
                    } catch (Exception e) {
                        CJOGLog.e(TAG, "netPushToken() Exception e : " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CJOGLog.d(TAG, "netPushToken()onErrorResponse() error message : " + error.getMessage());
                    // A failed send is recorded as false, so the stored state does not claim the
                    // token reached the server.
                    MallSharedPreference.setSendGCMTokenSuccess(mContext, false);
                    SystemUtil.isNetwork(mContext.getApplicationContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Push 수신 설정 여부 체크 Product
     */
    public void netPushInfo() {
        // Only the device id and os are sent, encrypted in "p"; the reply decides the stored
        // push-alert setting.
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("deviceid", MallSharedPreference.getUDID(mContext));
        dataMap.put("os", "android");

        //앱 설치후 최초 실행할떄 기본값은 Push 가 디폴트 동의
        //동의 true -> push alert enable , 동의 false -> push alert disable
        MallSharedPreference.setReceiveNotification(mContext, MallSharedPreference.getReceiveNotification(mContext));

        JSONObject jObj = new JSONObject(dataMap);

        try {
            // 요청 데이터 AES 암호화
            String sendMsg = AES256Util.AES_Encode(jObj.toString());
            HashMap<String, String> mainValues = new HashMap<String, String>();
            CJOGLog.d(sendMsg);
            // Same encrypted single-field format as netPushToken; the request goes to endpoint id
            // 1105.
            mainValues.put("p", sendMsg);
            String sendURL = URLManager.getAPIUrl(mContext.getApplicationContext(), 1105);
            requestPost(sendURL, TAG, mainValues, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    CJOGLog.d(TAG, "netPushInfo()onResponse() response : " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String mResultCode = jsonObject.optString("resultCode").trim();
                        if ("0000".equals(mResultCode)) {

                            JSONObject jsonResultData = jsonObject.optJSONObject("resultData");
                            if (jsonResultData != null) {
                                // Only the exact, case-sensitive value "enabled" turns
                                // notifications on, and any other non-empty value turns them off.
                                // A missing or empty pushalert leaves the stored setting
                                // unchanged.
                                String checkString = jsonResultData.optString("pushalert");
                                if (!TextUtils.isEmpty(checkString)) {

                                    if (checkString.equals("enabled"))
                                        MallSharedPreference.setReceiveNotification(mContext, true);
                                    else
                                        MallSharedPreference.setReceiveNotification(mContext, false);

                                }
                            }
                        }
                    } catch (Exception e) {
                        CJOGLog.e(TAG, "netPushInfo() Exception e : " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CJOGLog.d(TAG, "netPushInfo()onErrorResponse() error message : " + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device id, the stored cid and the os, encrypted in "p", to endpoint id 1107. The
     * reply is only logged, so no local state depends on it.
     */
    public void netAccountLinkage() {

        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("deviceid", MallSharedPreference.getUDID(mContext));
        dataMap.put("cid", MallSharedPreference.getAppCid(mContext));
        dataMap.put("os", "android");

        JSONObject jObj = new JSONObject(dataMap);

        try {
            // 요청 데이터 AES 암호화
            String sendMsg = AES256Util.AES_Encode(jObj.toString());
            HashMap<String, String> mainValues = new HashMap<String, String>();
            mainValues.put("p", sendMsg);

            String sendURL = URLManager.getAPIUrl(mContext.getApplicationContext(), 1107);

            requestPost(sendURL, TAG, mainValues, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    CJOGLog.d(TAG, "NetAccountLinkage()onResponse() response : " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CJOGLog.d(TAG, "netAccountLinkage()onErrorResponse() error message : " + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Push 수신 여부 MALL read비동기 요청
     *
     * @param pushId
     */
    public void netPushRead(String pushId) {
        // Unlike the other POSTs, these fields are sent as plain form parameters without AES
        // encryption.
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("deviceid", MallSharedPreference.getUDID(mContext));
        dataMap.put("os", "android");
        dataMap.put("id", pushId);

        String sendURL = URLManager.getAPIUrl(mContext.getApplicationContext(), 1112);

        requestPost(sendURL, TAG, dataMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CJOGLog.d(TAG, "netPushRead()onResponse() response : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CJOGLog.d(TAG, "netPushRead()onErrorResponse() error message : " + error.getMessage());
            }
        });
    }

    /**
     * 자동완성 검색어 요청
     *
     * @param searchWord
     * @param listener
     */
    public void netSuggestSearchInfo(String searchWord, Response.Listener<String> listener) {
        String encodeString = "";
        String sugConnectUrl = "";
        try {
            // The search word is URL-encoded as UTF-8, so for example "red shoes" becomes
            // q=red+shoes. If the encoding is reported as unsupported, the raw word is appended
            // instead.
            encodeString = URLEncoder.encode(searchWord, "UTF-8");
            sugConnectUrl = URLManager.getAPIUrl(mContext, 1110) + "?type=json&q=" + encodeString;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sugConnectUrl = URLManager.getAPIUrl(mContext, 1110) + "?type=json&q=" + searchWord;
        }

        CJOGLog.d("netSuggestSearchInfo()url() url : " + sugConnectUrl);

        // The caller's listener is passed straight to HttpManager, so a null listener is not
        // replaced by the logging default the way requestGet does it.
        mHttpManager.requestHttp(Request.Method.GET, sugConnectUrl, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CJOGLog.d("netSuggestSearchInfo()onErrorResponse() error message : " + error.getMessage());
            }
        }, TAG);
    }

    /**
     * App Version 정보 요청
     *
     * @param nextProcess
     */
    public void netAppInfo(final Handler nextProcess) { // Activity에서 넘겨주는 다음 단계 처리 위해
        // nextProcess must be non-null: every path that does not end in an update dialog sends it
        // empty message 0 so the caller can continue.
        CJOGLog.d("URL : " + URLManager.getAPIUrl(mContext.getApplicationContext(), 1101));
        // This GET goes out with a null request tag instead of the class TAG.
        requestGet(URLManager.getAPIUrl(mContext.getApplicationContext(), 1101), null,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        CJOGLog.d("netAppInfo()onResponse() response : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resultCode = jsonObject.optString("resultCode").trim();
                            // 서버에서 결과 SUCCESS
                            if ("0000".equals(resultCode)) {
                                JSONObject jsonResultData = jsonObject.optJSONObject("resultData");
                                if (jsonResultData != null) {
                                    JSONObject jobj = jsonResultData.optJSONObject("android");
                                    if (jobj != null) {
                                        Gson gson = new Gson();
                                        // Only the "android" object inside resultData is read,
                                        // mapped to AppInfoData and stored as Gson JSON before the
                                        // version check.
                                        AppInfoData appInfoData = gson.fromJson(jobj.toString(), AppInfoData.class);
                                        if (appInfoData != null) {
                                            MallSharedPreference.setAppVersionData(mContext, gson.toJson(appInfoData));
                                            checkAppVersion(appInfoData.appMinVersion, appInfoData.appVersion, nextProcess);
                                            // Returning here skips the fallback message below,
                                            // because checkAppVersion decides whether and when the
                                            // caller continues.
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            CJOGLog.e("neAppInfo() Exception e : " + e.getMessage());
                        }
                        // Reached on bad JSON, a non-success code, a missing "android" block or a
                        // mapping error, so the caller continues without a version check.
                        nextProcess.sendEmptyMessage(0);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CJOGLog.d("netAppInfo()onErrorResponse() error message : " + error.getMessage());
                        // A network failure also lets the caller continue instead of blocking on
                        // the version check.
                        nextProcess.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * 가져온 버전 정보를 기반으로 업데이트 단계 체크
     *
     * @param minAppVersion
     * @param appVersion
     * @param nextProcess
     */
    private void checkAppVersion(String minAppVersion, String appVersion, Handler nextProcess) {
        //Min App Version 보다 낮은 경우
        if (CommonUtil.isUpdateVersion(mContext, minAppVersion)) {
            // The forced dialog gets no Handler; its only button opens the store, so the caller is
            // never signalled on this path.
            forcedUpdateDialog(minAppVersion);
        }
        else if (CommonUtil.isUpdateVersion(mContext, appVersion)) {
            // 저장된 옵셔널 업뎃 버전과 다를 때 다이얼로그
            if (!checkOptionalUpdateVersion(appVersion)) {
                // The optional prompt appears only for a version not yet saved, and that version
                // is saved right away. For example, with "1.2.0" saved and the server reporting
                // "1.2.1", the user is prompted once; later runs that still see "1.2.1" go
                // straight to message 0.
                optionalUpdateDialog(appVersion, nextProcess);
                saveOptionalUpdateVersion(appVersion); // 옵셔널 업데이트 버전 저장
            } else {
                nextProcess.sendEmptyMessage(0);
            }
        } else {
            nextProcess.sendEmptyMessage(0);
        }
    }

    /**
     * 현재 옵셔널 업데이트 버전을 체크하기 위한 함수
     *
     * @param appVersion
     * @return
     */
    private boolean checkOptionalUpdateVersion(String appVersion) {
        // An empty version counts as not yet prompted.
        if (TextUtils.isEmpty(appVersion)) {
            return false;
        }
        String optVersion = MallSharedPreference.getOptionalUpdateVersion(mContext);
        // Plain string equality, so "1.2" and "1.2.0" count as different versions here.
        if (appVersion.equals(optVersion)) {
            return true;
        }
        return false;
    }

    /**
     * 옵셔널 업데이트 안내를 띄운 버전 정보 저장
     *
     * @param appVersion
     */
    private void saveOptionalUpdateVersion(String appVersion) {
        MallSharedPreference.setOptionalUpdateVersion(mContext, appVersion);
    }

    /**
     * 강제 업데이트 다이얼로그
     */
    private void forcedUpdateDialog(String minAppVersion) {
        // The forced_update resource is filled with the installed version and the required minimum
        // version.
        String forcedUpdateMsg = mContext.getResources().getString(R.string.forced_update,
                SystemUtil.getAppVersion(mContext), minAppVersion);
        // The dialog is built on mContext, which must be an Activity for it to show. Because it is
        // not cancelable, back press cannot dismiss it, and the only way out is the store button.
        new AlertDialog.Builder(mContext).setMessage(forcedUpdateMsg).setCancelable(false)
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moveToGooglePlay();
                    }
                }).show();
    }

    /**
     * 옵셔널 업데이트 다이얼로그
     *
     * @param appVersion
     * @param nextProcess
     */
    private void optionalUpdateDialog(String appVersion, final Handler nextProcess) {
        String optionalUpdateMsg = mContext.getResources().getString(R.string.optional_update,
                SystemUtil.getAppVersion(mContext), appVersion);
        // Yes opens the store and No sends message 0 so the caller continues. It is not
        // cancelable, so the user must pick one of the two.
        new AlertDialog.Builder(mContext).setMessage(optionalUpdateMsg).setCancelable(false)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moveToGooglePlay();
                    }
                }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                nextProcess.sendEmptyMessage(0);
            }
        }).show();
    }

    /**
     * 구글 플레이로 이동함
     */
    private void moveToGooglePlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
        mContext.startActivity(intent);
        // After the store is launched, an Activity context is finished so the user does not return
        // to the screen that asked for the update.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
