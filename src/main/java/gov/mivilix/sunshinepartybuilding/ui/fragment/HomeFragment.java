/*
 * Builds the home tab: a banner carousel, two top category tiles, a grid of category cells and a
 * news list, all filled from one index request for the current user. initListener sets up the
 * banner, the grid adapter and the news list and registers a broadcast receiver. initData then
 * resets the grid to its two local cells and starts the request, and handleData spreads the answer
 * across the widgets. data is shared by initData and handleData: local cells stay at the end and
 * server categories are inserted ahead of them, so grid positions line up with categoryBeanList
 * indexes.
 */
package gov.mivilix.sunshinepartybuilding.ui.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.adapter.NewsAdapter;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.BannerBean;
import gov.mivilix.sunshinepartybuilding.bean.CategoryBean;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.database.HomeData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.activity.ADActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.MoreNewsActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.NewsListActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.SearchNewsActivity;
import gov.mivilix.sunshinepartybuilding.ui.activity.SecretaryMailboxActivity;
import gov.mivilix.sunshinepartybuilding.ui.view.DividerItemDecoration;
import gov.mivilix.sunshinepartybuilding.utils.GlideImageLoader;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment {

    /**
     * Taken in initView and used for intents, Glide and the receiver registration, so every later
     * method relies on initView having run.
     */
    private Context context = null;

    private TextView center_toolbar;
    private ImageView center_toolbar_icon;
    private ImageView right_toolbar;
    private Banner home_banner;
    private LinearLayout home_ll_mivilix;
    private LinearLayout home_ll_substrate;
    private ImageView home_iv_mivilix_icon;
    private TextView home_tv_mivilix_name;
    private ImageView home_iv_jiceng_icon;
    private TextView home_tv_jiceng_name;
    private GridView home_gv_column;

    // 网络请求返回片区列表对象
    private List<CategoryBean> categoryBeanList;
    // 网络请求返回的Banner对象
    private List<BannerBean> banners;
    /**
     * Created in initColumn over data. initData and handleData call notifyDataSetChanged on it, so
     * initListener must run before either of them.
     */
    private SimpleAdapter columnAdapter;
    /**
     * Each map holds an "icon" and a "name". The icon is a drawable id for local cells and an
     * image address String for server cells.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    /**
     * Parallel to names by index. initData uses only the last two pairs (indexes 10 and 11), which
     * give the mailbox cell and the coming-soon cell.
     */
    private int[] icons = {
            R.mipmap.ic_home_item1, R.mipmap.ic_home_item2, R.mipmap.ic_home_item3,
            R.mipmap.ic_home_item4, R.mipmap.ic_home_item5, R.mipmap.ic_home_item6,
            R.mipmap.ic_home_item7, R.mipmap.ic_home_item9, R.mipmap.ic_home_item10,
            R.mipmap.ic_home_item11, R.mipmap.ic_home_item8, R.mipmap.ic_home_item12};

    private String[] names = {"中央精神", "思想组织", "制度作风", "反腐倡廉", "党务工作", "党委通知",
            "时代先锋", "党务公开", "政务公开", "财务公开", "书记信箱", "敬请期待"};


    /**
     * Holds one local drawable, so the carousel has a slide to show before the server answers.
     */
    private List<Object> images;
    private RecyclerView home_rv_news;
    private NewsAdapter newsAdapter;
    /**
     * handleData clears and refills this same instance rather than replacing it, then notifies
     * newsAdapter.
     */
    private List<Object> newsLists;
    private LinearLayout home_ll_more_news;

    // 网络请求返回的头部两个栏目数据
    private List<CategoryBean> categorytop;
    /**
     * The "gov.mivilix.app.update.news" broadcast reruns initData, which resets the local grid
     * cells and reloads everything from the server.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {

        // 上下文
        context = getContext();

        center_toolbar = findViewById(R.id.center_toolbar);
        center_toolbar_icon = findViewById(R.id.center_toolbar_icon);
        right_toolbar = findViewById(R.id.right_toolbar);

        // 图片轮播控件
        home_banner = findViewById(R.id.home_banner);

        // 头部两个片区
        home_ll_mivilix = findViewById(R.id.home_ll_mivilix);
        home_ll_substrate = findViewById(R.id.home_ll_substrate);
        home_iv_mivilix_icon = findViewById(R.id.home_iv_mivilix_icon);
        home_tv_mivilix_name = findViewById(R.id.home_tv_mivilix_name);
        home_iv_jiceng_icon = findViewById(R.id.home_iv_jiceng_icon);
        home_tv_jiceng_name = findViewById(R.id.home_tv_jiceng_name);

        // 网格控件
        home_gv_column = findViewById(R.id.home_gv_column);
        home_rv_news = findViewById(R.id.home_rv_news);
        home_ll_more_news = findViewById(R.id.home_ll_more_news);

    }

    /**
     * The order matters here: initColumn creates columnAdapter, which initData needs, and once the
     * receiver is registered a broadcast can call initData at any time.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initListener() {

        // 显示中间Icon控件
        center_toolbar_icon.setVisibility(View.VISIBLE);

        // 显示右边搜索控件
        right_toolbar.setVisibility(View.VISIBLE);
        right_toolbar.setOnClickListener(this);

        // 头部两个片区
        home_ll_mivilix.setOnClickListener(this);
        home_ll_substrate.setOnClickListener(this);
        home_ll_more_news.setOnClickListener(this);

        // 初始化轮播图片
        initBanner();

        // 初始化加载栏目
        initColumn();

        // 初始化新闻控件
        initRecycleView();

        //实例化过滤器并设置要过滤的广播
        IntentFilter filter = new IntentFilter("gov.mivilix.app.update.news");
        //注册广播
        context.registerReceiver(receiver, filter);

    }

    @Override
    protected void initData() {

        // 加载栏目，如果有需求，更改数据
        data.clear();
        // Starting at length minus 2 copies only the last two icon/name pairs. Clearing first
        // means a rerun keeps exactly these two cells; for example, 11 cells from an earlier load
        // shrink to 2 until the new answer arrives.
        for (int i = icons.length - 2; i < icons.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("icon", icons[i]);
            map.put("name", names[i]);
            data.add(map);
        }
        columnAdapter.notifyDataSetChanged();

        // 读取所有网络数据
        loadAllData();
    }

    @Override
    protected void processClick(View v) {

        switch (v.getId()) {

            // The two top tiles map to categorytop indexes 0 and 1.
            case R.id.home_ll_mivilix:
                startNewsList(0);
                break;

            case R.id.home_ll_substrate:
                startNewsList(1);
                break;

            case R.id.home_ll_more_news:
                startActivity(new Intent(context, MoreNewsActivity.class));
                break;

            case R.id.right_toolbar:

                Intent intent = new Intent(context, SearchNewsActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initListener. Both use the context taken in initView.
        super.onDestroy();
        //销毁时取消注册广播
        context.unregisterReceiver(receiver);
    }

    /**
     * Asks the index endpoint for the user's home data. The isAdded checks stop a late answer from
     * touching views or calling getString after the fragment has been detached, where getString
     * would throw.
     */
    private void loadAllData() {

        RetrofitUtils.getInstance().index(MyApplication.userId).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                // 用户已离开，不再更新界面
                if (!isAdded()) {
                    return;
                }

                CommonData<HomeData> body = (CommonData<HomeData>) response.body();
                LogUtils.e("body:" + body);
                if (null != body) {

                    // 接口返回成功
                    if (200 == body.getCode()) {

                        // 处理数据
                        handleData(body);

                    } else {
                        toast(body.getMsg());
                    }
                } else {
                    toast(getString(R.string.error_response_500));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (!isAdded()) {
                    return;
                }

                toast(getString(R.string.error_response_500) + t.getMessage());
                LogUtils.e(getString(R.string.error_response_500) + t.getMessage());
            }
        });
    }

    // 加载展示Banner控件
    private void initBanner() {

        // 加载本地图片作为初始图
        images = new ArrayList();
        // A drawable id, shown as the only slide until handleData swaps in the server image
        // addresses.
        images.add(R.mipmap.banner1);

        // 设置Banner控件
        home_banner.setImageLoader(new GlideImageLoader());
        home_banner.setImages(images);
        home_banner.setBannerAnimation(Transformer.Default);
        home_banner.setDelayTime(3000);
        home_banner.setIndicatorGravity(7);
        home_banner.start();

        // 设置回调
        home_banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                // 网络数据未加载时只显示本地图片，无可跳转的对象
                if (banners == null || position >= banners.size()) {
                    return;
                }

                // 这里可以点击跳转Banner点击链接
                Intent intent = new Intent(context, ADActivity.class);
                // Sends the whole BannerBean at the clicked position as an extra, so click
                // positions must match the order of the slides.
                intent.putExtra("bannerBean", banners.get(position));
                startActivity(intent);

            }
        });
    }

    // 初始化显示栏目控件
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initColumn() {

        // The method is annotated for API 21 but keeps the runtime check, so on older devices only
        // this step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 禁止滑动事件
            home_gv_column.setNestedScrollingEnabled(false);
        }
        // 控件不设置焦点，确保事件落到ScrollView
        home_gv_column.setFocusable(false);

        // 设置适配器
        int res = R.layout.item_home_column;// 条目布局
        String[] from = {"icon", "name"};// 与来自的数据源对应
        int[] to = {R.id.item_home_column_icon, R.id.item_home_column_name};// 与from对应
        // SimpleAdapter calls the int overload for Integer values and the String overload
        // otherwise. Local cells therefore show drawable resources, and server cells load their
        // image address through Glide.
        columnAdapter = new SimpleAdapter(getContext(), data, res, from, to) {

            @Override
            public void setViewImage(ImageView v, int value) {
                if (v instanceof ImageView) {
                    v.setImageResource(value);
                }
            }

            @Override
            public void setViewImage(ImageView v, String value) {
                if (v instanceof ImageView) {
                    // 网络图片使用Glide加载
                    Glide.with(context).load(value).into(v);
                }
            }
        };
        home_gv_column.setAdapter(columnAdapter);

        home_gv_column.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView name = view.findViewById(R.id.item_home_column_name);

                // The last visible cell is treated as the coming-soon cell. With 9 server
                // categories the grid holds 11 cells: position 9 is the mailbox and position 10
                // shows the toast.
                if (home_gv_column.getLastVisiblePosition() == position) {
                    toast("敬请期待");
                } else {
                    // Other cells pass their shown name and position. The position indexes
                    // categoryBeanList because server cells come first in data.
                    startNewsList(name.getText().toString(), position);
                }
            }
        });
    }

    // 初始化显示新闻控件
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initRecycleView() {

        // 禁止滑动事件
        home_rv_news.setNestedScrollingEnabled(false);
        // 控件不设置焦点，确保事件落到ScrollView
        home_rv_news.setFocusable(false);

        home_rv_news.setLayoutManager(new LinearLayoutManager(getContext()));
        home_rv_news.addItemDecoration(new DividerItemDecoration(
                getContext(), 0, 3, ContextCompat.getColor(getContext(), R.color.colorCommonBg)));

        newsLists = new ArrayList<>();

        newsAdapter = new NewsAdapter(getActivity(), newsLists);
        home_rv_news.setAdapter(newsAdapter);

    }

    /**
     * Chooses the screen by the cell's name. The mailbox opens SecretaryMailboxActivity with the
     * name as its title extra. Any other name opens NewsListActivity for the category at the same
     * position, which needs handleData to have filled categoryBeanList.
     */
    private void startNewsList(String columnName, int position) {

        Intent intent;
        if ("书记信箱".equals(columnName)) {

            intent = new Intent(context, SecretaryMailboxActivity.class);
            intent.putExtra("columnName", columnName);

        } else {

            intent = new Intent(context, NewsListActivity.class);
            CategoryBean categoryBean = categoryBeanList.get(position);
            intent.putExtra("categoryBean", categoryBean);

        }

        startActivity(intent);
    }

    /**
     * Overload for the two top tiles: the position is index 0 or 1 into categorytop. Nothing
     * happens before the first successful load.
     */
    private void startNewsList(int position) {
        // 网络数据未加载时无可跳转的栏目
        if (categorytop == null) {
            return;
        }
        Intent intent = new Intent(context, NewsListActivity.class);
        CategoryBean categoryBean = categorytop.get(position);
        intent.putExtra("categoryBean", categoryBean);
        startActivity(intent);
    }

    /**
     * Runs only for a code-200 answer. It reads indexes 0 and 1 of categorytop, so the answer must
     * carry at least two top categories.
     */
    private void handleData(CommonData<HomeData> body) {

        // 更新轮播图片
        banners = body.getData().getBanner();
        List<String> imgs = new ArrayList<>();
        // The carousel switches to the server image addresses in the same order as banners, so a
        // click position maps to the matching BannerBean.
        for (BannerBean bean : banners) {
            imgs.add(bean.getImg());
        }
        home_banner.update(imgs);

        // 第一和第二两个栏目的Icon和名字
        categorytop = body.getData().getCategorytop();
        // 加载栏目图标，使用第三方网络工具Glide
        Glide.with(context)
                .load(categorytop.get(0).getImage())
                .into(home_iv_mivilix_icon);
        home_tv_mivilix_name.setText(categorytop.get(0).getCatName());

        // 加载栏目图标，使用第三方网络工具Glide
        Glide.with(context)
                .load(categorytop.get(1).getImage())
                .into(home_iv_jiceng_icon);
        home_tv_jiceng_name.setText(categorytop.get(1).getCatName());

        // 中间栏目更新
        categoryBeanList = body.getData().getCategorymiddle();
        // Server cells of an earlier answer are dropped, so two answers after one initData don't
        // stack them. Inserting at index i places the server categories before the two local cells
        // that initData already added.
        data.subList(0, data.size() - 2).clear();
        for (int i = 0; i < categoryBeanList.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            CategoryBean bean = categoryBeanList.get(i);
            map.put("icon", bean.getImage());
            map.put("name", bean.getCatName());
            data.add(i, map);
        }
        // 刷新数据
        columnAdapter.notifyDataSetChanged();

        // 新闻列表
        List<NewsBean> news = body.getData().getNews();
        newsLists.clear();
        newsLists.addAll(news);
        newsAdapter.notifyDataSetChanged();

    }

}
