/*
 * A plain RelativeLayout header with a close button and an optional title. Unlike the
 * BaseHeaderItem classes, it reports clicks straight to an OnHeaderItemListener. The caller
 * supplies that listener through setOnHeaderItemClickListener and sets the title through
 * updateTitle. Only the close button is wired, and it sends HEADER_ID_CLOSE with an empty payload.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;

public class LayerHeaderView extends RelativeLayout {
    private static final String TAG = LayerHeaderView.class.getSimpleName();

    private Context mContext;

    private ImageButton mIbClose;

    private TextView mTvTitle;
    private TextView mTvCartCount;

    private FrameLayout mLayoutCart;

    /**
     * Null until the setter is called; a close tap before then is ignored.
     */
    private OnHeaderItemListener mOnHeaderItemListener;


    public LayerHeaderView(Context context) {
        super(context);
        mContext = context;
    }

    public LayerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up only after inflation, so updateTitle must not be called before
        // onFinishInflate or mTvTitle is still null.
        initLayout();
    }

    public void setOnHeaderItemClickListener(OnHeaderItemListener onHeaderItemListener) {
        this.mOnHeaderItemListener = onHeaderItemListener;
    }

    private void initLayout() {
        mIbClose = (ImageButton) findViewById(R.id.ib_close);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIbClose.setOnClickListener(mButtonClickListener);
    }


    /**
     * The type argument is not read; only the title decides what is shown.
     */
    public void updateTitle(int type, String title) {
        setTitle(title);
    }

    /**
     * An empty or null title hides the view, and a later non-empty title makes it visible again.
     */
    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ib_close is given this listener, so the switch has a single case.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.ib_close:
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_CLOSE, "");
                    }
                    break;
            }
        }
    };
}
