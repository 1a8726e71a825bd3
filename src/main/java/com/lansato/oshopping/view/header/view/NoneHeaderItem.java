/*
 * Header item with a back button, a title and a cart button with a count badge. The badge is set
 * from two sources. update reads the stored cart count from MallSharedPreference, and setCartCount
 * takes a count from the caller. The two paths differ in how they hide and format the badge. Taps
 * on back send HEADER_ID_BACK. Taps on the cart send HEADER_ID_CART with a URLManager web URL as
 * the payload.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.cj.baseframeworks.view.BaseHeaderItem;

public class NoneHeaderItem extends BaseHeaderItem {
    private ImageButton mIbPrev;
    private AutoLocaleTextView mTvTitle;
    private LinearLayout mLayoutTitle;
    private FrameLayout mLayoutCart;
    private TextView mTvCartCount;

    public NoneHeaderItem(Context context) {
        super(context);
    }

    public NoneHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoneHeaderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
        mLayoutCart = (FrameLayout) findViewById(R.id.layout_cart);
        mTvCartCount = (TextView) findViewById(R.id.tv_cart_count);

        mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);

        mIbPrev.setOnClickListener(this);
        // The back and cart buttons route to this item's onClick.
        findViewById(R.id.ib_cart).setOnClickListener(this);
    }

    @Override
    public void update() {
        super.update();

        String cartCount = MallSharedPreference.getCartCount(getContext());

        // Only an exact "0" hides the badge here, and it uses GONE. Any other stored value is
        // shown unchanged, so "120" appears in full rather than capped as in setCartCount.
        if ("0".equals(cartCount)) {
            mTvCartCount.setText("");
            mTvCartCount.setVisibility(View.GONE);
        } else {
            mTvCartCount.setText(cartCount);
            mTvCartCount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        // The title is HTML-stripped by the inherited helper and upper-cased with the default
        // locale.
        mTvTitle.setText(stringByStrippingHTML(title).toUpperCase());
    }

    @Override
    public void setCartCount(String cartCount) {
        // Null or "0" (ignoring case) hides the badge with INVISIBLE, keeping its space.
        if (cartCount == null || "0".equalsIgnoreCase(cartCount)) {
            findViewById(R.id.tv_cart_count).setVisibility(View.INVISIBLE);
        } else {
            TextView tvCartCount = (TextView) findViewById(R.id.tv_cart_count);
            tvCartCount.setVisibility(View.VISIBLE);
            // Counts longer than two characters are capped, e.g. "8" → "8" but "150" → "99+".
            tvCartCount.setText(cartCount.length() > 2 ? "99+" : cartCount);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ib_prev:
                sendHeaderEvent(HeaderConstants.HEADER_ID_BACK, "");
                break;
            case R.id.layout_header_title:
                sendHeaderEvent(HeaderConstants.HEADER_ID_TITLE, "");
                break;
            case R.id.ib_cart:
                // The cart tap carries a URL looked up from the application context rather than an
                // empty payload.
                sendHeaderEvent(HeaderConstants.HEADER_ID_CART, URLManager.getWebUrl(getContext().getApplicationContext(), 1005));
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
