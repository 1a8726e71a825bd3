/*
 * Sub header with a back button, a title area and a cart badge. After inflation it binds these
 * views and sends their clicks through one shared listener to an OnHeaderItemListener set by the
 * host. Callers use setHeaderType to switch the title's clickability and arrow, updateCartCount to
 * refresh the badge from MallSharedPreference, and updateTitle to change the text. These methods
 * use views found in onFinishInflate, so they must run after inflation.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.BaseHeaderView;

public class SubHeaderView extends BaseHeaderView {
	private static final String TAG = "SubHeaderView";
	
	/**
	 * Receives back, title and cart clicks; while it is null, clicks are ignored.
	 */
	private OnHeaderItemListener mOnHeaderItemListener;
	/**
	 * Kept for reading the stored cart count and building the cart URL.
	 */
	private Context mContext;
	
	private ImageButton mIbPrev;
	private FrameLayout mLayoutCart;
	private TextView mTvCartCount;
	private TextView mTvTitle;
	private LinearLayout mLayoutTitle;

	public enum TypeSubHeader {
		NONE, SELECT, LAYER, MYZONE, SEARCH, HOME
	}
	
	public SubHeaderView(Context context) {
		super(context);
		mContext = context;
	}

	public SubHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initLayout();
	}
	
	public void setOnHeaderItemClickListener(OnHeaderItemListener listener){
		mOnHeaderItemListener = listener;
	}
	
	private void initLayout(){
		mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
		mLayoutCart = (FrameLayout) findViewById(R.id.layout_cart);
		mTvCartCount = (TextView) findViewById(R.id.tv_cart_count);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mLayoutTitle = (LinearLayout) findViewById(R.id.layout_header_title);
		
		mIbPrev.setOnClickListener(mButtonClickListener);
		mLayoutTitle.setOnClickListener(mButtonClickListener);
		
		findViewById(R.id.ib_cart).setOnClickListener(mButtonClickListener);
		
	}
	
	public void setHeaderType(TypeSubHeader type) {
		// The arrow view may be absent from the layout, so it is null-checked before use.
		View v = findViewById(R.id.v_title_down_arrow);
		// Only NONE makes the title inert and removes the arrow; every other type behaves the same
		// here.
		if (type == TypeSubHeader.NONE) {
			 mLayoutTitle.setClickable(false);
			 if (v != null) {
				v.setVisibility(View.GONE);
			 }
		} else {
			 mLayoutTitle.setClickable(true);
			 if (v != null) {
				v.setVisibility(View.VISIBLE);
			 }
		}
	}
	
	public void updateCartCount(){
		String cartCount = MallSharedPreference.getCartCount(mContext);
		// A stored "0" clears and removes the badge, and any other value is shown without capping.
		if ("0".equals(cartCount)) {
			mTvCartCount.setText("");
			mTvCartCount.setVisibility(GONE);
		} else {
			mTvCartCount.setText(cartCount);
			mTvCartCount.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * The type argument is not used; only the title is applied.
	 */
	public void updateTitle(int type, String title) {
		setTitle(title);
	}
	
	private void setTitle(String title){
		// A null or empty title removes the text view with GONE, so its space collapses.
		if (TextUtils.isEmpty(title)) {
			mTvTitle.setVisibility(GONE);
		} else {
			mTvTitle.setText(title);
			mTvTitle.setVisibility(VISIBLE);
		}
	}
	
	private OnClickListener mButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_prev:
				if(mOnHeaderItemListener != null){
					mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_BACK, "");
				}
				break;
			case R.id.layout_header_title:
				if(mOnHeaderItemListener != null){
					mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_TITLE, "");
				}
				break;
			case R.id.ib_cart:
				if(mOnHeaderItemListener != null){
					// Cart clicks pass the web URL that URLManager gives for code 1005 along with
					// the id.
					mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_CART, URLManager.getWebUrl(mContext.getApplicationContext(), 1005));
				}
				break;
			}
		}
	}; 
}
