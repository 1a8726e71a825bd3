/*
 * Search input header item: an edit text with a clear button, a search button, a QR scan button
 * and an optional close button. Every text change that differs from the last reported keyword,
 * ignoring case, goes to the inherited onChangedSearchKeyword. The keyboard's search action and
 * the search button both pass the current text to onSearch, with no empty check here. QR scan and
 * close become sendHeaderEvent calls. The hint comes from LocaleResource and is reapplied when the
 * locale changes.
 */
package com.lansato.oshopping.view.header.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.view.BaseHeaderItem;

public class SearchHeaderItem extends BaseHeaderItem {
    private EditText mEtSearch;
    private ImageButton mIbClear;

    public SearchHeaderItem(Context context) {
        super(context);
    }

    public SearchHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHeaderItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIbClear = (ImageButton) findViewById(R.id.ib_clear);
        // The clear button starts hidden; the text watcher below shows it once the box has text.
        mIbClear.setVisibility(View.GONE);
        mIbClear.setOnClickListener(this);

        mEtSearch = (EditText) findViewById(R.id.et_search);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mEtSearch.getText().toString();
                    onSearch(keyword);
                    return true;
                }
                return false;
            }
        });

        mEtSearch.setHint(LocaleResource.instance().getString("Search"));

        mEtSearch.addTextChangedListener(new TextWatcher() {
            // Lives as long as this watcher and starts as "", so the first typed character is
            // reported. Case-insensitive comparison means "Bag" changing to "bag" is not reported.
            String prevKeyword = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();

                if (!prevKeyword.equalsIgnoreCase(keyword)) {
                    prevKeyword = keyword;
                    onChangedSearchKeyword(keyword);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the box holds text.
                if (s.length() > 0) {
                    mIbClear.setVisibility(View.VISIBLE);
                } else {
                    mIbClear.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.ib_search).setOnClickListener(this);
        findViewById(R.id.ib_qr_scan).setOnClickListener(this);

        // The close button is optional in the layout, so it is wired only when the lookup finds
        // it.
        if (findViewById(R.id.ib_close) != null) {
            findViewById(R.id.ib_close).setOnClickListener(this);
        }
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void setTitle(String title) {
        // Writing the title into the edit text fires the text watcher, which updates the clear
        // button and may report a keyword change.
        mEtSearch.setText(title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_clear:
                // Setting "" fires the watcher. That hides the clear button and reports "" if the
                // last reported keyword was not empty.
                mEtSearch.setText("");
                break;
            case R.id.ib_search:
                onSearch(mEtSearch.getText().toString());
                break;
            case R.id.ib_qr_scan:
                // QR scan passes a null payload, unlike the empty string used for close.
                sendHeaderEvent(HeaderConstants.HEADER_ID_QR_SCAN, null);
                break;
            case R.id.ib_close:
                sendHeaderEvent(HeaderConstants.HEADER_ID_CLOSE, "");
                break;
        }
    }

    @Override
    public void onLocaleChanged() {
        // The hint is re-read so it follows the current locale.
        mEtSearch.setHint(LocaleResource.instance().getString("Search"));
    }
}
