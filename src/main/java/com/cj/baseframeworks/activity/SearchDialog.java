/*
 * A full-screen search dialog shows stored guide sections (recommended keywords, recent searches,
 * top searches) until the query reaches two characters, then shows server suggestions for that
 * text. The header reports typing, submits and button taps to this class. The footer navigates
 * through the host activity. Every chosen result ends up either as a keyword passed to onSearch or
 * as a URL broadcast with the "global.event.ACTION_SEARCH" action, after which the dialog closes.
 * QR scans go through an optional guide screen, then the scanner, and their result is resolved as
 * a Firebase Dynamic Link, a plain URL or a search keyword.
 */
package com.cj.baseframeworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.R;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.oshopping.view.RecommendImageTextView;
import com.lansato.oshopping.view.footer.constants.FooterConstants;
import com.lansato.oshopping.view.footer.listener.OnFooterItemClickListener;
import com.lansato.oshopping.view.footer.view.FooterView;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;
import com.lansato.oshopping.view.header.view.HeaderView;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.NetworkManager;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.GuideSearchData;
import com.cj.baseframeworks.model.SuggestSearchData;
import com.cj.baseframeworks.network.VolleySingleton;
import com.cj.baseframeworks.util.StringUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The adapter reads only mDisplaySectionList, so showing a different section set means reassigning
 * that field and calling notifyDataSetChanged; every view holder shares
 * mOnSearchSectionItemClickListener, which works out what a tap means from the bound Item's
 * viewType, url, id and name.
 */
public class SearchDialog extends BaseDialogFragment implements OnHeaderItemListener {

    static final String TAG = SearchDialog.class.getName();

    private HeaderView mHeaderView;
    private FooterView mFooterView;

    RecyclerView mRecyclerView;

    ArrayList<Item> mGuideSectionList;
    ArrayList<Item> mSuggestSectionList;
    /**
     * Holds a reference to either mGuideSectionList or mSuggestSectionList rather than a copy, so
     * removing rows through it (as the recent-keyword delete does) also changes the list it points
     * at; it stays null when no guide data was stored.
     */
    ArrayList<Item> mDisplaySectionList;
    /**
     * Read in onCreateDialog, so it must be set before the dialog is created; the three-argument
     * show() sets it.
     */
    boolean becomeShowKeyboard = false;
    /**
     * Suggestion results keyed by the exact search text; entries are only ever added, so retyping
     * a text already fetched redraws from memory without a network call.
     */
    HashMap<String, SuggestSearchData> mSuggestCacheData = new HashMap<>();
    /**
     * Latest text from the header, compared with the keyword of each asynchronous suggestion
     * response so a late answer for older text is cached but not displayed.
     */
    String mSearchText;

    /**
     * One row of the list: viewType selects the view holder, and on tap a non-empty url wins over
     * id, which wins over name used as a search keyword.
     */
    public class Item {
        public int viewType;
        public String name;
        public String id;
        public String url;
    }

    /**
     * Product suggestion row; price is displayed as given, without formatting.
     */
    public class ProductItem extends Item {
        public String price;
        public String imgUrl;
    }

    /**
     * One row of up to four recommended keywords, shown side by side by
     * RecommendKeywordViewHolder.
     */
    public class RecommendKeyword extends Item {
        /**
         * The same resource id is used as the key in setTag and getTag, so each keyword view
         * carries its own keyword beside the row's RecommendKeyword tag.
         */
        public static final int TAG_KEY = R.string.recommend_tag_key;
        public ArrayList<GuideSearchData.Keyword> items;
    }

    /**
     * Records whether the soft keyboard may open, then shows the dialog; an IllegalStateException
     * from showing (for example once the host's state has been saved) is swallowed, so the call
     * then simply shows nothing.
     */
    public void show(FragmentManager manager, String tag, boolean becomeShowKeyboard)
    {
        this.becomeShowKeyboard = becomeShowKeyboard;
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Applies the slide animation style to the window and, unless becomeShowKeyboard was set, asks
     * for the soft keyboard to stay hidden when the dialog appears.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        if(!becomeShowKeyboard) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, container);

        mHeaderView = (HeaderView) view.findViewById(R.id.layout_header);
        // Registering this dialog as the header listener routes header button taps to onClick,
        // submits to onSearch and text edits to onChangedSearchText.
        mHeaderView.setHeaderType(HeaderView.TypeHeader.SEARCH);
        mHeaderView.setOnHeaderItemClickListener(this);

