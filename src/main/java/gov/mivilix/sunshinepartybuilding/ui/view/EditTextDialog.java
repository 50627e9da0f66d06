/*
 * A dialog with a title, one text field and submit/cancel buttons, built with chained setters that
 * only store strings until onCreate inflates the layout and initView copies them into the views.
 * Because of that order, setter calls must come before the dialog is first created, or they have
 * no visible effect. When the dialog opens it asks for the soft keyboard. Each button click passes
 * the field and a confirm flag to an optional OnCloseListener, and the keyboard is then hidden.
 */
package gov.mivilix.sunshinepartybuilding.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import gov.mivilix.sunshinepartybuilding.R;

public class EditTextDialog extends Dialog implements View.OnClickListener{
    private EditText editText;
    private TextView titleTxt,submitTxt,cancelTxt;
    private InputMethodManager imm;
    /**
     * Only the three-argument constructor sets this, so with the other constructors the button
     * clicks only hide the keyboard.
     */
    private OnCloseListener listener;
    private Context mContext;
    private String title;
    private String positiveName;
    private String negativeName;
    /**
     * Put into the field by initView; nothing in this class assigns it, so the field starts empty.
     */
    private String content;

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public EditTextDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public EditTextDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public EditTextDialog(Context context, int themeResId, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.listener = listener;
    }

    protected EditTextDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * Chaining setter; a null or empty value keeps the title text from the layout.
     */
    public EditTextDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public EditTextDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public EditTextDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_text);

        initView();
    }

    /**
     * Looks up the views, wires both buttons to this class's onClick, then applies the stored
     * strings over the layout defaults.
     */
    private void initView() {
        editText = findViewById(R.id.content);
        titleTxt = findViewById(R.id.title);
        submitTxt = findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        // Makes the keyboard open along with the window; the explicit showSoftInput below asks for
        // it on the field as well.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,0);

        editText.setText(content);

        // A null or empty name leaves the button text from the layout unchanged.
        if(!TextUtils.isEmpty(positiveName)){
            submitTxt.setText(positiveName);
        }
        if(!TextUtils.isEmpty(negativeName)){
            cancelTxt.setText(negativeName);
        }
        if(!TextUtils.isEmpty(title)){
            titleTxt.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit does not dismiss the dialog; it only reports confirm as true and hides the
            // keyboard.
            case R.id.submit:
                if (listener != null) {
                    listener.onClick(editText, true);
                }
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                break;
            // Cancel reports confirm as false, hides the keyboard, then closes the dialog.
            case R.id.cancel:
                if (listener != null) {
                    listener.onClick(editText, false);
                }
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the EditText itself, so the listener reads the text; confirm is true for submit and
     * false for cancel.
     */
    public interface OnCloseListener {
        void onClick(EditText editText,boolean confirm);
    }
}
