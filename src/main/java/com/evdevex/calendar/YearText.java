package com.evdevex.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.evdevex.calendar.enums.LabelAlignment;

class YearText extends View {
	String mYear;
	Paint paintText;

	SfCalendar mCalendar;

	/**
	 * Initializes a new instance of the YearText class.
	 * 
	 * @param context
	 *            The context.
	 * @param year
	 *            The string of the year string.
	 * @param _calendar
	 *            The owning calendar.
	 */
	public YearText(Context context, String year, SfCalendar _calendar) {
		super(context);
		// Full parent width with a fixed height of 40 px.
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
		mYear = year;
		this.mCalendar = _calendar;

	}

	/**
	 * Draws the year text according to the header label alignment.
	 * 
	 * @param canvas
	 *            canvas to draw the year text on.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paintText = new Paint();
		paintText.setAntiAlias(true);

		paintText.setTextSize(18);
		int xAxisText = 0;
		// Width is estimated as text size times character count instead of being measured. With
		// text size 18, a four-character year starts 36 px left of centre, or 72 px in from the
		// right edge. The integer division counts a five-character year as 2 for centring. Any
		// alignment other than Center or Left is drawn right-aligned.
		if (mCalendar.getYearViewSettings().getHeaderLabelAlignment() == LabelAlignment.Center)
			xAxisText = (int) (canvas.getWidth() / 2 - paintText
					.getTextSize() * Math.abs(mYear.length() / 2));
		else if (mCalendar.getYearViewSettings().getHeaderLabelAlignment() == LabelAlignment.Left) {
			xAxisText = 0;
		} else {
			xAxisText = (int) (canvas.getWidth() - paintText.getTextSize() * Math
					.abs(mYear.length()));
		}

		int yAxisText = (int) (canvas.getHeight() / 2 - ((paintText
				.descent() + paintText.ascent()) / 2));
		canvas.drawText(mYear, xAxisText, yAxisText, paintText);

	}

}
