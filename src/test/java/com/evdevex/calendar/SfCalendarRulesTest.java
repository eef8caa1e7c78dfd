/*
 * Checks the calendar's behaviour through its views: each test starts from the example's calendar,
 * drives it by taps, swipes, arrow clicks and setters, lets the main looper run, and then checks
 * the header text, the visible dates, the selection, the calls made to the listeners or the pixels
 * drawn. Month swipes go to viewScroller and year swipes to verticalScroller, and a change is
 * taken to be finished once the looper is idle or its clock has been advanced. Grid indexes assume
 * the six-week grid of seven columns, with no inline row open unless a test opens one.
 */
package com.evdevex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevex.calendar.enums.LabelAlignment;
import com.evdevex.calendar.enums.SelectionMode;
import com.evdevex.calendar.enums.TransitionMode;
import com.evdevex.calendar.enums.ViewMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules and branches the calendar's features rest on, on the example's calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class SfCalendarRulesTest extends CalendarTestCase {

  @Test
  public void swipeRightGoesBackAShortDragStaysAndFloatMovesAtOnce() {
    // With inline events off a tap only selects, so no inline row shifts the grid indexes used
    // below.
    calendar.setShowEventsInline(false);
    // The month's first day sits at index 0 to 6, so index 21 is always its 16th to 22nd day and
    // names the shown month.
    Calendar month = date(21);
    Calendar previous = (Calendar) month.clone();
    previous.add(Calendar.MONTH, -1);

    // the previous month comes in on the left while the shown one stays in view under the finger
    touch(calendar.viewScroller, MotionEvent.ACTION_DOWN, 40, 200);
    // A 30 px drag to the right is enough to add the previous month's page on the left; the
    // scroller moves by one page width so the shown month stays under the finger.
    touch(calendar.viewScroller, MotionEvent.ACTION_MOVE, 70, 200);
    idle();
    assertEquals(2, calendar.calendarLayout.getChildCount());
    assertEquals((int) calendar.controlWidth, calendar.viewScroller.getScrollX());
    for (int x = 100; x <= 280; x += 30) {
      touch(calendar.viewScroller, MotionEvent.ACTION_MOVE, x, 200);
      idle();
    }
    // After a 240 px drag the scroll is below two thirds of the width, so more than a third of the
    // previous page is in view.
    assertTrue(calendar.viewScroller.getScrollX() < calendar.controlWidth * 2 / 3);
    touch(calendar.viewScroller, MotionEvent.ACTION_UP, 280, 200);
    idle();
    assertEquals(monthHeader(previous), header());
    // Checks that the grid's dates were rebuilt as well, not only the header.
    assertEquals(previous.get(Calendar.MONTH), date(21).get(Calendar.MONTH));
    assertEquals(1, calendar.calendarLayout.getChildCount());

    // a given-up swipe either way leaves its month's page live and the listeners told of that month
    final String[] told = new String[2];
    calendar.setMonthNavigatedListener((sender, value) -> told[0] = monthHeader(value));
    calendar.setMonthChangedListener((sender, args) -> told[1] = monthHeader(args.getNewValue()));
    List<String> shown = Arrays.asList(monthHeader(previous), monthHeader(previous));
    // Index 10 is the month's 4th to 11th day, so the selected date lies in the shown month.
    tap(10);
    // A 40 px drag to the left, given up; a second of clock lets the snap-back animation end
    // before the checks.
    swipe(calendar.viewScroller, 200, 200, 160, 200);
    idleFor(1000);
    assertEquals(monthHeader(previous), header());
    assertEquals(previous.get(Calendar.MONTH), date(21).get(Calendar.MONTH));
    assertEquals(1, calendar.calendarLayout.getChildCount());
    assertSame(calendar.currentView, calendar.calendarLayout.getChildAt(0));
    assertEquals(shown, Arrays.asList(told));
    // A 110 px drag to the right, also expected to leave the month as it is.
    swipe(calendar.viewScroller, 100, 200, 210, 200);
    idleFor(1000);
    assertSame(calendar.currentView, calendar.calendarLayout.getChildAt(0));
    assertEquals(shown, Arrays.asList(told));
    calendar.setTransitionMode(TransitionMode.Float);
    // In Float mode a 240 px left swipe moves to the next month without any advance of the clock.
    swipe(calendar.viewScroller, 280, 200, 40, 200);
    assertEquals(monthHeader(month), header());
    assertEquals(1, calendar.calendarLayout.getChildCount());

    // the same with no date selected, and the month stays when the mode changes after
    calendar.setTransitionMode(TransitionMode.Scroll);
    calendar.setToggleDaySelection(true);
    tap(10);
    // With toggling on, the second tap on the same cell clears the selection that the first one
    // made.
    tap(10);
    assertNull(calendar.getSelectedDate());
    swipe(calendar.viewScroller, 200, 200, 160, 200);
    idleFor(1000);
    // A mode change after a given-up swipe must not move the grid to another month.
    calendar.setSelectionMode(SelectionMode.MultiSelection);
    assertEquals(monthHeader(month), header());
    swipe(calendar.viewScroller, 100, 200, 210, 200);
    idleFor(1000);
    calendar.setSelectionMode(SelectionMode.RangeSelection);
    assertEquals(monthHeader(month), header());
    assertEquals(month.get(Calendar.MONTH), date(21).get(Calendar.MONTH));
    assertSame(calendar.currentView, calendar.calendarLayout.getChildAt(0));
  }

  @Test
  public void atTheMinAndMaxMonthsTheListenersAreToldOnlyTheMonthShown() {
    calendar.setShowNavigationButtons(true);
    // 10 March lies before the minimum set next, so the calendar starts at the minimum's month.
    calendar.setMoveToDate(new GregorianCalendar(2027, Calendar.MARCH, 10));
    calendar.setMinDate(new GregorianCalendar(2027, Calendar.MARCH, 20));
    calendar.setMaxDate(new GregorianCalendar(2027, Calendar.APRIL, 20));
    final List<String> told = new ArrayList<>();
    calendar.setMonthNavigatedListener((sender, value) -> told.add(day(value)));
    calendar.setMonthChangedListener((sender, args) -> told.add(day(args.getOldValue()) + " > " + day(args.getNewValue())));

    // beyond the limits each way nothing moves and nothing is told; the moves in between tell the clamped date
    calendar.leftArrow.performClick();
    calendar.backward();
    calendar.forward();
    calendar.rightArrow.performClick();
    calendar.forward();
    calendar.backward();
    calendar.rightArrow.performClick();
    calendar.leftArrow.performClick();
    assertEquals(Arrays.asList("2027-04-20", "2027-03-21 > 2027-04-20", "2027-03-20", "2027-04-18 > 2027-03-20",
        "2027-03-21 > 2027-04-20", "2027-04-20", "2027-04-18 > 2027-03-20", "2027-03-20"), told);

    // so do swipes across the grid
    told.clear();
    // A swipe to the right at the minimum month keeps March and tells nothing; only the arrow
    // click to April is told, and the swipe back to the left at the maximum adds nothing.
    swipe(calendar.viewScroller, 40, 200, 280, 200);
    assertEquals(monthHeader(new GregorianCalendar(2027, Calendar.MARCH, 1)), header());
    calendar.rightArrow.performClick();
    swipe(calendar.viewScroller, 280, 200, 40, 200);
    assertEquals(monthHeader(new GregorianCalendar(2027, Calendar.APRIL, 1)), header());
    assertEquals(Arrays.asList("2027-03-21 > 2027-04-20", "2027-04-20"), told);
  }

  @Test
  public void verticalSwipesInTheYearViewChangeTheYear() {
    calendar.setViewMode(ViewMode.YearView);
    idle();
    int year = Calendar.getInstance().get(Calendar.YEAR);

    // Dragging upwards shows the next year and dragging downwards goes back, with a single page
    // left each time.
    swipe(calendar.verticalScroller, 150, 280, 150, 40);
    assertEquals(String.valueOf(year + 1), header());
    swipe(calendar.verticalScroller, 150, 40, 150, 280);
    assertEquals(String.valueOf(year), header());
    assertEquals(ViewMode.YearView, calendar.getViewMode());
    assertEquals(1, calendar.calendarLayout.getChildCount());
  }

  @Test
  public void inactiveDatesNavigateOnlyWhenAskedAndToggleDeselects() {
    calendar.setShowEventsInline(false);
    calendar.setNavigateToMonthOnInActiveDatesSelection(true);
    // the last cell of the grid always belongs to the next month
    Calendar inactive = date(41);
    // With navigation on, tapping a next-month cell both selects it and moves the header to its
    // month.
    tap(41);
    assertTrue(sameDay(inactive, calendar.getSelectedDate()));
    assertEquals(monthHeader(inactive), header());

    calendar.setNavigateToMonthOnInActiveDatesSelection(false);
    // Taken from the new grid, as the grid changed with the month.
    inactive = date(41);
    tap(41);
    assertTrue(sameDay(inactive, calendar.getSelectedDate()));
    // With navigation off, the inactive date is selected while the header stays on the shown
    // month.
    assertEquals(monthHeader(date(21)), header());

    final List<String> selections = new ArrayList<>();
    calendar.setSelectionChangedListener((sender, removed, added) -> selections.add(days(removed) + " > " + days(added)));
    calendar.setToggleDaySelection(true);
    tap(15);
    assertTrue(sameDay(date(15), calendar.getSelectedDate()));
    tap(15);
    assertNull(calendar.getSelectedDate());
    // The deselecting tap reports the 15th as removed and nothing as added.
    assertEquals("[" + day(date(15)) + "] > []", selections.get(selections.size() - 1));
  }

  @Test
  public void toggleDaySelectionAlsoServesMultiAndRangeSelection() {
    calendar.setToggleDaySelection(true);
    calendar.setSelectionMode(SelectionMode.MultiSelection);
    assertEquals(monthHeader(Calendar.getInstance()), header());
    tap(15);
    tap(17);
    // Multi selection keeps the dates in the order they were tapped.
    assertEquals(Arrays.asList(day(date(15)), day(date(17))), days(calendar.getSelectedDates()));

    calendar.setMoveToDate(new GregorianCalendar(2027, Calendar.MARCH, 15));
    calendar.setSelectedDates(new ArrayList<>(Arrays.asList(new GregorianCalendar(2027, Calendar.MARCH, 16), new GregorianCalendar(2027, Calendar.MARCH, 18))));
    assertEquals(Arrays.asList("2027-03-16", "2027-03-18"), days(calendar.getSelectedDates()));
    int selectionColor = calendar.getMonthViewSettings().getDateSelectionColor();
    // Both dates set in code are drawn with the selection colour as soon as they are set.
    assertEquals(selectionColor, color(item(indexOf(new GregorianCalendar(2027, Calendar.MARCH, 16))).frameLayout));
    assertEquals(selectionColor, color(item(indexOf(new GregorianCalendar(2027, Calendar.MARCH, 18))).frameLayout));

    calendar.setSelectionMode(SelectionMode.RangeSelection);
    // A drag from cell 8 to cell 12 in range mode covers five days, 8 to 12; adding an event
    // afterwards must leave that range as it is.
    swipe(calendar.viewScroller, cell(8)[0], cell(8)[1], cell(12)[0], cell(12)[1]);
    calendar.getDataSource().add(CalendarExampleActivity.event("Review", date(9), 14, 15, Color.GREEN));
    idle();
    assertEquals(5, calendar.getSelectedRange().size());
  }

  @Test
  public void blackoutDatesOrAMinDateDropMultiSelectedDates() {
    calendar.setSelectionMode(SelectionMode.MultiSelection);
    calendar.setMoveToDate(new GregorianCalendar(2027, Calendar.MARCH, 15));
    calendar.setSelectedDates(new ArrayList<>(Arrays.asList(date(10), date(11), date(12))));
    // Blacking out two of the three selected dates drops them, so only the 12th stays.
    calendar.setBlackoutDates(new ArrayList<>(Arrays.asList(date(10).getTime(), date(11).getTime())));
    assertEquals(Arrays.asList("2027-03-12"), days(calendar.getSelectedDates()));

    calendar.setSelectedDates(new ArrayList<>(Arrays.asList(date(10), date(20))));
    // A minimum after index 10 drops that date and keeps index 20.
    calendar.setMinDate(date(15));
    assertEquals(Arrays.asList(day(date(20))), days(calendar.getSelectedDates()));
  }

  @Test
  public void pastDatesCannotBeSelectedOnceAddDatesInPastIsCalled() {
    calendar.setShowEventsInline(false);
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);
    calendar.setMoveToDate(yesterday);
    // Called after moving to yesterday, so the shown month already holds past dates.
    calendar.AddDatesInPast();
    // drawn disabled at once, without navigating away and back
    assertTrue(item(indexOf(yesterday)).isBlackouted);
    // The month before yesterday's lies wholly in the past, so every cell there is disabled.
    calendar.backward();
    Calendar selected = calendar.getSelectedDate();

    assertTrue(item(15).isBlackouted);
    tap(15);
    // assertSame: a tap on a disabled cell leaves the selected object itself unchanged.
    assertSame(selected, calendar.getSelectedDate());

    calendar.forward();
    // Two months on is a month after yesterday's, at or after today's, so its index 15, the 9th to
    // 16th day, is in the future.
    calendar.forward();
    assertFalse(item(15).isBlackouted);
    tap(15);
    assertTrue(sameDay(date(15), calendar.getSelectedDate()));
  }

  @Test
  public void changingAnEventRedrawsItsMark() {
    CalendarInlineEvent meeting = calendar.getDataSource().get(0);
    // A colour set on the event itself redraws its mark in the cell with no refresh call.
    meeting.setColor(0xFF884400);
    idle();
    List<AppointmentRenderer> marks = find(item(indexOf(meeting.getStartTime())), AppointmentRenderer.class);
    // The mark's first child carries the event's colour as a plain colour background.
    assertEquals(0xFF884400, color(marks.get(0).getChildAt(0)));
  }

  @Test
  public void inlineListsEveryEventOfTheDayClosesOnASecondTapAndSaysWhenEmpty() {
    final List<String> toggled = new ArrayList<>();
    // The listener gets null events when the inline view closes.
    calendar.setInlineEventToggledListener((sender, events) -> toggled.add(events == null ? "closed" : "open"));
    Calendar first = date(14);
    Calendar last = date(16);
    last.set(Calendar.HOUR_OF_DAY, 18);
    last.set(Calendar.MINUTE, 0);
    CalendarInlineEvent trip = CalendarExampleActivity.event("Trip", first, 8, 9, Color.MAGENTA);
    // The trip runs from 8:00 on index 14 to 18:00 on index 16, so index 15 lies inside it.
    trip.setEndTime(last);
    calendar.getDataSource().add(trip);
    idle();

    tap(15);
    InlineLayout inline = inline();
    assertNotNull(inline);
    // The middle day lists the event with its first start and its last end time.
    assertTrue(texts(inline).toString(), texts(inline).contains("08:00 - 18:00  Trip"));
    tap(15);
    assertNull(inline());
    assertEquals(Arrays.asList("open", "closed"), toggled);

    calendar.backward();
    tap(15);
    String noEvents = calendar.getContext().getString(R.string.sfcalendar_inlineviewnoappointmenttext);
    // A day with no events shows only the calendar's no-appointment text.
    assertEquals(Arrays.asList(noEvents), texts(inline()));
  }

  @Test
  public void templateAndDrawInlineListenersReplaceTheInlineRows() {
    final List<AppointmentItem> items = new ArrayList<>();
    calendar.setAppointmentTemplateChangedListener(item -> {
      items.add(item);
      TextView view = new TextView(calendar.getContext());
      view.setText("template " + item.getAppointment().getSubject());
      item.setView(view);
    });
    Calendar today = Calendar.getInstance();

    // The template listener runs once per event in the inline view; today holds the example's one
    // event.
    tap(indexOf(today));
    assertEquals(1, items.size());
    assertSame(calendar.getDataSource().get(0), items.get(0).getAppointment());
    assertSame(calendar, items.get(0).getSfCalendar());
    View row = inline().inline_collection_linearLayout.getChildAt(0);
    assertEquals(Arrays.asList("template Team meeting"), texts(row));
    // The template's view takes the place of the standard inline row, so no InlineAppointmentView
    // is left.
    assertTrue(find(row, InlineAppointmentView.class).isEmpty());

    calendar.setDrawInlineViewListener((sender, item) -> {
      TextView view = new TextView(calendar.getContext());
      view.setText(item.getAppointments().size() + " events");
      item.setView(view);
    });
    // Closing and opening again rebuilds the inline view, now through the draw listener, which
    // replaces all its rows with one view.
    calendar.CollapseInlineView(today);
    calendar.ExpandInlineView(today);
    assertEquals(Arrays.asList("1 events"), texts(inline()));
  }

  @Test
  public void headerDateSizeRebuildsTheHeaderInPlace() {
    String month = header();
    calendar.setCalendarHeaderDateSize(24);
    idle();
    LinearLayout headerLayout = (LinearLayout) calendar.headerText.getParent();
    // The rebuilt header keeps its three children in order, the arrows at either end and the text
    // between them.
    assertEquals(3, headerLayout.getChildCount());
    assertSame(calendar.leftArrow, headerLayout.getChildAt(0));
    assertSame(calendar.rightArrow, headerLayout.getChildAt(2));
    assertEquals(month, header());
    calendar.headerText.performClick();
    // The rebuilt text still opens the year view when clicked.
    assertEquals(ViewMode.YearView, calendar.getViewMode());
  }

  @Test
  public void theHeaderCanBeHiddenOrReplaced() {
    int gridHeight = calendar.viewScroller.getHeight();
    calendar.setShowHeader(false);
    idle();
    assertNull(calendar.calendarHeader.getParent());
    // Hiding the header detaches it and hands its height to the grid.
    assertTrue(calendar.viewScroller.getHeight() > gridHeight);
    calendar.setShowHeader(true);
    idle();
    assertNotNull(calendar.calendarHeader.getParent());

    calendar.setDrawMonthHeaderListener((sender, header) -> {
      TextView view = new TextView(calendar.getContext());
      view.setText("my header");
      header.setView(view);
    });
    // RefreshHeader asks the draw listener, whose view becomes the header's only content.
    calendar.RefreshHeader();
    idle();
    assertEquals(Arrays.asList("my header"), texts(calendar.calendarHeader));
  }

  @Test
  public void cellsAndDayLabelsCanBeReplaced() {
    calendar.setShowEventsInline(false);
    // Given a "d." format, the date label reads "8." for the 8th.
    calendar.getMonthViewSettings().getMonthViewLabelSetting().setDateFormat("d.");
    calendar.setCustomDayLabels(new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F", "G")));
    calendar.setDrawMonthCellListener((sender, cell) -> {
      if (cell.getDate().get(Calendar.DATE) == 9) {
        TextView view = new TextView(calendar.getContext());
        view.setText("cell view");
        cell.setMonthCellView(view);
      }
    });
    calendar.setMonthViewItemChangedListener(item -> {
      if (item.getCalendar().get(Calendar.DATE) == 10) {
        TextView view = new TextView(calendar.getContext());
        view.setText("item view " + item.getAppointments().size());
        item.setMonthView(view);
      }
    });
    calendar.refresh();

    Calendar day = date(21);
    day.set(Calendar.DATE, 8);
    assertEquals("8.", item(indexOf(day)).dateText.getText().toString());
    day.set(Calendar.DATE, 9);
    assertEquals(Arrays.asList("cell view"), texts(item(indexOf(day))));
    day.set(Calendar.DATE, 10);
    int index = indexOf(day);
    // Reached by position and not through item(), since the replacement may not be a
    // MonthViewItem.
    View tenth = ((GridLayout) ((LinearLayout) calendar.currentView.rowLayout_Month.getChildAt(index / 7)).getChildAt(0)).getChildAt(index % 7);
    // The example's single event is today, so the 10th shows a count of 1 only when it is today.
    int events = sameDay(day, Calendar.getInstance()) ? 1 : 0;
    assertEquals(Arrays.asList("item view " + events), texts(tenth));
    // The first child of parentLinearLayout_month holds the day labels, one text per weekday.
    assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F", "G"), texts(calendar.currentView.parentLinearLayout_month.getChildAt(0)));

    // the labels' own list, edited and set back, keeps them
    calendar.getCustomDayLabels().set(6, "S");
    // The list returned by the getter, edited and set back, must keep its own entries.
    calendar.setCustomDayLabels(calendar.getCustomDayLabels());
    calendar.refresh();
    assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F", "S"), texts(calendar.currentView.parentLinearLayout_month.getChildAt(0)));
  }

  @Test
  public void yearViewSettingsColourTheHeaderUntilTheMonthViewReturns() {
    YearViewSettings settings = new YearViewSettings();
    settings.setYearHeaderBackground(0xFF102030);
    settings.setYearHeaderTextColor(0xFFF0E0D0);
    settings.setMonthHeaderBackground(0xFF405060);
    calendar.setYearViewSettings(settings);

    calendar.setViewMode(ViewMode.YearView);
    // In the year view the header takes the year settings' background and text colour, and each
    // month label its header background.
    assertEquals(0xFF102030, color(calendar.calendarHeader));
    assertEquals(0xFFF0E0D0, calendar.headerText.getCurrentTextColor());
    MonthView january = (MonthView) calendar.currentView.grid.getChildAt(0);
    assertEquals(0xFF405060, color(january.monthText));

    calendar.setViewMode(ViewMode.MonthView);
    // Going back to the month view restores the calendar's own header colours.
    assertEquals(calendar.getHeaderBackgroundColor(), color(calendar.calendarHeader));
    assertEquals(calendar.getHeaderTextColor(), calendar.headerText.getCurrentTextColor());
  }

  @Test
  public void aSwipeIsNotAHold() {
    final List<String> held = new ArrayList<>();
    calendar.setDateCellHoldingListener((sender, date) -> held.add(day(date)));
    touch(calendar.viewScroller, MotionEvent.ACTION_DOWN, 280, 200);
    for (int x = 250; x >= 40; x -= 30) {
      touch(calendar.viewScroller, MotionEvent.ACTION_MOVE, x, 200);
      idle();
    }
    // Holding still for 1.1 s after the moves must not fire the hold listener, since the finger
    // has already moved.
    idleFor(1100);
    touch(calendar.viewScroller, MotionEvent.ACTION_UP, 40, 200);
    assertTrue(held.isEmpty());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void arrowsAndYearLabelsAreDrawnInsideTheirViews() {
    calendar.setShowNavigationButtons(true);
    calendar.setHeaderTextColor(Color.RED);
    idle();
    // the chevron's tip, alone on the middle row, points outwards
    float left = redColumns(calendar.leftArrow, calendar.leftArrow.getHeight() / 2);
    float right = redColumns(calendar.rightArrow, calendar.rightArrow.getHeight() / 2);
    // On its middle row a chevron shows only its tip, so the left arrow's red sits left of centre
    // and the right arrow's right of it.
    assertTrue(left + " " + right, left >= 0 && left < calendar.leftArrow.getWidth() / 2f);
    assertTrue(left + " " + right, right > calendar.rightArrow.getWidth() / 2f);

    calendar.getYearViewSettings().setMonthHeaderTextColor(Color.RED);
    for (LabelAlignment alignment : LabelAlignment.values()) {
      calendar.getYearViewSettings().setHeaderLabelAlignment(alignment);
      calendar.setViewMode(ViewMode.YearView);
      idle();
      // MonthView lays out its month label
      MonthText label = find(calendar.currentView.grid.getChildAt(0), MonthText.class).get(0);
      float mean = redColumns(label, -1);
      float middle = label.getWidth() / 2f;
      assertTrue(alignment + " " + mean, mean >= 0);
      if (alignment == LabelAlignment.Center) {
        // Centred text must have its mean red column within a sixth of the width from the middle;
        // Left and Right need it on their side.
        assertTrue(alignment + " " + mean, Math.abs(mean - middle) < label.getWidth() / 6f);
      } else {
        assertTrue(alignment + " " + mean, alignment == LabelAlignment.Left ? mean < middle : mean > middle);
      }
      calendar.setViewMode(ViewMode.MonthView);
    }
  }

  /** The mean column of the red pixels a view draws on a row (or on all rows for -1), or -1 when it draws none. */
  private static float redColumns(View view, int row) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    long sum = 0;
    int count = 0;
    for (int y = 0; y < bitmap.getHeight(); y++) {
      // With a row of -1 every row is scanned; otherwise the inner loop runs only on the row asked
      // for.
      for (int x = 0; x < bitmap.getWidth() && (row < 0 || row == y); x++) {
        int pixel = bitmap.getPixel(x, y);
        // Loose thresholds also count anti-aliased edge pixels as red.
        if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
          sum += x;
          count++;
        }
      }
    }
    // Example: red pixels in columns 3 and 5 give a mean of 4; a view with no red gives -1.
    return count == 0 ? -1 : (float) sum / count;
  }
}
