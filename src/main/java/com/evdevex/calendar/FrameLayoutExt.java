package com.evdevex.calendar;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame of a month in the year view.
 */
public class FrameLayoutExt extends FrameLayout {

  /**
   * Calling super class of FrameLayoutExt.
   *
   * @param context used to set the context.
   */
  public FrameLayoutExt(Context context) {
    // With no (Context, AttributeSet) constructor it can be built in code only, not inflated.
    super(context);
  }
}
