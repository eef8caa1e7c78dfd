package com.evdevex.calendar;

import android.graphics.Color;

import java.util.Calendar;

/**
 * One event of the data source: shown as a mark in its days' cells and as a
 * row of the inline list of its days.
 */
public class CalendarInlineEvent {
	/**
	 * Null until set. A row of the inline list formats both times, so both must be set before the
	 * event is shown.
	 */
	private Calendar startTime;
	private Calendar endTime;
	private String subject = "";
	private int color = Color.parseColor("#FF1BA1E2");
	SfCalendar sfCalendar;

	public CalendarInlineEvent() {
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
		changed();
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
		changed();
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
		changed();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		changed();
	}

	/**
	 * Until a calendar is set on the event, changes redraw nothing.
	 */
	private void changed() {
		if (sfCalendar != null)
			sfCalendar.refresh();
	}
}
