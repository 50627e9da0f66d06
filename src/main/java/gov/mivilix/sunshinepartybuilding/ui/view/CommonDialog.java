/*
 * Confirmation dialog built from a content string, an optional title and a listener. The title
 * takes effect only in onCreate, so setTitle must be called before the dialog is first shown; if
 * the title is empty, the layout's own title text stays.
 */
package gov.mivilix.sunshinepartybuilding.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;

/**
 * 确认对话框：标题、内容和确定/取消按钮。确定交给监听者处理，取消则关闭对话框
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private OnCloseListener listener;
    private String title;
    private String content;

    public CommonDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.content)).setText(content);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (listener != null) {
                    // Confirm does not dismiss the dialog. The listener receives the dialog and
                    // must close it itself, for example after its work succeeds.
                    listener.onClick(this, true);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(this, false);
                }
                // Cancel informs the listener first and then always closes the dialog.
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
