/*
 * Builds one month tile: an abbreviated month-name header stacked over a seven-column grid of day
 * numbers. When a ready-made view is passed in, that view is used instead of the grid and is sized
 * to a fraction of the calendar control. The shown month comes from the middle entry of the date
 * list, and cells for dates outside that month are left blank. Init builds the whole child tree,
 * and onSizeChanged throws the tree away and rebuilds it once the tile has a usable size.
 */
package com.evdevex.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MonthView extends FrameLayout {

	/**
	 * Dates in grid order, seven per row. Init reads the entry at size/2, so an empty list makes
	 * it throw IndexOutOfBoundsException.
	 */
	ArrayList<Calendar> dateCollection;
	LinearLayout monthLayout;
	GridLayout weekGrid;
	FrameLayoutExt mainLayout, dayGridFrame;
	MonthText monthText;
	/**
	 * Zero-based Calendar.MONTH of the middle date; any cell whose month differs from it gets no
	 * label.
	 */
	int currentMonth;
	TextPanel text;
	int monthHeaderBackgroundColor;
	Context mContext;
	SfCalendar calendarview;
	private int monthHeaderTextColor;
	private int monthLayoutBackgroundColor;
	private int dateTextColor;
	private int fontAttribute;
	double monthHeight, monthWidth;
	private View view = null;
	boolean isMoved = false;

	double getMonthHeight() {
		return this.monthHeight;
	}

	void setMonthHeight(double MonthHeight) {
		this.monthHeight = MonthHeight;
	}

	double getMonthWidth() {
		return this.monthWidth;
	}

	void setMonthWidth(double MonthWidth) {
		this.monthWidth = MonthWidth;
	}

	/**
	 * Used for XML inflation. It never calls Init, so this tile gets no children, and its dates,
	 * colors and calendar stay unset.
	 */
	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	/**
	 * sfCalendar must be non-null, because Init reads its locale and, when a view is supplied, its
	 * control size.
	 */
	public MonthView(Context context, ArrayList<Calendar> dates,SfCalendar sfCalendar, int monthHeaderBackground, int monthHeaderTextColor,int monthLayoutBackgroundColor, int dateTextColor, int fontAttribute, View view) {
		super(context);
		this.mContext = context;
		dateCollection = new ArrayList<Calendar>();
		this.calendarview=sfCalendar;
		this.dateCollection = dates;
		this.monthHeaderBackgroundColor = monthHeaderBackground;
		this.monthHeaderTextColor = monthHeaderTextColor;
		this.monthLayoutBackgroundColor = monthLayoutBackgroundColor;
		this.dateTextColor = dateTextColor;
		this.fontAttribute = fontAttribute;
		this.view = view;
		Init();
	}

	private void Init() {
		monthLayout = new LinearLayout(mContext);
		monthLayout.setGravity(Gravity.CENTER);
		monthLayout.setOrientation(LinearLayout.VERTICAL);
		weekGrid = new GridLayout(mContext);
		weekGrid.setColumnCount(7);
		// For example, 42 dates give 6 rows; a count not divisible by 7 is rounded down.
		weekGrid.setRowCount(dateCollection.size() / 7);
		weekGrid.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		monthText = new MonthText(mContext,
				new SimpleDateFormat("MMM", calendarview.getLocale())
						.format(dateCollection.get(dateCollection.size() / 2)
								.getTime()), calendarview,monthHeaderTextColor);
		monthText.setBackgroundColor(monthHeaderBackgroundColor);
		currentMonth = dateCollection.get(dateCollection.size() / 2).get(
				Calendar.MONTH);
		
		if(view==null){
		for (Calendar date : dateCollection) {
			int monthOfApp = date.get(Calendar.MONTH);
			if (currentMonth != monthOfApp) {

				// An empty label still takes up a grid cell, so later dates stay under the right
				// weekday column.
				text = new TextPanel(mContext, "", calendarview, dateCollection
						.size(),dateTextColor,fontAttribute);

			} else {

				text = new TextPanel(mContext,
						new SimpleDateFormat("d").format(date.getTime())
								.toString(), calendarview,
						dateCollection.size(),dateTextColor,fontAttribute);

			}

			weekGrid.addView(text);
		}
		
		dayGridFrame = new FrameLayoutExt(mContext);
		dayGridFrame.addView(weekGrid);
		dayGridFrame.setBackgroundColor(monthLayoutBackgroundColor);
		
		monthLayout.addView(monthText);
		monthLayout.addView(dayGridFrame);
		mainLayout = new FrameLayoutExt(mContext);
		mainLayout.addView(monthLayout);
		}
		else
		{		
			int orientation = mContext.getResources().getConfiguration().orientation;
			Configuration configuration = mContext.getResources().getConfiguration();
			// Portrait splits the control into 3 tiles across and 4 down, landscape into 4 across
			// and 3 down; a 1080 × 1600 portrait control gives 360 × 400 per tile.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(calendarview.controlWidth/3), (int)(calendarview.controlHeight/4));
				view.setLayoutParams(layoutParams);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(calendarview.controlWidth/4), (int)(calendarview.controlHeight/3));
				view.setLayoutParams(layoutParams);
			}
			
			// A view can have only one parent, and adding it while it is still attached throws
			// IllegalStateException. Each rebuild reuses the same view, so it is detached first.
			if(view.getParent()!=null)
			{
				ViewGroup group = (ViewGroup) view.getParent();
				group.removeView(view);
			}
			
				dayGridFrame = new FrameLayoutExt(mContext);
			// In this branch the month-name header is created but not added, so the tile shows
			// only the supplied view.
			monthLayout.addView(view);
			view.setBackgroundColor(monthLayoutBackgroundColor);
			mainLayout = new FrameLayoutExt(mContext);
			mainLayout.addView(monthLayout);
		}
		
		addView(mainLayout);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.setMonthWidth(w);
		this.setMonthHeight(h);
		// If either side is 10 px or less, the rebuild is skipped.
		if (w > 10 && h > 10){
			
				// The old tree is removed first because Init adds a fresh mainLayout; without
				// this, successive trees would stack inside this FrameLayout.
				removeView(mainLayout);
				Init();
				// built during layout: measured here for the layout that follows
				mainLayout.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			
		}
	}
}
