/*
 * Shows a list of MenuCategoryData items as a layer that slides and fades in, with one row marked
 * as selected. Callers pass the items and the initial selection through setDatas, and a listener
 * through setOnEventListener, before the fragment is shown. Tapping a row records it, reports
 * position and id to onItemClick, and closes the layer. Tapping the surrounding view reports
 * onCancel and closes it. Closing plays exit animations and, when the slide ends, removes the
 * fragment in its own transaction.
 */
package com.cj.baseframeworks.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansato.R;
import com.cj.baseframeworks.model.MenuCategoryData;

import java.util.ArrayList;

public class SelectLayerFragment extends ListFragment {
    ArrayList<MenuCategoryData.Item> mDatas;

    OnEventListener mOnItemClickListener = null;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is marked unless setDatas
     * says otherwise.
     */
    int iSelected= 0;

    private ListAdapter mListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.layer_select, container, false);
        // A click reaching the root view, outside the list rows, counts as a cancel.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onCancel();
                }
                dissmiss();
            }
        });

        return view;
    }

    /**
     * Keeps the caller's list itself, so the adapter draws whatever that list holds when rows are
     * built.
     */
    public void setDatas(ArrayList<MenuCategoryData.Item> items, int iSelected){
        mDatas = items;
        this.iSelected = iSelected;
    }

    public void setOnEventListener(OnEventListener listener){
        mOnItemClickListener = listener;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        iSelected = position;
        // The list is refreshed before the exit animation so the new row shows as selected while
        // the layer slides away.
        mListAdapter.notifyDataSetChanged();
        if(mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(position, id);
        }

        dissmiss();
    }

    /**
     * Only the slide animation carries the listener, so removal waits for the slide to end; the
     * fade on the whole view runs at the same time.
     */
    public void dissmiss(){
        Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_exit);
        slideAnimation.setAnimationListener(mAnimationListener);
        getListView().startAnimation(slideAnimation);

        Animation fadeoutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_exit);
        getView().startAnimation(fadeoutAnimation);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and enter animations are set up here because getListView and getView need
        // the view created in onCreateView.
        mListAdapter = new ListAdapter();
        setListAdapter(mListAdapter);

        Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_enter);
        getListView().startAnimation(slideAnimation);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_enter);
        getView().startAnimation(fadeInAnimation);
    }

    class ListAdapter extends BaseAdapter {
        public ListAdapter(){
        }

        @Override
        public int getCount() {
            // Without setDatas the list shows zero rows instead of failing.
            if(mDatas == null)
                return 0;
            else
                return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so onItemClick receives the same number twice.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_select_layer, null);
            }

            TextView textView = (TextView)convertView.findViewById(R.id.tv_name);
            textView.setText(mDatas.get(position).name.toUpperCase());

            View expandView = convertView.findViewById(R.id.v_expand_line);

            // Both branches set the state because a recycled convertView keeps the last row's
            // look. With iSelected 2, only row 2 shows the expand line and the selected text.
            if(iSelected == position) {
                expandView.setVisibility(View.VISIBLE);
                textView.setSelected(true);
            }else{
                expandView.setVisibility(View.GONE);
                textView.setSelected(false);
            }
            return convertView;
        }
    }

    interface OnEventListener{
        public void onItemClick(int position, long id);
        public void onCancel();
    }

    public Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The fragment may already be detached when the animation ends, and then there is no
            // manager to remove it from.
            if(getActivity() == null) return;

            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fTransaction.remove(SelectLayerFragment.this);
            // Allowing state loss keeps the removal from throwing if the activity has already
            // saved its state.
            fTransaction.commitAllowingStateLoss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
