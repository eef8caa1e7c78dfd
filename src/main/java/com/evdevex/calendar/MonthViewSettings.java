/*
 * Holds the month view's colors, row height, typefaces, label settings and two tap callbacks. Each
 * value has a default and a plain getter and setter. MonthViewItem reads the day height, border,
 * today, blackout and typeface values when it builds a cell. The callbacks are fired through two
 * package-private dispatch methods, each of which falls back quietly when no listener is set.
 */
package com.evdevex.calendar;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.evdevex.calendar.enums.DayLabelTextAlignment;

import java.util.Calendar;

public class MonthViewSettings {

	/**
	 * The implementation returns the view to use for the inline area; InlineTapped hands that
	 * result back to its caller.
	 */
	public interface inlineTappedListener {
		View onInlineTapped(Inline date, View inline);
	}

	/**
	 * Receives the sender, the tapped cell's date and the event that was tapped.
	 */
	public interface InlineAppointmentTappedListener {
		void onInlineAppointmentTapped(Object sender, Calendar cellDate,
				CalendarInlineEvent event);
	}

	public int getWeekEndBackgroundColor() {
		return weekEndBackgroundColor;
	}

	public void setWeekEndBackgroundColor(int weekEndBackgroundColor) {
		this.weekEndBackgroundColor = weekEndBackgroundColor;
	}

	public int getWeekEndTextColor() {
		return weekEndTextColor;
	}

	public void setWeekEndTextColor(int weekEndTextColor) {
		this.weekEndTextColor = weekEndTextColor;
	}

	private int currentMonthTextColor = Color.BLACK;
	private int currentMonthBackgroundColor = Color.WHITE;
	private int todayTextColor = Color.RED;
	private int previousMonthTextColor = Color.parseColor("#9B9B9B");
	private int previousMonthBackgroundColor = Color.WHITE;
	/**
	 * Subtracted along with the header height before the control height is split into rows; with a
	 * 60 px header, a 1000 px control and 6 rows, each row gets 150 px.
	 */
	private int dayHeight = 40;
	private int disabledTextColor = Color.BLACK;
	private int disabledBackgroundColor = Color.WHITE;
	private int weekDayTextColor = Color.BLACK;
	private int weekDayBackgroundColor = Color.WHITE;
	/**
	 * In the eight-digit form the first byte is alpha, so 0x47 (71 of 255) makes the selection
	 * tint translucent.
	 */
	private int dateSelectionColor = Color.parseColor("#479DB1C1");
	/**
	 * MonthViewItem paints the calendar layout with this color, so it shows between cells.
	 */
	private int borderColor = Color.parseColor("#FFE9E9E9");
	private int inlineBackgroundColor = Color.parseColor("#dee3ea");
	private int inlineTextColor = Color.DKGRAY;
	private MonthViewLabelSetting monthViewLabelSetting = new MonthViewLabelSetting();
	/**
	 * These fields share their names with their interface types; Java tells them apart by context.
	 */
	InlineAppointmentTappedListener InlineAppointmentTappedListener;
	inlineTappedListener inlineTappedListener;
	/**
	 * Stroke color for the blackout stripes.
	 */
	private int blackoutColor = Color.parseColor("#DBDDDD");
	private int weekEndBackgroundColor = Color.WHITE;
	private int weekEndTextColor = Color.BLACK;
	/**
	 * A Typeface style constant such as Typeface.BOLD, exposed through get/setFontAttribute.
	 */
	private int style = Typeface.NORMAL;
	/**
	 * MonthViewItem passes this to TextView.setTypeface together with its font style.
	 */
	private Typeface dayCellFontAttribute = Typeface.DEFAULT;
	private Typeface dayHeaderFontAttribute = Typeface.DEFAULT;
	private int SelectedDayTextColor = Color.BLACK;
	private DayLabelTextAlignment dayHeaderLabelTextAlignment = DayLabelTextAlignment.Center;

	public MonthViewSettings() {
	}

	public int getCurrentMonthTextColor() {
		return this.currentMonthTextColor;
	}

	public void setCurrentMonthTextColor(int currentMonthTextColor) {
		this.currentMonthTextColor = currentMonthTextColor;
	}

	public int getDayHeight() {
		return this.dayHeight;
	}

	public void setDayHeight(int dayHeight) {
		this.dayHeight = dayHeight;
	}

	public int getCurrentMonthBackgroundColor() {
		return this.currentMonthBackgroundColor;
	}

	public void setCurrentMonthBackgroundColor(int currentMonthBackGroundColor) {
		this.currentMonthBackgroundColor = currentMonthBackGroundColor;
	}

	public int getPreviousMonthTextColor() {
		return this.previousMonthTextColor;
	}

	public void setPreviousMonthTextColor(int previousMonthTextColor) {
		this.previousMonthTextColor = previousMonthTextColor;
	}

