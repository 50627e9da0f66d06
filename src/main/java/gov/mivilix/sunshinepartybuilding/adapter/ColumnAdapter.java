/*
 * Binds a list of column entries into grid items, each showing a name and an image that Glide
 * loads, and reports taps to an optional listener. The list is held by reference, so the owner
 * must call the adapter's notify methods after changing it.
 */
package gov.mivilix.sunshinepartybuilding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import gov.mivilix.sunshinepartybuilding.R;
import gov.mivilix.sunshinepartybuilding.bean.CategoryBean;

import java.util.List;

/**
 * 子栏目网格
 */
public class ColumnAdapter extends RecyclerView.Adapter<ColumnAdapter.ColumnHolder> {
    private Context context;
    private List<Object> catList;
    /**
     * Stays null until setOnItemClickListener is called; taps before that reach nothing because
     * the click handler checks for null.
     */
    private OnItemClickListener onItemClickListener;

    public ColumnAdapter(Context context, List<Object> catList) {
        this.context = context;
        this.catList = catList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ColumnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColumnHolder(LayoutInflater.from(context).inflate(R.layout.item_column, parent, false));
    }

    @Override
    public void onBindViewHolder(final ColumnHolder holder, int position) {
        // The list is typed as Object, so each element is cast here; any element that is not a
        // CategoryBean throws ClassCastException when its row is bound.
        CategoryBean categoryBean = (CategoryBean) catList.get(position);
        holder.item_column_tv_name.setText(categoryBean.getCatName());
        Glide.with(context).load(categoryBean.getImage()).into(holder.item_column_iv_icon);
        // A recycled holder gets a fresh listener on every bind, replacing the one from its
        // previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time rather than captured from the bind, so it
                    // stays correct after items move; it is NO_POSITION (-1) while the item is
                    // being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return catList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ColumnHolder extends RecyclerView.ViewHolder {
        ImageView item_column_iv_icon;
        TextView item_column_tv_name;

        ColumnHolder(View itemView) {
            super(itemView);
            item_column_iv_icon = itemView.findViewById(R.id.item_column_iv_icon);
            item_column_tv_name = itemView.findViewById(R.id.item_column_tv_name);
        }
    }
}
