package com.evdevex.calendar.enums;

/**
 * How taps select dates: one date, several dates, or a range of dates.
 */
public enum SelectionMode {
	/**
	 * Reordering these constants changes ordinal() for any code that stores or compares it.
	 */
	SingleSelection, MultiSelection, RangeSelection
}
