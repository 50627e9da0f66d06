/*
 * Shows a paged, pull-to-refresh list of visit records with two tabs: one filtered to
 * MyApplication.userId and one without that filter. The fields type and page hold the selected tab
 * and the number of pages already loaded. changeTabStatusAndData, onRefresh, onLoadMore and the
 * broadcast receiver each adjust these fields and then call loadInterviewData. Its callback either
 * appends results to interviewsLists and notifies the adapter, or ends the indicators and toasts
 * the reason. initRecycleView must have run before any load, since handlerLoadData writes into the
 * list and adapter it creates.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.PullToRefreshRecyclerView;
import com.androidkun.callback.PullToRefreshListener;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.adapter.InterviewAdapter;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.InterviewBean;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.view.DividerItemDecoration;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InterviewActivity extends BaseActivity implements PullToRefreshListener {

    private TextView center_toolbar;
    private PullToRefreshRecyclerView interview_rv;
    private LinearLayout interview_add;
    private LinearLayout interview_ll_own;
    private LinearLayout interview_ll_all;

    /**
     * Starts at 0, which matches neither tab. That lets the first changeTabStatusAndData(1) from
     * initData pass the "tab changed" check and load.
     */
    private int type = 0;//1 我自己发布 2 查看所有
    /**
     * Count of pages already loaded into the list. Requests ask for page + 1, so 0 means the next
     * successful response replaces the list instead of extending it.
     */
    private int page = 0;

    /**
     * Shared with InterviewAdapter by reference: handlerLoadData clears and fills this list in
     * place, then notifies the adapter.
     */
    private List<Object> interviewsLists;//数据
    private InterviewAdapter interviewAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interview;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        interview_rv = findViewById(R.id.interview_rv);
        interview_add = findViewById(R.id.interview_add);
        interview_ll_own = findViewById(R.id.interview_ll_own);
        interview_ll_all = findViewById(R.id.interview_ll_all);
    }

    @Override
    protected void initListener() {
        interview_add.setOnClickListener(this);
        interview_ll_own.setOnClickListener(this);
        interview_ll_all.setOnClickListener(this);

        initRecycleView();

        // Requests coarse and fine location, with request code 11, only when coarse location is
        // not yet granted.
        applyPermission();

        //广播注册，接受发布后得数据
        IntentFilter filter = new IntentFilter("gov.mivilix.app.update.interview");
        registerReceiver(receiver, filter);
    }

    /**
     * 申请权限
     */
    private void applyPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION}, 11);
        }
    }

    @Override
    protected void initData() {
        center_toolbar.setText("连心走访");

        changeTabStatusAndData(1);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.interview_add:
                //发布连心走访
                Intent intent = new Intent(this, AddInterviewActivity.class);
                this.startActivity(intent);

                break;
            case R.id.interview_ll_own:
                changeTabStatusAndData(1);
                break;
            case R.id.interview_ll_all:
                changeTabStatusAndData(2);
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the current tab from page 1.
            page = 0;
            loadInterviewData(type);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * 初始化列表
     */
    private void initRecycleView() {

        interview_rv.setFocusable(false);
        interview_rv.setNestedScrollingEnabled(false);

        interview_rv.setLayoutManager(new LinearLayoutManager(this));
        interview_rv.addItemDecoration(new DividerItemDecoration(this, 0, 3,
                ContextCompat.getColor(this, R.color.colorCommonBg)));

        interviewsLists = new ArrayList<>();
        interviewAdapter = new InterviewAdapter(this, interviewsLists);

        interview_rv.setAdapter(interviewAdapter);
        // Pull-to-refresh and load-more both start enabled. Load-more is switched off when a page
        // comes back empty and switched on again by the next first-page load.
        interview_rv.setPullRefreshEnabled(true);
        interview_rv.setLoadingMoreEnabled(true);
        interview_rv.displayLastRefreshTime(true);
        interview_rv.setPullToRefreshListener(this);
    }

    /**
     * 切换tab
     *
     * @param type 切换的类型
     */
    private void changeTabStatusAndData(int type) {
        // page is reset, the colours swapped and the list reloaded only when the tab actually
        // changes; tapping the selected tab keeps the pages already loaded.
        if (1 == type && this.type != type) {
            this.type = 1;
            page = 0;
            interview_ll_own.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            interview_ll_all.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCommonBg));
            loadInterviewData(1);
        } else if (2 == type && this.type != type) {
            this.type = 2;
            page = 0;
            interview_ll_own.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCommonBg));
            interview_ll_all.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            loadInterviewData(2);
        }
    }

    /**
     * 加载走访的数据
     */
    private void loadInterviewData(int type) {

        Map<String, Object> params = new HashMap<>();
        // Only the own-records tab sends userId; tab 2 sends an empty parameter map.
        if (1 == type) {
            params.put("userId", MyApplication.userId);
        }

        // page + 1 turns the loaded-page count into the page number requested. With page 0 the
        // call asks for page 1, and after two successful loads it asks for page 3.
        RetrofitUtils.getInstance().published(params, page + 1).enqueue(new Callback<CommonData<List<InterviewBean>>>() {
            @Override
            public void onResponse(Call<CommonData<List<InterviewBean>>> call, Response<CommonData<List<InterviewBean>>> response) {
                LogUtils.e("response:" + String.valueOf(response.body()));
                CommonData<List<InterviewBean>> body = response.body();
                if (body == null) {
                    loadFailed("网络异常！");
                } else {
                    // A null body or any code other than 200 goes to loadFailed and leaves page
                    // and the list untouched, so a retry asks for the same page again.
                    if (200 == body.getCode()) {
                        handlerLoadData(body);
                    } else {
                        loadFailed(body.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonData<List<InterviewBean>>> call, Throwable t) {
                loadFailed(getString(R.string.error_response_500) + t.getMessage());
            }
        });
    }

    /**
     * A request that brought no page: its refresh or load-more indicator is ended, so the next
     * pull or scroll asks again, and the reason is shown.
     */
    private void loadFailed(String msg) {
        // Both indicators are ended because this method does not know whether a refresh or a
        // load-more started the request.
        interview_rv.setRefreshComplete();
        interview_rv.setLoadMoreComplete();
        toast(msg);
    }

    /**
     * 加载数据之后对应的处理方式
     *
     * @param body 后台返回的数据
     */
    private void handlerLoadData(CommonData<List<InterviewBean>> body) {
        // page 0 marks a first-page load, which comes from a tab switch, a pull or the broadcast.
        // The old rows are dropped, and load-more is re-enabled in case an earlier empty page
        // turned it off.
        if (page == 0) {
            interviewsLists.clear();
            interview_rv.setRefreshComplete();
            interview_rv.setLoadingMoreEnabled(true);
        } else {
            interview_rv.setLoadMoreComplete();
        }

        // page is advanced even for an empty page. With page 2 and an empty reply, page becomes 3
        // and load-more stays disabled until the next first-page load turns it back on.
        page++;
        if (body.getData().isEmpty()) {//为空处理
            toast("没有更多");
            interview_rv.setLoadingMoreEnabled(false);
        }

        interviewsLists.addAll(body.getData());
        interviewAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新监听
     */
    @Override
    public void onRefresh() {
        // Resetting page before the load makes handlerLoadData treat the reply as a fresh first
        // page.
        page = 0;

        loadInterviewData(type);
    }

    /**
     * 加载更多监听
     */
    @Override
    public void onLoadMore() {
        // page is not changed here; it already counts the pages loaded, so this requests the next
        // one.
        loadInterviewData(type);
    }

}
