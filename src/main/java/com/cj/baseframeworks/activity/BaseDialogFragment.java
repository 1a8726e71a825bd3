package com.cj.baseframeworks.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Base Class Of Dialog: a full-screen window without a title, with the analytics calls the
 * dialogs share.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme that does not float makes the dialog window fill the screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
    }

    public void analyticCurrentScreen(String name) {
        // Call this only while the dialog is attached, because it needs both getContext() and
        // getActivity(). The name serves as both the screen name and the class override.
        FirebaseAnalytics.getInstance(getContext().getApplicationContext()).setCurrentScreen(getActivity(), name, name);
    }

    /**
     * Each pair becomes one string parameter of the event.
     */
    public void analyticEvent(String name, ArrayList<Pair<String, String>> params) {
        Bundle bundle = new Bundle();
        // A repeated key keeps the last value. An empty list logs the event with no parameters.
        for (Pair<String, String> param : params) {
            bundle.putString(param.first, param.second);
        }
        FirebaseAnalytics.getInstance(getContext().getApplicationContext()).logEvent(name, bundle);
    }

    // Search Text Change: nothing by default
    public void onChangedSearchText(String text) {}
    // Search: nothing by default
    public void onSearch(String text) {}
}
