/*
 * Base page fragment for pages hosted by a BaseActivity, usually inside BaseFragmentViewPager. It
 * keeps header and footer flags in a Bundle keyed by FragemntState text, caches one inflated root
 * view, and routes broadcast intents by action to empty hooks that subclasses override. The pager
 * calls onVirtualPause and onVirtualResume as pages scroll, and the active flag they set decides
 * whether showLayer turns off the activity's swipe paging. isShowingLayer lets the pager's goBack
 * close a layer before popping a page, and onActivityResult answers pending web file-chooser
 * callbacks.
 */
package com.cj.baseframeworks.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cj.baseframeworks.activity.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base Class Of Fragment
 */
public class BaseFragment extends Fragment {

    public static final String REQUEST_URL = "url";
    /**
     * Root view built by getView(inflater, layoutId, force); its id is overwritten with the layout
     * id so later calls can tell which layout it came from.
     */
    View mRootView;
    DialogFragment mOpenWindow;
    /**
     * Each constant's text is the Bundle key under which its flag is stored.
     */
    protected enum FragemntState{
        FIXED_HEADER("fixed_header")
        ,SHOW_HEADER("show_header")
        ,ENABLE_HEADER("enable_header")

        ,FIXED_FOOTER("fixed_footer")
        ,SHOW_FOOTER("show_footer")
        ,ENABLE_FOOTER("enable_footer")
        ;

        private final String text;
        private FragemntState(String s) {
            text = s;
        }
        public String toString() {
            return text;
        }
    }
    /**
     * bIsShowLayer records an open layer; bIsActive is true from onCreateView or onVirtualResume
     * until onVirtualPause.
     */
    boolean bIsShowLayer = false;
    boolean bIsActive = false;

    /** State of Header or Footer **/
    private Bundle mFragmentState;
    public BaseFragment(){
        mFragmentState = new Bundle();
        // Defaults: header and footer enabled and shown, neither fixed.
        setFragmentState(new FragemntState[]{
                FragemntState.ENABLE_HEADER, FragemntState.SHOW_HEADER,
                FragemntState.FIXED_HEADER, FragemntState.ENABLE_FOOTER,
                FragemntState.SHOW_FOOTER, FragemntState.FIXED_FOOTER
        }, new boolean[]{true, true, false, true, true, false});

    }

    /**
     * Pairs args[i] with values[i] and ignores extra values; on null arrays, or a values array
     * shorter than args, it returns with nothing stored.
     */
    public  void  setFragmentState(FragemntState[] args, boolean[] values){
        if(args == null || values == null){
            new NullPointerException();
            return;
        }
        int size = args.length;
        if(values.length < size){
            new IndexOutOfBoundsException();
            return;
        }
        for(int i=0;i<size;i++){
            mFragmentState.putBoolean(args[i].toString(), values[i]);
        }
    }

    public boolean getFragmentState(FragemntState arg){
        // The constructor writes every constant, so each key read here has a stored value.
        return mFragmentState.getBoolean(arg.toString());
    }

    /**
     * Inflate Layout(XML Layout)
     *
     * @param inflater (getLayoutInflater)
     * @param layoutId Layout Id(XML Layout)
     * @param force  layout inflate or not
     */

    public View getView(LayoutInflater inflater, int layoutId, boolean force){
        // Reinflates when forced, when nothing is cached, or when the cached root came from
        // another layout; e.g. getView(inflater, A) twice returns the same view, and a following
        // call with B builds a new one.
        if(force || mRootView == null || mRootView.getId() != layoutId) {
            // No parent is given, so the caller attaches the returned view itself.
            mRootView = inflater.inflate(layoutId, null, false);
            mRootView.setId(layoutId);
        }
        return mRootView;
    }

