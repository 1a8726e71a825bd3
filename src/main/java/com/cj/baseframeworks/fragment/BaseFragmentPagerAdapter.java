/*
 * Pager adapter whose pages are the BaseFragment list handed in by setFragments;
 * BaseFragmentViewPager passes its own history list, so its edits show up here once
 * notifyDataSetChanged runs. getItemPosition drops fragments no longer listed, instantiateItem
 * puts the listed fragment in place when the parent returns a different one, and destroyItem
 * removes fragments from the FragmentManager instead of leaving them only detached.
 */
package com.cj.baseframeworks.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

/*
    BaseFragment를 상속받아 사용할 때 ViewPager 생성시 사용되는 Adapter
 */
public class BaseFragmentPagerAdapter  extends FragmentPagerAdapter{

    FragmentManager mFragmentManager;       // FragmentManger 를 생성시 부터 소유
    /**
     * Null until setFragments; getCount reports 0 then, but getItem, getItemPosition and
     * instantiateItem need it set.
     */
    ArrayList<BaseFragment> historyFragment = null;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager){
        super(fragmentManager);
        mFragmentManager = fragmentManager;
    }

    @Override
    public Fragment getItem(int position) {
        return historyFragment.get(position);
    }

    @Override
    public int getCount() {
        return historyFragment == null ? 0 : historyFragment.size();
    }

    /**
     * 어댑터가 가지고 있는 BaseFragment 넣는다.
     */
    public  void setFragments(ArrayList<BaseFragment> args){
        historyFragment = args;
    }


    /**
     * 목록에 없는 프래그먼트는 POSITION_NONE 을 돌려 ViewPager 에서 제거되게 한다.
     */
    @Override
    public int getItemPosition(Object object){
        // Membership uses equals; e.g. after the pager trims [A,B,C] to [A,B], C reports
        // POSITION_NONE and the pager destroys it.
        if(!historyFragment.contains(object)) {
            return POSITION_NONE;
        }
        else {
            return super.getItemPosition(object);
        }
    }

    /**
     * 생성된 페이지가 목록의 프래그먼트와 다르면 목록의 프래그먼트를 추가해 돌려준다.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // The parent may return a fragment it finds by tag for this position, which can be one
        // that used to sit here rather than the listed one.
        Object pagerObject = super.instantiateItem(container, position);
        BaseFragment baseFragment = historyFragment.get(position);
        if(!pagerObject.equals(baseFragment)){
            if(mFragmentManager != null){
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                Fragment fragment = (Fragment) pagerObject;
                // Adds the listed fragment under the found fragment's tag and commits at once,
                // allowing state loss so it does not fail after state has been saved.
                mFragmentTransaction.add(container.getId(), baseFragment, fragment.getTag());
                mFragmentTransaction.commitAllowingStateLoss();
                return baseFragment;
            }
        }
        return pagerObject;
    }

    public FragmentManager getFragmentManager(){
        return mFragmentManager;
    }

    @Override
    public  void destroyItem(ViewGroup container, int position, Object object){
        super.destroyItem(container, position, object);
        Fragment fragment  = (Fragment)object;

        // Runs after the parent's detach as its own transaction, so the fragment leaves the
        // FragmentManager.
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.remove(fragment);
        mFragmentTransaction.commitAllowingStateLoss();
    }

}
