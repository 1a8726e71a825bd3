/*
 * ViewPager that treats its pages as a back stack of BaseFragment objects. showFragment pushes a
 * page after dropping everything ahead of the current one, the dismissFragment overloads step back
 * and may trim, and goBack first closes an open layer. The list historyFragment is shared with the
 * BaseFragmentPagerAdapter, and edits lock on its synchronized wrapper. A page-change listener
 * pauses and resumes pages virtually as the visible page changes, touch handling lets a swipe
 * start only from a thin edge strip, and onReceive passes intents to every page from top to root.
 */
package com.cj.baseframeworks.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cj.baseframeworks.log.CJOGLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseFragmentViewPager extends ViewPager {

    /**
     * Same list object the adapter holds after setFragments; synchronizedList wraps it and is the
     * lock for changes.
     */
    ArrayList<BaseFragment> historyFragment = new ArrayList<>();
    List<BaseFragment> synchronizedList;
    private boolean swipeEnable = true;
    private BasePageTransformer mBridgePageTransformer = null;

    boolean bIsSwipe = false;
    /**
     * Edge strip width in pixels, set in init; e.g. 20dp on a density-3 screen is 60.
     */
    int TOUCH_CANCEL_VALUE;

    public interface BasePageTransformer{
        public void transformPage(View view, float position);
    }

    public BaseFragmentViewPager(Context context) {
        super(context);
        synchronizedList =  Collections.synchronizedList(historyFragment);
        init(context);
    }

    public BaseFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        synchronizedList =  Collections.synchronizedList(historyFragment);
        init(context);
    }


    ViewPager.PageTransformer mPageTransformer = new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Any BasePageTransformer set through the bridging overloads runs first.
                if(mBridgePageTransformer != null) {
                    mBridgePageTransformer.transformPage(view, position);
                }
                if (position<= 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
                    // Parallax for the outgoing page: with width 900 and position -0.5 it shifts
                    // by 300, so it sits at -150 instead of -450 and moves a third as fast;
                    // positive positions are left untouched.
                    view.setTranslationX(-view.getWidth() * (position / 1.5f));

                }
        }
    };

    private void init(Context context){
        // 엣지에서 스와핑 가능한 영역
        TOUCH_CANCEL_VALUE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        super.setPageTransformer(false, mPageTransformer);

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // -1 until the first scroll callback, which only resumes the page shown.
            int currentPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                synchronized(synchronizedList){
                    if(currentPosition != -1){
                        // ViewPager reports the left page of the visible pair, so the switch
                        // happens once scrolling moves into a different left page, not when it
                        // settles.
                        if(currentPosition != position){
                            if(position < synchronizedList.size()) {
                                // Left , Right Page Pause call
                                if (synchronizedList.size() >= currentPosition + 1) {
                                    synchronizedList.get(currentPosition).onVirtualPause();
                                }
                                synchronizedList.get(position).onVirtualResume();
                            }
                        }
                    }
                    if(currentPosition == -1){
                        synchronizedList.get(position).onVirtualResume();
                    }
                }
                currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                CJOGLog.d("posotion : "  + position );
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a drag that starts near an edge may turn pages: the left strip needs a page behind,
        // the right strip a page ahead; e.g. with width 1080 and strip 60, a down at x=30 on item
        // 2 allows a swipe, one at x=500 does not.
        if (swipeEnable) {
            if(getAdapter() == null) return false;
            if(ev.getActionMasked()==MotionEvent.ACTION_DOWN) {
                if(ev.getX() <= TOUCH_CANCEL_VALUE){
                    bIsSwipe = getCurrentItem() != 0;
                }
                else if(ev.getX() >= getWidth() - TOUCH_CANCEL_VALUE){
                    bIsSwipe = getCurrentItem() < getAdapter().getCount()-1;
                }
                else {
                    bIsSwipe = false;
                }
            }
            else if(!bIsSwipe){
               // Without an edge start, moves are not intercepted so the child page keeps its
               // drags.
               if(ev.getActionMasked() == MotionEvent.ACTION_MOVE){
                   return false;
               }
            }
            return super.onInterceptTouchEvent(ev);
        }

        // With paging off, non-move events still reach ViewPager so its touch state stays
        // consistent, but false is returned so children keep every event.
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            if(super.onInterceptTouchEvent(ev)) {
                super.onTouchEvent(ev);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
         if(swipeEnable) {
            return super.onTouchEvent(ev);
        }
        // Moves are dropped so the pager never drags while paging is off.
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        swipeEnable = enabled;
    }


    /**
     * BaseFragmentPagerAdapter 만 설정할 수 있다.
     */
    public final  void setAdapter(BaseFragmentPagerAdapter adapter){
        super.setAdapter(adapter);
    }

    public BaseFragment showFragment(BaseFragment fragment) {
        return showFragment(fragment, true);
    }

    /**
     * Showing Fragment with Ahead Fragment Account
     * @param fragment
     * @param bScroll
     */
    public BaseFragment showFragment(BaseFragment fragment, boolean bScroll){

        BaseFragmentPagerAdapter adapter = ((BaseFragmentPagerAdapter)getAdapter());
        synchronized(synchronizedList) {
            // Pages after the current one are dropped first; e.g. [A,B,C] at item 1 becomes
            // [A,B,D] and the pager moves to item 2.
            for (int i = synchronizedList.size() - 1; i > getCurrentItem(); i--) {
                synchronizedList.remove(i);
            }
            synchronizedList.add(fragment);
        }
        // 모든 프레그맨트가 업데이트 된다.
        adapter.setFragments(historyFragment);
        getAdapter().notifyDataSetChanged();

        setCurrentItem(synchronizedList.size()-1, bScroll);

        return fragment;
    }

    public BaseFragment getFragment(int position) {
         synchronized(synchronizedList) {
             // Returns null for an index at or past the end.
             if(synchronizedList.size() > position) return historyFragment.get(position);
         }
         return null;
    }
    /**
     * Dissmiss  Fragment
     */

    public BaseFragment dismissFragment(){
        synchronized(synchronizedList) {
            // At the root nothing happens and null is returned; otherwise the list is kept, so
            // pages ahead stay reachable.
            if (getCurrentItem() == 0) {
                return null;
            }
            setCurrentItem(getCurrentItem() - 1, true);
            // getCurrentItem already reports the new index here.
            return historyFragment.get(getCurrentItem());
        }
    }
    public BaseFragment dismissFragment(boolean bDissmiss){
        return  dismissFragment(bDissmiss, true);
    }
    public BaseFragment dismissFragment(boolean bDissmiss, boolean bScroll){
        // Steps back before trimming, so the page just left is removed: [A,B,C] at item 2 becomes
        // [A,B] at item 1 and B is returned; landing on the root returns null.
        setCurrentItem(getCurrentItem() - 1, bScroll);
        synchronized(synchronizedList) {
            if (bDissmiss) {
                int size = synchronizedList.size();
                BaseFragmentPagerAdapter adapter = ((BaseFragmentPagerAdapter) getAdapter());
                for (int i = size - 1; i > getCurrentItem(); i--) {
                    synchronizedList.remove(i);
                }
                adapter.setFragments(historyFragment);
                getAdapter().notifyDataSetChanged();
            }

            if (getCurrentItem() == 0) return null;
            else return historyFragment.get(getCurrentItem());
        }
    }

    public  void onDestory(){
        synchronized (synchronizedList) {
            // Empties the shared list and gives it back to the adapter, which then counts 0 pages.
            int size = historyFragment.size();
            BaseFragmentPagerAdapter adapter = ((BaseFragmentPagerAdapter) getAdapter());
            for (int i = size - 1; i >= 0; i--) {
                historyFragment.remove(i);
            }
            adapter.setFragments(historyFragment);
        }
    }

    public void dismissAllFragment(){
        setCurrentItem(0, true);
    }

    public void dismissAllFragment(boolean bFragment){
        // With the pager at the root, the extra step back in dismissFragment stays at index 0 and
        // its trim leaves only the root page.
        setCurrentItem(0, true);
        if(bFragment){
            dismissFragment(true);
        }
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);

    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer, int pageLayerType) {
        super.setPageTransformer(reverseDrawingOrder, transformer, pageLayerType);

    }

    public void setPageTransformer(boolean reverseDrawingOrder, BasePageTransformer transformer) {
        // Keeps the internal transformer installed and chains the given one through
        // mBridgePageTransformer, unlike the PageTransformer overrides, which replace it and drop
        // the parallax.
        super.setPageTransformer(reverseDrawingOrder, mPageTransformer);
        mBridgePageTransformer = transformer;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, BasePageTransformer transformer, int pageLayerType) {
        super.setPageTransformer(reverseDrawingOrder, mPageTransformer, pageLayerType);
        mBridgePageTransformer = transformer;
    }

    public void onReceive(Context context, Intent intent){
        synchronized(synchronizedList) {
            // Delivers from top to bottom, down to the root page at index 0.
            for (int i = synchronizedList.size() - 1; i >= 0; i--) {
                // Size is checked again each turn since a page's handler may shrink the list; the
                // lock is reentrant on the same thread.
                if (synchronizedList.size() > i) synchronizedList.get(i).onReceive(context, intent);
            }
        }
    }


    public BaseFragment getTopFragment(){
        // Unlocked read of the page at the current item.
        return historyFragment.get(getCurrentItem());
    }

    /**
     * True when goBack has something to do: an open layer to close or a page to pop.
     */
    public boolean canGoBack(){
        return  getCurrentItem()> 0 || getTopFragment().isShowingLayer();
    }

    public void goBack(){
        synchronized(synchronizedList) {
            // An open layer on the current page is closed first; only without one does the pager
            // step back a page.
            if (synchronizedList.size() > getCurrentItem()) {
                BaseFragment baseFragment = synchronizedList.get(getCurrentItem());
                if (baseFragment.isShowingLayer()) {
                    baseFragment.dismissLayer();
                } else {
                    dismissFragment();
                }
            }
        }
    }
}
