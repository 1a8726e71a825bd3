/*
 * Base for header items that holds one OnHeaderItemListener and forwards click events, search
 * submissions and search-text changes to it. The title, count, back-button, update and locale
 * hooks are empty, and their calls do nothing unless a subclass overrides them. It also offers a
 * helper that turns HTML into plain text.
 */
package com.cj.baseframeworks.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;

public class BaseHeaderItem extends RelativeLayout implements View.OnClickListener {

	private OnHeaderItemListener mOnHeaderItemListener;

	public BaseHeaderItem(Context context) {
		super(context);
	}

	public BaseHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnHeaderItemListener(OnHeaderItemListener _listener) {
		mOnHeaderItemListener = _listener;
	}

	public void sendHeaderEvent(int event, String data) {
		// Events are dropped when there is no listener or the item is disabled; the two search
		// forwarders below check only for a listener.
		if(mOnHeaderItemListener != null && isEnabled()) {
			mOnHeaderItemListener.onClick(event, data);
		}
	}

	public void onSearch(String keyword) {
		if(mOnHeaderItemListener != null) {
			mOnHeaderItemListener.onSearch(keyword);
		}
	}

	public void onChangedSearchKeyword(String changedText) {
		if(mOnHeaderItemListener != null) {
			mOnHeaderItemListener.onChangedSearchText(changedText);
		}
	}

	public void setEnableBackButton(boolean enable) {
	}

	public void setTitle(String name) {
	}

	public void setCartCount(String cartCnt) {

	}

	public void setNotiCount(String notiCnt) {

	}

	@Override
	public void onClick(View v) {

	}

	public void update() {
	}

	public void onLocaleChanged() {

	}

	public String stringByStrippingHTML(String html) {
		// The flags form of Html.fromHtml exists from Android N, so older versions use the
		// one-argument form. toString() on the resulting Spanned keeps only the text, without
		// tags.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
		}
		else {
			return Html.fromHtml(html).toString();
		}
	}
}
