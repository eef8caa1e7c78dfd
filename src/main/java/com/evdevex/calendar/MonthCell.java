/*
 * Carries one day's date together with its cell's colors, font attribute and an optional view, all
 * as plain fields. A listener reads and sets them, and the drawing code decides what they mean.
 */
package com.evdevex.calendar;

import android.view.View;

import java.util.Calendar;

/**
 * The look of one day cell, handed to a DrawMonthCellListener to change it.
 */
public class MonthCell {
	private Calendar date;
	/**
	 * The int fields start at 0 until a listener sets them, and the view stays null until one is
	 * supplied.
	 */
	private int backgroundColor;
	private int textColor;
	private int borderColor;
	private int fontAttribute;
	private View monthCellView = null;

	/**
	 * Keeps the Calendar reference passed in, not a copy.
	 */
	public MonthCell(Calendar date) {
		this.date = date;
	}

	public Calendar getDate() {
		return date;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getFontAttribute() {
		return fontAttribute;
	}

	public void setFontAttribute(int fontAttribute) {
		this.fontAttribute = fontAttribute;
	}

	public View getMonthCellView() {
		return monthCellView;
	}

	public void setMonthCellView(View monthCellView) {
		this.monthCellView = monthCellView;
	}
}
