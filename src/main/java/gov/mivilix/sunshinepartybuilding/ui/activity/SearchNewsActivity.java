/*
 * Search screen for news: a keyword is typed and the keyboard's action key sends it, together with
 * the user id, to the server. Matching NewsBean items replace the list shown by a NewsAdapter. A
 * clear icon is visible only while the box holds text and empties it when tapped. The exit text
 * closes the screen.
 */
package gov.mivilix.sunshinepartybuilding.ui.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.adapter.NewsAdapter;
import gov.mivilix.sunshinepartybuilding.application.MyApplication;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.service.RetrofitUtils;
import gov.mivilix.sunshinepartybuilding.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchNewsActivity extends BaseActivity {
    private Context context = this;
    private EditText search_et_content;
    private TextView search_tv_exit;
    private ImageView search_iv_clear;
    private RecyclerView search_rv;
    /**
     * The same list instance is given to the adapter, so results are swapped in place rather than
     * by assigning a new list.
     */
    private List<Object> mList;
    private NewsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_news;
    }

    @Override
    protected void initView() {
        search_et_content = findViewById(R.id.search_et_content);
        search_tv_exit = findViewById(R.id.search_tv_exit);
        search_iv_clear = findViewById(R.id.search_iv_clear);
        search_rv = findViewById(R.id.search_rv);
    }

    @Override
    protected void initListener() {
        initRecycleView();
        search_tv_exit.setOnClickListener(this);
        search_iv_clear.setOnClickListener(this);
        search_et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible exactly while the box has text, including after
                // setText("") from the clear icon.
                if (s.length() > 0) {
                    search_iv_clear.setVisibility(View.VISIBLE);
                } else {
                    search_iv_clear.setVisibility(View.GONE);
                }
            }
        });
        search_et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for an empty keyword, which consumes the action. After
                // starting a search it returns false, so the default handling of the action still
                // runs.
                boolean consumed = false;
                String keyword = v.getText().toString().trim();
                // The keyword is trimmed first, so input of only spaces counts as empty and is not
                // sent.
                if (TextUtils.isEmpty(keyword)) {
                    toast("搜索内容不能为空!");
                    consumed = true;
                } else {
                    startSearchNews(keyword);
                }
                return consumed;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv_clear:
                // Emptying the text also triggers afterTextChanged, which hides the clear icon.
                // The results already shown stay.
                search_et_content.setText("");
                break;

            case R.id.search_tv_exit:
                finish();
                break;
            default:
                break;
        }
    }

    private void initRecycleView() {
        search_rv.setLayoutManager(new LinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new NewsAdapter(context, mList);
        search_rv.setAdapter(adapter);
    }

    /**
     * 开始搜索新闻
     */
    private void startSearchNews(String keyword) {
        // The callback is raw, so the body is cast to a result list of NewsBean.
        RetrofitUtils.getInstance().search(MyApplication.userId, keyword).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                @SuppressWarnings("unchecked")
                CommonData<List<NewsBean>> body = (CommonData<List<NewsBean>>) response.body();
                LogUtils.e(String.valueOf(body));
                // A null body shows nothing and leaves the current results as they are.
                if (body != null) {
                    if (200 == body.getCode()) {
                        handlerData(body);
                    } else {
                        toast(body.getMsg());
                    }
                }
            }

            // A failed request shows no message and leaves the current results unchanged.
            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    private void handlerData(CommonData<List<NewsBean>> body) {
        List<NewsBean> data = body.getData();
        // Results are replaced only when the reply has at least one item. With an empty reply the
        // previous search's results stay on screen and a "no results" toast is shown.
        if (data != null && data.size() != 0) {
            mList.clear();
            mList.addAll(data);
            adapter.notifyDataSetChanged();
        } else {
            toast("暂无搜索结果!");
        }
    }
}
