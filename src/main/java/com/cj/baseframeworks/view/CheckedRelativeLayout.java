/*
 * RelativeLayout that acts as a Checkable: it keeps a checked flag and pushes it down to its
 * direct children. It also exposes the flag as the state_checked drawable state, so state-based
 * drawables on the view follow it. Every change goes through setChecked, which ignores calls that
 * do not change the flag.
 */
package com.cj.baseframeworks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {
	private boolean mChecked;

	public CheckedRelativeLayout(Context context) {
		this(context, null);
	}

	public CheckedRelativeLayout(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public CheckedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// mChecked already starts as false, so this call changes nothing and touches no children.
		setChecked(false);
	}

	public void toggle() {
		setChecked(!mChecked);
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			final int childCount = getChildCount();

			for (int i = 0; i < childCount; i++) {
				// Children are matched by their exact simple class name, ignoring case, so
				// subclasses with other names, such as AppCompatCheckBox, are skipped. Only direct
				// children are visited, but a nested CheckedRelativeLayout passes the value on to
				// its own children.
				if (getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("CheckedTextView")) {
					((CheckedTextView) getChildAt(i)).setChecked(checked);
				}
				else if(getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("CheckedRelativeLayout")) {
					((CheckedRelativeLayout) getChildAt(i)).setChecked(checked);
				}
				else if(getChildAt(i).getClass().getSimpleName().equalsIgnoreCase("CheckBox")) {
					((CheckBox) getChildAt(i)).setChecked(checked);
				}
			}
			// Triggers onCreateDrawableState again so the checked state is added or dropped.
			refreshDrawableState();
		}
	}

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot so that mergeDrawableStates has room for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Checked is set only when the superclass did not fully handle the event.
		boolean handled = super.dispatchPopulateAccessibilityEvent(event);
		if (!handled) {
			event.setChecked(mChecked);
		}
		return handled;
	}
}
