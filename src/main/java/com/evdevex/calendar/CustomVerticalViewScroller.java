package com.evdevex.calendar;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Holds the year views one above the other; the finger drags it during a swipe.
 */
class CustomVerticalViewScroller extends ScrollView {
  /**
   * Holds the sfCalendar value.
   */
  SfCalendar sfCalendar;
  /**
   * Brings the scroller back to its start once the swipe's code has read its position.
   */
  private final Runnable scrollerTask = new Runnable() {
    @Override
    public void run() {
      scrollTo(0, 0);
    }
  };

  /**
   * Calling super class of CustomVerticalViewScroller.
   *
   * @param context    used to set the context.
   * @param sfCalendar used to call SfCalendar.java.
   */
  CustomVerticalViewScroller(Context context, SfCalendar sfCalendar) {
    super(context);
    this.sfCalendar = sfCalendar;
  }

  /**
   * Scrolls to x, y once the layout the caller just changed is done.
   *
   * @param x the scroll x.
   * @param y the scroll y.
   */
  void customScrollPosition(final int x, final int y) {
    // Posted, not called at once: ScrollView clamps scrollTo to its child, so scrolling before the
    // new layout would clamp y to the old height.
    post(new Runnable() {
      @Override
      public void run() {
        scrollTo(x, y);
      }
    });
  }

  /**
   * Called when the finger lifts after a swipe: the views' animations take over
   * from the dragged position, so the scroller goes back to its start.
   */
  void startScrollerTask() {
    // Drops a reset still pending from an earlier lift, so a quick second swipe queues only one
    // reset.
    removeCallbacks(scrollerTask);
    post(scrollerTask);
  }
}
