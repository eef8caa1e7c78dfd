package com.evdevex.calendar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Used to customize the header view of SfCalendar.java.
 */
public class CalendarHeader extends FrameLayout {
  /**
   * Holds the sfCalendar value.
   */
  protected SfCalendar sfCalendar;
  /**
   * Holds the mContext value.
   */
  Context mContext;
  /**
   * Holds the view value.
   */
  View view;

  /**
   * Calling super class of CalendarHeader.
   *
   * @param context    used to set the context.
   * @param sfCalendar used to call SfCalendar.java.
   * @param headerHeight used to set the header Height.
   */
  public CalendarHeader(final Context context, SfCalendar sfCalendar, double headerHeight) {
    super(context);
    this.sfCalendar = sfCalendar;
    mContext = context;
    // The height is truncated to int and is a minimum only, so the header can grow taller.
    this.setMinimumHeight((int) headerHeight);
    // sfCalendar must not be null, since it is read here.
    this.setBackgroundColor(sfCalendar.getHeaderBackgroundColor());
  }

  /**
   * Retrieves the value of the view.
   *
   * @return Returns the view.
   */
  public View getView() {
    return view;
  }

  /**
   * Initialize the view.
   *
   * @param view for setting view value.
   */
  public void setView(View view) {
    // Storing a view here does not add it to this layout.
    this.view = view;
  }
}
