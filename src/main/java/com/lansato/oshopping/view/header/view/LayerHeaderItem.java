/*
 * Header item with a title, a back button and a close button. The item registers itself as the
 * click listener for both buttons. Its onClick turns a tap into the inherited sendHeaderEvent with
 * HEADER_ID_BACK or HEADER_ID_CLOSE and an empty payload. The title is stripped of HTML and
 * upper-cased before display.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.cj.baseframeworks.view.BaseHeaderItem;

public class LayerHeaderItem extends BaseHeaderItem {
	private AutoLocaleTextView mTvTitle;
	private ImageButton mPrevButton;

	public LayerHeaderItem(Context context) {
		super(context);
	}

	public LayerHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayerHeaderItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);
		mPrevButton = (ImageButton) findViewById(R.id.ib_prev);
		// The item itself handles these clicks in onClick below.
		mPrevButton.setOnClickListener(this);

		findViewById(R.id.ib_close).setOnClickListener(this);
	}

	@Override
	public void setEnableBackButton(boolean enable) {
		if (enable) {
			// GONE rather than INVISIBLE frees the back button's space, so the rest of the header
			// can shift into it.
			mPrevButton.setVisibility(View.VISIBLE);
		} else {
			mPrevButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	public void setTitle(String title) {
		// The title goes through the inherited stringByStrippingHTML and then toUpperCase with the
		// default locale, so "<b>My Cart</b>" would show as MY CART if the tags are stripped.
		mTvTitle.setText(stringByStrippingHTML(title).toUpperCase());
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.ib_prev:
				sendHeaderEvent(HeaderConstants.HEADER_ID_BACK, "");
				break;
			case R.id.ib_close:
				sendHeaderEvent(HeaderConstants.HEADER_ID_CLOSE, "");
				break;
			default:
				break;
		}
	}

	@Override
	public void onLocaleChanged() {
		// The null check covers a locale change that arrives before inflation has assigned the
		// title view.
		if (mTvTitle != null) {
			mTvTitle.onLocaleChanged();
		}
	}
}
