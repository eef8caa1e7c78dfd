/*
 * Draws one day cell of the month grid. The date label sits right-aligned in a frame filled with
 * the cell color, and that frame sits inside an outer frame whose 1 px padding shows the border
 * color around it. A blackout day gets an extra layer of diagonal stripes, while a caller-supplied
 * view replaces both the label and the stripes. When the calendar has a data source and no custom
 * view is used, the day's events are filtered through the ViewRenderer, and each one is added as
 * an AppointmentRenderer bar whose vertical extent follows its start and end hours.
 */
package com.evdevex.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

class MonthViewItem extends FrameLayout {

	private float left;
	private float right;
	private float top;
	private float bottom;
	private String text = "";
	TextView dateText;
	FrameLayout border;
	FrameLayout frameLayout;

	private View view = null;
	private int color, textColor, customBackColor, customTextColor,
			borderColor;
	private Calendar _date_Calendar;
	private float cellHeight;

	/**
	 * Fractions of the stripe band height; for a 200 px band they give 4 px and 20 px.
	 */
	private float stripe_width = 0.02f;
	private float stripe_offset = 0.1f;

	/**
	 * drawStripes draws with this shared paint and sets it to the blackout color and a 2 px stroke
	 * on every call.
	 */
	private Path mPath = new Path();
	private Paint mPaint = new Paint();

	private Context mContext;
	private int fontAttribute;

	boolean isCurrentDay;
	boolean isBlackouted;
	protected SfCalendar sfCalendar;
	private ViewRenderer mViewRenderer;

	public int getCustomBackColor() {
		return customBackColor;
	}

	public void setCustomBackColor(int customBackColor) {
		this.customBackColor = customBackColor;
	}

	public int getCustomTextColor() {
		return customTextColor;
	}

	public void setCustomTextColor(int customTextColor) {
		this.customTextColor = customTextColor;
	}

	MonthViewItem(Context context, boolean isCurrent_day, int RowCount,
			String text, int color, int textColor, SfCalendar sfCalendar,
			Calendar date_Cal, ViewRenderer viewRenderer,
			boolean isDisabled, int custombackColor, int customtextColor,
			int borderColor, View view, int fontAttribute) {
		super(context);
		this.sfCalendar = sfCalendar;

		this.mContext = context;
		this.text = text;
		this.color = color;
		this.textColor = textColor;
		this.mViewRenderer = viewRenderer;
		this.isBlackouted = isDisabled;
		this._date_Calendar = date_Cal;
		// The space left under the day-name row and the header is split evenly between the rows.
		// For example, (1200 − (40 + 60)) / 6 ≈ 183 px. RowCount must be positive.
		this.cellHeight = (float) ((sfCalendar.controlHeight - (sfCalendar
				.getMonthViewSettings().getDayHeight() + sfCalendar.headerHeight)) / RowCount);

		this.setMinimumHeight((int) cellHeight);
		this.setMinimumWidth((int) sfCalendar.controlWidth / 7);
		this.isCurrentDay = isCurrent_day;

		this.customBackColor = custombackColor;
		this.customTextColor = customtextColor;
		this.borderColor = borderColor;
		this.view = view;
		this.fontAttribute = fontAttribute;
		// The calendar layout is painted in the border color on every cell creation, so gaps
		// between cells show as grid lines.
		sfCalendar.calendarLayout.setBackgroundColor(this.sfCalendar
				.getMonthViewSettings().getBorderColor());
		init();
	}

