/*
 * Shows a tappable title for the selected day that drops down a CalendarView popup. bindCalendar
 * must run before the title works: it creates the popup once, routes day picks back to this view
 * and sets the title's click handler. Picking a day not later than now dismisses the popup and
 * calls selectDay, which stores the day and runs the CalendarListener handler. The arrow icon
 * points up while the popup shows and down once it is dismissed.
 */
package com.telvetec.childwatch.view.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.Calendar;

public class CalendarTitleView extends LinearLayout {
    /**
     * The selected day. initView sets it to midnight today, and selectDay and setCurrDay replace
     * it with the caller's Calendar object itself.
     */
    public Calendar mCalerdar;
    public Context mContext;
    public ICalendar calendarListener;
    private LinearLayout titleLayout;
    private TextView calendarTitle;
    private ImageView stateImage;
    private CalendarView calendarView;
    private PopupWindow popup;
    /**
     * When false, a tap on the title shows an error toast instead of the calendar.
     */
    private boolean expandFlag = true;
    /**
     * The handler selectDay runs after storing the day; it is built before the constructor body
     * runs.
     */
    private OnClickListener clickListener = new CalendarListener(this);

    public CalendarTitleView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public CalendarTitleView(Context context, AttributeSet set) {
        super(context, set);
        this.mContext = context;
        initView();
    }

    /**
     * Maps a Calendar.DAY_OF_WEEK value to the week prefix plus that day's string; values outside
     * SUNDAY to SATURDAY give an empty title.
     */
    private String weekTitle(int week) {
        String title = "";
        Resources res = mContext.getResources();
        String weekPrefix = res.getString(R.string.common_week_s);
        switch (week) {
            case Calendar.SUNDAY:
                title = weekPrefix + res.getString(R.string.common_week_0);
                break;
            case Calendar.MONDAY:
                title = weekPrefix + res.getString(R.string.common_week_1);
                break;
            case Calendar.TUESDAY:
                title = weekPrefix + res.getString(R.string.common_week_2);
                break;
            case Calendar.WEDNESDAY:
                title = weekPrefix + res.getString(R.string.common_week_3);
                break;
            case Calendar.THURSDAY:
                title = weekPrefix + res.getString(R.string.common_week_4);
                break;
            case Calendar.FRIDAY:
                title = weekPrefix + res.getString(R.string.common_week_5);
                break;
            case Calendar.SATURDAY:
                title = weekPrefix + res.getString(R.string.common_week_6);
                break;
        }
        return title;
    }

    public void setTitle() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        String title = "";
        // Any time before midnight today counts as past and gets the weekday plus zero-padded
        // month and day. MONTH is zero-based, hence the +1, so month index 2 and day 5 format as
        // 03-05. Today or later shows the today text.
        if (mCalerdar.getTimeInMillis() < todayStart.getTimeInMillis()) {
            title = String.format("%s %02d-%02d", weekTitle(mCalerdar.get(Calendar.DAY_OF_WEEK)),
                    mCalerdar.get(Calendar.MONTH) + 1, mCalerdar.get(Calendar.DATE));
        } else {
            title = mContext.getString(R.string.navi_bar_text_today);
        }
        calendarTitle.setText(title);
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this LinearLayout, so the lookups below search its own
        // children.
        inflater.inflate(R.layout.layout_calendar_title_view, this);
        titleLayout = (LinearLayout) this.findViewById(R.id.layout_title_item);
        calendarTitle = (TextView) this.findViewById(R.id.item_calendar_title);
        stateImage = (ImageView) this.findViewById(R.id.item_calendar_state);

