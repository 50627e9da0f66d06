/*
 * Shows one news item passed in the "newsBean" Serializable extra. A WebView loads its url, and a
 * RecyclerView lists the comments fetched for it. The user can post a comment from the text box
 * below. Fetching and posting both use the key "content_<catid>-<id>", built from the same bean.
 * Each time a page finishes loading, the activity sends a broadcast with action
 * "gov.mivilix.app.update.news". initListener prepares the list and WebView settings, and initData
 * reads the extra and starts both loads.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.adapter.NewsCommentAdapter;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;
import gov.mivilix.sunshinepartybuilding.bean.ReplyBean;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.ui.view.DividerItemDecoration;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;
import gov.mivilix.sunshinepartybuilding.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsDetailActivity extends BaseActivity {
    private Context context = this;
    private TextView center_toolbar;  //Toolbar上的标题
    private ImageView right_toolbar;
    private WebView news_detail_wv_content;
    private RecyclerView news_detail_rv;
    private EditText news_detail_et_content;
    private TextView news_detail_tv_commit;

    private NewsCommentAdapter newsCommentAdapter;
    /**
     * The same list is handed to NewsCommentAdapter, and handlerComments appends to it.
     */
    private List<Object> commentLists;
    private NewsBean newsBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initView() {
        center_toolbar = findViewById(R.id.center_toolbar);
        right_toolbar = findViewById(R.id.right_toolbar);

        news_detail_wv_content= findViewById(R.id.news_detail_wv_content);
        news_detail_rv= findViewById(R.id.news_detail_rv);
        news_detail_et_content= findViewById(R.id.news_detail_et_content);
        news_detail_tv_commit= findViewById(R.id.news_detail_tv_commit);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initListener() {
        // The submit button is the only clicked view, and processClick sends it to commitComment.
        news_detail_tv_commit.setOnClickListener(this);

        initRecycleView();
        initWebView();
    }

    @Override
    protected void initData() {
        center_toolbar.setText("详情");
        // Expects the caller to put a NewsBean under "newsBean". Both the url load and the comment
        // key depend on it.
        newsBean = (NewsBean) getIntent().getSerializableExtra("newsBean");
        news_detail_wv_content.loadUrl(newsBean.getUrl());

        //加载完成之后发送更新新闻的广播
        news_detail_wv_content.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The Intent carries only an action string and no extras, so receivers learn that
                // a page finished but not which item.
                sendBroadcast(new Intent("gov.mivilix.app.update.news"));
            }
        });
        loadCommentLists(newsBean);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.news_detail_tv_commit:
                commitComment();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initRecycleView() {
        news_detail_rv.setLayoutManager(new LinearLayoutManager(context));
        news_detail_rv.addItemDecoration(new DividerItemDecoration(context, 0, 3, ContextCompat.getColor(context, R.color.colorCommonBg)));

        commentLists = new ArrayList<>();
        newsCommentAdapter = new NewsCommentAdapter(context, commentLists);
        news_detail_rv.setAdapter(newsCommentAdapter);
    }

    private void initWebView(){
        // Not focusable, so the WebView does not take focus from the other views such as the
        // comment box.
        news_detail_wv_content.setFocusable(false);
        WebSettings webSettings = news_detail_wv_content.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //自适应屏幕
        webSettings.setJavaScriptEnabled(true);  //开启javascript脚本
        webSettings.setSupportZoom(true);  //支持缩放
    }

    /**
     * 提交评论
     */
    private void commitComment() {
        //内容不能为空
        String content = news_detail_et_content.getText().toString().trim();
        // After trim, input made only of whitespace counts as empty and nothing is sent.
        if (TextUtils.isEmpty(content)){
            toast("请输入回复内容！");
        }else {
            //提交评论。commentId=content_${catid}-${id}
            String commentId="content_"+newsBean.getCatid()+"-"+newsBean.getId();
            RetrofitUtils.getInstance().postComment(MyApplication.userId, commentId, content).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    CommonData body = (CommonData) response.body();
                    if (body!=null){
                        if (200==body.getCode()){
                            // On success only the box is cleared and the keyboard hidden. The
                            // comment list is not fetched again here.
                            toast(body.getMsg());
                            commitCommentSuccessful();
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
                }
            });
        }
    }

    private void commitCommentSuccessful() {
        //清空文本，并隐藏输入法
        news_detail_et_content.getText().clear();
        // Hides the soft keyboard through the Utils helper once the box is cleared.
        Utils.hideInputWindow(this);
    }

    private void loadCommentLists(NewsBean newsBean) {
        //加载评论. commentId=content_${catid}-${id}
        String commentId="content_"+newsBean.getCatid()+"-"+newsBean.getId();
        // Uses a raw Callback like postComment, so the body cast below is unchecked.
        RetrofitUtils.getInstance().commentLists(MyApplication.userId, commentId).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                CommonData<List<ReplyBean>> body = (CommonData<List<ReplyBean>>) response.body();
                LogUtils.e("body:"+body);
                // A null body shows the generic error, code 200 fills the list, and any other code
                // shows the server's msg.
                if (body!=null){
                    if (200==body.getCode()){
                        handlerComments(body);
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
                LogUtils.e(t.getMessage());
            }
        });
    }

    private void handlerComments(CommonData<List<ReplyBean>> body) {
        List<ReplyBean> data = body.getData();
        // Null data leaves the list empty and skips the adapter refresh. Data that is present is
        // appended, so a second load would add the rows again.
        if (data!=null){  //如果评论为空，则数据不存在
            commentLists.addAll(data);
            newsCommentAdapter.notifyDataSetChanged();
        }
    }
}