	private void init() {

		this.frameLayout = new FrameLayout(mContext);
		frameLayout.setMinimumHeight((int) cellHeight);

		FrameLayout linearLayout = new FrameLayout(mContext);

		frameLayout.setMinimumWidth((int) (this.sfCalendar.controlWidth / 7));
		linearLayout.setMinimumWidth((int) (this.sfCalendar.controlWidth / 7));

		this.dateText = new TextView(mContext);
		this.dateText.setText(text);
		this.dateText.setTypeface(this.sfCalendar.getMonthViewSettings()
				.getDayCellFontAttribute(), this.fontAttribute);
		dateText.setMinimumWidth((int) this.sfCalendar.controlWidth);
		dateText.setPadding(10, 10, 10, 10);
		dateText.setGravity(Gravity.RIGHT);

		double monthDaySize = this.sfCalendar
				.getMonthViewSettings().getMonthViewLabelSetting()
				.getDateLabelSize();

		if (SfCalendar.isTablet(this.getContext())) {
			dateText.setTextSize((float) (monthDaySize * 1.4));

		} else {
			dateText.setTextSize((float) monthDaySize);

		}

		dateText.setTextColor(textColor);

		// This runs after the normal text color is set, so today's color wins.
		if (isCurrentDay) {
			dateText.setTextColor(this.sfCalendar.getMonthViewSettings()
					.getTodayTextColor());
		}

		linearLayout.addView(dateText);

		if (isBlackouted) {

			// Stripes are added below the label frame, so the date text draws on top of them.
			if (view == null) {

				View stripes = new View(mContext) {

					@Override
					protected void onDraw(Canvas canvas) {
						Paint mPaint = new Paint();
						mPaint.setColor(Color.LTGRAY);
						drawStripes(
								canvas,
								0.0f,
								(float) sfCalendar.controlHeight / 6,
								0.0f, (float) sfCalendar.controlWidth / 7,
								mPaint);
					}

				};
				frameLayout.addView(stripes);
			}
		}

		if (view == null)
			frameLayout.addView(linearLayout);
		else {

			// The height uses a fixed 6 rows rather than RowCount, with the same control, header
			// and day-height values as cellHeight.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) (sfCalendar.controlWidth / 7), (int) ((sfCalendar.controlHeight - sfCalendar.headerHeight-sfCalendar.getMonthViewSettings().getDayHeight()) / 6));
			view.setLayoutParams(layoutParams);
			
			if(view.getParent()!=null)
			{
				ViewGroup group = (ViewGroup) view.getParent();
				group.removeView(view);
			}
			frameLayout.addView(view);
		}

		frameLayout.setBackgroundColor(color);

		border = new FrameLayout(mContext);
		border.addView(frameLayout);
		border.setBackgroundColor(borderColor);

		border.setPadding(1, 1, 1, 1);
		addView(border);

		// Event bars are drawn only for the default cell; a cell with a custom view shows none.
		if (this.sfCalendar != null && this.sfCalendar.getDataSource() != null && view==null) {

			// A one-date list limits getVisibleAppointments to events visible on this cell's day.
			ArrayList<Calendar> collection = new ArrayList<Calendar>();
			collection.add(_date_Calendar);
			CalendarEventCollection tempCollection = mViewRenderer
					.copyAppointments(sfCalendar.getDataSource());

			CalendarEventCollection proxyAppointments = mViewRenderer
					.getVisibleAppointments(collection, tempCollection);

			// From here on, cellHeight holds one sixth of the cell, and each hour takes cellHeight
			// / 25. For example, 183.3 / 6 ≈ 30.6 gives about 1.22 px per hour, so a 9:00 to 11:00
			// event spans 11.0 to 13.4 px.
			cellHeight = cellHeight / 6;
			for (CalendarInlineEvent app : proxyAppointments) {

				Calendar _start = (Calendar) app.getStartTime().clone();
				Calendar _end = (Calendar) app.getEndTime().clone();

				if (_start.get(Calendar.DATE) == _end.get(Calendar.DATE)) {

					// When the start and end hour are the same, the bottom is pushed two hours
					// down so the bar keeps a visible height; 9:00 to 9:30 spans hours 9 to 11.
					if (_start.get(Calendar.HOUR_OF_DAY) == _end
							.get(Calendar.HOUR_OF_DAY)) {
						top = (cellHeight / 25) * _start.get(Calendar.HOUR_OF_DAY);
						bottom = (cellHeight / 25) * (_end.get(Calendar.HOUR_OF_DAY) + 2);

					} else {

						top = (cellHeight / 25) * _start.get(Calendar.HOUR_OF_DAY);
						bottom = (cellHeight / 25) * _end.get(Calendar.HOUR_OF_DAY);
					}
					// The left inset is 5 px, or 10 on tablets. The right edge is half a column,
					// about 77 px for a 1080 px wide control.
					left = 5;

					if (SfCalendar.isTablet(this.getContext())) {
						left = 10;

					}

					right = (float) (sfCalendar.controlWidth / 7 / 2);
				} else {

					if (_start.get(Calendar.HOUR_OF_DAY) == _end
							.get(Calendar.HOUR_OF_DAY)) {
						top = (cellHeight / 25) * _start.get(Calendar.HOUR_OF_DAY);
						bottom = (cellHeight / 25) * (_end.get(Calendar.HOUR_OF_DAY) + 2);

					} else {

						top = (cellHeight / 25) * _start.get(Calendar.HOUR_OF_DAY);
						bottom = cellHeight / 25 * (_end.get(Calendar.HOUR_OF_DAY));
					}

					left = 5;
					if (SfCalendar.isTablet(this.getContext())) {
						left = 10;

					}

					right = (float) (sfCalendar.controlWidth / 7 / 2);
				}

				AppointmentRenderer ren = new AppointmentRenderer(mContext,
						sfCalendar, app.getColor(), "", left, top, right, bottom);
				addView(ren);

			}
		}
	}

	private void drawStripes(Canvas mCanvas, float start_y, float end_y,
			float start_x, float end_x, Paint _paint) {
		// Bands under 1 px draw nothing.
		if (end_y - start_y < 1) {
			return;
		}

		_paint.setAntiAlias(true);
		mPath.reset();

		float width = (end_y - start_y) * stripe_width;
		float offset = (end_y - start_y) * stripe_offset;

		mPaint.setColor(sfCalendar.getMonthViewSettings()
				.getBlackoutColor());
		mPaint.setStrokeWidth(2.0f);

		// The number of lines scales with font density; at scaledDensity 3.0 there are 75 lines.
		// Each one runs from (0, i·10) to (i·10, 0), giving 45° stripes out from the top-left
		// corner.
		int count = (int) (25 * this.getResources().getDisplayMetrics().scaledDensity);

		for (int i = 0; i < count; i++) {
			mCanvas.drawLine(0, i * 10, i * 10, 0, mPaint);

		}
	}

}
