package com.cj.baseframeworks.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentPagerAdapter;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.manager.URLManager;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base Class Of Activity: holds the page pager and the navigation every page asks for.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Null until setFragmentViewPager is called, and every navigation method below goes through
     * it, so that call must come first.
     */
    BaseFragmentViewPager mFragmentViewPager;

    /**
     * The pager gets its adapter here, over this activity's support fragment manager.
     */
    public void setFragmentViewPager(BaseFragmentViewPager viewPager) {
        mFragmentViewPager = viewPager;
        // Each call builds a new adapter over this activity's fragment manager.
        mFragmentViewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app is in front again, so the launcher badge count is cleared.
        BaseApplication.badgeReset();
    }

    public BaseFragment showFragment(BaseFragment fragment, boolean bScroll) {
        return mFragmentViewPager.showFragment(fragment, bScroll);
    }

    /**
     * The url is handed to the fragment as its "url" argument.
     */
    public BaseFragment showFragment(BaseFragment fragment, String url) {
        // A fresh Bundle replaces any arguments the fragment already held.
        Bundle args = new Bundle();
        args.putString(BaseFragment.REQUEST_URL, url);
        fragment.setArguments(args);
        return showFragment(fragment, true);
    }

    public void showSubFragment(String url) {
        showFragment(new SubFragment(), url);
    }

    public BaseFragment dismissFragment() {
        return mFragmentViewPager.dismissFragment();
    }

    public BaseFragment dismissFragment(boolean bDismiss) {
        return mFragmentViewPager.dismissFragment(bDismiss);
    }

    public BaseFragment dismissFragment(boolean bDismiss, boolean bScroll) {
        return mFragmentViewPager.dismissFragment(bDismiss, bScroll);
    }

    public void dismissAllFragment() {
        mFragmentViewPager.dismissAllFragment();
    }

    public void dismissAllFragment(boolean bFragment) {
        mFragmentViewPager.dismissAllFragment(bFragment);
    }

    public void setGesturePagingEnabled(boolean enabled) {
        mFragmentViewPager.setPagingEnabled(enabled);
    }

    /**
     * Back to the home page; the pages ahead stay in the history, as the pager's back does.
     */
    public void goHome() {
        dismissAllFragment();
    }

    public void goMenu() {
        // Callers and tests look the dialog up by the tag "category_dialog", so the tag must stay
        // the same.
        new CategoryDialog().show(getSupportFragmentManager(), "category_dialog");
    }

    public void goSearch() {
        // The dialog is looked up by the tag "search_dialog".
        new SearchDialog().show(getSupportFragmentManager(), "search_dialog", true);
    }

    public void goWish() {
        // The category dialog's wish footer is expected to open this same url (1012).
        showSubFragment(URLManager.getWebUrl(this, 1012));
    }

    public void goMyZone() {
        // The category dialog's my-zone footer is expected to open this same url (1007).
        showSubFragment(URLManager.getWebUrl(this, 1007));
    }

    public void goCart() {
        showSubFragment(URLManager.getWebUrl(this, 1005));
    }

    /**
     * Each activity decides how a scan is started, for example through QRGuideActivity and
     * BarcodeScanActivity.
     */
    public abstract void goQrcodeScan();

    public static void setStatusBarColor(Activity activity, int color) {
        // The window only paints the status bar colour while it draws the system bar backgrounds,
        // so the flag is set before the colour.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public void analyticEvent(String name) {
        // The event is logged with no parameters.
        FirebaseAnalytics.getInstance(this).logEvent(name, new Bundle());
    }
}
