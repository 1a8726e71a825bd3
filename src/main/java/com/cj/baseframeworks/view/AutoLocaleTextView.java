/*
 * Shows text looked up through LocaleResource by a key and remembers that key, so that
 * onLocaleChanged can look it up again and redisplay it in the current locale.
 */
package com.cj.baseframeworks.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cj.baseframeworks.constants.LocaleResource;

public class AutoLocaleTextView extends AppCompatTextView {

	String mBaseText = null;

	public AutoLocaleTextView(Context context) {
		super(context);
	}

	public AutoLocaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLocaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// After inflation, the text written in the layout is taken as the key and replaced by its
		// looked-up string.
		setText(getText().toString());
	}

	public void setText(String key) {
		String resStr = LocaleResource.instance().getString(key);

		// Only calls whose argument is typed String reach this overload and record the key;
		// CharSequence calls go straight to the superclass and leave mBaseText as it was.
		mBaseText = key;
		super.setText(resStr);
	}

	public void onLocaleChanged() {
		// Until setText(String) has run, no key is stored and nothing is refreshed.
		if (mBaseText != null) {
			String resStr = LocaleResource.instance().getString(mBaseText);

			super.setText(resStr);
		}
	}
}
