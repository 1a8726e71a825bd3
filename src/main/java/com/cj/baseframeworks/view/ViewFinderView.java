/*
 * Barcode-scanner viewfinder that, when drawn, only recalculates its sizes and paints nothing
 * itself.
 */
package com.cj.baseframeworks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

public class ViewFinderView extends ViewfinderView {

	public ViewFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * super.onDraw is not called.
	 */
	public void onDraw(Canvas canvas) {
		refreshSizes();
	}
}
