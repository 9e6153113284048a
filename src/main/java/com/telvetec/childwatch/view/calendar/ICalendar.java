package com.telvetec.childwatch.view.calendar;

/**
 * A tapped day: the object is the day's Calendar.
 */
public interface ICalendar {
    void onCalendarclick(Object obj);
}
