/*
 * Search-results header item with a back button, a title and a search button. The item registers
 * itself as the listener for both buttons and turns taps into sendHeaderEvent calls. Back sends
 * HEADER_ID_BACK and search sends HEADER_ID_SEARCH, both with an empty payload. The title is
 * stripped of HTML and upper-cased.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.cj.baseframeworks.view.BaseHeaderItem;

public class SearchResultHeaderItem extends BaseHeaderItem {
    private ImageButton mIbPrev;
    private AutoLocaleTextView mTvTitle;
    private LinearLayout mLayoutTitle;
    private FrameLayout mLayoutCart;

    public SearchResultHeaderItem(Context context) {
        super(context);
    }

    public SearchResultHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultHeaderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
        mLayoutCart = (FrameLayout) findViewById(R.id.layout_cart);

        mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);

        mIbPrev.setOnClickListener(this);

        // The search button routes to this item's onClick alongside the back button.
        findViewById(R.id.ib_search).setOnClickListener(this);
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void setTitle(String title) {
        // The inherited helper strips HTML, then the text is upper-cased with the default locale.
        mTvTitle.setText(stringByStrippingHTML(title).toUpperCase());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ib_prev:
                sendHeaderEvent(HeaderConstants.HEADER_ID_BACK, "");
                break;
            case R.id.ib_search:
                // No keyword travels with this event; the payload is an empty string.
                sendHeaderEvent(HeaderConstants.HEADER_ID_SEARCH, "");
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
