package com.evdevex.calendar.enums;

/**
 * The animation that moves from one month or year to the next.
 */
public enum TransitionMode {
	/**
	 * Declaration order fixes ordinal() and values(); append new constants rather than reorder.
	 */
	Scroll, Float, Reveal
}
