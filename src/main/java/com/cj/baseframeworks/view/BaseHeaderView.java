/*
 * Header that slides up as a GlobalWebView scrolls, following the scroll offset through its Y
 * translation. The hideable range, activeRect, is measured once, on the first drag or hide, as the
 * view's drawing rect minus the sub-header's height, which leaves that height of the header on
 * screen. onScroll and onEndScroll clamp -t into [-range, 0]; setFixedHeader(true) makes the four
 * scroll callbacks return early. show and hide animate to either end over 100 ms. While the view
 * is disabled, a translucent grey layer is drawn over its children.
 */
package com.cj.baseframeworks.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansato.oshopping.view.webview.GlobalWebView;

public class BaseHeaderView extends LinearLayout implements GlobalWebView.OnScrollListener {

	/**
	 * When set, its height is subtracted from the hideable range, so that part of the header never
	 * slides away.
	 */
	RelativeLayout rlSubHeaderLayout;

	int movePositionY = 0;
	int prevExpectY = 0;
	int startScrollY = 0;
	int initPositionY = 0;

	boolean fixedHeader = false;
	boolean bIsAnimation = false;
	private Context mContext;

	public BaseHeaderView(Context context) {
		super(context);

		mContext = context;
	}

	public BaseHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	/**
	 * Measured lazily on the first drag or hide and not measured again, so later changes in size
	 * do not change the range.
	 */
	Rect activeRect = null;
	@Override
	public void onStartDragging(int l, int t) {
		if(fixedHeader) {
			return;
		}

		if(activeRect == null) {
			// On the first drag the header is placed at -t, unclamped, before the range is
			// measured.
			setTranslationY(-t);

			activeRect = new Rect();
			getDrawingRect(activeRect);
			if(rlSubHeaderLayout != null) {
				activeRect.bottom -= rlSubHeaderLayout.getHeight();
			}
		}

		// Snapshot at drag start: the current translation and the scroll offset.
		initPositionY = (int)getTranslationY();
		prevExpectY = initPositionY;
		startScrollY = t;
	}

	@Override
	public void onScroll(int l, int t) {
		if(fixedHeader) {
			return;
		}

		if(activeRect == null) {
			// No range is known until a drag or hide has measured it, so scrolling before then
			// leaves the header where it is.
			return;
		}

		// The header moves opposite to the scroll. For example, t = 120 gives -120, and t = -30
		// gives 30, which is then capped at 0; it goes up no further than -activeRect.height().
		int expectY = -t;

		if(expectY > 0) {
			expectY = 0;
		} else if(expectY < -activeRect.height()) {
			expectY = -activeRect.height();
		}

		prevExpectY = expectY;

		setTranslationY(expectY);
	}

	@Override
	public void onEndDragging(int l, int t) {
		if(fixedHeader) {
			return;
		}
	}

	@Override
	public void onEndScroll(int l, int t) {
		if(fixedHeader) {
			return;
		}

		finalizeScrollHeader(l, t);
	}

	private void finalizeScrollHeader(int l, int t)	{
		if(fixedHeader) {
			return;
		}

		if(activeRect == null) {
			return;
		}

		// Same clamp as in onScroll; for example, with a range of 150 and t = 400 the header rests
		// at -150.
		int expectY = -t;

		if(expectY > 0) {
			expectY = 0;
		} else if(expectY < -activeRect.height()) {
			expectY = -activeRect.height();
		}

		prevExpectY = expectY;

		setTranslationY(expectY);
	}

	public void setFixedHeader(boolean bFixed) {
		fixedHeader = bFixed;
	}

	/**
	 * Animates back to 0 from the current position and does not check fixedHeader.
	 */
	public void show() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
		animator.setDuration(100);
		animator.start();
	}

	public void hide() {
		// Measures the range the same way onStartDragging does, in case no drag has happened yet.
		if(activeRect == null) {
			activeRect = new Rect();
			getDrawingRect(activeRect);
			if(rlSubHeaderLayout != null) {
				activeRect.bottom -= rlSubHeaderLayout.getHeight();
			}
		}

		// A header 200 px tall with a 50 px sub-header slides to -150, leaving the sub-header
		// visible.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), (-activeRect.height()));
		animator.setDuration(100);
		animator.start();
	}

	Paint disablePaint;
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// The paint is created on the first disabled draw and reused after that. Because it is
		// drawn after the children, it covers them.
		if(!isEnabled()) {
			if (disablePaint == null) {
				disablePaint = new Paint();
				disablePaint.setColor(Color.argb(0x99, 0x33, 0x33, 0x33));
				disablePaint.setStyle(Paint.Style.FILL);
			}
			canvas.drawPaint(disablePaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
