package com.evdevex.calendar.enums;

/**
 * Alignment of the year and month labels in the year view.
 */
public enum LabelAlignment {
	/**
	 * Declaration order fixes ordinal(); YearViewSettings defaults to Center.
	 */
	Center, Left, Right
}
