/*
 * Runs each test on the calendar of the example activity: the activity is started, its calendar is
 * kept, and the main looper is drained before the test begins. The touch helpers build motion
 * events that share a down time, so a gesture must begin with ACTION_DOWN before its moves and its
 * up. The cell helpers turn an index of the six-week grid into a pixel point from the calendar's
 * size, or into the cell view under that index. The other helpers compare and format dates and
 * walk view trees for texts, colours or views of a type, to keep the assertions short.
 */
package com.evdevex.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Builds the example's calendar and plays the user's fingers on the views SfCalendar listens on. */
abstract class CalendarTestCase {
  SfCalendar calendar;
  /**
   * Shared by all events of one gesture: both are reset on ACTION_DOWN and eventTime then grows by
   * 20 ms per event, so a move or up sent without a down reuses the last gesture's times.
   */
  private long downTime;
  private long eventTime;

  @Before
  public void buildExample() {
    calendar = Robolectric.buildActivity(CalendarExampleActivity.class).setup().get().calendar;
    // Lets the layout and any posted work finish, so every test starts from a drawn grid.
    idle();
  }

  static void idle() {
    // Runs only tasks already due without moving the clock; delayed work such as animations or
    // hold timers needs idleFor.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  void touch(View view, int action, float x, float y) {
    if (action == MotionEvent.ACTION_DOWN) {
      downTime = eventTime = SystemClock.uptimeMillis();
    }
    // Example: a down at uptime 1000 is sent at 1020, the next move at 1040, the up after that at
    // 1060.
    eventTime += 20;
    MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /** Drags a finger in eight steps, letting the layout catch up after each, and lifts it. */
  void swipe(View view, float fromX, float fromY, float toX, float toY) {
    touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
    for (int step = 1; step <= 8; step++) {
      // Each step covers an eighth of the way; from 40 to 280 the moves land on 70, 100, … 280, so
      // the last move already reaches the end point.
      touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 8, fromY + (toY - fromY) * step / 8);
      idle();
    }
    touch(view, MotionEvent.ACTION_UP, toX, toY);
    idle();
  }

  /** The centre of the day cell at an index of the six-week grid, in the month scroller's coordinates. */
  float[] cell(int index) {
    float dayHeight = calendar.getMonthViewSettings().getDayHeight();
    // The grid's height is what the header and the day-label row leave, split into six rows; its
    // width is split into seven columns. Example: index 15 is column 1, row 2, so x is 1.5 cell
    // widths and y is the day-label height plus 2.5 cell heights.
    float cellHeight = (float) ((calendar.controlHeight - calendar.getHeaderHeight() - dayHeight) / 6);
    float cellWidth = (float) (calendar.controlWidth / 7);
    return new float[] {cellWidth * (index % 7 + 0.5f), dayHeight + cellHeight * (index / 7 + 0.5f)};
  }

  void tap(int index) {
    float[] point = cell(index);
    touch(calendar.viewScroller, MotionEvent.ACTION_DOWN, point[0], point[1]);
    touch(calendar.viewScroller, MotionEvent.ACTION_UP, point[0], point[1]);
    idle();
  }

  Calendar date(int index) {
    // A clone, so a test can shift the date without touching the calendar's list.
    return (Calendar) calendar.getVisibleDates().get(index).clone();
  }

  int indexOf(Calendar date) {
    for (int i = 0; i < calendar.getVisibleDates().size(); i++) {
      // Only year and day of year are compared, so the time of day never stops a match; -1 means
      // the date is not in the visible grid.
      if (sameDay(date, calendar.getVisibleDates().get(i))) {
        return i;
      }
    }
    return -1;
  }

  /** The cell at an index of the grid, while no inline view is open. */
  MonthViewItem item(int index) {
    // Each child of rowLayout_Month holds the week's GridLayout first, seven cells in it; an open
    // inline view adds a row and would shift these indexes.
    LinearLayout row = (LinearLayout) calendar.currentView.rowLayout_Month.getChildAt(index / 7);
    return (MonthViewItem) ((GridLayout) row.getChildAt(0)).getChildAt(index % 7);
  }

  InlineLayout inline() {
    LinearLayout rows = calendar.currentView.rowLayout_Month;
    for (int i = 0; i < rows.getChildCount(); i++) {
      if (rows.getChildAt(i) instanceof InlineLayout) {
        return (InlineLayout) rows.getChildAt(i);
      }
    }
    return null;
  }

  String header() {
    return calendar.headerText.getText().toString();
  }

  static String monthHeader(Calendar date) {
    // The standalone month name and year in the default locale, which the tests compare with the
    // header text.
    return new SimpleDateFormat("LLLL, yyyy").format(date.getTime());
  }

  static boolean sameDay(Calendar a, Calendar b) {
    return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
        && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
  }

  static String day(Object date) {
    return date == null ? "null" : new SimpleDateFormat("yyyy-MM-dd").format(((Calendar) date).getTime());
  }

  static List<String> days(List<?> dates) {
    List<String> result = new ArrayList<>();
    for (Object date : dates) {
      result.add(day(date));
    }
    return result;
  }

  static int color(View view) {
    // Throws ClassCastException when the background is not a plain ColorDrawable.
    return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
  }

  /** Every text shown in a view and its children. */
  static List<String> texts(View view) {
    List<String> result = new ArrayList<>();
    // Depth first, a view's own text before its children's, so the order matches the drawing order
    // of siblings.
    if (view instanceof TextView) {
      result.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        result.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return result;
  }

  static <T> List<T> find(View view, Class<T> type) {
    List<T> result = new ArrayList<>();
    if (type.isInstance(view)) {
      result.add(type.cast(view));
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        result.addAll(find(((ViewGroup) view).getChildAt(i), type));
      }
    }
    return result;
  }
}
