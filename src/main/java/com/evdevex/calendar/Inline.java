package com.evdevex.calendar;

import java.util.Calendar;

/**
 * The day whose inline view is opening, handed to an inlineTappedListener.
 */
public class Inline {
	/**
	 * Listeners can read only the day; the calendar and renderer are set for code in this package.
	 */
	Calendar calendar;
	SfCalendar sfCalendar;
	ViewRenderer viewRenderer;

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setSfCalendar(SfCalendar sfCalendar) {
		this.sfCalendar = sfCalendar;
	}

	public void setViewRenderer(ViewRenderer viewRenderer) {
		this.viewRenderer = viewRenderer;
	}
}
