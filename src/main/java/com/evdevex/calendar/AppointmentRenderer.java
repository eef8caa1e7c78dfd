/*
 * Android view that draws one appointment as a coloured box with white text, placed at absolute
 * coordinates in its parent. Each constructor stores the bounds, sizes the view to right minus
 * left by bottom minus top and moves it to (left, top). init() then builds the inner box and
 * label.
 */
package com.evdevex.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * AppointmentRender is used to customize the appointments.
 */
class AppointmentRenderer extends FrameLayout {

  private SfCalendar sfCalendar;
  private float left, top, right, bottom;
  private Context mContext;
  private String text;
  private int color;

  /**
   * Calling super class of AppointmentRenderer.
   *
   * @param context    set the context.
   * @param sfCalendar used to call SfCalendar.java.
   */
  AppointmentRenderer(Context context, SfCalendar sfCalendar, int color, String text, float left, float top, float right, float bottom,int id) {
    super(context);
    mContext = context;
    this.sfCalendar = sfCalendar;
    // Only this constructor tags the view with the given id.
    setTag(id);
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.text = text;
    this.color = color;
    // Sizes are truncated to whole pixels, e.g. left 10.5 and right 110.9 give a width of 100.
    setLayoutParams(new ViewGroup.LayoutParams((int) (right - left), (int) (bottom - top)));
    setX(left);
    setY(top);
    init();
  }

  /**
   * Calling super class of AppointmentRenderer.
   *
   * @param context set the context.
   */
  AppointmentRenderer(Context context, SfCalendar sfCalendar, int color, String text, float left, float top, float right, float bottom) {
    super(context);
    mContext = context;
    this.sfCalendar = sfCalendar;
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.text = text;
    this.color = color;
    setLayoutParams(new ViewGroup.LayoutParams((int) (right - left), (int) (bottom - top)));
    setX(left);
    setY(top);
    init();
  }

  /**
   * Initiate the AppointmentRender.
   */
  private void init() {
    FrameLayout frameLayout = new FrameLayout(mContext);
    frameLayout.setBackgroundColor(this.color);
    TextView dateText = new TextView(mContext);
    dateText.setText(this.text);
    dateText.setPadding(10, 10, 10, 10);
    // Text size is 18 on tablets and 9 otherwise; the small size is also used when no SfCalendar
    // was given.
    if(sfCalendar !=null && SfCalendar.isTablet(this.getContext())) {
        dateText.setTextSize(18);
    } else {
        dateText.setTextSize(9);
    }
    dateText.setTextColor(Color.WHITE);
    frameLayout.addView(dateText);
    addView(frameLayout);

  }
}
