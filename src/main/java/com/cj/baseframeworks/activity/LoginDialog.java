package com.cj.baseframeworks.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.lansato.oshopping.view.header.constants.HeaderConstants;

/**
 * 로그인 다이얼로그: the login web page in a browser dialog. A login that succeeds is told by the
 * page (global.event.ACTION_LOGIN, success true); closing the dialog first tells the pages that
 * the login failed.
 */
public class LoginDialog extends BrowserDialog {

    @Override
    public void onClick(int viewId, String data) {
        // The header close button cancels, like the back key.
        if (viewId == HeaderConstants.HEADER_ID_CLOSE) {
            // The dialog is cancelled rather than dismissed, so that onCancel below runs and the
            // failure broadcast goes out.
            getDialog().cancel();
        } else {
            super.onClick(viewId, data);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This is sent on every cancel, from the back key or the close button alike. The receivers
        // listen for this exact action name.
        Intent intent = new Intent("global.event.ACTION_LOGIN");
        intent.putExtra("success", false);
        getActivity().sendBroadcast(intent);
    }
}