        // Starts at midnight of the current day in the default time zone.
        mCalerdar = Calendar.getInstance();
        mCalerdar.set(Calendar.HOUR_OF_DAY, 0);
        mCalerdar.set(Calendar.MINUTE, 0);
        mCalerdar.set(Calendar.SECOND, 0);
        mCalerdar.set(Calendar.MILLISECOND, 0);
        mCalerdar.setTimeInMillis(mCalerdar.getTimeInMillis());
    }

    public void bindCalendar(String title, ICalendar iCalendarListener) {
        this.calendarListener = iCalendarListener;
        // The popup and CalendarView are built only on the first call; later calls only replace
        // the title and listeners. calendarView stays null until this runs.
        if (popup == null) {
            calendarView = new CalendarView(mContext);
            calendarView.setOnCalendarItemClickListener(new CalendarItemListener(this));
            // The last argument makes the popup focusable, so a back press can close it, which
            // runs MDismissListener.
            popup = new PopupWindow(calendarView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.ic_titlebar_bg_transparent));

            popup.setOnDismissListener(new MDismissListener(this));
        }
        calendarTitle.setText(title);
        titleLayout.setOnClickListener(new ClickListener(this));
    }

    public void selectDay(Calendar day) {
        // The caller's Calendar is kept by reference, so later changes to it change the selected
        // day.
        mCalerdar = day;
        clickListener.onClick(titleLayout);
    }

    public void createCalendarView() {
        if (this.calendarView != null) {
            this.calendarView.initCalendar();
        }
    }

    public Calendar getCurrDay() {
        return mCalerdar;
    }

    public String getTitle() {
        return calendarTitle.getText().toString();
    }

    public void setCalendarTitleText(String s) {
        calendarTitle.setText(s);
    }

    /**
     * Needs bindCalendar first, because calendarView is null until then.
     */
    public void setCurrDay(Calendar currDay) {
        mCalerdar = currDay;
        calendarView.refreshCalendar();
        calendarView.setSelected(mCalerdar);
        setTitle();
    }

    public void setExpandFlag(boolean expandFlag) {
        this.expandFlag = expandFlag;
    }

    class CalendarItemListener implements ICalendar {
        CalendarTitleView titleView;

        CalendarItemListener(CalendarTitleView calendarTitle) {
            this.titleView = calendarTitle;
        }

        @Override
        public void onCalendarclick(Object obj) {
            Calendar now = Calendar.getInstance();
            Calendar calendar = (Calendar) obj;
            // A day later than now is ignored and the popup stays open, so future days cannot be
            // picked.
            if (now.getTimeInMillis() >= calendar.getTimeInMillis()) {
                titleView.popup.dismiss();
                titleView.selectDay(calendar);
            }
        }
    }

    class MDismissListener implements PopupWindow.OnDismissListener {
        CalendarTitleView titleView;

        MDismissListener(CalendarTitleView calendarTitle) {
            this.titleView = calendarTitle;
        }

        @Override
        public void onDismiss() {
            // Runs on every dismissal, whether from a pick or otherwise, so the arrow points down
            // again once the popup closes.
            titleView.stateImage.setImageResource(R.mipmap.titlebar_arrow_down);
        }
    }

    class ClickListener implements OnClickListener {
        CalendarTitleView titleView;

        ClickListener(CalendarTitleView calendarTitle) {
            this.titleView = calendarTitle;
        }

        @Override
        public void onClick(View v) {
            // With the flag set but no popup yet, a tap does nothing.
            if (titleView.expandFlag && titleView.popup != null) {
                Calendar calendarNow = Calendar.getInstance();
                Calendar calendar2013July1 = Calendar.getInstance();//设置起始时间
                // Time of day is taken from now. A device clock set earlier than this shows an
                // error instead of the calendar.
                calendar2013July1.set(2013, Calendar.JULY, 1);
                if (calendarNow.getTimeInMillis() < calendar2013July1.getTimeInMillis()) {
                    ToastUtils.showShortToast(titleView.mContext, R.string.system_time_error);
                } else {
                    // A tap while the popup is showing does nothing. Otherwise the calendar is
                    // refreshed and marked with the selected day, then dropped just below the
                    // title.
                    if (!titleView.popup.isShowing()) {
                        titleView.calendarView.refreshCalendar();
                        titleView.calendarView.setSelected(titleView.mCalerdar);
                        titleView.popup.setAnimationStyle(R.style.Animation_dropdown_Calendar);
                        titleView.stateImage.setImageResource(R.mipmap.titlebar_arrow_up);
                        titleView.popup.showAsDropDown(v, 0, 1);
                    }
                }
            } else if (!titleView.expandFlag) {
                // Shown whenever the flag is off, whether or not a popup exists.
                ToastUtils.showShortToast(titleView.mContext, R.string.single_screen_mode_switch_on_error);
            }
        }
    }
}
