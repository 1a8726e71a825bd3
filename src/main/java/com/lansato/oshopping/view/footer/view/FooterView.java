/*
 * A bottom bar of five tap targets that reports each tap to one OnFooterItemClickListener as a
 * FooterConstants ID with an empty URL, shows a cart badge read from MallSharedPreference, and
 * slides vertically in step with web view scrolling. As a GlobalWebView.OnScrollListener it
 * expects onStartDragging first, which records the start point and, once, the footer bounds in
 * activeRect; onScroll then moves the footer through translationY, and onEndScroll snaps it fully
 * shown or hidden with a 100 ms animation. fixedFooter turns off this scroll-driven movement, and
 * reset drops activeRect so the bounds are taken again on the next drag. While disabled, taps are
 * ignored and a translucent gray layer covers the bar.
 */
package com.lansato.oshopping.view.footer.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.view.footer.constants.FooterConstants;
import com.lansato.oshopping.view.footer.listener.OnFooterItemClickListener;
import com.lansato.oshopping.view.webview.GlobalWebView;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.view.AutoLocaleTextView;

/**
 * Class Name : FooterView
 * Description : Footer View
 */

public class FooterView extends RelativeLayout implements GlobalWebView.OnScrollListener {
    private static final String TAG = "FooterView";

    private OnFooterItemClickListener mOnFooterItemClickListener;
    private FrameLayout mLayoutCart;
    private TextView mTvCartCount;
    private ImageButton mIbMenu;

