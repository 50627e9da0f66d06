/*
 * Shows the full news list. initRecycleView, called from initListener, sets a linear layout, a
 * divider and a NewsAdapter over an empty list. initData sets the title and calls loadData, which
 * asks the service for news by MyApplication.userId. On code 200 the items are appended to the
 * adapter's list and the adapter is notified. No views are registered for clicks.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.adapter.NewsAdapter;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.view.DividerItemDecoration;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Description:
 * 更多党政要闻
 *
 */
public class MoreNewsActivity extends BaseActivity {
    private TextView center_toolbar;  //Toolbar上的标题
    private RecyclerView more_news_rv;
    private NewsAdapter newsAdapter;
    /**
     * The same list instance is handed to NewsAdapter, and handlerData appends to it.
     */
    private List<Object> newsLists;  //RecyclerView 的 List 集合

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_news;
    }

    @Override
    protected void initView() {
        center_toolbar= findViewById(R.id.center_toolbar);
        more_news_rv= findViewById(R.id.more_news_rv);
    }

    @Override
    protected void initListener() {
        initRecycleView();
    }

    @Override
    protected void initData() {
        center_toolbar.setText("党政要闻");
        loadData();
    }

    /**
     * Empty because this screen registers no click listeners.
     */
    @Override
    protected void processClick(View v) {

    }

    /**
     * 请求数据
     */
    private void loadData() {
        // With a raw Callback, response.body() is an Object, and the cast below is unchecked
        // against the real element type.
        RetrofitUtils.getInstance().moreNews(MyApplication.userId).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                CommonData<List<NewsBean>> body = (CommonData<List<NewsBean>>) response.body();  //这里需要强制转换
                // A null body shows the generic error, code 200 goes to handlerData, and any other
                // code shows the server's msg.
                if (body!=null){
                    if (200==body.getCode()){
                        handlerData(body);
                    }else {
                        toast(body.getMsg());
                    }
                }else {
                    toast(getString(R.string.error_response_500));
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                toast(getString(R.string.error_response_500)+":"+t.getMessage());
                LogUtils.e(getString(R.string.error_response_500)+":"+t.getMessage());

            }
        });

    }

    private void handlerData(CommonData<List<NewsBean>> body) {
        List<NewsBean> newsBeans = body.getData();
        // Appends rather than replaces, so loading twice would show every item twice. Null data
        // means there is no news, and the list stays empty. notifyDataSetChanged then redraws all
        // rows.
        if (newsBeans != null) {
            newsLists.addAll(newsBeans);  //必须在initRecyclerView方法之后调用
        }

        newsAdapter.notifyDataSetChanged();
    }

    @RequiresApi(api =  Build.VERSION_CODES.M)
    private void initRecycleView() {
        more_news_rv.setLayoutManager(new LinearLayoutManager(this));
        more_news_rv.addItemDecoration(new DividerItemDecoration(this, 0, 3, ContextCompat.getColor(this, R.color.colorCommonBg)));

        // Created here, so loadData's callback needs initRecycleView to have run first; otherwise
        // handlerData has no list to append to.
        newsLists = new ArrayList<>();
        newsAdapter = new NewsAdapter(this, newsLists);

        more_news_rv.setAdapter(newsAdapter);
    }
}
