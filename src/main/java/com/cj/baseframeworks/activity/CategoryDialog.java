/*
 * Builds a category menu dialog from category JSON stored in shared preferences. The children of
 * the first top-level category become the groups of an expandable list. Each group's own children
 * are packed into rows of up to four whose measured name widths fit the screen width. The adapter
 * draws a header for each group and one row view per packed row. A shared indexExpand keeps at
 * most one group open at a time. Tapping a leaf category broadcasts its URL and dismisses the
 * dialog, and the footer buttons call into the hosting MainActivity before dismissing.
 */
package com.cj.baseframeworks.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansato.R;
import com.lansato.oshopping.activity.MainActivity;
import com.lansato.oshopping.view.footer.constants.FooterConstants;
import com.lansato.oshopping.view.footer.listener.OnFooterItemClickListener;
import com.lansato.oshopping.view.footer.view.FooterView;
import com.lansato.oshopping.view.header.constants.HeaderConstants;
import com.lansato.oshopping.view.header.listener.OnHeaderItemListener;
import com.lansato.oshopping.view.header.view.HeaderView;
import com.android.volley.toolbox.NetworkImageView;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.cj.baseframeworks.network.VolleySingleton;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 카테고리 다이얼로그
 */
public class CategoryDialog extends BaseDialogFragment implements OnHeaderItemListener {

    private HeaderView mHeaderView;

    private CategoryAdapter mCategoryAdapter;
    private ExpandableListView mListView;

    /**
     * Stays null when the stored data is missing or empty; the adapter then reports zero groups.
     */
    ArrayList<MenuCategoryData.CategoryItem> mMainCategories;
    /**
     * One entry per group, in the same order as mMainCategories; each entry is a list of rows and
     * each row is a list of one to four CategoryItem objects.
     */
    ArrayList<ArrayList<ArrayList>> mSubConvertCategories;
    Message mResultMsg;
    /**
     * Index of the group currently expanded, or -1 when none is; it starts at 0 to match the
     * expandGroup(0) call in onCreateView.
     */
    int indexExpand = 0;

    FooterView mFooterView;

    public void show(FragmentManager manager, String tag, Message resultMsg) {
        mResultMsg = resultMsg;
        super.show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_category, container);

        String categoryData = MallSharedPreference.getCategoryData(getActivity());

        // Gson returns null for null input, which the guard below handles; malformed JSON makes
        // fromJson throw instead.
        MenuCategoryData menuCategoryData = new Gson().fromJson(categoryData, MenuCategoryData.class);
        // Only the items of the first top-level category are used as groups.
        if(menuCategoryData != null && menuCategoryData.categories != null && menuCategoryData.categories.size() > 0 && menuCategoryData.categories.get(0).items != null) {
            mMainCategories = menuCategoryData.categories.get(0).items;

            // Names are measured with a 12dp bold paint to estimate how wide each cell will be.
            Paint mPaint = new Paint();
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);