    private Context mContext;
    Paint disablePaint;
    /**
     * Button Click Listener
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A disabled footer swallows taps, matching the gray overlay drawn in dispatchDraw.
            if (!isEnabled()) {
                return;
            }

            // The URL is always empty here, so the receiver tells the buttons apart only by the
            // ID.
            switch (view.getId()) {

                case R.id.rl_footer_home:
                    if (mOnFooterItemClickListener != null) {
                        mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_HOME, "");
                    }
                    break;
                case R.id.rl_footer_category:
                    if (mOnFooterItemClickListener != null) {
                        mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_MENU, "");
                    }
                    break;
                case R.id.rl_footer_search:
                    if (mOnFooterItemClickListener != null) {
                        mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_SEARCH, "");
                    }
                    break;
                case R.id.rl_footer_wish:
                    if (mOnFooterItemClickListener != null) {
                        mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_WISH, "");
                    }
                    break;
                case R.id.rl_footer_myzone:
                    if (mOnFooterItemClickListener != null) {
                        mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_MYZONE, "");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public FooterView(Context context) {
        super(context);
        mContext = context;
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setOnFooterItemClickListener(OnFooterItemClickListener listener) {
        mOnFooterItemClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each of the five item IDs must exist in the inflated layout, since a null from
        // findViewById would throw here; the cart badge below may be absent, which updateCartCount
        // tolerates.
        findViewById(R.id.rl_footer_home).setOnClickListener(mButtonClickListener);
        findViewById(R.id.rl_footer_category).setOnClickListener(mButtonClickListener);
        findViewById(R.id.rl_footer_search).setOnClickListener(mButtonClickListener);
        findViewById(R.id.rl_footer_wish).setOnClickListener(mButtonClickListener);
        findViewById(R.id.rl_footer_myzone).setOnClickListener(mButtonClickListener);
        mTvCartCount = (TextView) findViewById(R.id.tv_cart_count);
    }


    public void reset() {
        // With activeRect null, onScroll and finalizeScrollFooter do nothing until the next
        // onStartDragging measures the bounds again, and hide falls back to 48 dp.
        activeRect = null;
    }

    /**
     * Does nothing when the footer's layout holds no cart badge.
     * Only the exact string "0" hides the badge; any other value, including an empty one, is shown
     * as it is.
     */
    public void updateCartCount() {
        if (mTvCartCount == null)
            return;
        String count = MallSharedPreference.getCartCount(mContext);

        if ("0".equals(count)) {
            // no cart
            mTvCartCount.setText("");
            mTvCartCount.setVisibility(View.GONE);
        } else {
            // display cart info
            mTvCartCount.setText(count);
            mTvCartCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last translationY applied by onScroll, used to limit each step to 10 px.
     */
    int prevExpectY = 0;
    int movePositionY = 0; // 이동할 Y값
    /**
     * Scroll Y at the start of the drag; onScroll measures the distance from here.
     */
    int startScrollY = 0;
    /**
     * Footer translationY at the start of the drag, the base that half the scroll distance is
     * added to.
     */
    int initPositionY = 0;
    boolean fixedFooter = false;
    boolean bIsAnimation = false;
    /**
     * Footer bounds from getDrawingRect, captured on the first drag; its bottom caps the
     * translation in onScroll and its height is the hidden offset.
     */
    Rect activeRect = null;
    int offsetScroll = 20;

    public void onStartDragging(int startX, int startY) {
        if (fixedFooter)
            return;

        // On the first drag the footer is set to translationY startY before its bounds are read;
        // later drags keep the current offset as their starting point.
        if (activeRect == null) {
            // 드로잉이 일어나는 view의 bound 가져온다.
            setTranslationY(startY);
            activeRect = new Rect();
            getDrawingRect(activeRect);
        }
        initPositionY = (int) getTranslationY();
        prevExpectY = initPositionY;
        startScrollY = startY;
    }

    public void onScroll(int dx, int dy) {
        if (fixedFooter || activeRect == null)
            return;

        // Worked example: startScrollY 100, initPositionY 0 and dy 160 give movePositionY 30 and
        // availHeight 30, so the footer moves at half the scroll distance, with dy compared to
        // startScrollY as a position.
        movePositionY = (dy - startScrollY) / 2;
        int availHeight = initPositionY + movePositionY;

        // 이동할 위치가 최대 활성화 범위보다 큰 경우라면 최대범위로 조정해준다.
        if (availHeight < 0) {
            availHeight = 0;
        } else if (availHeight >= activeRect.bottom) {
            availHeight = activeRect.bottom;
        }
        // Continuing the example with a previous value of 0, gap is -30, so the step is cut to +10
        // and availHeight becomes 10; the next event at dy 170 aims for 35 but reaches only 20.
        int gap = prevExpectY - availHeight;

        // 한 번에 최대 10px 까지만 이동한다.
        if (gap > 10) {
            availHeight = prevExpectY - 10;
        } else if (gap < -10) {
            availHeight = prevExpectY + 10;
        }
        // Stored before the move so the next event measures its step from the value actually
        // applied.
        prevExpectY = availHeight;
        // move Action
        setTranslationY(availHeight);
    }

    /**
     * Only returns; the snap to shown or hidden is done in onEndScroll.
     */
    public void onEndDragging(int endX, int endY) {
        if (fixedFooter)
            return;
    }

    public void onEndScroll(int endX, int endY) {
        if (fixedFooter)
            return;
        finalizeScrollFooter(endX, endY);
    }

    /**
     * Chooses the final position from where scrolling stopped: with a height of 144, an endY up to
     * 288 always shows the footer; past that, a translation up to 72 (height / 2, integer
     * division) shows it and anything larger hides it. Each branch skips the animation when the
     * footer is already in place.
     */
    private void finalizeScrollFooter(int endX, int endY) {
        if (fixedFooter || activeRect == null)
            return;
        // scroll 스크롤이 종료한 좌표를 분석하여 고정형 여부를 판단한다.
        if (endY <= (activeRect.height() * 2)) {
            // 완전히 위 스크롤상태.
            // 처음위치로 이동한다.
            if (getTranslationY() != 0) {
                ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0).setDuration(100).start();
            }

        } else if (getTranslationY() <= activeRect.height() / 2) {
            // 절반 이하로 내려간 상태.
            if (getTranslationY() != 0) {
                ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0).setDuration(100).start();
            }
        } else {
            // 완전히 숨긴다.
            if (getTranslationY() != activeRect.height()) {
                ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), activeRect.height()).setDuration(100).start();
            }
        }
    }

    /**
     * Affects the scroll callbacks and show; hide does not check this flag and still runs when
     * fixed.
     */
    public void setFixedFooter(boolean isFixed) {
        fixedFooter = isFixed;
    }

    public boolean getFixedFooter() {
        return fixedFooter;
    }

    public void show() {
        if (fixedFooter)
            return;
        ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0).setDuration(100).start();
    }

    public void hide() {
        if (activeRect != null) {
            ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), activeRect.height()).setDuration(100).start();
        } else {
            // Without measured bounds the hidden offset is 48 dp converted to pixels, for example
            // 144 px at a density of 3.
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), height).setDuration(100).start();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the overlay covers them; the Paint is made once and reused,
        // and an alpha of 153 out of 255 gives about 60% opaque dark gray.
        if (!isEnabled()) {
            if (disablePaint == null) {
                disablePaint = new Paint();
                disablePaint.setColor(Color.argb(153, 0x33, 0x33, 0x33));
                disablePaint.setStyle(Paint.Style.FILL);
            }
            canvas.drawPaint(disablePaint);
        }
    }

    /**
     * The labels are set again by their English keys, which AutoLocaleTextView looks up in the
     * current locale.
     */
    public void onLocaleChanged() {
        ((AutoLocaleTextView) findViewById(R.id.tv_footer_home)).setText("HOME");
        ((AutoLocaleTextView) findViewById(R.id.tv_footer_category)).setText("CATEGORY");
        ((AutoLocaleTextView) findViewById(R.id.tv_footer_search)).setText("SEARCH");
        ((AutoLocaleTextView) findViewById(R.id.tv_footer_wish)).setText("WISH");
        ((AutoLocaleTextView) findViewById(R.id.tv_footer_myzone)).setText("MY ZONE");
    }
}
