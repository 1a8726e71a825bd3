/*
 * Shows a centred, tinted spinner over an activity or a fragment and removes it again. Each owner,
 * whether an Activity or a BaseFragment object, maps to at most one ProgressBar in a static map.
 * Each show first dismisses that owner's earlier spinner, so repeated shows do not stack. The
 * shorter overloads choose the container (the window's decor view or the fragment's root view) and
 * a centred 50 dp layout, then pass on to the three-argument forms, which build, register and
 * attach the bar.
 */
package com.cj.baseframeworks.view;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lansato.R;
import com.cj.baseframeworks.fragment.BaseFragment;

import java.util.HashMap;

public class BaseLoadingProgressView {

	/**
	 * Keyed by the Activity or BaseFragment instance itself; an entry and its reference to the
	 * owner stay until dismiss is called with that same key.
	 */
	static HashMap<Object, ProgressBar> mProgressMap;

	/**
	 * Creates the map on first use; the lock covers only this lazy creation.
	 */
	private synchronized static HashMap<Object, ProgressBar> getProgressMap() {
		if(mProgressMap == null) {
			mProgressMap = new HashMap<>();
		}

		return mProgressMap;
	}

	public static void show(Activity mActivity) {
		if(mActivity == null || mActivity.getWindow() == null) {
			return;
		}

		// The decor view is the window's top-level view, so the spinner is centred on the whole
		// window.
		show(mActivity, (ViewGroup)mActivity.getWindow().getDecorView());
	}

	public static  void show(BaseFragment mFragment) {
		// Returns without showing anything when the fragment has no activity or the activity has
		// no window.
		Activity mActivity = mFragment.getActivity();
		if(mActivity == null || mActivity.getWindow() == null) {
			return;
		}

		// The fragment's root view is cast to ViewGroup and is given RelativeLayout parameters by
		// the next overload.
		show(mFragment, (ViewGroup)mFragment.getView());
	}

	public static void show(Activity mActvity, ViewGroup mViewGroup) {

		// Converts 50 dp to pixels for this display; at density 2.0 that gives a 100 px square.
		int mSize = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50,
				mActvity.getResources().getDisplayMetrics()
		);

		FrameLayout.LayoutParams mLayoutParam = new FrameLayout.LayoutParams(mSize, mSize);
		mLayoutParam.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		show(mActvity, mViewGroup, mLayoutParam);
	}

	public static void show(BaseFragment mFragment, ViewGroup mViewGroup) {

		int mSize = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50,
				mFragment.getResources().getDisplayMetrics()
		);

		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(mSize, mSize);
		// CENTER_IN_PARENT takes effect only when the container lays out its children as a
		// RelativeLayout.
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		show(mFragment, mViewGroup, mLayoutParam);
	}

	public static void show(Activity mActivity, ViewGroup mViewGroup, ViewGroup.LayoutParams layoutParams) {
		// Removes this activity's previous spinner first, so at most one is registered and
		// attached per activity.
		dismiss(mActivity);

		ProgressBar progressBar = new ProgressBar(mActivity);

		// Context.getColor(int) exists from Android M; older versions read the colour through
		// Resources.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			progressBar.getIndeterminateDrawable().setColorFilter(mActivity.getColor(R.color.key_color_variation), PorterDuff.Mode.SRC_IN);
		}
		else {
			progressBar.getIndeterminateDrawable().setColorFilter(mActivity.getResources().getColor(R.color.key_color_variation), PorterDuff.Mode.SRC_IN);
		}

		getProgressMap().put(mActivity, progressBar);

		mViewGroup.addView(progressBar, layoutParams);
	}

	public static void show(BaseFragment mFragment, ViewGroup mViewGroup, ViewGroup.LayoutParams layoutParams) {
		dismiss(mFragment);

		ProgressBar progressBar = new ProgressBar(mFragment.getContext());
		// Unlike the activity form, this reads the colour through Resources on every version.
		progressBar.getIndeterminateDrawable().setColorFilter(mFragment.getResources().getColor(R.color.key_color_variation), PorterDuff.Mode.SRC_IN);

		getProgressMap().put(mFragment, progressBar);

		mViewGroup.addView(progressBar, layoutParams);
	}

	public static void dismiss(Activity mActivity) {
		// Does nothing when no spinner is registered for this owner; the parent check skips
		// detaching a bar that is no longer in a container.
		if(getProgressMap().containsKey(mActivity)) {
			ProgressBar progressBar = getProgressMap().remove(mActivity);
			if(progressBar.getParent() != null) {
				((ViewGroup)progressBar.getParent()).removeView(progressBar);
			}
		}
	}

	public static void dismiss(BaseFragment mFragment) {
		if(getProgressMap().containsKey(mFragment)) {
			ProgressBar progressBar = getProgressMap().remove(mFragment);
			if(progressBar.getParent() != null) {
				((ViewGroup)progressBar.getParent()).removeView(progressBar);
			}
		}
	}
}
