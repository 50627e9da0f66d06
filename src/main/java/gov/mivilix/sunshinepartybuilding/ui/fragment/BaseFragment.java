/*
 * Base fragment that inflates the layout and then calls initView, initListener and initData in
 * that order. It routes clicks to processClick and offers a findViewById that works on the
 * inflated root.
 */
package gov.mivilix.sunshinepartybuilding.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.mivilix.sunshinepartybuilding.utils.Utils;

/**
 * Fragment 基类：加载布局，依次调用 initView、initListener、initData，点击事件交给 processClick
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view from onCreateView; it is null until then, so findViewById only works from initView
     * onward.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(getLayoutId(), container, false);
        initView();
        initListener();
        initData();
        return view;
    }

    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void processClick(View v);

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    protected void toast(String msg) {
        Utils.showToast(getContext(), msg);
    }
}
