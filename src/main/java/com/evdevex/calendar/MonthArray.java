package com.evdevex.calendar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The dates of one month's grid in the year view.
 */
public class MonthArray {
	ArrayList<Calendar> mDatesCollection;

	public MonthArray(ArrayList<Calendar> dates) {
		// Keeps the caller's list, not a copy, so later changes to it show here.
		mDatesCollection = dates;
	}
}
