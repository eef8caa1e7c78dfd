/*
 * Holds the year view's look as plain values with defaults. The year layout, month headers and
 * month layouts are white, the year header background is light gray, and the year header, month
 * header and date text are black. Header labels are centered, the pressed color is partly
 * transparent, and the typeface style is normal. Unlike CalendarInlineEvent, the setters only
 * store the value and trigger no refresh.
 */
package com.evdevex.calendar;

import android.graphics.Color;
import android.graphics.Typeface;

import com.evdevex.calendar.enums.LabelAlignment;

public class YearViewSettings {

	private int yearLayoutBackground = Color.WHITE;
	/**
	 * An #AARRGGBB string whose alpha is below FF, so what lies under a pressed cell stays visible
	 * through it.
	 */
	private int selectionPressedBackground = Color.parseColor("#479DB1C1");
	private LabelAlignment headerLabelAlignment = LabelAlignment.Center;
	private int yearHeaderTextColor = Color.BLACK;
	private int yearHeaderBackground = Color.parseColor("#FFE9E9E9");
	private int monthHeaderBackground = Color.WHITE;
	private int monthHeaderTextColor = Color.BLACK;
	private int monthLayoutBackground = Color.WHITE;
	/**
	 * A Typeface style int, not a Typeface object.
	 */
	private int fontAttribute = Typeface.NORMAL;
	private int dateTextColor = Color.BLACK;

	public YearViewSettings() {
	}

	public int getYearLayoutBackground() {
		return this.yearLayoutBackground;
	}

	public void setYearLayoutBackground(int yearLayoutBackground) {
		this.yearLayoutBackground = yearLayoutBackground;
	}

	public int getSelectionPressedbackground() {
		return this.selectionPressedBackground;
	}

	public void setSelectionPressedbackground(int selectionPressedBackground) {
		this.selectionPressedBackground = selectionPressedBackground;
	}

	public LabelAlignment getHeaderLabelAlignment() {
		return this.headerLabelAlignment;
	}

	public void setHeaderLabelAlignment(LabelAlignment headerLabelAlignment) {
		this.headerLabelAlignment = headerLabelAlignment;
	}

	public int getYearHeaderTextColor() {
		return this.yearHeaderTextColor;
	}

	public void setYearHeaderTextColor(int yearHeaderTextColor) {
		this.yearHeaderTextColor = yearHeaderTextColor;
	}

	public int getYearHeaderBackground() {
		return this.yearHeaderBackground;
	}

	public void setYearHeaderBackground(int yearHeaderBackground) {
		this.yearHeaderBackground = yearHeaderBackground;
	}

	public int getMonthHeaderBackground() {
		return this.monthHeaderBackground;
	}

	public void setMonthHeaderBackground(int monthHeaderBackground) {
		this.monthHeaderBackground = monthHeaderBackground;
	}

	public int getMonthHeaderTextColor() {
		return this.monthHeaderTextColor;
	}

	public void setMonthHeaderTextColor(int monthHeaderTextColor) {
		this.monthHeaderTextColor = monthHeaderTextColor;
	}

	public int getMonthLayoutBackground() {
		return this.monthLayoutBackground;
	}

	public void setMonthLayoutBackground(int monthLayoutBackground) {
		this.monthLayoutBackground = monthLayoutBackground;
	}

	public int getFontAttribute() {
		return this.fontAttribute;
	}

	public void setFontAttribute(int fontAttribute) {
		this.fontAttribute = fontAttribute;
	}

	public int getDateTextColor() {
		return this.dateTextColor;
	}

	public void setDateTextColor(int dateTextColor) {
		this.dateTextColor = dateTextColor;
	}
}
