/*
 * Drives the home screen header: a logo, and a search box with clear and search buttons. Typing
 * into the box shows or hides the clear button through a text watcher. The keyboard's search
 * action and the search button both go through moveToSearch. That method hides the keyboard,
 * appends the UTF-8 encoded keyword to a URLManager web URL and hands the result to the listener
 * under HEADER_ID_SEARCH. Tapping the logo sends HEADER_ID_LOGO with another URLManager URL. Every
 * outgoing event needs a listener set through setOnHeaderItemClickListener; without one, events
 * are dropped.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.StringUtil;
import com.cj.baseframeworks.view.BaseHeaderView;

public class HomeHeaderView extends BaseHeaderView {
	private static final String TAG = HomeHeaderView.class.getSimpleName();

	/**
	 * Stored from the constructor and used for the input-method service, the empty-keyword toast
	 * and the application context that URLManager lookups take.
	 */
	private Context mContext;

	private ImageView			mIvLogo;
	private LinearLayout 		mLayoutSearch;
	private EditText			mEtSearch;
	private ImageButton			mIbSearchClear;
	private ImageButton			mIbSearch;

	/**
	 * Null until setOnHeaderItemClickListener is called; each dispatch checks for null, so clicks
	 * before that do nothing visible except hiding the keyboard on a search.
	 */
	private OnHeaderItemListener mOnHeaderItemListener;


	public HomeHeaderView(Context context) {
		super(context);
		mContext = context;
	}

	public HomeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Child views exist only once inflation finishes. initLayout must run first because
		// setEditTextFields and keyboardSearch both dereference mEtSearch, which it assigns.
		initLayout();
		setEditTextFields();
		keyboardSearch();
	}

	public void setOnHeaderItemClickListener(OnHeaderItemListener onHeaderItemListener) {
		this.mOnHeaderItemListener = onHeaderItemListener;
	}

	private void initLayout() {
		mIvLogo = (ImageView)findViewById(R.id.iv_title_logo);
		mLayoutSearch = (LinearLayout)findViewById(R.id.layout_search);
		mEtSearch = (EditText)findViewById(R.id.et_search);
		mIbSearchClear = (ImageButton)findViewById(R.id.ib_search_clear);
		mIbSearch = (ImageButton)findViewById(R.id.ib_search);
		mLayoutSearch = (LinearLayout)findViewById(R.id.layout_search);

		mIvLogo.setOnClickListener(mButtonClickListener);
		mIbSearch.setOnClickListener(mButtonClickListener);
		mIbSearchClear.setOnClickListener(mButtonClickListener);
	}

	private void setEditTextFields() {
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the clear button visible only while the box holds text. Emptying the box
				// by any route, including the clear button's clear() call, brings the length to 0
				// and hides the button again.
				if (s.length() > 0) {
					mIbSearchClear.setVisibility(View.VISIBLE);
				} else {
					mIbSearchClear.setVisibility(View.GONE);
				}
			}
		});
	}

	private void keyboardSearch() {
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Only the search action is consumed. Returning false for other actions leaves
				// them to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					moveToSearch();
					return true;
				}
				return false;
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
	}

	private void moveToSearch(){
		String keyword = mEtSearch.getText().toString();

		CJOGLog.d(TAG, "moveToSearch() keyword : "+keyword);

		// TextUtils.isEmpty treats both null and "" as empty, but a keyword of only spaces such as
		// "  " passes and is sent.
		if (!TextUtils.isEmpty(keyword)) {
			// The keyboard is hidden before dispatch, even when no listener is set.
			hideKeyboard();

			// The encoded keyword is concatenated directly with no separator, so the looked-up URL
			// has to end exactly where the keyword belongs.
			String searchUrl = URLManager.getWebUrl(mContext.getApplicationContext(), 1009)+StringUtil.urlEncoder(keyword, "UTF-8");
			if (mOnHeaderItemListener != null) {
				mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_SEARCH, searchUrl);
			}
		} else {
			// Empty input only shows a toast; the keyboard stays open and no event is sent.
			Toast.makeText(mContext, R.string.search_txt_no, Toast.LENGTH_SHORT).show();
		}
	}

	

	/**
	 * One listener serves the logo, search and clear buttons, told apart by view id; any other id
	 * falls through and does nothing.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {
			case R.id.ib_search_clear:
				// Clearing the Editable in place fires the text watcher, which hides the clear
				// button.
				mEtSearch.getText().clear();
				break;
			case R.id.ib_search:
				moveToSearch();
				break;
			case R.id.iv_title_logo:
				if (mOnHeaderItemListener != null) {
					// Unlike a search, a logo tap does not hide the keyboard.
					mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_LOGO, URLManager.getWebUrl(mContext.getApplicationContext(), 1000));
				}
				break;
			}
		}
	};
}
