/*
 * Base activity that fixes the setup order: set the layout, find views, attach listeners, then
 * load data. Subclasses register the activity as the click listener for their views and handle
 * clicks in processClick.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import gov.mivilix.sunshinepartybuilding.utils.Utils;

/**
 * Activity 基类：设置布局，依次调用 initView、initListener、initData，点击事件交给 processClick
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so initView can find its views. initData runs last so it
        // can use views and listeners that are already in place.
        setContentView(getLayoutId());
        initView();
        initListener();
        initData();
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
        Utils.showToast(this, msg);
    }

    protected void toastLong(String msg) {
        // Unlike toast, this shows the message with Toast.LENGTH_LONG directly rather than through
        // Utils.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
