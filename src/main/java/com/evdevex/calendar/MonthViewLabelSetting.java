/*
 * Holds label format patterns and text sizes for the month view, with defaults of "dd" and "EEE"
 * for the patterns and 12 and 10 for the sizes.
 */
package com.evdevex.calendar;

public class MonthViewLabelSetting {

	String dateFormatting = "dd";
	String dayFormatting = "EEE";
	double dayLabelSize = 12;
	/**
	 * MonthViewItem passes this to TextView.setTextSize, which reads it as sp, and multiplies it
	 * by 1.4 on tablets.
	 */
	double dateLabelSize = 10;

	public MonthViewLabelSetting() {
	}

	public String getDateFormat() {
		return this.dateFormatting;
	}

	public void setDateFormat(String DateFormatting) {
		this.dateFormatting = DateFormatting;
	}

	public String getDayFormat() {
		return this.dayFormatting;
	}

	public void setDayFormat(String DayFormatting) {
		this.dayFormatting = DayFormatting;
	}

	public double getDayLabelSize() {
		return this.dayLabelSize;
	}

	public void setDayLabelSize(double DayLabelSize) {
		this.dayLabelSize = DayLabelSize;
	}

	public double getDateLabelSize() {
		return this.dateLabelSize;
	}

	public void setDateLabelSize(double DateLabelSize) {
		this.dateLabelSize = DateLabelSize;
	}
}
