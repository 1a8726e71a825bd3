/*
 * The header item for the HOME header type: a search box, logo, cart button with count badge and
 * QR scan button. It registers itself as the click handler for these views once inflated and
 * reports each tap through sendHeaderEvent with a HeaderConstants ID and a null URL; tapping the
 * search area only sends HEADER_ID_SEARCH, with no typed text.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.view.BaseHeaderItem;

/**
 * Class Name : HomeHeaderItem
 * Description : Home New Header Layout Class
 */

public class HomeHeaderItem  extends BaseHeaderItem {
    private EditText mEtSearch;

    public HomeHeaderItem(Context context) {
        super(context);
    }

    public HomeHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // et_search must be an EditText and each of the four click IDs below must exist in the
        // layout, or this method throws.
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mEtSearch.setHint(LocaleResource.instance().getString("Search"));
        findViewById(R.id.layout_search).setOnClickListener(this);
        findViewById(R.id.iv_title_logo).setOnClickListener(this);
        findViewById(R.id.ib_cart).setOnClickListener(this);
        findViewById(R.id.ib_qr_scan).setOnClickListener(this);
    }

    /**
     * Button Click Event
     *
     * @param view Click View
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_search:
                moveToSearch();
                break;
            case R.id.iv_title_logo:
                sendHeaderEvent(HeaderConstants.HEADER_ID_LOGO, null);
                break;
            case R.id.ib_cart:
                sendHeaderEvent(HeaderConstants.HEADER_ID_CART, null);
                break;
            case R.id.ib_qr_scan:
                sendHeaderEvent(HeaderConstants.HEADER_ID_QR_SCAN, null);
                break;
            default:
                break;
        }
    }
    /**
     * Move Search WebView
     */
    private void moveToSearch() {
        sendHeaderEvent(HeaderConstants.HEADER_ID_SEARCH, null);
    }
    /**
     * Header 의 Cart Count
     * @param cartCount CartCount
     */
    @Override
    public void setCartCount(String cartCount) {
        // Only a non-empty value other than "0" shows the badge; null, empty and "0" make it
        // INVISIBLE, which keeps its space. Values longer than two characters show as "99+": "7"
        // and "99" stay as they are, "100" becomes "99+".
        if(cartCount != null && !"0".equalsIgnoreCase(cartCount) && cartCount.length() > 0) {
            TextView tvCartCount = (TextView) findViewById(R.id.tv_cart_count);
            tvCartCount.setVisibility(VISIBLE);
            tvCartCount.setText(cartCount.length() > 2 ? "99+" : cartCount);
        } else {
            findViewById(R.id.tv_cart_count).setVisibility(INVISIBLE);
        }
    }

    /**
     * Change Locale
     */
    @Override
    public void onLocaleChanged() {
        // The hint is read again from LocaleResource with the same "Search" key used at inflation.
        mEtSearch.setHint(LocaleResource.instance().getString("Search"));
    }
}