            mSubConvertCategories = new ArrayList<ArrayList<ArrayList>>();
            float paddingSideSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            // 15dp of padding on each side of a cell, so 30dp in total.
            paddingSideSize *= 2;
            float backgroundSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());

            // Usable row width. For example, at density 2 on a 720px-wide screen, padding is 60px
            // and the background is 52px, so the limit is 720 - (60 + 52) = 608px.
            float limitSize = getResources().getDisplayMetrics().widthPixels - (paddingSideSize + backgroundSize);
            int width = getResources().getDisplayMetrics().widthPixels / 4;

            // Split each category's children into rows of at most 4 that fit the screen width
            for (MenuCategoryData.CategoryItem category : mMainCategories) {
                ArrayList<ArrayList> childConvertCategories = new ArrayList<ArrayList>();
                ArrayList<MenuCategoryData.CategoryItem> realData = new ArrayList<MenuCategoryData.CategoryItem>();
                if(category.items != null) {
                    float textLimitSize = 0;
                    for (MenuCategoryData.CategoryItem cate : category.items) {
                        // Each cell's width is its upper-cased name width plus the 30dp side
                        // padding.
                        float textSize = mPaint.measureText(cate.name.toUpperCase()) + paddingSideSize;
                        textLimitSize += textSize;
                        // A new row starts once the running width reaches the limit or the current
                        // row already holds four items. With limit 608 and cells of 200, 250 and
                        // 220px, the totals are 200, 450 and 670: the third cell closes row [200,
                        // 250] and starts a new row.
                        if(textLimitSize >= limitSize || (textLimitSize != 0 && realData.size() >= 4)) {
                            // Skips adding an empty row when the first cell alone is already wider
                            // than the limit; that cell then sits alone in its own row.
                            if(realData.size() > 0) {
                                childConvertCategories.add(realData);
                            }
                            realData = new ArrayList<MenuCategoryData.CategoryItem>();
                            // The new row's running width starts with the cell that overflowed,
                            // since that cell becomes the row's first item.
                            textLimitSize = textSize;
                        }

                        realData.add(cate);
                    }
                }

                // Flushes the last partly filled row, which the loop never closes itself.
                if(realData.size() > 0) {
                    childConvertCategories.add(realData);
                }
                // Added even when empty, so group index i in the adapter always lines up with
                // mMainCategories.get(i).
                mSubConvertCategories.add(childConvertCategories);
            }
        }

        mHeaderView = (HeaderView) view.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.LAYER);
        mHeaderView.setTitle("CATEGORY");
        mHeaderView.setOnHeaderItemClickListener(this);

        mListView = (ExpandableListView) view.findViewById(R.id.lv_listview);
        mCategoryAdapter = new CategoryAdapter();
        mListView.setAdapter(mCategoryAdapter);
        // Expanding a group collapses the one recorded in indexExpand, keeping at most one group
        // open. Re-expanding the group already recorded changes nothing.
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                if(indexExpand != i) {
                    mListView.collapseGroup(indexExpand);
                    indexExpand = i;
                }
            }
        });
        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                // Only clears the index when the collapsed group is the one being tracked; this
                // also runs when onGroupExpand collapses the previous group.
                if(indexExpand == i) {
                    indexExpand = -1;
                }
            }
        });
        // Because indexExpand already equals 0, the expand listener neither collapses anything nor
        // changes the index here.
        mListView.expandGroup(0);

        mFooterView = (FooterView) view.findViewById(R.id.layout_footer);
        // Each footer action assumes the host activity is a MainActivity. It calls the matching
        // navigation method first and then dismisses the dialog.
        mFooterView.setOnFooterItemClickListener(new OnFooterItemClickListener() {
            @Override
            public void onClick(int viewId, String data) {
                switch (viewId) {
                    case FooterConstants.FOOTER_ID_HOME:
                        ((MainActivity)getActivity()).resetGoHome();
                        dismiss();
                        break;

                    case FooterConstants.FOOTER_ID_SEARCH:
                        ((MainActivity)getActivity()).goSearch();
                        dismiss();
                        break;

                    case FooterConstants.FOOTER_ID_WISH:
                        ((MainActivity)getActivity()).goWish();
                        dismiss();
                        break;

                    case FooterConstants.FOOTER_ID_MYZONE:
                        ((MainActivity)getActivity()).goMyZone();
                        dismiss();
                        break;
                }
            }
        });

        analyticCurrentScreen(getClass().getSimpleName());

        return view;
    }

    @Override
    public void onClick(int viewId, String data) {
        // Back does nothing in this dialog. Search broadcasts the header's data under the "url"
        // extra and then dismisses.
        switch (viewId) {
            case HeaderConstants.HEADER_ID_BACK:
                break;

            case HeaderConstants.HEADER_ID_CLOSE:
                dismiss();
                break;

            case HeaderConstants.HEADER_ID_SEARCH:
                Intent intent = new Intent("global.event.ACTION_SEARCH");
                intent.putExtra("url", data);
                getActivity().sendBroadcast(intent);
                dismiss();
                break;
        }
    }

    class CategoryAdapter extends BaseExpandableListAdapter {

        /**
         * Shared by group titles and child cells. A view's tag holds the CategoryItem it shows, or
         * null when tapping it should open nothing. A non-null tag sends that item's URL in a
         * broadcast and closes the dialog.
         */
        View.OnClickListener mCategoryOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() == null) return;

                Intent intent = new Intent("global.event.ACTION_EVENT");
                intent.putExtra("extra_webview_url", ((MenuCategoryData.CategoryItem)view.getTag()).url);
                getActivity().sendBroadcast(intent);
                dismiss();
            }
        };

        @Override
        public int getGroupCount() {
            return mMainCategories == null? 0 : mMainCategories.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // Returns 0 when there is no packed data or no entry for this group, so a group with
            // no rows shows nothing below it.
            if(mSubConvertCategories == null || mSubConvertCategories.size() - 1 < i) return 0;

            return mSubConvertCategories.get(i).size();
        }

        @Override
        public Object getGroup(int i) {
            // The views read their data straight from the lists by index, so the group and child
            // objects are never used.
            return "";
        }

        @Override
        public Object getChild(int i, int i1) {
            return "";
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            View v = view;
            // A recycled view is reused as is; every field is set again below, so no state carries
            // over from its previous group.
            if(view == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_main_category, null);
            }

            TextView textView = (TextView) v.findViewById(R.id.tv_category_name);
            NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.iv_category_icon);
            imageView.setImageUrl(mMainCategories.get(i).imgUrl, VolleySingleton.getInstance(getActivity()).getImageLoader());
            imageView.setDefaultImageResId(R.drawable.img_noimg_01);

            textView.setText(mMainCategories.get(i).name.toUpperCase());

            ImageView iconImageView = (ImageView) v.findViewById(R.id.iv_category_arrow);
            View lineView = v.findViewById(R.id.v_expand_line);

            textView.setOnClickListener(mCategoryOnClickListener);
            // A group with children shows the arrow, and its title is made non-clickable with a
            // null tag, so a tap falls through to the list and expands the group.
            // setClickable(false) must come after setOnClickListener, which would otherwise make
            // the title clickable again. A leaf group gets its item as the tag, so tapping its
            // title opens its URL.
            if(mMainCategories.get(i).items != null && mMainCategories.get(i).items.size() != 0) {
                iconImageView.setVisibility(View.VISIBLE);
                textView.setTag(null);
                textView.setClickable(false);
            } else {
                iconImageView.setVisibility(View.GONE);
                textView.setClickable(true);
                textView.setTag(mMainCategories.get(i));
            }

            // The expanded look comes from indexExpand, not the isExpanded argument, so it follows
            // the dialog's single-open rule.
            if(indexExpand == i) {
                iconImageView.setImageResource(R.drawable.img_category_01);
                lineView.setVisibility(View.VISIBLE);
                textView.setSelected(true);
                imageView.setBackgroundResource(R.drawable.category_icon_circle_expand);
            } else {
                iconImageView.setImageResource(R.drawable.img_category_02);
                lineView.setVisibility(View.GONE);
                textView.setSelected(false);
                imageView.setBackgroundResource(R.drawable.category_icon_circle);
            }

            return v;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            View v = view;
            if(view == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_child_category, null);
            }

            TextView textView0 = (TextView) v.findViewById(R.id.tv_category_name_0);
            TextView textView1 = (TextView) v.findViewById(R.id.tv_category_name_1);
            TextView textView2 = (TextView) v.findViewById(R.id.tv_category_name_2);
            TextView textView3 = (TextView) v.findViewById(R.id.tv_category_name_3);

            textView0.setOnClickListener(mCategoryOnClickListener);
            textView1.setOnClickListener(mCategoryOnClickListener);
            textView2.setOnClickListener(mCategoryOnClickListener);
            textView3.setOnClickListener(mCategoryOnClickListener);

            // Rows come from the packing in onCreateView; the raw row list is read as a list of
            // CategoryItem.
            ArrayList<MenuCategoryData.CategoryItem> localSubCategories = mSubConvertCategories.get(i).get(i1);

            // Only the first row of a group gets the top spacer, and only the last row gets the
            // bottom spacer.
            if(i1 == 0) {
                v.findViewById(R.id.v_top_margin).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.v_top_margin).setVisibility(View.GONE);
            }

            if(i1 == mSubConvertCategories.get(i).size() - 1) {
                v.findViewById(R.id.v_bottom_margin).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.v_bottom_margin).setVisibility(View.GONE);
            }

            // Rows are never empty and hold at most four items, so one of these four branches
            // always runs. Cells past the row's size are hidden, and cell 0 is always filled.
            if(localSubCategories.size() <= 1) {
                textView1.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                textView3.setVisibility(View.GONE);

                textView0.setText(localSubCategories.get(0).name.toUpperCase());
                textView0.setTag(localSubCategories.get(0));
            } else if(localSubCategories.size() <= 2) {
                textView1.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.GONE);
                textView3.setVisibility(View.GONE);

                textView0.setText(localSubCategories.get(0).name.toUpperCase());
                textView0.setTag(localSubCategories.get(0));

                textView1.setText(localSubCategories.get(1).name.toUpperCase());
                textView1.setTag(localSubCategories.get(1));
            } else if(localSubCategories.size() <= 3) {
                textView1.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.GONE);

                textView0.setText(localSubCategories.get(0).name.toUpperCase());
                textView0.setTag(localSubCategories.get(0));

                textView1.setText(localSubCategories.get(1).name.toUpperCase());
                textView1.setTag(localSubCategories.get(1));

                textView2.setText(localSubCategories.get(2).name.toUpperCase());
                textView2.setTag(localSubCategories.get(2));
            } else if(localSubCategories.size() <= 4) {
                textView1.setVisibility(View.VISIBLE);
                textView2.setVisibility(View.VISIBLE);
                textView3.setVisibility(View.VISIBLE);

                textView0.setText(localSubCategories.get(0).name.toUpperCase());
                textView0.setTag(localSubCategories.get(0));

                textView1.setText(localSubCategories.get(1).name.toUpperCase());
                textView1.setTag(localSubCategories.get(1));

                textView2.setText(localSubCategories.get(2).name.toUpperCase());
                textView2.setTag(localSubCategories.get(2));

                textView3.setText(localSubCategories.get(3).name.toUpperCase());
                textView3.setTag(localSubCategories.get(3));
            }

            return v;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Children report themselves selectable; taps on cells are handled by the shared click
            // listener through their tags.
            return true;
        }

    }
}
