/*
 * Static helpers that share no state. One posts a progress stage to a UI handler as a Bundle under
 * the key STAGE. One compares the app's dotted version with a given one. One looks up an image's
 * file path through the content resolver. The version check and the image lookup report a parse or
 * query failure as false or null rather than throwing.
 */
package com.cj.baseframeworks.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cj.baseframeworks.log.CJOGLog;

public class CommonUtil {

    /**
     * 진행도에 따라 MainActiivty로 값을 넘겨줌
     *
     * @param mainUIHandler Handler
     * @param stage         int
     */
    public static void setHandler(Handler mainUIHandler, int stage) {
        // A null handler makes the call a no-op.
        if (mainUIHandler == null)
            return;
        // The receiver must read the stage from the message's data Bundle under STAGE; the
        // message's what and arg fields stay at their defaults.
        Message   msg    = new Message();
        Bundle    bundle = new Bundle();
        bundle.putInt("STAGE", stage);
        msg.setData(bundle);
        mainUIHandler.sendMessage(msg);
    }

    /**
     * 앱 업데이트 할수 있는 버전인지 체크 (ex. 1.0.7, 1.0.6 => 업데이트 가능 true)
     * @param updateVersion 1.0.7
     * @return 업데이트 할수 있는 버전일때 return true
     */
    public static boolean isUpdateVersion(Context context, String updateVersion) {
        boolean results = false;
        if (!TextUtils.isEmpty(updateVersion)) {
            String current = SystemUtil.getAppVersion(context);
            // The dot is escaped because split takes a regex, where a bare dot matches any
            // character.
            String[] curList = current.split("\\.");
            String[] newList = updateVersion.split("\\.");

            if (curList.length != 3 || newList.length != 3) {
                return results;
            }

            try {
                // Parts compare as integers from major to patch. For example, current 1.0.6
                // against 1.0.7 ties on major and minor, then 6 < 7 gives true, and equal versions
                // fall to the last branch and give false. Numeric comparison makes 1.0.9 against
                // 1.0.10 true, which string order would not.
                if (Integer.parseInt(curList[0]) < Integer.parseInt(newList[0])) {
                    results = true;
                } else if (Integer.parseInt(curList[0]) > Integer.parseInt(newList[0])) {
                    results = false;
                } else if (Integer.parseInt(curList[1]) < Integer.parseInt(newList[1])) {
                    results = true;
                } else if (Integer.parseInt(curList[1]) > Integer.parseInt(newList[1])) {
                    results = false;
                } else if (Integer.parseInt(curList[2]) < Integer.parseInt(newList[2])) {
                    results = true;
                } else {
                    results = false;
                }
            } catch (NumberFormatException nfe) {
                return false;
            }
        }
        return results;
    }

    /**
     * uri를 이용해 사진 이미지 파일 이름 가져오기
     */
    public static String getImageNameToUri(Context context, Uri uri) {
        String         imgPath;
        String         imgName = null;
        // The three MIME types bind in order to the three placeholders of the selection, so only
        // JPEG, PNG and GIF rows match.
        String[]       mimeType      = {"image/jpeg", "image/png", "image/gif",};
        String[]       filePathCol   = {MediaStore.MediaColumns.DATA};
        String         Selection4AllQuery = "(" + MediaStore.MediaColumns.MIME_TYPE + " in (?, ?, ?))";
        Cursor cursor        = null;
        try {
            // A null cursor or an empty result makes the next calls throw, and the catch then
            // leaves the result null.
            cursor = context.getContentResolver().query(uri, filePathCol, Selection4AllQuery, mimeType, null);
            cursor.moveToFirst();
            // The DATA column holds a file path, so the full path is what gets returned.
            imgPath = cursor.getString(cursor.getColumnIndex(filePathCol[0]));
            imgName = imgPath;
        } catch (Exception e){
            CJOGLog.e(context.getClass().getSimpleName(), "getImageNameToUri() : " + e.getMessage());
        } finally {
            // Closing in finally releases the cursor on both the success and the failure paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return imgName;
    }
}
