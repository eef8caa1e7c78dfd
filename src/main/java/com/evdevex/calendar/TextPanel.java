/*
 * A view that draws one date string inside a cell whose size comes from the owning SfCalendar's
 * control dimensions. The constructor picks the cell width and height from the screen orientation
 * and from whether SfCalendar.isTablet reports a tablet. onDraw then paints the text near the left
 * edge with its baseline centered vertically, using the stored color and typeface style. The
 * height used for that centering is read back from the layout parameters set at construction, not
 * from the canvas.
 */
package com.evdevex.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

/**
 * TextPanel class, which holds the date string to show.
 */
class TextPanel extends View {
	String mDate;
	SfCalendar calendar;
	int datesSize;
	int dateTextColor;
	/**
	 * Style constant handed to Typeface.create in onDraw, such as Typeface.BOLD.
	 */
	int fontAttribute;
	Paint paintText;

	/**
	 * Initializes a new instance of the TextPanel class.
	 * 
	 * @param context
	 *            The context.
	 * @param date
	 *            The date string.
	 * @param _calendar
	 *            The owning calendar.
	 * @param _selectedDateSize
	 *            The size of the dates collection.
	 * @param selectedDateTextColor
	 *            Which text color need to update.
	 *            
	 * @param selectedDateFontAttribute
	 *            Which text fontattribute need to update.
	 */
	public TextPanel(Context context, String date, SfCalendar _calendar, int _selectedDateSize, int selectedDateTextColor, int selectedDateFontAttribute) {
		super(context);
		mDate = date;
		this.calendar =_calendar;
		this.datesSize = _selectedDateSize;
		this.dateTextColor = selectedDateTextColor;
		this.fontAttribute = selectedDateFontAttribute;
		// Portrait divides the free width by 3 and then by 7, and the height by 4 and then by 6.
		// Landscape swaps the 3 and the 4.
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (_calendar != null && SfCalendar.isTablet(getContext())) {
				// Example: with controlWidth 1080, headerHeight 60 and controlHeight 1920, the
				// width is (1080 - 60) / 3 / 7 = 48.57, truncated to 48. The height is (1920 -
				// 240) / 4 = 420, and 420 / 6 = 70.
				this.setLayoutParams(new ViewGroup.LayoutParams((int) ((calendar.controlWidth - this.calendar.headerHeight) / 3.0 / 7.0), (int) ((calendar.controlHeight - 240) / 4.0) / 6));

			} else {
				// On phones the height first subtracts four times the month_row_size dimension
				// plus headerHeight, in place of the fixed 240.
				this.setLayoutParams(new ViewGroup.LayoutParams((int) ((calendar.controlWidth - this.calendar.headerHeight) / 3.0 / 7.0), (int) ((calendar.controlHeight - (_calendar.context.getResources().getDimensionPixelSize(R.dimen.month_row_size) * 4 + this.calendar.headerHeight)) / 4.0) / 6));
			}
		} else {
			if (_calendar != null && SfCalendar.isTablet(getContext())) {
				this.setLayoutParams(new ViewGroup.LayoutParams((int) ((calendar.controlWidth - this.calendar.headerHeight) / 4.0 / 7.0), (int) ((calendar.controlHeight - 180) / 3.0) / 6));
			} else {
				// Landscape phone variant: it subtracts three times month_row_size plus
				// headerHeight and divides by 3.
				this.setLayoutParams(new ViewGroup.LayoutParams((int) ((calendar.controlWidth - this.calendar.headerHeight) / 4.0 / 7.0), (int) ((calendar.controlHeight - (_calendar.context.getResources().getDimensionPixelSize(R.dimen.month_row_size) * 3 + this.calendar.headerHeight)) / 3.0) / 6));
			}
		}
	}

	/**
	 * Draws the date text.
	 * 
	 * @param canvas
	 *            canvas to draw the date text on.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A fresh Paint is built on every draw, so changes to dateTextColor or fontAttribute take
		// effect on the next invalidate.
		paintText = new Paint();
		Typeface currentTypeFace = paintText.getTypeface();
		Typeface typeface = Typeface.create(currentTypeFace, fontAttribute);
		paintText.setTypeface(typeface);
		paintText.setColor(dateTextColor);
		paintText.setAntiAlias(true);
		if (calendar != null) {
			if (SfCalendar.isTablet(getContext())) {
				paintText.setTextSize(calendar.context.getResources().getDimensionPixelSize(R.dimen.date_text_tab_size));
			} else {
				paintText.setTextSize(calendar.context.getResources().getDimensionPixelSize(R.dimen.date_text_size));
			}
		} else {
			paintText.setTextSize(calendar.context.getResources().getDimensionPixelSize(R.dimen.date_text_size));
		}
		int xAxisText = (int) (canvas.getWidth() / 2 - paintText.getTextSize() * Math.abs(mDate.length() / 2));
		// Centers the baseline in the cell. Example: height 70, ascent -30 and descent 8 give 35 -
		// (8 - 30) / 2 = 46.
		int yAxisText = (int) (this.getLayoutParams().height / 2 - ((paintText.descent() + paintText.ascent()) / 2));
		// Single-character dates start 3 pixels in, while longer strings start at the left edge.
		if (mDate.length() == 1) {
			canvas.drawText(mDate, 3, yAxisText, paintText);
		} else {
			canvas.drawText(mDate, 0, yAxisText, paintText);
		}
	}

}
