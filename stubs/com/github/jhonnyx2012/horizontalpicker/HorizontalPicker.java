/*
 * Stand-in for the HorizontalPicker date strip, which no registry serves: a row of day buttons
 * starting offset days before today. A tapped or set day is shown selected and handed to the
 * listener at 00:00 of that day.
 */
package com.github.jhonnyx2012.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;

import java.util.Date;

public class HorizontalPicker extends LinearLayout {
    private int days = 7;
    private int offset;
    private int dateSelectedColor = Color.LTGRAY;
    private DatePickerListener listener;

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setDateSelectedColor(int color) {
        dateSelectedColor = color;
    }

    public void showTodayButton(boolean show) {
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    /** Lays out one button a day. */
    public void init() {
        removeAllViews();
        DateTime first = new DateTime(new Date()).withTimeAtStartOfDay().minusDays(offset);
        for (int i = 0; i < days; i++) {
            DateTime day = first.plusDays(i);
            TextView button = new TextView(getContext());
            button.setText(day.toString("EEE\ndd"));
            button.setGravity(Gravity.CENTER);
            button.setTag(day);
            button.setOnClickListener(view -> setDate(day));
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setDate(DateTime date) {
        DateTime day = date.withTimeAtStartOfDay();
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = day.equals(getChildAt(i).getTag());
            getChildAt(i).setBackgroundColor(selected ? dateSelectedColor : Color.TRANSPARENT);
        }
        if (listener != null) listener.onDateSelected(day);
    }
}
