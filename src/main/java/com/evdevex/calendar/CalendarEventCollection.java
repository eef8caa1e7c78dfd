package com.evdevex.calendar;

/**
 * The events SfCalendar shows: its data source. Adding, removing or
 * replacing an event redraws the calendar that shows them.
 */
public class CalendarEventCollection extends
		ObservableArrayList<CalendarInlineEvent> {
}
