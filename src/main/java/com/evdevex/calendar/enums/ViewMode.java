package com.evdevex.calendar.enums;

/**
 * The views SfCalendar can show: a month's grid of days or a year's twelve months.
 */
public enum ViewMode {
	/**
	 * Only two views exist, so code can treat any value other than MonthView as YearView.
	 */
	MonthView, YearView
}
