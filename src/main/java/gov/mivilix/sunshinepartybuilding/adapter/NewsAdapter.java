/*
 * Shows news rows with an optional header view in front, shifting each news index by one while a
 * header is set. headerCount drives the item count, the view type and the index mapping, so all
 * three stay consistent. Tapping a news row opens the news detail screen and passes it that
 * NewsBean.
 */
package gov.mivilix.sunshinepartybuilding.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;
import gov.mivilix.sunshinepartybuilding.ui.activity.NewsDetailActivity;
import gov.mivilix.sunshinepartybuilding.utils.Utils;

import java.util.List;

/**
 * 新闻列表，可带一个头布局；点击新闻打开详情
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NEWS = 1;
    private Context context;
    private List<Object> newsLists;
    /**
     * Null means no header. The same View instance is wrapped as the header row, so it must not
     * already be attached to another parent.
     */
    private View headerView;

    public NewsAdapter(Context context, List<Object> newsLists) {
        this.context = context;
        this.newsLists = newsLists;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Refreshes every row because adding or removing the header shifts the position of every
        // news item by one.
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and the rest are news; without one, every
        // position is news.
        return position < headerCount() ? TYPE_HEADER : TYPE_NEWS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
            // the header needs no fields.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows carry no data to bind.
        if (!(holder instanceof NewsHolder)) {
            return;
        }
        // Removes the header offset: with a header, adapter position 3 reads news index 2; without
        // one it reads index 3.
        final NewsBean newsBean = (NewsBean) newsLists.get(position - headerCount());
        NewsHolder newsHolder = (NewsHolder) holder;
        newsHolder.item_news_tv_title.setText(newsBean.getTitle());
        // inputtime is in seconds, so it is converted to milliseconds as a long before formatting.
        newsHolder.item_news_tv_time.setText(Utils.formatDate(newsBean.getInputtime() * 1000L));
        Glide.with(context).load(newsBean.getThumb()).into(newsHolder.item_news_iv_thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("newsBean", newsBean);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // For example, 10 news items plus a header give 11 rows.
        return newsLists.size() + headerCount();
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        ImageView item_news_iv_thumb;
        TextView item_news_tv_title;
        TextView item_news_tv_time;

        NewsHolder(View itemView) {
            super(itemView);
            item_news_iv_thumb = itemView.findViewById(R.id.item_news_iv_thumb);
            item_news_tv_title = itemView.findViewById(R.id.item_news_tv_title);
            item_news_tv_time = itemView.findViewById(R.id.item_news_tv_time);
        }
    }
}
