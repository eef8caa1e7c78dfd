/*
 * Holds display state for one month cell of a year view. The month's Calendar is fixed at
 * construction, and the colors, a font style and a bound View are plain values that callers set
 * and read back. Nothing is validated. The int fields default to 0 and the view to null until they
 * are set.
 */
package com.evdevex.calendar;

import android.view.View;

import java.util.Calendar;

public class YearCell {
	/**
	 * Stored by reference, with no final modifier or setter, so getMonth returns the caller's own
	 * Calendar and any later change to it shows here.
	 */
	private Calendar month;
	private int monthHeaderTextColor;
	private int monthHeaderBackgroundColor;
	/**
	 * Exposed through getFontAttribute and setFontAttribute.
	 */
	private int dateTextFontAttribute;
	private int dateTextColor;
	private int monthLayoutBackgroundColor;
	private View view = null;

	public YearCell(Calendar date) {
		month = date;
	}

	public Calendar getMonth() {
		return month;
	}

	public int getMonthHeaderTextColor() {
		return monthHeaderTextColor;
	}

	public void setMonthHeaderTextColor(int monthHeaderTextColor) {
		this.monthHeaderTextColor = monthHeaderTextColor;
	}

	public int getMonthHeaderBackgroundColor() {
		return monthHeaderBackgroundColor;
	}

	public void setMonthHeaderBackgroundColor(int monthHeaderBackgroundColor) {
		this.monthHeaderBackgroundColor = monthHeaderBackgroundColor;
	}

	public int getMonthLayoutBackgroundColor() {
		return monthLayoutBackgroundColor;
	}

	public void setMonthLayoutBackgroundColor(int monthLayoutBackgroundColor) {
		this.monthLayoutBackgroundColor = monthLayoutBackgroundColor;
	}

	public int getFontAttribute() {
		return dateTextFontAttribute;
	}

	public void setFontAttribute(int fontAttribute) {
		this.dateTextFontAttribute = fontAttribute;
	}

	public int getTextColor() {
		return dateTextColor;
	}

	public void setTextColor(int textcolor) {
		this.dateTextColor = textcolor;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

}
