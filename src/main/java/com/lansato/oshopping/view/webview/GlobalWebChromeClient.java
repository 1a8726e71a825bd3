/*
 * Chrome client that decides what happens when a page asks for a new window. Share links open a
 * ShareDialog, category links open a sub fragment, empty or same-host links open a BrowserDialog,
 * and other http links go to the system browser. It also dismisses the dialog stored on a closing
 * window's tag and forwards file chooser requests to an optional listener. The context must be a
 * MainActivity, since the dialog branches cast it.
 */
package com.lansato.oshopping.view.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lansato.oshopping.activity.MainActivity;
import com.lansato.oshopping.view.webview.listener.OnWebChromeClientListener;
import com.cj.baseframeworks.activity.BrowserDialog;
import com.cj.baseframeworks.activity.ShareDialog;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.webview.CJOGWebChromeClient;

public class GlobalWebChromeClient extends CJOGWebChromeClient {
	private static final String TAG = "GlobalWebChromeClient";
	private OnWebChromeClientListener mOnWebChromeClientListener;
	private GlobalWebView mWebView;
	Context mContext;
	
	public GlobalWebChromeClient(Context c, GlobalWebView webView) {
		super(c);
		mContext = c;
		mWebView = webView;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog,
			boolean userGesture, Message resultMsg) {
		// Reads the href of the focused node, which requestFocusNodeHref puts into the message's
		// data bundle under "url".
		Message hrefMessage = view.getHandler().obtainMessage();
		view.requestFocusNodeHref(hrefMessage);
		String href = hrefMessage.getData().getString("url");
		hrefMessage.getData().getString("title");
		// A null href, or one shorter than 5 characters, falls back to the extra of the WebView's
		// last hit test.
		if(href == null || href.length() < 5){
			href = view.getHitTestResult().getExtra();
		}
		CJOGLog.d(">>>CREATE : " + href);
		// Share links are checked first, so they get a share dialog even when they would also
		// match the host checks below.
		if(href != null && (href.startsWith("javascript:snsPopup") || href.startsWith("javascript:snsClick")
				|| href.startsWith("javascript:facebookSnsClick();") || href.startsWith("javascript:facebookSnsClick();") 
				|| href.startsWith("https://www.facebook.com/dialog/share") || href.startsWith("https://www.facebook.com/sharer/sharer.php")
				|| href.startsWith("https://plus.google.com/share") 
				|| href.startsWith("https://twitter.com/intent/tweet") || href.contains("//twitter.com/home/")
				|| href.startsWith("http://line.me/R/msg/text"))) {
			ShareDialog shareDialog = new ShareDialog();
			if(resultMsg == null){
				shareDialog.show(((MainActivity)mContext).getSupportFragmentManager(), "share_dialog", href);
			}else{
				shareDialog.show(((MainActivity)mContext).getSupportFragmentManager(), "share_dialog", resultMsg);
			}
			return true;
		}
		
		// Any href containing the root category key opens in the app's sub fragment instead of a
		// new window.
		if(href != null && href.contains(URLManager.rootCategoryKey())){
			((MainActivity)mContext).showSubFragment(href);
			return true;
		}
		
		// An empty href, or one on the app's own host in either form that getHost returns, opens
		// in an in-app BrowserDialog.
		if(TextUtils.isEmpty(href) || href.startsWith(URLManager.getHost(mContext, true)) || href.startsWith(URLManager.getHost(mContext))){
			BrowserDialog browserDialog = new BrowserDialog();
			if(resultMsg == null){
				browserDialog.show(((MainActivity)mContext).getSupportFragmentManager(), "browser_dialog", href);
			}else{
				browserDialog.show(((MainActivity)mContext).getSupportFragmentManager(), "browser_dialog", resultMsg);
			}
			return true;
		} else {
			// External http(s) links are handed to the system browser
			if(!href.startsWith(URLManager.getHost(mContext, true)) && !href.startsWith(URLManager.getHost(mContext)) && href.startsWith("http")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
				mContext.startActivity(intent);
			}
			// Returning false tells the WebView that no new window was created; non-http hrefs
			// reach this point with no action taken.
			return false;
		}
	}

	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		// Expects the window's tag to hold the DialogFragment that hosts it; a null tag skips the
		// dismiss.
		DialogFragment dialog = (DialogFragment) window.getTag();
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		if(mOnWebChromeClientListener != null){
			mOnWebChromeClientListener.openFileChooser(uploadMsg, acceptType);
		}
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// The capture hint is dropped, and only the callback and accept type are forwarded.
		openFileChooser(uploadMsg, acceptType);
	}
	
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		if(mOnWebChromeClientListener != null){
			// Returning true means the listener now owns filePathCallback and must complete it;
			// without a listener the default handling applies.
			mOnWebChromeClientListener.onShowFileChooser(filePathCallback, fileChooserParams);
			return true;
		}else{
			return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
		}
	} 
	
	public void setOnWebChromeClientListener(OnWebChromeClientListener listener){
		mOnWebChromeClientListener = listener;
	}
}
