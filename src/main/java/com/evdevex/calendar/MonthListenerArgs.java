package com.evdevex.calendar;

import java.util.Calendar;

/**
 * The months before and after a month change.
 */
public class MonthListenerArgs {
	private Calendar oldValue;
	private Calendar newValue;

	/**
	 * Holds the given Calendars themselves, so changing one here changes the caller's.
	 */
	public MonthListenerArgs(Calendar oldValue, Calendar newValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Calendar getOldValue() {
		return oldValue;
	}

	public Calendar getNewValue() {
		return newValue;
	}
}