    /**
     * Get Top View..
     */
    @Override
    public  View getView(){
        // Returns the view cached by the getView overloads rather than anything Fragment keeps
        // from onCreateView.
        return mRootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Marks the page active so showLayer can lock paging even before the pager first resumes
        // it.
        bIsActive = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    /**
     * Inflate Layout(XML Layout)
     *
     * @param inflater (getLayoutInflater)
     * @param layoutId Layout Id(XML Layout)
     */
    public View getView(LayoutInflater inflater, int layoutId){
        return getView(inflater, layoutId, false);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    // onReceive
    public  void onReceive(Context context, Intent intent){
        // Actions are compared ignoring case; an action matching none of them is dropped.
        if(intent.getAction().equalsIgnoreCase("global.event.ACTION_NOTI_COUNT")){
            onNotiCount(context, intent);
        }
        else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_CART_COUNT")){
            onCartCount(context, intent);
        }
        else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_LOGIN")){
            onLogin(context, intent);
        }
        else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_LOGOUT")){
            onLogout(context, intent);
        }
        else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_LOCALE_CHANGED")){
            onLocaleChanged();
        }
        else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_ERROR")){
            onError(context, intent);
        }
    }
    // On Notification
    public void onNotiCount(Context context, Intent intent){}
    // Cart Refresh
    public void onCartCount(Context context, Intent intent) {}
    // Search
    public void onSearch(Context context, Intent intent) {}
    // Login
    public void onLogin(Context context, Intent intent){}
    // Logout
    public void onLogout(Context context, Intent intent){}
    // Locale Changed
    public void onLocaleChanged() {}
   // On Error
    public void onError(Context context, Intent intent){}

    /**
     * Called by the pager when the page leaves view; showLayer then leaves paging enabled.
     */
    public void onVirtualPause(){
        bIsActive = false;
    }
    public void onVirtualResume(){
        bIsActive = true;
        if(getActivity() != null){
            String szName  = this.getClass().getSimpleName();
            // Reports the concrete subclass's simple name as both screen name and class to
            // Firebase Analytics, only while attached to an activity.
            FirebaseAnalytics.getInstance(getContext().getApplicationContext()).setCurrentScreen(getActivity(), szName, szName);
        }
    }
    /**
     * Paging is locked only if the page is active and attached; dismissLayer unlocks whenever
     * attached, active or not.
     */
    public  void showLayer(){
        bIsShowLayer = true;
        if(bIsActive && getActivity() != null){
            ((BaseActivity) getActivity()).setGesturePagingEnabled(false);
        }
    }
    public void dismissLayer(){
        bIsShowLayer = false;
        if(getActivity() != null){
            ((BaseActivity) getActivity()).setGesturePagingEnabled(true);
        }
    }
    public boolean isShowingLayer(){
        return bIsShowLayer;
    }

    /**
     * Each navigation call needs the host activity to be a BaseActivity.
     */
    public   void goBack(){
        ((BaseActivity) getActivity()).dismissFragment();
    }

    public  void goHome(){
        ((BaseActivity) getActivity()).goHome();
    }
    public  void goMenu(){
        ((BaseActivity) getActivity()).goMenu();
    }
    public  void goSearch(){
        ((BaseActivity) getActivity()).goSearch();
    }
    public  void goWish(){
        ((BaseActivity) getActivity()).goWish();
    }
    public  void goMyZone(){
        ((BaseActivity) getActivity()).goMyZone();
    }
    public void goCart(){
        ((BaseActivity) getActivity()).goCart();
    }

    /**
     * Pages without a web view keep this default of null.
     */
    public  WebView getWebView(){return null;}

    /**
     * The page's file input callbacks, kept by the page fragments until the chooser answers.
     */
    protected ValueCallback<Uri> filePathCallbackNormal;              // 5.0(API level 21) 미만용
    /**
     * Request code 2 answers filePathCallbackNormal with one Uri; code 3 answers
     * filePathCallbackLollipop with the array from FileChooserParams.parseResult.
     */
    protected ValueCallback<Uri[]> filePathCallbackLollipop;          // 5.0(API level 21) 이상용

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 2) {
            if (filePathCallbackNormal == null) return;

            // A cancelled or empty result passes null, so the page still gets an answer.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            filePathCallbackNormal.onReceiveValue(result);
            // Cleared after delivery so a later result with the same code finds nothing to answer.
            filePathCallbackNormal = null;

        } else if (requestCode == 3) {
            if (filePathCallbackLollipop == null) return;

            filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallbackLollipop = null;
        }
    }
}
