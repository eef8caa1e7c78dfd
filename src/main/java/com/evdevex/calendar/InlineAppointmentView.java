package com.evdevex.calendar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

/**
 * One row of a day's inline list: the event's color, time and subject.
 */
class InlineAppointmentView extends LinearLayout {

  /**
   * Calling super class of InlineAppointmentView.
   *
   * @param context    used to set the context.
   * @param sfCalendar used to call SfCalendar.java.
   * @param event      the event this row shows.
   */
  InlineAppointmentView(Context context, SfCalendar sfCalendar, CalendarInlineEvent event) {
    super(context);
    setOrientation(LinearLayout.HORIZONTAL);
    View colorBar = new View(context);
    colorBar.setBackgroundColor(event.getColor());
    addView(colorBar, new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT));

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", sfCalendar.getLocale());
    TextView text = new TextView(context);
    text.setText(timeFormat.format(event.getStartTime().getTime()) + " - "
        + timeFormat.format(event.getEndTime().getTime()) + "  " + event.getSubject());
    text.setTextColor(sfCalendar.getMonthViewSettings().getInlineTextColor());
    text.setTextSize(SfCalendar.isTablet(context) ? 18 : 14);
    text.setPadding(10, 10, 10, 10);
    addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
  }
}
