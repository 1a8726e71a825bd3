/*
 * Header bar with a back button, a tappable title with a down arrow, and a cart button with a
 * count badge. Once inflation finishes it binds these child views, and it turns their clicks into
 * header events through sendHeaderEvent. The arrow shows only when the title is not empty, and its
 * image follows the selected state.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.cj.baseframeworks.view.BaseHeaderItem;

public class SelectHeaderItem extends BaseHeaderItem {
	private ImageButton mIbPrev;
	private AutoLocaleTextView mTvTitle;
	private LinearLayout mLayoutTitle;
	private ImageView mArrowView;

	public SelectHeaderItem(Context context) {
		super(context);
	}

	public SelectHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
		mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);
		// Caps the title at the screen width minus 120dp so the side buttons keep their room; on a
		// 1080px screen at density 3 that is 1080 - 360 = 720px.
		mTvTitle.setMaxWidth((int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics())));
		mLayoutTitle = (LinearLayout) findViewById(R.id.layout_header_title);
		mArrowView = (ImageView) findViewById(R.id.iv_title_down_arrow);
		
		mIbPrev.setOnClickListener(this);
		mLayoutTitle.setOnClickListener(this);
		
		findViewById(R.id.ib_cart).setOnClickListener(this);
		mLayoutTitle.setOnClickListener(this);
	}
	
	@Override
	public void setTitle(String title){
		// The title goes through stringByStrippingHTML and is then upper-cased, and the length
		// check below tests this processed text.
		title = stringByStrippingHTML(title).toUpperCase();
		mTvTitle.setText(title);
		if (title.length() == 0) {
			// INVISIBLE rather than GONE, so the arrow keeps its space in the layout.
			mArrowView.setVisibility(View.INVISIBLE);
		} else {
			mArrowView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setCartCount(String count){
		// A null count or "0" hides the badge, and any other string is shown.
		if (count == null || "0".equalsIgnoreCase(count)) {
			findViewById(R.id.tv_cart_count).setVisibility(View.INVISIBLE);
		} else {
			TextView tv = (TextView) findViewById(R.id.tv_cart_count);
			tv.setVisibility(View.VISIBLE);
			// Counts of three or more characters are capped, so "100" shows as "99+" while "42"
			// shows as is.
			tv.setText(count.length() > 2? "99+" : count);
		}
	}
	
	@Override
	public void setSelected(boolean isSelected) {
		// Only swaps the arrow image; the superclass's selected state is not updated.
		if (isSelected) {
			mArrowView.setImageResource(R.drawable.top_img_navi_arrow02);
		} else{
			mArrowView.setImageResource(R.drawable.top_img_navi_arrow01);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_prev:
			sendHeaderEvent(HeaderConstants.HEADER_ID_BACK, "");
			break;
		case R.id.layout_header_title:
			sendHeaderEvent(HeaderConstants.HEADER_ID_TITLE, "");
			break;
		case R.id.ib_cart:
			// Cart taps also pass the web URL that URLManager returns for code 1005.
			sendHeaderEvent(HeaderConstants.HEADER_ID_CART, URLManager.getWebUrl(getContext().getApplicationContext(), 1005));
			break;
		}
	}
	
	@Override
	public void onLocaleChanged() {
		// Guards calls made before onFinishInflate has bound the title view.
		if (mTvTitle != null) {
			mTvTitle.onLocaleChanged();
		}
	}
}
