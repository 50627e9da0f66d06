/*
 * Binds comment replies into rows showing nickname, text and posting time. The rows have no click
 * handling. Each element is cast to ReplyBean at bind time, and the list is read by reference, so
 * the owner must call a notify method after changing it.
 */
package gov.mivilix.sunshinepartybuilding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.bean.ReplyBean;
import gov.mivilix.sunshinepartybuilding.utils.Utils;

import java.util.List;

/**
 * 新闻评论列表
 */
public class NewsCommentAdapter extends RecyclerView.Adapter<NewsCommentAdapter.CommentHolder> {
    private Context context;
    private List<Object> commentLists;

    public NewsCommentAdapter(Context context, List<Object> commentLists) {
        this.context = context;
        this.commentLists = commentLists;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_news_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        ReplyBean replyBean = (ReplyBean) commentLists.get(position);
        holder.item_news_comment_tv_name.setText(replyBean.getNickname());
        holder.item_news_comment_tv_content.setText(replyBean.getContent());
        // The reply time is stored in seconds; the 1000L factor turns it into milliseconds in long
        // arithmetic before formatting.
        holder.item_news_comment_tv_time.setText(Utils.formatDate(replyBean.getInputtime() * 1000L));
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so an empty list shows no rows.
        return commentLists.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        TextView item_news_comment_tv_name;
        TextView item_news_comment_tv_content;
        TextView item_news_comment_tv_time;

        CommentHolder(View itemView) {
            super(itemView);
            item_news_comment_tv_name = itemView.findViewById(R.id.item_news_comment_tv_name);
            item_news_comment_tv_content = itemView.findViewById(R.id.item_news_comment_tv_content);
            item_news_comment_tv_time = itemView.findViewById(R.id.item_news_comment_tv_time);
        }
    }
}
