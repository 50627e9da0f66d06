/*
 * setPicker() turns each option into a label with String.valueOf, and show() builds a new dialog
 * from the Builder's context, listener and cancel text on every call.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android-PickerView library's OptionsPickerView: one list of options in the
 * platform's AlertDialog; picking item i reports onOptionsSelect(i, 0, 0, null).
 */
public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    private final Builder builder;
    private final List<String> labels = new ArrayList<>();

    OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<?> options) {
        labels.clear();
        if (options != null) {
            for (Object o : options) labels.add(String.valueOf(o));
        }
    }

    public void show() {
        new AlertDialog.Builder(builder.context)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    if (builder.listener != null) builder.listener.onOptionsSelect(which, 0, 0, null);
                })
                .setNegativeButton(builder.cancelText != null ? builder.cancelText
                        : builder.context.getString(android.R.string.cancel), null)
                .show();
    }

    /** Linkage and text size concern only the library's wheels; a tap on an item needs no submit. */
    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        String cancelText;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLinkage(boolean linkage) {
            return this;
        }

        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