        mFooterView = (FooterView) view.findViewById(R.id.layout_footer);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerview);

        mFooterView = (FooterView) view.findViewById(R.id.layout_footer);
        mFooterView.setOnFooterItemClickListener(new OnFooterItemClickListener() {
            @Override
            public void onClick(int resId, String url) {
                // Each footer tab asks the host to navigate and then closes the dialog; the cast
                // requires the host activity to be MainActivity, otherwise it throws
                // ClassCastException.
                switch(resId)
                {
                    case FooterConstants.FOOTER_ID_HOME:
                        ((MainActivity)getActivity()).resetGoHome();
                        SearchDialog.this.dismiss();
                        break;
                    case FooterConstants.FOOTER_ID_MENU:
                        ((MainActivity)getActivity()).goMenu();
                        SearchDialog.this.dismiss();
                        break;
                    case FooterConstants.FOOTER_ID_WISH:
                        ((MainActivity)getActivity()).goWish();
                        SearchDialog.this.dismiss();
                        break;
                    case FooterConstants.FOOTER_ID_MYZONE:
                        ((MainActivity)getActivity()).goMyZone();
                        SearchDialog.this.dismiss();
                        break;
                }
            }
        });

        // The guide sections come from JSON stored in shared preferences; Gson returns null for
        // null input, in which case no guide list is built.
        String guideData = MallSharedPreference.getGuideSearchData(getActivity());
        GuideSearchData guideSearchData = new Gson().fromJson(guideData, GuideSearchData.class);

        if (guideSearchData != null) {

            ArrayList<GuideSearchData.Keyword> recommendedKeywords = guideSearchData.recommendedKeyword;
            ArrayList<GuideSearchData.Keyword> topSearches = guideSearchData.topSearches;

            Item itemTitle;

            itemTitle = new Item();
            itemTitle.viewType = GroupViewHolder.VIEW_TYPE;
            // The title is created here but only added when at least one recommended keyword
            // exists, so no empty section header appears.
            itemTitle.name = LocaleResource.instance().getString("RECOMMENDED KEYWORD").toUpperCase();

            mGuideSectionList = new ArrayList<>();

            int recommendedKeywordSize = recommendedKeywords.size();
            if (recommendedKeywordSize > 0) {

                mGuideSectionList.add(itemTitle);

                RecommendKeyword recommendKeyword = null;
                ArrayList<GuideSearchData.Keyword> items = null;
                for (int i = 0; i < recommendedKeywordSize; i++) {
                    if (items == null) items = new ArrayList<>();
                    items.add(recommendedKeywords.get(i));


                    // Splits the keywords into rows of four: with 10 keywords, rows close after
                    // the 4th and 8th items, and the remaining 2 are added after the loop.
                    if (items.size() % 4 == 0) {
                        recommendKeyword = new RecommendKeyword();
                        recommendKeyword.viewType = RecommendKeywordViewHolder.VIEW_TYPE;
                        recommendKeyword.items = items;
                        mGuideSectionList.add(recommendKeyword);
                        items = null;
                    }
                }

                // Adds the last, partly filled row; it stays null when the count is a multiple of
                // four, so no empty row is added.
                if(items != null){
                    recommendKeyword = new RecommendKeyword();
                    recommendKeyword.viewType = RecommendKeywordViewHolder.VIEW_TYPE;
                    recommendKeyword.items = items;
                    mGuideSectionList.add(recommendKeyword);
                }

            }


            // Recent searches are re-read from preferences, newest first, each as its own row
            // under a header that only appears when the list is non-empty.
            ArrayList<String> recentalyKeywords = MallSharedPreference.getRecentalyKeyword(getActivity());
            if (recentalyKeywords.size() > 0) {
                mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerview);

                itemTitle = new Item();
                itemTitle.viewType = GroupViewHolder.VIEW_TYPE;
                itemTitle.name = LocaleResource.instance().getString("RECENTALY SEARCHED").toUpperCase();
                mGuideSectionList.add(itemTitle);

                for (String keyword : recentalyKeywords) {
                    itemTitle = new Item();
                    itemTitle.viewType = RecentalyKeywordViewHolder.VIEW_TYPE;
                    itemTitle.name = keyword;
                    mGuideSectionList.add(itemTitle);
                }
            }

            // Unlike the other two sections, the top-searches header is always added, even when
            // topSearches is empty.
            itemTitle = new Item();
            itemTitle.viewType = GroupViewHolder.VIEW_TYPE;
            itemTitle.name = LocaleResource.instance().getString("TOP SEARCHES").toUpperCase();
            mGuideSectionList.add(itemTitle);

            for (GuideSearchData.Keyword keyword : topSearches) {
                itemTitle = new Item();
                itemTitle.viewType = EtcKeywordViewHolder.VIEW_TYPE;
                itemTitle.name = keyword.name;
                mGuideSectionList.add(itemTitle);
            }

            // The guide list is shown first; typing fewer than two characters switches back to it.
            mDisplaySectionList = mGuideSectionList;
        }

        // The adapter is set even without guide data; getItemCount then reports zero rows because
        // the display list is null.
        mRecyclerView.setAdapter(new SearchSectionAdapter());


        // Uses layout changes of the root view to follow the soft keyboard and orientation, since
        // the dialog gets no direct keyboard callback.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int oldHeight = oldBottom - oldTop;
                int oldWidth = oldRight - oldLeft;

                // A width change (such as rotation) shows the footer again and closes the keyboard
                // on the header's search field; the oldWidth > 0 check skips the first layout
                // pass.
                if(oldWidth > 0 && view.getWidth() != oldWidth) {
                    mFooterView.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mHeaderView.findViewById(R.id.et_search).getWindowToken(), 0);
                    }
                }
                else if(oldHeight > 0 && view.getHeight() != oldHeight) {
                    // The window shrinking in height is taken as the keyboard opening, growing as
                    // it closing, which hides or shows the footer so it never sits above the
                    // keyboard.
                    if (bottom > oldBottom) { //키패드 닫히면. footer 보여준다.
                        mFooterView.setVisibility(View.VISIBLE);
                    } else { //키패드 열리면. footer 안보여 준다.
                        mFooterView.setVisibility(View.GONE);
                    }
                    // Re-measures the list so it takes or gives back the space the footer gave up
                    // or needs.
                    mRecyclerView.requestLayout();
                }
            }
        });

        // Reports the screen to analytics under the class's simple name, as returned by
        // getSimpleName.
        analyticCurrentScreen(getClass().getSimpleName());

        return view;
    }

    /**
     * Handles header buttons; other ids, such as text changes, arrive through onChangedSearchText
     * and onSearch instead.
     */
    @Override
    public void onClick(int resId, String message) {
        switch (resId) {
            case HeaderConstants.HEADER_ID_QR_SCAN:
                // While the QR guide preference is on, the guide screen opens first with request
                // code 1012, and onActivityResult starts the scanner when it returns RESULT_OK;
                // otherwise the scanner starts at once with the same QR-only, locked-orientation,
                // silent settings.
                if (MallSharedPreference.isEnableQRGuide(getActivity())) {
                    startActivityForResult(new Intent(getContext(), QRGuideActivity.class), 1012);
                } else {
                    IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
                    intentIntegrator.setCaptureActivity(BarcodeScanActivity.class);
                    intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                    intentIntegrator.setOrientationLocked(true);
                    intentIntegrator.setBeepEnabled(false);
                    intentIntegrator.initiateScan();
                }
                // Replaces the host activity's next transition so the guide or scanner screen
                // slides up.
                getActivity().overridePendingTransition(R.anim.push_up_enter, 0);
                break;
            case HeaderConstants.HEADER_ID_CLOSE:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss()
    {
        // Every dismiss in this class goes through dismissAllowingStateLoss, so closing after the
        // host has saved its state does not throw, and changes to the dialog's saved state can be
        // lost.
        super.dismissAllowingStateLoss();
    }

    /**
     * Submits a keyword: it is recorded as a recent search, logged to analytics, broadcast as a
     * search URL, and then the dialog closes.
     */
    @Override
    public void onSearch(String keyword) {
        // Only keywords of two or more characters are accepted, and only while attached to an
        // activity; anything else shows the "no search text" toast.
        if (getActivity() != null && !TextUtils.isEmpty(keyword) && keyword.length() >= 2) //TODO : 검색어 2자 이상 유효한가?
        {
            ArrayList<String> recentalyKeywords = MallSharedPreference.getRecentalyKeyword(getActivity());
            // Moves the keyword to the front and caps the list at five: with [a,b,c,d,e],
            // searching "c" gives [c,a,b,d,e], while searching "f" gives [f,a,b,c,d,e] and the
            // trailing "e" is dropped.
            recentalyKeywords.remove(keyword);
            recentalyKeywords.add(0, keyword);
            if (recentalyKeywords.size() > 5) {
                recentalyKeywords.remove(recentalyKeywords.size() - 1);
            }
            MallSharedPreference.setRecentalyKeyword(getActivity(), recentalyKeywords);

            // The keyword is sent to analytics as the "keyword" parameter of a "search" event.
            ArrayList<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<String, String>("keyword", keyword));
            analyticEvent("search", params);

            // The search page URL is the web URL URLManager returns for 1009 followed by the
            // keyword URL-encoded in UTF-8; the receiver of this broadcast is expected to open it.
            Intent intent = new Intent("global.event.ACTION_SEARCH");
            intent.putExtra("url", URLManager.getWebUrl(getActivity().getApplicationContext(), 1009) + StringUtil.urlEncoder(keyword, "UTF-8"));
            getActivity().sendBroadcast(intent);

            dismiss();
        }
        else
            Toast.makeText(getActivity(), R.string.search_txt_no, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on each text change: under two characters the guide list returns, otherwise
     * suggestions come from the cache or the network.
     */
    @Override
    public void onChangedSearchText(String textSearch) {
        mSearchText = textSearch;
        // A null text would throw here; an empty string simply falls into the guide branch.
        if (textSearch.length() < 2) {
            mDisplaySectionList = mGuideSectionList;
            mRecyclerView.getAdapter().notifyDataSetChanged();
        } else {
            // Cached data redraws at once; a miss starts an asynchronous request whose result is
            // shown only if the text is still current.
            if (mSuggestCacheData.containsKey(textSearch)) {
                onLoadSuggestKeyword(mSuggestCacheData.get(textSearch));
            } else {
                netSuggestSearchInfo(textSearch);
            }
        }
    }

    /**
     * Rebuilds mSuggestSectionList from a response and makes it the displayed list; sections
     * appear in the fixed order products, categories, pages, then one summary row, and empty
     * sections get no header.
     */
    private void onLoadSuggestKeyword(SuggestSearchData data) {
        mSuggestSectionList = new ArrayList<>();

        ArrayList<SuggestSearchData.Result> productKeywords = data.products;
        ArrayList<SuggestSearchData.Result> categoryKeywords = data.categories;
        ArrayList<SuggestSearchData.Result> pagesKeywords = data.pages;
        ArrayList<SuggestSearchData.Result> allKeywords = data.allResult;

        Item itemTitle;

        // Product rows keep url for navigation plus price and image for display; they carry no id.
        if (productKeywords.size() > 0) {
            itemTitle = new Item();
            itemTitle.viewType = GroupViewHolder.VIEW_TYPE;
            itemTitle.name = LocaleResource.instance().getString("PRODUCTS").toUpperCase();
            mSuggestSectionList.add(itemTitle);

            for (SuggestSearchData.Result result : productKeywords) {
                ProductItem productItem = new ProductItem();
                productItem.viewType = ProductViewHolder.VIEW_TYPE;
                productItem.name = result.name;
                productItem.url = result.url;
                productItem.price = result.price;
                productItem.imgUrl = result.img;
                mSuggestSectionList.add(productItem);
            }
        }

        // Category and page rows share the plain keyword layout but keep id and url, so tapping
        // them navigates instead of searching by name.
        if (categoryKeywords.size() > 0) {
            itemTitle = new Item();
            itemTitle.viewType = GroupViewHolder.VIEW_TYPE;
            itemTitle.name = LocaleResource.instance().getString("CATEGORIES").toUpperCase();
            mSuggestSectionList.add(itemTitle);

            for (SuggestSearchData.Result result : categoryKeywords) {
                itemTitle = new Item();
                itemTitle.viewType = EtcKeywordViewHolder.VIEW_TYPE;
                itemTitle.name = result.name;
                itemTitle.id = result.id;
                itemTitle.url = result.url;
                mSuggestSectionList.add(itemTitle);
            }
        }

        if (pagesKeywords.size() > 0) {
            itemTitle = new Item();
            itemTitle.viewType = GroupViewHolder.VIEW_TYPE;
            itemTitle.name = LocaleResource.instance().getString("PAGES").toUpperCase();
            mSuggestSectionList.add(itemTitle);

            for (SuggestSearchData.Result result : pagesKeywords) {
                itemTitle = new Item();
                itemTitle.viewType = EtcKeywordViewHolder.VIEW_TYPE;
                itemTitle.name = result.name;
                itemTitle.id = result.id;
                itemTitle.url = result.url;
                mSuggestSectionList.add(itemTitle);
            }
        }

        // Only the first allResult entry is used, as a single summary row whose url later supplies
        // the "q" search parameter.
        if (allKeywords.size() > 0) {
            itemTitle = new Item();
            itemTitle.viewType = AllProductViewHolder.VIEW_TYPE;
            // A count of 12 shows the localized "All Results" followed by "(12)"; a count of zero
            // or less shows the localized "No Result" label instead.
            if(allKeywords.get(0).count > 0)
                itemTitle.name = LocaleResource.instance().getString("All Results") + "("+ allKeywords.get(0).count +")";
            else
                itemTitle.name = LocaleResource.instance().getString("No Result");
            itemTitle.url = allKeywords.get(0).url;
            mSuggestSectionList.add(itemTitle);
        }

        // Switches the display to suggestions; a new list is built on each call, so cached data is
        // never changed.
        mDisplaySectionList = mSuggestSectionList;
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shared tap handler: each holder tags its view with the bound Item, and this listener turns
     * that Item into either a URL to broadcast or a keyword for onSearch.
     */
    private View.OnClickListener mOnSearchSectionItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Item item = (Item) v.getTag();

            String url = null;
            String keyword = null;

            // Recommended keyword views carry their own keyword under the extra tag key, so the
            // row-level Item (which has no name) is not used for the keyword.
            if(item.viewType == RecommendKeywordViewHolder.VIEW_TYPE)
            {
                GuideSearchData.Keyword recommendKeywordItem = (GuideSearchData.Keyword) v.getTag(R.string.recommend_tag_key);
                keyword = recommendKeywordItem.name;
            }
            else if(item.viewType == AllProductViewHolder.VIEW_TYPE )
            {
                // The summary row searches with the URL's "q" query parameter; if that parameter
                // is missing the keyword is null and the tap does nothing.
                Uri uri = Uri.parse(item.url);
                keyword = uri.getQueryParameter("q");
            }
            else if(!TextUtils.isEmpty(item.url))
            {
                // Rows with a url (products and server categories or pages) navigate directly
                // without being recorded as recent searches.
                url = item.url;
            }
            else if(!TextUtils.isEmpty(item.id))
            {
                // Joins the id to the host with exactly one slash: "/c/10" and "c/10" both become
                // host + "/c/10".
                if(item.id.startsWith("/"))
                {
                    url = URLManager.getHost(getActivity()) + item.id;
                }
                else
                {
                    url = URLManager.getHost(getActivity()) + "/" + item.id;
                }
            }
            else
            {
                // Rows with neither url nor id, such as recent and top searches, search by their
                // displayed name.
                keyword = item.name;
            }

            // A URL always takes precedence; when both url and keyword are null (a summary row
            // without "q") nothing happens.
            if(url != null)
            {
                Intent intent = new Intent("global.event.ACTION_SEARCH");
                intent.putExtra("url", url);
                getActivity().sendBroadcast(intent);

                dismiss();
            }
            else if(keyword != null)
            {
                // Goes through onSearch, so the two-character rule and the recent-keyword update
                // apply to tapped keywords too.
                onSearch(keyword);
            }
        }
    };

    /**
     * Renders mDisplaySectionList; each Item's viewType doubles as the RecyclerView view type, so
     * the VIEW_TYPE constants of the holders must stay distinct.
     */
    public class SearchSectionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return mDisplaySectionList.get(position).viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case GroupViewHolder.VIEW_TYPE:
                    return new GroupViewHolder(getActivity(), parent);
                case RecommendKeywordViewHolder.VIEW_TYPE:
                    return new RecommendKeywordViewHolder(getActivity(), parent);
                case RecentalyKeywordViewHolder.VIEW_TYPE:
                    return new RecentalyKeywordViewHolder(getActivity(), parent);
                case EtcKeywordViewHolder.VIEW_TYPE:
                    return new EtcKeywordViewHolder(getActivity(), parent);
                case ProductViewHolder.VIEW_TYPE:
                    return new ProductViewHolder(getActivity(), parent);
                case AllProductViewHolder.VIEW_TYPE:
                    return new AllProductViewHolder(getActivity(), parent);
            }

            // An unknown view type falls back to a group header holder rather than returning null.
            return new GroupViewHolder(getActivity(), parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each case casts both the holder and, where needed, the Item to the subclass its
            // viewType implies, so an Item must be created with a viewType matching its class
            // (ProductItem for products, RecommendKeyword for recommend rows).
            switch (getItemViewType(position)) {
                case GroupViewHolder.VIEW_TYPE:
                    ((GroupViewHolder) holder).textView.setText(mDisplaySectionList.get(position).name);
                    break;
                case RecommendKeywordViewHolder.VIEW_TYPE: {
                    RecommendKeywordViewHolder recommendKeywordViewHolder = ((RecommendKeywordViewHolder) holder);
                    RecommendKeyword recommendKeyword = (RecommendKeyword) mDisplaySectionList.get(position);
                    ArrayList<GuideSearchData.Keyword> items = recommendKeyword.items;

                    // Rows always hold one to four keywords, so slot 0 is always filled and never
                    // hidden, while slots 1 to 3 are hidden when the row is short, since recycled
                    // holders may still show an earlier row's values.
                    if(items.size() >= 1) {
                        recommendKeywordViewHolder.textView0.setBackgroundUrl(items.get(0).image, VolleySingleton.getInstance(getContext()).getImageLoader());
                        recommendKeywordViewHolder.textView0.setText(items.get(0).name);
                        recommendKeywordViewHolder.textView0.setTag(recommendKeyword);
                        recommendKeywordViewHolder.textView0.setTag(R.string.recommend_tag_key, items.get(0));
                    }

                    if(items.size() >= 2) {
                        recommendKeywordViewHolder.textView1.setVisibility(View.VISIBLE);
                        recommendKeywordViewHolder.textView1.setBackgroundUrl(items.get(1).image, VolleySingleton.getInstance(getContext()).getImageLoader());
                        recommendKeywordViewHolder.textView1.setText(items.get(1).name);
                        recommendKeywordViewHolder.textView1.setTag(recommendKeyword);
                        recommendKeywordViewHolder.textView1.setTag(R.string.recommend_tag_key, items.get(1));
                    }
                    else
                        recommendKeywordViewHolder.textView1.setVisibility(View.GONE);


                    if(items.size() >= 3) {
                        recommendKeywordViewHolder.textView2.setVisibility(View.VISIBLE);
                        recommendKeywordViewHolder.textView2.setBackgroundUrl(items.get(2).image, VolleySingleton.getInstance(getContext()).getImageLoader());
                        recommendKeywordViewHolder.textView2.setText(items.get(2).name);
                        recommendKeywordViewHolder.textView2.setTag(recommendKeyword);
                        recommendKeywordViewHolder.textView2.setTag(R.string.recommend_tag_key, items.get(2));
                    }
                    else
                        recommendKeywordViewHolder.textView2.setVisibility(View.GONE);

                    if(items.size() >= 4) {
                        recommendKeywordViewHolder.textView3.setVisibility(View.VISIBLE);
                        recommendKeywordViewHolder.textView3.setBackgroundUrl(items.get(3).image, VolleySingleton.getInstance(getContext()).getImageLoader());
                        recommendKeywordViewHolder.textView3.setText(items.get(3).name);
                        recommendKeywordViewHolder.textView3.setTag(recommendKeyword);
                        recommendKeywordViewHolder.textView3.setTag(R.string.recommend_tag_key, items.get(3));
                    }
                    else
                        recommendKeywordViewHolder.textView3.setVisibility(View.GONE);

                    // Adds a one-pixel bottom padding only to the last of consecutive recommend
                    // rows, so rows in the grid touch while the block stays apart from the next
                    // section.
                    int nextPosition = position + 1;
                    if (nextPosition < mDisplaySectionList.size() && mDisplaySectionList.get(nextPosition).viewType == RecommendKeywordViewHolder.VIEW_TYPE) {
                        recommendKeywordViewHolder.itemView.setPadding(0, 0, 0, 0);
                    } else {
                        recommendKeywordViewHolder.itemView.setPadding(0, 0, 0, 1);
                    }
                }
                break;
                case RecentalyKeywordViewHolder.VIEW_TYPE: {
                    RecentalyKeywordViewHolder recentalyKeywordViewHolder = ((RecentalyKeywordViewHolder) holder);
                    recentalyKeywordViewHolder.textView.setText(mDisplaySectionList.get(position).name);
                    // The delete icon is tagged with the same Item as the row, so the delete
                    // listener can find and remove that exact row.
                    recentalyKeywordViewHolder.vDeleteView.setTag(mDisplaySectionList.get(position));
                    holder.itemView.setTag(mDisplaySectionList.get(position));
                }
                break;
                case EtcKeywordViewHolder.VIEW_TYPE: {
                    ((EtcKeywordViewHolder) holder).textView.setText(mDisplaySectionList.get(position).name);
                    // Keyword, product and summary rows tag their root view, which is where the
                    // shared click listener was attached.
                    holder.itemView.setTag(mDisplaySectionList.get(position));
                }
                break;
                case ProductViewHolder.VIEW_TYPE: {
                    ProductViewHolder productViewHolder = ((ProductViewHolder) holder);
                    productViewHolder.textView.setText(mDisplaySectionList.get(position).name);
                    // Reset to the placeholder on each bind so a recycled view does not keep the
                    // earlier product's image while the new one loads.
                    productViewHolder.priceView.setText(((ProductItem)mDisplaySectionList.get(position)).price);
                    productViewHolder.imgView.setDefaultImageResId(R.drawable.list_noimg);
                    productViewHolder.imgView.setImageUrl(((ProductItem)mDisplaySectionList.get(position)).imgUrl, VolleySingleton.getInstance(getActivity()).getImageLoader());
                    holder.itemView.setTag(mDisplaySectionList.get(position));
                }
                break;
                case AllProductViewHolder.VIEW_TYPE: {
                    AllProductViewHolder allProductViewHolder = ((AllProductViewHolder) holder);
                    allProductViewHolder.textView.setText(mDisplaySectionList.get(position).name);
                    holder.itemView.setTag(mDisplaySectionList.get(position));
                }
                break;
            }
        }

        @Override
        public int getItemCount() {
            // Zero while no list has been set, such as when no guide data was stored and no
            // suggestions have loaded yet.
            return mDisplaySectionList == null ? 0 : mDisplaySectionList.size();
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        /**
         * View types 0 to 5 are assigned one per holder class; Item.viewType values must use these
         * constants.
         */
        public static final int VIEW_TYPE = 0;

        private TextView textView;

        public GroupViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_group, parent, false));
            textView = (TextView) itemView.findViewById(R.id.tv_group_name);
        }
    }

    public class AllProductViewHolder extends RecyclerView.ViewHolder {

        public static final int VIEW_TYPE = 5;

        private TextView textView;

        public AllProductViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_allproduct, parent, false));
            textView = (TextView) itemView.findViewById(R.id.tv_label_name);
            // Group headers get no click listener, so only content rows react to taps.
            itemView.setOnClickListener(mOnSearchSectionItemClickListener);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public static final int VIEW_TYPE = 4;

        private TextView textView;
        private NetworkImageView imgView;
        private TextView priceView;

        public ProductViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_product, parent, false));
            textView = (TextView) itemView.findViewById(R.id.tv_label_name);
            imgView = (NetworkImageView) itemView.findViewById(R.id.iv_product_img);
            priceView = (TextView) itemView.findViewById(R.id.tv_label_price);
            itemView.setOnClickListener(mOnSearchSectionItemClickListener);
        }
    }

    public class EtcKeywordViewHolder extends RecyclerView.ViewHolder {

        public static final int VIEW_TYPE = 3;

        private TextView textView;

        public EtcKeywordViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_etc, parent, false));
            textView = (TextView) itemView.findViewById(R.id.tv_label_name);
            itemView.setOnClickListener(mOnSearchSectionItemClickListener);
        }
    }

    public class RecentalyKeywordViewHolder extends RecyclerView.ViewHolder {

        public static final int VIEW_TYPE = 2;

        private TextView textView;
        private View vDeleteView;

        public RecentalyKeywordViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_recentaly, parent, false));
            textView = (TextView) itemView.findViewById(R.id.tv_label_name);
            vDeleteView = itemView.findViewById(R.id.iv_delete);
            // The delete icon has its own listener, so tapping it removes the keyword instead of
            // searching it, while the rest of the row searches.
            vDeleteView.setOnClickListener(mOnDeleteListener);
            itemView.setOnClickListener(mOnSearchSectionItemClickListener);
        }

        /**
         * Removes a recent keyword from both storage and the displayed list, then refreshes the
         * list.
         */
        View.OnClickListener mOnDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Item item = (Item) view.getTag();

                ArrayList<String> recentalyKeywords = MallSharedPreference.getRecentalyKeyword(getActivity());
                // When this is the only stored keyword, the row just before it (the "recent
                // searches" header) is also removed, so no empty section header is left; this
                // relies on the header directly preceding the first recent row.
                if(recentalyKeywords.size() == 1){
                    int idx = mDisplaySectionList.indexOf(item);
                    mDisplaySectionList.remove(idx - 1);
                }
                recentalyKeywords.remove(item.name);
                // Removal is by object identity, since Item does not override equals, so the
                // tagged instance must be the one held in the list.
                mDisplaySectionList.remove(item);

                MallSharedPreference.setRecentalyKeyword(getActivity(), recentalyKeywords);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };
    }

    public class RecommendKeywordViewHolder extends RecyclerView.ViewHolder {

        public static final int VIEW_TYPE = 1;

        private RecommendImageTextView textView0;
        private RecommendImageTextView textView1;
        private RecommendImageTextView textView2;
        private RecommendImageTextView textView3;

        private LinearLayout contentView;

        /**
         * Each of the four keyword slots gets a round default icon and the shared click listener;
         * onBindViewHolder fills or hides them per row.
         */
        public RecommendKeywordViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_recommend, parent, false));

            textView0 = (RecommendImageTextView) itemView.findViewById(R.id.tv_keyword_name_0);
            textView0.setDefaultImageResId(R.drawable.recommend_icon_circle);
            textView0.setRound(true);
            textView0.setOnClickListener(mOnSearchSectionItemClickListener);

            textView1 = (RecommendImageTextView) itemView.findViewById(R.id.tv_keyword_name_1);
            textView1.setDefaultImageResId(R.drawable.recommend_icon_circle);
            textView1.setRound(true);
            textView1.setOnClickListener(mOnSearchSectionItemClickListener);

            textView2 = (RecommendImageTextView) itemView.findViewById(R.id.tv_keyword_name_2);
            textView2.setDefaultImageResId(R.drawable.recommend_icon_circle);
            textView2.setRound(true);
            textView2.setOnClickListener(mOnSearchSectionItemClickListener);

            textView3 = (RecommendImageTextView) itemView.findViewById(R.id.tv_keyword_name_3);
            textView3.setDefaultImageResId(R.drawable.recommend_icon_circle);
            textView3.setRound(true);
            textView3.setOnClickListener(mOnSearchSectionItemClickListener);
        }
    }

    /**
     * Requests suggestions for keyword; the response is cached, and displayed only if the user has
     * not typed something else in the meantime.
     */
    private void netSuggestSearchInfo(final String keyword) {
        NetworkManager.getInstance(getActivity()).netSuggestSearchInfo(keyword, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CJOGLog.d("netSuggestSearchInfo()onResponse() response : " + response);
                try {
                    JSONObject jResultObject = new JSONObject(response);
                    // Any resultCode other than "0000" (after trimming), or a missing resultData
                    // object, leaves the screen and the cache unchanged.
                    if (response == null || !"0000".equals(jResultObject.optString("resultCode").trim()))
                        return;

                    JSONObject jsonObject = jResultObject.optJSONObject("resultData");
                    if (jsonObject == null) return;
                    Gson gson = new Gson();
                    SuggestSearchData suggestSearchData = gson.fromJson(jsonObject.toString(), SuggestSearchData.class);
                    if (suggestSearchData != null) {
                        // The comparison with mSearchText drops stale responses from the screen,
                        // while the cache still stores them for a later identical query.
                        if (keyword.equals(mSearchText)) onLoadSuggestKeyword(suggestSearchData);
                        // Cached under the request keyword, the same key onChangedSearchText looks
                        // up.
                        mSuggestCacheData.put(keyword, suggestSearchData);
                    }
                } catch (Exception e) {
                    CJOGLog.e("netSuggestSearchInfo() Exception e : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Handles both the QR guide screen's return (request code 1012) and the scanner result
     * delivered through the IntentIntegrator flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finishing the guide screen with RESULT_OK starts the scanner with the same settings as
        // the direct path in onClick.
        if(requestCode == 1012 && resultCode == Activity.RESULT_OK)
        {
            IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
            intentIntegrator.setCaptureActivity(BarcodeScanActivity.class);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            intentIntegrator.setOrientationLocked(true);
            intentIntegrator.setBeepEnabled(false);
            intentIntegrator.initiateScan();
        }
        else {
            //바코드 검색 처리
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // parseActivityResult returns null for results that are not the scanner's, and a null
            // content means the scan was cancelled; both are ignored.
            if (result != null) {
                if (result.getContents() != null) {
                    // Content starting with "http" is first tried as a Firebase Dynamic Link so
                    // that short links resolve to their deep link; any other content is searched
                    // as a keyword.
                    if (result.getContents().startsWith("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getContents()));
                        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                                .addOnSuccessListener(getActivity(), new OnSuccessListener<PendingDynamicLinkData>() {
                                    @Override
                                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                        // When the link resolves, the deep link is broadcast; when
                                        // it is not a dynamic link (null data or link), the
                                        // scanned URL is broadcast unchanged.
                                        Uri deepLink = null;
                                        if (pendingDynamicLinkData != null) {
                                            deepLink = pendingDynamicLinkData.getLink();
                                        }


                                        Intent intent = new Intent("global.event.ACTION_SEARCH");
                                        if (deepLink != null) {
                                            intent.putExtra("url", deepLink.toString());
                                        } else {
                                            intent.putExtra("url", result.getContents());
                                        }

                                        if (getActivity() != null) {
                                            getActivity().sendBroadcast(intent);
                                        }

                                        SearchDialog.this.dismiss();
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // On failure the scanned URL is broadcast unchanged and
                                        // the dialog closes, just as when no deep link is found.
                                        if (result.getContents().startsWith("http")) {
                                            Intent intent = new Intent("global.event.ACTION_SEARCH");
                                            intent.putExtra("url", result.getContents());
                                            if (getActivity() != null) {
                                                getActivity().sendBroadcast(intent);
                                            }
                                            SearchDialog.this.dismiss();
                                        } else {
                                            onSearch(result.getContents());
                                        }
                                    }
                                });
                    } else {
                        // Non-URL scan content goes through onSearch, so contents shorter than two
                        // characters only show the "no search text" toast.
                        onSearch(result.getContents());
                    }
                }
            }
        }
    }
}
