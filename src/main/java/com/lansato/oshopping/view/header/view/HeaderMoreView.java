/*
 * An overlay menu that inflates view_more into itself when constructed and routes taps on its
 * items, and on the surrounding area, to one OnHeaderItemListener. Home, order tracking, my zone
 * and cart send a HEADER_ID_MORE_ ID together with a web URL that URLManager.getWebUrl builds from
 * a numeric key; category and the outside area send an empty URL. With no listener set, taps are
 * dropped and no URL is built.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;
import com.cj.baseframeworks.manager.URLManager;

/**
 * Class Name : HeaderMoreView
 * Description : More Header
 */

public class HeaderMoreView extends LinearLayout {
    private static final String TAG = "HeaderMoreView";

    private OnHeaderItemListener mOnHeaderItemListener;

    private Context mContext;

    /**
     * Button Click Listener
     */
    private OnClickListener mButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the six views wired in initLayout use this listener, and each of them has a
            // case below.
            switch (view.getId()) {
                case R.id.tv_more_home:
                    if (mOnHeaderItemListener != null) {
                        // The URL is built at tap time from the application context, and only when
                        // a listener is present to receive it.
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_HOME,
                                URLManager.getWebUrl(mContext.getApplicationContext(), 1000));
                    }
                    break;
                case R.id.tv_more_category:
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_CATEGORY, "");
                    }
                    break;
                case R.id.tv_more_order_tracking:
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_ORDER_TRACKING,
                                URLManager.getWebUrl(mContext.getApplicationContext(), 1010));
                    }
                    break;
                case R.id.tv_more_myzone:
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_MYZONE,
                                URLManager.getWebUrl(mContext.getApplicationContext(), 1007));
                    }
                    break;
                case R.id.tv_more_cart:
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_CART,
                                URLManager.getWebUrl(mContext.getApplicationContext(), 1005));
                    }
                    break;
                case R.id.layout_more: // area outside the menu items
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_ELSE, "");
                    }
                    break;
            }
        }
    };

    public HeaderMoreView(Context context) {
        super(context);
        mContext = context;
        // Both constructors inflate the layout immediately, so the menu items exist before any
        // listener is set.
        initLayout();
    }

    public HeaderMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLayout();
    }

    /**
     * Layout 초기화
     */
    private void initLayout() {
        // Passing this as the root attaches view_more's contents as children, which the
        // findViewById calls below rely on; each of those IDs must exist in the layout or the call
        // after it throws.
        LayoutInflater.from(mContext).inflate(R.layout.view_more, this);
        findViewById(R.id.layout_more).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_home).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_category).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_cart).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_order_tracking).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_myzone).setOnClickListener(mButtonClickListener);
    }

    /**
     * Replaces any earlier listener; null makes every tap a no-op.
     */
    public void setOnHeaderItemClickListener(OnHeaderItemListener listener) {
        mOnHeaderItemListener = listener;
    }
}
