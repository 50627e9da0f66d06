/*
 * Reserves a gap after each item and paints a filled bar of the given colour into it: below items
 * when orientation is 0, to their right otherwise. getItemOffsets and onDraw use the same height,
 * so the bar exactly fills the reserved gap.
 */
package gov.mivilix.sunshinepartybuilding.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分割线：orientation 为 0 时在每行下方画横线，否则在每列右侧画竖线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    /**
     * Thickness in pixels, used both as the reserved offset and as the painted bar size.
     */
    private int height;
    private Paint paint;

    public DividerItemDecoration(Context context, int orientation, int height, int color) {
        this.orientation = orientation;
        this.height = height;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            // For example, a height of 2 adds a 2 px gap under every item, including the last.
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, height, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints beneath the items and covers only the children currently attached to the
        // RecyclerView.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                // Fills from the child's bottom edge down by height; for example, bottom 100 and
                // height 2 fill 100 to 102.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + height, child.getBottom(), paint);
            }
        }
    }
}
