package com.evdevex.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A navigation button of the header: a chevron pointing left or right.
 * The header's click listeners do the navigating.
 */
class CalendarArrow extends View {
  /**
   * Holds the sfCalendar value.
   */
  SfCalendar sfCalendar;
  /**
   * Whether the chevron points left; the right arrow sets it false.
   */
  boolean isLeftArrow = true;
  private int arrowColor;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Path path = new Path();

  /**
   * Calling super class of CalendarArrow.
   *
   * @param context    used to set the context.
   * @param sfCalendar gives the chevron's size and thickness.
   */
  CalendarArrow(Context context, SfCalendar sfCalendar) {
    super(context);
    this.sfCalendar = sfCalendar;
    // Stroked, not filled: the two lines are the chevron, and their thickness is set at draw time.
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
  }

  /**
   * Initialize the color of the chevron.
   *
   * @param arrowColor for setting the arrow color.
   */
  void setArrowColor(int arrowColor) {
    this.arrowColor = arrowColor;
    // Redraws, since onDraw reads arrowColor each time.
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The chevron's size comes from the calendar, not the view. In a 100×100 view with a 20×30
    // button, a left arrow runs from (60,35) to its tip (40,50) and on to (60,65).
    float halfWidth = sfCalendar.getNavigationButtonWidth() / 2;
    float halfHeight = sfCalendar.getNavigationButtonHeight() / 2;
    float centerX = getWidth() / 2f;
    float centerY = getHeight() / 2f;
    float tipX = isLeftArrow ? centerX - halfWidth : centerX + halfWidth;
    float endX = isLeftArrow ? centerX + halfWidth : centerX - halfWidth;
    paint.setColor(arrowColor);
    paint.setStrokeWidth(sfCalendar.getNavigationArrowThickness());
    // Cleared on each draw; otherwise every onDraw would add another chevron to the path.
    path.reset();
    path.moveTo(endX, centerY - halfHeight);
    path.lineTo(tipX, centerY);
    path.lineTo(endX, centerY + halfHeight);
    canvas.drawPath(path, paint);
  }
}
