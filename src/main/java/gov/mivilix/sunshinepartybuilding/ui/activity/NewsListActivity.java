/*
 * Shows a paged news list for one category, with a four-column grid of sub-categories in a header
 * above the news rows. initData reads the category from the launching intent and requests the
 * first page. Pull-to-refresh, load-more and taps on a header item all go through loadData, which
 * asks the server for page + 1 and hands a successful reply to handlerData. The fields page and
 * catId are shared by these paths: page counts the pages already shown, and when it is 0 the next
 * reply replaces the list instead of appending to it.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.androidkun.PullToRefreshRecyclerView;
import com.androidkun.callback.PullToRefreshListener;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.adapter.ColumnAdapter;
import gov.mivilix.sunshinepartybuilding.adapter.NewsAdapter;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.CategoryBean;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.database.SecondMenuData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.view.DividerItemDecoration;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsListActivity extends BaseActivity implements PullToRefreshListener {
    private TextView center_toolbar;
    private PullToRefreshRecyclerView news_list_rv;
    private Context context = this;
    /**
     * Holds the CategoryBean items shown in the header grid. It is the same list instance that
     * catAdapter reads, so it is changed in place and never reassigned.
     */
    private List<Object> catList;//栏目列表
    private List<Object> newsLists;//新闻的列表
    private ColumnAdapter catAdapter;
    private NewsAdapter newsAdapter;
    /**
     * Number of pages already appended. Requests ask for page + 1, so 0 means the next reply is
     * the first page. It only goes up when a reply brings news.
     */
    private int page = 0;//页码
    /**
     * Category used by refresh and load-more. A tap on a header item replaces it.
     */
    private int catId;//当前栏目id


    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_list;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        news_list_rv = findViewById(R.id.news_list_rv);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initListener() {
        initRecycleView();
    }


    @Override
    protected void initData() {
        // The intent must carry a "categoryBean" extra; without it the next line throws on null.
        CategoryBean categoryBean = (CategoryBean) getIntent().getSerializableExtra("categoryBean");
        center_toolbar.setText(categoryBean.getCatName());
        catId = categoryBean.getCatId();
        // Page 0 makes handlerData clear the list and end the refresh indicator rather than
        // append.
        page = 0;
        loadData(catId);
        LogUtils.e("catId:" + catId);
    }

    @Override
    protected void processClick(View v) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initRecycleView() {
        //创建默认的线性LayoutManager
        news_list_rv.setLayoutManager(new LinearLayoutManager(context));
        news_list_rv.addItemDecoration(new DividerItemDecoration(context, 0, 3, ContextCompat.getColor(context, R.color.colorCommonBg)));
        //创建并设置Adapter
        newsLists = new ArrayList<>();
        //创建头布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_news_header, null);
        //获得头布局的控件
        RecyclerView item_news_header_rv = view.findViewById(R.id.item_news_header_rv);
        item_news_header_rv.setLayoutManager(new GridLayoutManager(context, 4));
        catList = new ArrayList<>();
        catAdapter = new ColumnAdapter(context, catList);
        item_news_header_rv.setAdapter(catAdapter);

        // Switching category resets page to 0 so the reply replaces the old category's news
        // instead of being appended after it.
        catAdapter.setOnItemClickListener(new ColumnAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CategoryBean catBean = (CategoryBean) catList.get(position);
                catId = catBean.getCatId();
                page = 0;
                loadData(catId);
            }
        });

        newsAdapter = new NewsAdapter(context, newsLists);
        newsAdapter.setHeaderView(view);
        news_list_rv.setAdapter(newsAdapter);
        news_list_rv.setPullRefreshEnabled(true);//启用下拉刷新功能
        news_list_rv.setLoadingMoreEnabled(true);//启用加载更多功能
        news_list_rv.displayLastRefreshTime(true);
        // The activity is the listener, so pulling calls onRefresh and scrolling to the end calls
        // onLoadMore.
        news_list_rv.setPullToRefreshListener(this);
    }

    private void loadData(int catId) {
        // Asks for the page after the last one shown: after two pages have loaded, page is 2 and
        // the request is for page 3. The callback is raw, so the body is cast below.
        RetrofitUtils.getInstance().submenu(MyApplication.userId, catId, page + 1).enqueue(new Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call call, Response response) {
                CommonData<SecondMenuData> body = (CommonData<SecondMenuData>) response.body();
                LogUtils.e("body:" + body);
                // A null body shows the generic error.
                if (body != null) {
                    // Only code 200 counts as success; any other code shows the server's message
                    // and ends both indicators.
                    if (200 == body.getCode()) {
                        handlerData(body);
                    } else {
                        loadFailed(body.getMsg());
                    }
                } else {
                    loadFailed(getString(R.string.error_response_500));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadFailed(getString(R.string.error_response_500) + ":" + t.getMessage());
                LogUtils.e(getString(R.string.error_response_500) + ":" + t.getMessage());
            }
        });
    }

    /**
     * A request that brought no page: its refresh or load-more indicator is ended, so the next
     * pull or scroll asks again, and the reason is shown.
     */
    private void loadFailed(String msg) {
        news_list_rv.setRefreshComplete();
        news_list_rv.setLoadMoreComplete();
        toast(msg);
    }

    private void handlerData(CommonData<SecondMenuData> body) {
        // The category grid is replaced only when the reply has categories, so a reply without
        // them keeps the previous grid.
        List<CategoryBean> catgory = body.getData().getCatgory();
        if (catgory != null && catgory.size() != 0) {
            catList.clear();
            catList.addAll(catgory);
            catAdapter.notifyDataSetChanged();
        }
        List<NewsBean> news = body.getData().getNews();
        // A first page clears the old rows, ends the refresh indicator and turns load-more back
        // on, since an earlier empty page may have turned it off.
        if (page == 0) {
            newsLists.clear();
            news_list_rv.setRefreshComplete();
            news_list_rv.setLoadingMoreEnabled(true);
        } else {
            news_list_rv.setLoadMoreComplete();
        }
        // A non-empty list is appended and advances page, e.g. a first reply with 10 items leaves
        // page at 1. An empty list leaves page unchanged and turns load-more off until the next
        // refresh or category change.
        if (news != null && !news.isEmpty()) {
            page++;
            newsLists.addAll(news);
            newsAdapter.notifyDataSetChanged();
        } else {
            toast("没有更多");
            // The adapter is still notified, because the page-0 branch may have just emptied the
            // list.
            newsAdapter.notifyDataSetChanged();
            news_list_rv.setLoadingMoreEnabled(false);
        }


    }

    @Override
    public void onRefresh() {
        // Restarting at page 0 makes the reply replace the whole list.
        page = 0;
        loadData(catId);
    }

    @Override
    public void onLoadMore() {
        // page is left as is, so the request asks for the page after the last one loaded.
        loadData(catId);
    }
}
