/*
 * Header item with a back button, a title, a notification button with a count badge and a settings
 * button. The item registers itself as the listener for all three buttons. Taps become
 * sendHeaderEvent calls with HEADER_ID_BACK, HEADER_ID_NOTI or HEADER_ID_SETTING and an empty
 * payload. setNotiCount refreshes both the badge and the settings button. The settings button's
 * visibility follows the login flag read from MallSharedPreference.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.cj.baseframeworks.view.BaseHeaderItem;

public class MyZoneHeaderItem extends BaseHeaderItem {
    private ImageButton mIbPrev;
    private AutoLocaleTextView mTvTitle;
    private LinearLayout mLayoutTitle;

    public MyZoneHeaderItem(Context context) {
        super(context);
    }

    public MyZoneHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyZoneHeaderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
        mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);
        mLayoutTitle = (LinearLayout) findViewById(R.id.layout_header_title);

        // The back, notification and settings buttons all route to onClick below, which tells them
        // apart by view id.
        mIbPrev.setOnClickListener(this);

        findViewById(R.id.ib_noti).setOnClickListener(this);
        findViewById(R.id.ib_setting).setOnClickListener(this);
    }

    @Override
    public void update() {
        super.update();

        boolean showDot = !"0".equals(MallSharedPreference.getCartCount(getContext()));
    }

    @Override
    public void setTitle(String title) {
        // The title is HTML-stripped by the inherited helper and upper-cased with the default
        // locale.
        mTvTitle.setText(stringByStrippingHTML(title).toUpperCase());
    }

    @Override
    public void setNotiCount(String notiCount) {
        // A null or "0" count hides the badge. INVISIBLE keeps its slot so the button layout does
        // not shift.
        if (notiCount == null || "0".equalsIgnoreCase(notiCount)) {
            findViewById(R.id.tv_noti_count).setVisibility(View.INVISIBLE);
        } else {
            TextView tvNotiCount = (TextView) findViewById(R.id.tv_noti_count);
            tvNotiCount.setVisibility(View.VISIBLE);
            // The cap is by string length, not value: "7" and "45" show as is, while "120" has
            // three characters and shows "99+".
            tvNotiCount.setText(notiCount.length() > 2 ? "99+" : notiCount);
        }

        // The login state is re-read only when a notification count is pushed, so the settings
        // button may lag a login change until the next setNotiCount call. When logged out, the
        // button is both hidden and disabled.
        if (MallSharedPreference.getIsLogin(getContext())) {
            findViewById(R.id.ib_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.ib_setting).setEnabled(true);
        } else {
            findViewById(R.id.ib_setting).setVisibility(View.INVISIBLE);
            findViewById(R.id.ib_setting).setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ib_prev:
                sendHeaderEvent(HeaderConstants.HEADER_ID_BACK, "");
                break;
            case R.id.ib_noti:
                sendHeaderEvent(HeaderConstants.HEADER_ID_NOTI, "");
                break;
            case R.id.ib_setting:
                sendHeaderEvent(HeaderConstants.HEADER_ID_SETTING, "");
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
