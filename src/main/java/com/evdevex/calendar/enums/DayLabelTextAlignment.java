package com.evdevex.calendar.enums;

/**
 * Alignment of the week day labels above the month grid.
 */
public enum DayLabelTextAlignment {
	/**
	 * Declaration order fixes ordinal() and values(); append new constants rather than reorder.
	 */
	Center, Left, Right
}