	public int getPreviousMonthBackgroundColor() {
		return this.previousMonthBackgroundColor;
	}

	public void setPreviousMonthBackgroundColor(
			int getPreviousMonthBackGroundColor) {
		this.previousMonthBackgroundColor = getPreviousMonthBackGroundColor;
	}

	public int getDisabledTextColor() {
		return this.disabledTextColor;
	}

	public void setDisabledTextColor(int disabledTextColor) {
		this.disabledTextColor = disabledTextColor;
	}

	public int getDisabledBackgroundColor() {
		return this.disabledBackgroundColor;
	}

	public void setDisabledBackgroundColor(int disabledBackGroundColor) {
		this.disabledBackgroundColor = disabledBackGroundColor;
	}

	public int getWeekDayTextColor() {
		return this.weekDayTextColor;
	}

	public void setWeekDayTextColor(int weekDayTextColor) {
		this.weekDayTextColor = weekDayTextColor;
	}

	public int getWeekDayBackgroundColor() {
		return this.weekDayBackgroundColor;
	}

	public void setWeekDayBackgroundColor(int weekDayBackGroundColor) {
		this.weekDayBackgroundColor = weekDayBackGroundColor;
	}

	public int getDateSelectionColor() {
		return this.dateSelectionColor;
	}

	public void setDateSelectionColor(int dateSelectionColor) {
		this.dateSelectionColor = dateSelectionColor;
	}

	public int getTodayTextColor() {
		return this.todayTextColor;
	}

	public void setTodayTextColor(int todayTextColor) {
		this.todayTextColor = todayTextColor;
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getInlineBackgroundColor() {
		return this.inlineBackgroundColor;
	}

	public void setInlineBackgroundColor(int inlineBackGroundColor) {
		this.inlineBackgroundColor = inlineBackGroundColor;
	}

	public int getInlineTextColor() {
		return this.inlineTextColor;
	}

	public void setInlineTextColor(int inlineTextColor) {
		this.inlineTextColor = inlineTextColor;
	}

	/**
	 * Returns the held instance, so changes made through it take effect on these settings.
	 */
	public MonthViewLabelSetting getMonthViewLabelSetting() {
		return this.monthViewLabelSetting;
	}

	/**
	 * A null value makes MonthViewItem throw NullPointerException when it reads the date label
	 * size.
	 */
	public void setMonthViewLabelSetting(
			MonthViewLabelSetting monthViewLabelSetting) {
		this.monthViewLabelSetting = monthViewLabelSetting;
	}

	public int getBlackoutColor() {
		return this.blackoutColor;
	}

	public void setBlackoutColor(int blackOutColor) {
		this.blackoutColor = blackOutColor;
	}

	public int getFontAttribute() {
		return style;
	}

	public void setFontAttribute(int Style) {
		style = Style;
	}

	public Typeface getDayCellFontAttribute() {
		return dayCellFontAttribute;
	}

	public void setDayCellFontAttribute(Typeface dayCellFontAttribute) {
		this.dayCellFontAttribute = dayCellFontAttribute;
	}

	public Typeface getDayHeaderFontAttribute() {
		return dayHeaderFontAttribute;
	}

	public void setDayHeaderFontAttribute(Typeface dayHeaderFontAttribute) {
		this.dayHeaderFontAttribute = dayHeaderFontAttribute;
	}

	public int getSelectedDayTextColor() {
		return SelectedDayTextColor;
	}

	public void setSelectedDayTextColor(int selectedDayTextColor) {
		SelectedDayTextColor = selectedDayTextColor;
	}

	public DayLabelTextAlignment getDayLabelTextAlignment() {
		return dayHeaderLabelTextAlignment;
	}

	public void setDayLabelTextAlignment(
			DayLabelTextAlignment mDayLabelTextAlignment) {
		// Enum values are compared by identity; a null argument replaces the Center default.
		if (dayHeaderLabelTextAlignment != mDayLabelTextAlignment) {
			this.dayHeaderLabelTextAlignment = mDayLabelTextAlignment;
		}
	}

	public void setInlineAppointmentTappedListener(
			InlineAppointmentTappedListener val) {
		this.InlineAppointmentTappedListener = val;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	void InlineAppointmentTapped(Object sender, Calendar calendar,
			CalendarInlineEvent selectedAppointment) {
		if (this.InlineAppointmentTappedListener != null) {
			this.InlineAppointmentTappedListener.onInlineAppointmentTapped(
					sender, calendar, selectedAppointment);
		}
	}

	public void setInlineTappedListener(inlineTappedListener val) {
		this.inlineTappedListener = val;
	}

	/**
	 * Returns whatever the listener returns, possibly null; without a listener, the given view
	 * comes back unchanged.
	 */
	View InlineTapped(Inline object, View view) {
		if (this.inlineTappedListener != null) {
			return this.inlineTappedListener.onInlineTapped(object, view);
		} else {
			return view;
		}
	}

}
