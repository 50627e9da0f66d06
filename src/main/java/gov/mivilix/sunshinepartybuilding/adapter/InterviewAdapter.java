/*
 * Binds visit records into list rows showing title, author nickname, formatted time and place.
 * Tapping a row opens the visit detail screen and passes it the whole record. The list is held by
 * reference, and each element is cast to InterviewBean when its row is bound.
 */
package gov.mivilix.sunshinepartybuilding.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.bean.InterviewBean;
import gov.mivilix.sunshinepartybuilding.ui.activity.InterviewDetailActivity;
import gov.mivilix.sunshinepartybuilding.utils.Utils;

import java.util.List;

/**
 * 连心走访列表；点击打开走访详情
 */
public class InterviewAdapter extends RecyclerView.Adapter<InterviewAdapter.InterviewHolder> {
    private Context context;
    private List<Object> interviewsLists;

    public InterviewAdapter(Context context, List<Object> interviewsLists) {
        this.context = context;
        this.interviewsLists = interviewsLists;
    }

    @Override
    public InterviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InterviewHolder(LayoutInflater.from(context).inflate(R.layout.item_interview, parent, false));
    }

    @Override
    public void onBindViewHolder(InterviewHolder holder, int position) {
        // Declared final so the click listener below captures the record for this bind; when the
        // holder is recycled, the next bind replaces both the text and the listener.
        final InterviewBean interviewBean = (InterviewBean) interviewsLists.get(position);
        holder.item_interview_tv_title.setText(interviewBean.getTitle());
        holder.item_interview_tv_user.setText(interviewBean.getNickname());
        // The stored time is in seconds; multiplying by 1000L gives milliseconds in long
        // arithmetic, e.g. 1500000000 becomes 1500000000000 before formatting, with no int
        // overflow.
        holder.item_interview_tv_time.setText(Utils.formatDate(interviewBean.getInputtime() * 1000L));
        holder.item_interview_tv_address.setText(interviewBean.getInterviewarea());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InterviewDetailActivity.class);
                // Passed as a Serializable extra, which InterviewBean supports; the key
                // "interviewBean" must match the one the receiving screen reads.
                intent.putExtra("interviewBean", interviewBean);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return interviewsLists.size();
    }

    static class InterviewHolder extends RecyclerView.ViewHolder {
        TextView item_interview_tv_title;
        TextView item_interview_tv_user;
        TextView item_interview_tv_time;
        TextView item_interview_tv_address;

        InterviewHolder(View itemView) {
            super(itemView);
            item_interview_tv_title = itemView.findViewById(R.id.item_interview_tv_title);
            item_interview_tv_user = itemView.findViewById(R.id.item_interview_tv_user);
            item_interview_tv_time = itemView.findViewById(R.id.item_interview_tv_time);
            item_interview_tv_address = itemView.findViewById(R.id.item_interview_tv_address);
        }
    }
}
