/*
 * Builds an SfCalendar, fills a CalendarEventCollection with three one-hour events, hands it over
 * as the data source, turns on inline events and makes the calendar the whole content view. The
 * events fall today, two days on and five days on, all built by event from one shared day
 * Calendar.
 */
package com.evdevex.calendar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Example: an SfCalendar filling the screen, with a few events in its data source.
 */
public class CalendarExampleActivity extends Activity {
  /**
   * Holds the calendar shown.
   */
  SfCalendar calendar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    calendar = new SfCalendar(this);
    CalendarEventCollection events = new CalendarEventCollection();
    Calendar day = Calendar.getInstance();
    events.add(event("Team meeting", day, 9, 10, Color.parseColor("#FF1BA1E2")));
    // Moves the shared day forward. The event already added keeps its date because event worked on
    // a clone.
    day.add(Calendar.DATE, 2);
    events.add(event("Lunch with Ann", day, 12, 13, Color.parseColor("#FFD80073")));
    day.add(Calendar.DATE, 3);
    events.add(event("Dentist", day, 16, 17, Color.parseColor("#FF339933")));
    calendar.setDataSource(events);
    calendar.setShowEventsInline(true);
    setContentView(calendar);
  }

  /**
   * Clones the day, so the caller's Calendar is left as it was. Only the hour and minute are set,
   * so seconds and milliseconds keep the day's values. The end is a clone of the start with the
   * end hour, so 12 and 13 give 12:00 to 13:00 on that day.
   */
  static CalendarInlineEvent event(String subject, Calendar day, int startHour, int endHour, int color) {
    Calendar start = (Calendar) day.clone();
    start.set(Calendar.HOUR_OF_DAY, startHour);
    start.set(Calendar.MINUTE, 0);
    Calendar end = (Calendar) start.clone();
    end.set(Calendar.HOUR_OF_DAY, endHour);
    CalendarInlineEvent event = new CalendarInlineEvent();
    event.setSubject(subject);
    event.setStartTime(start);
    event.setEndTime(end);
    event.setColor(color);
    return event;
  }
}
