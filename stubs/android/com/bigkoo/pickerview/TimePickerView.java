/*
 * setDate() keeps a copy of the given Calendar, so later changes to the caller's object do not
 * move the dialog's starting day; show() builds a new dialog on every call.
 */
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Stand-in for the Android-PickerView library's TimePickerView: shows the platform's
 * DatePickerDialog (year, month, day) and reports the chosen day at midnight.
 */
public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private Calendar date = Calendar.getInstance();

    TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void setDate(Calendar date) {
        if (date != null) this.date = (Calendar) date.clone();
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, day) -> {
            if (builder.listener != null) {
                builder.listener.onTimeSelect(new GregorianCalendar(year, month, day).getTime(), view);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The dialog handles its own buttons: positive reports the date, negative cancels.
        if (builder.submitText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.submitText, dialog);
        if (builder.cancelText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.cancelText, dialog);
        dialog.show();
    }

    /** Text size, wheel types and labels concern only the library's own wheels and are ignored. */
    public static class Builder {
        final Context context;
        final OnTimeSelectListener listener;
        String cancelText;
        String submitText;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
