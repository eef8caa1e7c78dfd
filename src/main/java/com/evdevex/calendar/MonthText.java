package com.evdevex.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.evdevex.calendar.enums.LabelAlignment;

/**
 * MonthText draws the month name as a header label.
 */
class MonthText extends View {
  Paint paintText;
  String mMonth;
  SfCalendar mCalendar;
  private int monthHeaderTextColor;

  /**
   * Calling super class for MonthText.
   *
   * @param context  used to set the context.
   * @param date     used to set the date.
   * @param calendar used to set the calendar.
   * @param headerTextColor used to set the header text color.
   */

  public MonthText(Context context, String date, SfCalendar calendar, int headerTextColor) {
    super(context);
    mMonth = date;
    mCalendar = calendar;
    monthHeaderTextColor = headerTextColor;
    // mCalendar must not be null either way, since the else branch reads mCalendar.context.
    if (mCalendar != null && mCalendar.isTablet(getContext())) {
      // On a tablet the height is a fixed 35 px; otherwise it comes from a dimension resource.
      setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35));
    } else {
      setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCalendar.context.getResources().getDimensionPixelSize(R.dimen.month_row_size)));
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paintText = new Paint();
    paintText.setColor(monthHeaderTextColor);
    paintText.setAntiAlias(true);
    if (mCalendar != null && SfCalendar.isTablet(getContext())) {
      paintText.setTextSize(mCalendar.context.getResources().getDimensionPixelSize(R.dimen.month_text_tab_size));
    } else {
      paintText.setTextSize(mCalendar.context.getResources().getDimensionPixelSize(R.dimen.month_text_size));
    }
    int offsetCalculation;
    if (mCalendar.getYearViewSettings().getHeaderLabelAlignment() == LabelAlignment.Center) {
      // The text width is estimated as textSize times half the character count, using integer
      // division. For example, a width of 400, a size of 20 and "March" give 400/2 - 20*2 = 160.
      offsetCalculation = (int) ((getWidth() / 2) - (paintText.getTextSize() * Math.abs(mMonth.length() / 2)));
    } else if (mCalendar.getYearViewSettings().getHeaderLabelAlignment() == LabelAlignment.Left) {
      offsetCalculation = 10;
    } else {
      // Right alignment subtracts textSize times the full length. For example, 400 - 20*5 = 300.
      offsetCalculation = (int) ((getWidth()) - (paintText.getTextSize() * Math.abs(mMonth.length())));
    }

    // The baseline is placed at the vertical center: half the height minus the average of descent
    // and ascent, where ascent is negative. For example, 40/2 - (5 + -15)/2 = 25.
    int y = (int) ((getLayoutParams().height / 2) - ((paintText.descent() + paintText.ascent()) / 2));
    canvas.drawText(mMonth, offsetCalculation, y, paintText);
  }
}
