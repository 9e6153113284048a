/*
 * Draws a month view entirely in code: a header row with previous and next arrows, a weekday row,
 * then six rows of seven day cells. refreshCalendar fills the cells from mMonth and stores each
 * real day's midnight Calendar as that cell's tag. A tap hands a copy of the tag to the ICalendar
 * listener. setSelected and the arrows change mMonth and redraw, and only the selected day is
 * highlighted.
 */
package com.telvetec.childwatch.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

import java.util.Calendar;

/**
 * Month grid: a header with the previous and next month, the weekdays, and six weeks of days.
 * A tapped day goes to the listener as a Calendar at that day's midnight.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {
    private static final int[] WEEK = {R.string.common_week_0, R.string.common_week_1, R.string.common_week_2,
            R.string.common_week_3, R.string.common_week_4, R.string.common_week_5, R.string.common_week_6};
    private ICalendar listener;
    private Calendar mMonth;
    private Calendar mSelected;
    private TextView monthTitle;
    /**
     * Six weeks of seven cells hold every month: at most six leading blanks plus 31 days is 37
     * cells.
     */
    private TextView[] cells = new TextView[42];

    public CalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout header = row();
        TextView prev = cell(header, "<");
        monthTitle = cell(header, "");
        TextView next = cell(header, ">");
        prev.setOnClickListener(new MonthClick(-1));
        next.setOnClickListener(new MonthClick(1));
        LinearLayout week = row();
        for (int res : WEEK) {
            cell(week, context.getString(res));
        }
        for (int i = 0; i < 42; i++) {
            // A new row starts every seventh cell. Otherwise the cell goes into the last row
            // added, because the rows are appended in order after the header and weekday rows.
            LinearLayout line = i % 7 == 0 ? row() : (LinearLayout) getChildAt(getChildCount() - 1);
            cells[i] = cell(line, "");
            cells[i].setOnClickListener(this);
        }
        initCalendar();
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(LinearLayout row, String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 12, 0, 12);
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    public void setOnCalendarItemClickListener(ICalendar listener) {
        this.listener = listener;
    }

    /** Shows the current month. */
    public void initCalendar() {
        mMonth = Calendar.getInstance();
        refreshCalendar();
    }

    public void setSelected(Calendar day) {
        // Copies are taken, so later changes to the caller's Calendar don't move the selection or
        // the shown month.
        mSelected = (Calendar) day.clone();
        mMonth = (Calendar) day.clone();
        refreshCalendar();
    }

    public void refreshCalendar() {
        // Moving to the first of the month is needed so DAY_OF_WEEK gives the first column. It
        // also keeps the month arrows stepping from day 1.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        monthTitle.setText(String.format("%d-%02d", mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1));
        Calendar today = Calendar.getInstance();
        // Calendar.SUNDAY is 1, so a month starting on Sunday has offset 0. Example: a month
        // starting on Wednesday (4) has offset 3, so cells 0 to 2 are blank and cell 3 shows day
        // 1.
        int offset = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 42; i++) {
            int day = i - offset + 1;
            TextView tv = cells[i];
            // Cells before day 1 or after the last day lose their text and tag, so tapping them
            // does nothing.
            if (day < 1 || day > days) {
                tv.setText("");
                tv.setTag(null);
                tv.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            // Each day gets its own Calendar at midnight, which is the value the listener
            // receives.
            Calendar c = (Calendar) mMonth.clone();
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            tv.setText(String.valueOf(day));
            tv.setTag(c);
            // Today's midnight is earlier than now, so today stays black and only the following
            // days get the future colour.
            tv.setTextColor(getResources().getColor(c.after(today) ? R.color.calendar_future : android.R.color.black));
            // A null mSelected means no cell is highlighted. initCalendar leaves the selection
            // unchanged.
            tv.setBackgroundColor(sameDay(c, mSelected) ? getResources().getColor(R.color.calendar_today) : Color.TRANSPARENT);
        }
    }

    /**
     * Compares the year and the day of the year, so the time of day doesn't matter.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && listener != null) {
            // Hands out a clone, so the listener cannot alter the cell's tag.
            listener.onCalendarclick(((Calendar) v.getTag()).clone());
        }
    }

    private class MonthClick implements View.OnClickListener {
        private int step;

        MonthClick(int step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            // Calendar.add rolls the year over, so stepping back from January shows December of
            // the previous year.
            mMonth.add(Calendar.MONTH, step);
            refreshCalendar();
        }
    }
}
