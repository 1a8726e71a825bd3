/*
 * A header container that holds at most one header item at a time, chosen by TypeHeader.
 * setHeaderType removes the current item, inflates the layout for the new type, adds it with
 * wrap-content size and tells BaseHeaderView whether the header is fixed. The listener is stored
 * here and handed to each new item, so it survives type changes and may be set before or after the
 * first setHeaderType. The other setters forward to the current item and do nothing until a type
 * has been set.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lansato.R;
import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;
import com.cj.baseframeworks.view.BaseHeaderItem;
import com.cj.baseframeworks.view.BaseHeaderView;

/**
 * Class Name : HeaderView
 * Description : Header View
 */

public class HeaderView extends BaseHeaderView {
    private static final String TAG = "HeaderView";

    /**
     * Each value picks one header layout in setHeaderType; SELECT, LAYER and SEARCH set the header
     * fixed, the others set fixed to false.
     */
    public enum TypeHeader {
        NONE,
        SELECT,
        LAYER,
        MYZONE,
        SEARCH,
        SEARCH_RESULT,
        HOME
    }

    private BaseHeaderItem mHeaderItem;
    private OnHeaderItemListener mOnHeaderItemListener;
    /**
     * Last type passed to setHeaderType; null until then.
     */
    private TypeHeader mTypeHeader;

    private Context mContext;

    public HeaderView(Context context) {
        super(context);
        mContext = context;
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initLayout does nothing, so no header item exists until setHeaderType is called.
        initLayout();
    }
    private void initLayout() {
    }

    public void setOnHeaderItemClickListener(OnHeaderItemListener listener) {
        mOnHeaderItemListener = listener;
        // Before any item exists the listener is only stored; setHeaderType applies it later.
        if(mHeaderItem != null) {
            mHeaderItem.setOnHeaderItemListener(mOnHeaderItemListener);
        }
    }

    /**
     * Set Header Type
     * @param type Type Header
     */
    public void setHeaderType(TypeHeader type) {
        // Removing the old item first keeps a single item child; without it each type change would
        // stack another header.
        if(mHeaderItem != null) {
            removeView(mHeaderItem);
        }
        // set Header
        mTypeHeader = type;
        // A null type throws NullPointerException here, after the old item has already been
        // removed.
        switch (type) {
            case NONE:
                // Inflating with a null root drops the layout's own root parameters, which is why
                // addView supplies wrap-content ones.
                mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_none, null);
                addView(mHeaderItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setFixedHeader(false);
                break;
            case SELECT:
                mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_select, null);
                addView(mHeaderItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setFixedHeader(true);
                break;
            case LAYER:
                mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_layer, null);
                addView(mHeaderItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setFixedHeader(true);
                break;
            case SEARCH:
                mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_search, null);
                addView(mHeaderItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setFixedHeader(true);
                break;
            case SEARCH_RESULT:
                mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_search_result, null);
                addView(mHeaderItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setFixedHeader(false);
                break;
            case MYZONE:
                mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_myzone, null);
                addView(mHeaderItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setFixedHeader(false);
                break;
            case HOME:
                // The HOME layout's root must be a HomeHeaderItem, or this cast throws
                // ClassCastException.
                mHeaderItem = (HomeHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_home, null);
                addView(mHeaderItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setFixedHeader(false);
                break;
        }
        // Hands the stored listener to the new item so its taps reach the same receiver as before
        // the type change.
        setOnHeaderItemClickListener(mOnHeaderItemListener);
    }
    /**
     * Get Header Type
     * @return Header Type
     */
    public TypeHeader getHeaderType() {
        return mTypeHeader;
    }

    /**
     * Change Back Button Enable
     * @param enabled Enable
     */
    public void setEnableBackButton(boolean enabled) {
        if(mHeaderItem != null) {
            mHeaderItem.setEnableBackButton(enabled);
        }
    }

    /**
     * Header View의 Select 설정
     * @param selected Selected Value
     */
    @Override
    public void setSelected(boolean selected) {
        // Does not call super, so only the item changes its selected state, not this container.
        if(mHeaderItem != null) {
            mHeaderItem.setSelected(selected);
        }
    }

    /**
     * Set Header the enable
     *
     * @param enable Enable Value
     */
    @Override
    public void setEnabled(boolean enable) {
        // Unlike setSelected, this updates the container as well as the item.
        super.setEnabled(enable);

        if(mHeaderItem != null) {
            mHeaderItem.setEnabled(enable);
        }
    }
    /**
     * Set Header Title
     * @param title Change Title
     */
    public void setTitle(String title) {
        if(mHeaderItem != null) {
            mHeaderItem.setTitle(title);
        }
    }
    /**
     * Set Header Cart Count
     * @param cartCount Cart Count
     */
    public void setCartCount(String cartCount) {
        if(mHeaderItem != null) {
            mHeaderItem.setCartCount(cartCount);
        }
    }
    /**
     * Set Header Noti Count
     * @param notiCount Noti Count
     */
    public void setNotiCount(String notiCount) {
        if(mHeaderItem != null) {
            mHeaderItem.setNotiCount(notiCount);
        }
    }
    /**
     * Change Locale
     */
    public void onLocaleChanged() {
        if(mHeaderItem != null) {
            mHeaderItem.onLocaleChanged();
        }
    }
}
