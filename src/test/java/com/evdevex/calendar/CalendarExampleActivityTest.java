/*
 * Robolectric tests that run the calendar shown by the example activity, reached through the
 * inherited fixture, and check its month layout, navigation, year view, the three selection modes,
 * date limits, events, inline lists, styling and cell holding. Each test registers listeners that
 * append strings to local lists, acts through taps, swipes, raw touches or setters, then compares
 * those lists and the view tree with expected values. Some tests depend on the current date, while
 * others pin March 2027 with setMoveToDate so that cell indices stay fixed. The idle helpers run
 * after actions whose effects are read only after layout or a timed callback.
 */
package com.evdevex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevex.calendar.enums.SelectionMode;
import com.evdevex.calendar.enums.ViewMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example (CalendarExampleActivity) and each of the calendar's features on the calendar it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarExampleActivityTest extends CalendarTestCase {

  @Test
  public void showsTheMonthOfTheDisplayDateInSixWeeksWithTodayMarked() {
    // The expected month and the today marker come from the real clock, so the layout under test
    // changes with the day the test runs.
    Calendar today = Calendar.getInstance();
    assertEquals(monthHeader(today), header());
    // Six weeks of seven days gives 42 visible cells, whatever the length of the month.
    assertEquals(42, calendar.getVisibleDates().size());
    assertEquals(calendar.getFirstDayOfWeek(), date(0).get(Calendar.DAY_OF_WEEK));
    // Each cell must be exactly one day after the previous one, so the 42 dates form one unbroken
    // run with no gaps or repeats.
    for (int i = 1; i < 42; i++) {
      Calendar next = date(i - 1);
      next.add(Calendar.DATE, 1);
      assertTrue(sameDay(next, date(i)));
    }
    // The 1st of the current month must fall in the first row (indices 0 to 6); for example, a
    // month starting on a Wednesday with Sunday first puts the 1st at index 3.
    Calendar first = (Calendar) today.clone();
    first.set(Calendar.DATE, 1);
    assertTrue(indexOf(first) >= 0 && indexOf(first) < 7);

    // Child 0 of the month layout holds the weekday labels, and each label must match the "EEE"
    // form of its column's date, so the labels follow the first day of the week.
    LinearLayout labels = (LinearLayout) calendar.currentView.parentLinearLayout_month.getChildAt(0);
    for (int i = 0; i < 7; i++) {
      assertEquals(new SimpleDateFormat("EEE").format(date(i).getTime()), texts(labels.getChildAt(i)).get(0));
    }
    assertEquals(6, calendar.currentView.rowLayout_Month.getChildCount());
    for (int i = 0; i < 42; i++) {
      // The "dd" pattern pads to two digits, so the 5th must read "05".
      assertEquals(new SimpleDateFormat("dd").format(date(i).getTime()), item(i).dateText.getText().toString());
      assertEquals(sameDay(today, date(i)), item(i).isCurrentDay);
    }

    // today starts selected; once another date is, today's number shows in the today colour
    MonthViewItem todayCell = item(indexOf(today));
    assertTrue(sameDay(today, calendar.getSelectedDate()));
    // Tapping cell 16 when today sits at 15, and cell 15 otherwise, makes sure the tap always
    // moves the selection off today.
    tap(indexOf(today) == 15 ? 16 : 15);
    assertEquals(calendar.getMonthViewSettings().getTodayTextColor(), todayCell.dateText.getCurrentTextColor());

    // with no date selected the weekday labels still show
    calendar.setToggleDaySelection(true);
    // With toggling on and no selection, April 2027 must still show English Sunday-first labels,
    // so this depends on the default locale and first day of the week.
    calendar.setSelectedDate(null);
    calendar.setMoveToDate(new GregorianCalendar(2027, Calendar.APRIL, 1));
    assertEquals(Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"), texts(calendar.currentView.parentLinearLayout_month.getChildAt(0)));
  }

  @Test
  public void navigatesBySwipeArrowsMethodsAndMoveToDate() {
    final List<String> navigated = new ArrayList<>();
    final List<String> changed = new ArrayList<>();
    // Both listeners store month headers: navigation records the new month only, and change
    // records "old > new".
    calendar.setMonthNavigatedListener((sender, value) -> navigated.add(monthHeader(value)));
    calendar.setMonthChangedListener((sender, args) -> changed.add(monthHeader(args.getOldValue()) + " > " + monthHeader(args.getNewValue())));
    // Index 21 always lies inside the displayed month: if the 1st sits at index k (0 to 6), index
    // 21 shows day 22 − k, which is day 16 to 22.
    Calendar month = date(21);
    Calendar next = (Calendar) month.clone();
    next.add(Calendar.MONTH, 1);

    // A horizontal right-to-left drag from x 280 to x 40 at a steady y of 200 must advance exactly
    // one month.
    swipe(calendar.viewScroller, 280, 200, 40, 200);
    assertEquals(monthHeader(next), header());
    assertTrue(sameDayMonth(next, date(21)));
    // Once the swipe ends, only one child may remain in calendarLayout, so the outgoing month view
    // must have been removed.
    assertEquals(1, calendar.calendarLayout.getChildCount());
    assertEquals(Arrays.asList(monthHeader(next)), navigated);
    assertEquals(Arrays.asList(monthHeader(month) + " > " + monthHeader(next)), changed);

    calendar.setShowNavigationButtons(true);
    assertEquals(View.VISIBLE, calendar.leftArrow.getVisibility());
    // The swipe, the left arrow and the right arrow each add one entry, giving the three counted
    // below; backward and forward are checked by the header only.
    calendar.leftArrow.performClick();
    assertEquals(monthHeader(month), header());
    calendar.rightArrow.performClick();
    assertEquals(monthHeader(next), header());
    assertEquals(monthHeader(month) + " > " + monthHeader(next), changed.get(changed.size() - 1));
    assertEquals(3, changed.size());
    assertEquals(3, navigated.size());
    calendar.backward();
    assertEquals(monthHeader(month), header());
    calendar.forward();
    assertEquals(monthHeader(next), header());

    // setMoveToDate jumps straight to the given month, and the header takes the English "Month,
    // yyyy" form.
    Calendar target = new java.util.GregorianCalendar(2031, Calendar.MARCH, 10);
    calendar.setMoveToDate(target);
    assertEquals("March, 2031", header());
    // Calendar.MONTH is zero-based, so March reads 2 and the +1 gives 3.
    assertEquals(3, date(21).get(Calendar.MONTH) + 1);

    // March of the next year is not the selected date's March: a refresh stays on it
    calendar.setSelectedDate(new GregorianCalendar(2027, Calendar.MARCH, 15));
    calendar.setMoveToDate(new GregorianCalendar(2028, Calendar.FEBRUARY, 1));
    calendar.forward();
    calendar.setMonthViewSettings(calendar.getMonthViewSettings());
    assertEquals("March, 2028", monthHeader(date(21)));

    // with the selection toggled off the methods still move
    calendar.setToggleDaySelection(true);
    calendar.setMoveToDate(new GregorianCalendar(2027, Calendar.MARCH, 1));
    int tenth = indexOf(new GregorianCalendar(2027, Calendar.MARCH, 10));
    tap(tenth);
    tap(tenth);
    calendar.forward();
    calendar.backward();
    assertEquals("March, 2027", header());
  }

  @Test
  public void yearViewShowsTwelveMonthsNavigatesByYearAndOpensATappedMonth() {
    final List<ViewMode> modes = new ArrayList<>();
    final List<String> years = new ArrayList<>();
    final List<String> yearCells = new ArrayList<>();
    calendar.setViewModeChangedListener((sender, value) -> modes.add(value));
    calendar.setYearNavigatedListener((sender, value) -> years.add(String.valueOf(value.get(Calendar.YEAR))));
    // The draw listener fires once per month cell in the year view, formatting each cell's month
    // as "MMM yyyy".
    calendar.setDrawYearCellListener((sender, cell) -> yearCells.add(new SimpleDateFormat("MMM yyyy").format(cell.getMonth().getTime())));
    int year = Calendar.getInstance().get(Calendar.YEAR);
    // a tapped month opens whether or not a date is selected
    calendar.setToggleDaySelection(true);
    calendar.setSelectedDate(null);

    // Tapping the header text switches to the year view, and the mode listener reports it.
    calendar.headerText.performClick();
    assertEquals(ViewMode.YearView, calendar.getViewMode());
    assertEquals(Arrays.asList(ViewMode.YearView), modes);
    assertEquals(String.valueOf(year), header());
    assertEquals(12, calendar.currentView.grid.getChildCount());
    // laid out, each month still shows one grid of its days
    idle();
    assertEquals(12, find(calendar.currentView.grid, MonthText.class).size());
    assertEquals(12, yearCells.size());
    assertEquals("Jan " + year, yearCells.get(0));
    assertEquals("Dec " + year, yearCells.get(11));

    // In the year view, forward moves one year and fires the year listener instead of the month
    // listener.
    calendar.forward();
    assertEquals(String.valueOf(year + 1), header());
    assertEquals(Arrays.asList(String.valueOf(year + 1)), years);

    // the portrait year view holds the months in four rows of three: April starts the second row
    float monthHeight = (float) ((calendar.controlHeight - calendar.getHeaderHeight() - calendar.getMonthViewSettings().getDayHeight()) / 4);
    float x = (float) (calendar.controlWidth / 6);
    // A down followed by an up at the same point counts as a tap on the year grid.
    touch(calendar.verticalScroller, MotionEvent.ACTION_DOWN, x, monthHeight * 1.5f);
    touch(calendar.verticalScroller, MotionEvent.ACTION_UP, x, monthHeight * 1.5f);
    idle();
    assertEquals(ViewMode.MonthView, calendar.getViewMode());
    assertEquals("April, " + (year + 1), header());
    assertEquals(ViewMode.MonthView, modes.get(modes.size() - 1));
  }

  @Test
  public void singleSelectionByTapAndSetSelectedDate() {
    // Inline events are off here, so a tap only selects and does not open a list.
    calendar.setShowEventsInline(false);
    final List<String> selections = new ArrayList<>();
    final List<String> tapped = new ArrayList<>();
    calendar.setSelectionChangedListener((sender, removed, added) -> selections.add(days(removed) + " > " + days(added)));
    calendar.setCalendarTappedListener((sender, date, events, event) -> tapped.add(day(date) + " " + events.size()));
    Calendar today = Calendar.getInstance();
    // a day that is neither today nor a day of the example's other events (today + 2, today + 5)
    int index = 15;
    while (Arrays.asList(0, 2, 5).contains(index - indexOf(today))) {
      index++;
    }

    tap(index);
    assertTrue(sameDay(date(index), calendar.getSelectedDate()));
    // Today starts selected, so the first report removes today and adds the tapped date.
    assertEquals(Arrays.asList("[" + day(today) + "] > [" + day(date(index)) + "]"), selections);
    // The tap listener must get the date with an empty event list, since no example event falls on
    // it.
    assertEquals(Arrays.asList(day(date(index)) + " 0"), tapped);
    assertEquals(calendar.getMonthViewSettings().getDateSelectionColor(), color(item(index).frameLayout));

    // setSelectedDate fires the same selection listener as a tap does.
    calendar.setSelectedDate(date(index + 7));
    assertTrue(sameDay(date(index + 7), calendar.getSelectedDate()));
    assertEquals("[" + day(date(index)) + "] > [" + day(date(index + 7)) + "]", selections.get(1));
    assertEquals(calendar.getMonthViewSettings().getDateSelectionColor(), color(item(index + 7).frameLayout));
    // The deselected cell must return to its own background colour rather than keep the selection
    // colour.
    assertEquals(item(index).getCustomBackColor(), color(item(index).frameLayout));
  }

  @Test
  public void multiSelectionByTapsAndSetSelectedDates() {
    final List<String> selections = new ArrayList<>();
    // 1 Mar 2027 is a Monday, so with Sunday first it sits at index 1, and index i shows i March
    // for i from 1 to 31.
    calendar.setMoveToDate(new GregorianCalendar(2027, Calendar.MARCH, 15));
    calendar.setSelectionMode(SelectionMode.MultiSelection);
    calendar.setSelectionChangedListener((sender, removed, added) -> selections.add(days(removed) + " > " + days(added)));

    // taps select the dates of the month shown
    tap(15);
    tap(17);
    assertEquals(Arrays.asList("2027-03-15", "2027-03-17"), days(calendar.getSelectedDates()));
    // The first tap is entry 0; here the added list holds the whole new selection (15 and 17), not
    // just the date tapped.
    assertEquals("[] > [" + day(date(15)) + ", " + day(date(17)) + "]", selections.get(1));
    tap(15);
    assertEquals(Arrays.asList(day(date(17))), days(calendar.getSelectedDates()));
    // Tapping 15 again removes it, and the added side lists only the 17th that is left.
    assertEquals("[" + day(date(15)) + "] > [" + day(date(17)) + "]", selections.get(2));
    int selectionColor = calendar.getMonthViewSettings().getDateSelectionColor();
    assertEquals(selectionColor, color(item(17).frameLayout));
    // a tap that takes nothing out reports nothing removed
    tap(19);
    assertEquals("[] > [" + day(date(17)) + ", " + day(date(19)) + "]", selections.get(3));

    // setSelectedDates replaces the selection, reporting the old dates as removed and the new ones
    // as added.
    calendar.setSelectedDates(new ArrayList<>(Arrays.asList(date(8), date(9))));
    assertEquals(Arrays.asList(day(date(8)), day(date(9))), days(calendar.getSelectedDates()));
    assertEquals("[" + day(date(17)) + ", " + day(date(19)) + "] > [" + day(date(8)) + ", " + day(date(9)) + "]", selections.get(4));
    assertEquals(selectionColor, color(item(8).frameLayout));
    assertEquals(selectionColor, color(item(9).frameLayout));

    // redrawing a kept selection reports nothing
    calendar.forward();
    calendar.backward();
    calendar.setMonthViewSettings(calendar.getMonthViewSettings());
    assertEquals(5, selections.size());

    // a tap deselects its own date only, not the same day of other months
    calendar.setSelectedDates(new ArrayList<>(Arrays.asList(date(5), new GregorianCalendar(2027, Calendar.APRIL, 5), new GregorianCalendar(2027, Calendar.MAY, 5))));
    tap(5);
    assertEquals(Arrays.asList("2027-04-05", "2027-05-05"), days(calendar.getSelectedDates()));
  }

  @Test
  public void rangeSelectionByDragging() {
    final List<String> selections = new ArrayList<>();
    calendar.setSelectionMode(SelectionMode.RangeSelection);
    calendar.setSelectionChangedListener((sender, removed, added) -> selections.add(days(removed) + " > " + days(added)));
    // Each pair holds the x and y of a cell, used below as touch coordinates.
    float[] from = cell(9);
    float[] to = cell(18);

    // A down on cell 9, a move halfway and an up on cell 18 select the inclusive run 9 to 18, ten
    // dates, reported once.
    touch(calendar.viewScroller, MotionEvent.ACTION_DOWN, from[0], from[1]);
    touch(calendar.viewScroller, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2);
    touch(calendar.viewScroller, MotionEvent.ACTION_UP, to[0], to[1]);
    idle();

    List<String> range = new ArrayList<>();
    for (int i = 9; i <= 18; i++) {
      range.add(day(date(i)));
      assertEquals(calendar.getMonthViewSettings().getDateSelectionColor(), color(item(i).frameLayout));
    }
    assertEquals(range, days(calendar.getSelectedRange()));
    assertEquals(Arrays.asList("[] > " + range), selections);
    // Cell 19, just past the range, must keep its own background.
    assertEquals(item(19).getCustomBackColor(), color(item(19).frameLayout));

    // each later drag, backwards too, replaces the range once, at the lift
    calendar.setMoveToDate(new GregorianCalendar(2027, Calendar.MARCH, 1));
    // Dragging backwards from cell 26 to cell 22 must give the range in forward order; subList(22,
    // 27) takes indices 22 to 26.
    swipe(calendar.viewScroller, cell(26)[0], cell(26)[1], cell(22)[0], cell(22)[1]);
    List<String> back = days(calendar.getVisibleDates().subList(22, 27));
    assertEquals(Arrays.asList("[] > " + range, range + " > " + back), selections);
    float[] last = cell(30);
    // A down on its own neither reports nor draws a range; only the up at the same point replaces
    // the range, with the single day 30 March.
    touch(calendar.viewScroller, MotionEvent.ACTION_DOWN, last[0], last[1]);
    idle();
    assertEquals(2, selections.size());
    assertEquals(item(28).getCustomBackColor(), color(item(28).frameLayout));
    touch(calendar.viewScroller, MotionEvent.ACTION_UP, last[0], last[1]);
    idle();
    assertEquals(back + " > [2027-03-30]", selections.get(2));
    assertEquals(Arrays.asList("2027-03-30"), days(calendar.getSelectedRange()));
  }

  @Test
  public void minMaxAndBlackoutDatesCannotBeSelected() {
    calendar.setShowEventsInline(false);
    // Min 15 and max 20 both lie in the displayed month (index 15 shows day 10 to 16, index 20
    // shows day 15 to 21), which is why neither neighbouring month can open below.
    calendar.setMinDate(date(15));
    calendar.setMaxDate(date(20));
    calendar.setBlackoutDates(new ArrayList<>(Collections.singletonList(date(17).getTime())));
    calendar.setSelectedDate(date(16));

    // Cell 14 is before the min, 21 after the max and 17 blacked out, so none of these taps may
    // move the selection off 16; the message names the failing day.
    for (int index : new int[] {14, 21, 17}) {
      tap(index);
      assertTrue(day(date(index)), sameDay(date(16), calendar.getSelectedDate()));
    }
    assertTrue(item(17).isBlackouted);
    tap(18);
    assertTrue(sameDay(date(18), calendar.getSelectedDate()));

    Calendar month = date(21);
    calendar.forward();
    assertEquals(monthHeader(month), header());
    calendar.backward();
    assertEquals(monthHeader(month), header());

    // with the day toggled off, the limits below still take
    calendar.setToggleDaySelection(true);
    tap(18);
    assertNull(calendar.getSelectedDate());

    // limits lifted, neither setSelectedDate nor a range dragged over it (8 to 12 Mar 2027) selects the blackout date 10 Mar
    Calendar march10 = new GregorianCalendar(2027, Calendar.MARCH, 10);
    calendar.setMaxDate(new GregorianCalendar(2100, Calendar.JANUARY, 1));
    calendar.setMinDate(new GregorianCalendar(2000, Calendar.JANUARY, 1));
    calendar.setMoveToDate(march10);
    int tenth = indexOf(march10);
    calendar.setBlackoutDates(new ArrayList<>(Collections.singletonList(march10.getTime())));
    int selectionColor = calendar.getMonthViewSettings().getDateSelectionColor();
    calendar.setSelectedDate(march10);
    // Setting a blacked-out date as selected must not paint its cell in the selection colour.
    assertNotEquals(selectionColor, color(item(tenth).frameLayout));
    calendar.setSelectionMode(SelectionMode.RangeSelection);
    calendar.setMoveToDate(march10);
    swipe(calendar.viewScroller, cell(tenth - 2)[0], cell(tenth)[1], cell(tenth + 2)[0], cell(tenth)[1]);
    // The dragged range skips the blackout day, leaving 8, 9, 11 and 12 March.
    assertEquals(days(Arrays.asList(date(tenth - 2), date(tenth - 1), date(tenth + 1), date(tenth + 2))), days(calendar.getSelectedRange()));
    assertNotEquals(selectionColor, color(item(tenth).frameLayout));
  }

  @Test
  public void eventsMarkTheirCellsAndFollowTheCollection() {
    int today = indexOf(Calendar.getInstance());
    // Today's cell must hold one marker coloured like the first event of the data source.
    List<AppointmentRenderer> marks = find(item(today), AppointmentRenderer.class);
    assertEquals(1, marks.size());
    assertEquals(calendar.getDataSource().get(0).getColor(), color(marks.get(0).getChildAt(0)));

    int index = today == 15 ? 16 : 15;
    int before = find(item(index), AppointmentRenderer.class).size();
    CalendarInlineEvent event = CalendarExampleActivity.event("Review", date(index), 14, 15, 0xFF00AA00);
    // Adding to the live collection and then letting the looper run must draw one more marker on
    // that cell, in the new colour; removing the event takes it away again.
    calendar.getDataSource().add(event);
    idle();
    List<AppointmentRenderer> added = find(item(index), AppointmentRenderer.class);
    assertEquals(before + 1, added.size());
    assertEquals(0xFF00AA00, color(added.get(added.size() - 1).getChildAt(0)));

    calendar.getDataSource().remove(event);
    idle();
    assertEquals(before, find(item(index), AppointmentRenderer.class).size());

    // A new empty collection must clear every marker in the current view.
    calendar.setDataSource(new CalendarEventCollection());
    idle();
    assertEquals(0, find(calendar.currentView, AppointmentRenderer.class).size());
  }

  @Test
  public void tappingADayOpensItsEventsInline() {
    final List<String> toggled = new ArrayList<>();
    final List<String> tappedEvents = new ArrayList<>();
    // The toggle listener gets null when the list closes, and otherwise the day's events.
    calendar.setInlineEventToggledListener((sender, events) -> toggled.add(events == null ? "closed" : events.size() + " events"));
    calendar.getMonthViewSettings().setInlineAppointmentTappedListener((sender, date, event) -> tappedEvents.add(day(date) + " " + event.getSubject()));
    Calendar today = Calendar.getInstance();

    tap(indexOf(today));
    InlineLayout inline = inline();
    assertNotNull(inline);
    assertEquals(Arrays.asList("1 events"), toggled);
    View row = inline.inline_collection_linearLayout.getChildAt(0);
    assertTrue(texts(row).get(0).endsWith("Team meeting"));
    // A height above zero shows that the inline row was really laid out.
    assertTrue(row.getHeight() > 0);

    // A down and up inside the row count as a tap on its event.
    touch(row, MotionEvent.ACTION_DOWN, 20, 10);
    touch(row, MotionEvent.ACTION_UP, 20, 10);
    assertEquals(Arrays.asList(day(today) + " Team meeting"), tappedEvents);

    // CollapseInlineView and ExpandInlineView take the day's date, and inline() must follow them.
    calendar.CollapseInlineView(today);
    assertNull(inline());
    calendar.ExpandInlineView(today);
    assertNotNull(inline());

    // the listeners get all four events of 11 Mar 2027, as the cell and the inline list
    Calendar day = new GregorianCalendar(2027, Calendar.MARCH, 11);
    // Late runs 23:15 to 23:45 and Trip runs from 10 March 08:00 to 12 March 09:00, so along with
    // Early (00:00) and Noon, four events touch 11 March, at both edges of the day and across it.
    CalendarInlineEvent late = CalendarExampleActivity.event("Late", day, 23, 23, 0);
    late.getStartTime().set(Calendar.MINUTE, 15);
    late.getEndTime().set(Calendar.MINUTE, 45);
    CalendarInlineEvent trip = CalendarExampleActivity.event("Trip", new GregorianCalendar(2027, Calendar.MARCH, 10), 8, 9, 0);
    trip.getEndTime().add(Calendar.DATE, 2);
    CalendarEventCollection march = new CalendarEventCollection();
    march.addAll(Arrays.asList(CalendarExampleActivity.event("Early", day, 0, 1, 0), CalendarExampleActivity.event("Noon", day, 12, 13, 0), late, trip));
    // The open list is closed before the data source changes, so the next tap opens a new one.
    calendar.CollapseInlineView(today);
    calendar.setDataSource(march);
    final List<String> handed = new ArrayList<>();
    calendar.setCalendarTappedListener((sender, date, events, event) -> handed.add("tapped " + events.size()));
    calendar.setMonthViewItemChangedListener(item -> {
      if (sameDay(day, item.getCalendar())) {
        handed.add("item " + item.getAppointments().size());
      }
    });
    calendar.setMoveToDate(day);
    tap(indexOf(day));
    // The item listener must report the four events before the tap listener does.
    assertEquals(Arrays.asList("item 4", "tapped 4"), handed);
    assertEquals("4 events", toggled.get(toggled.size() - 1));

    // a view of the inlineTappedListener's own opens under the week and closes like the default one
    calendar.getMonthViewSettings().setInlineTappedListener((date, view) -> {
      TextView own = new TextView(calendar.getContext());
      own.setText("my inline");
      return own;
    });
    tap(indexOf(day) + 1);
    assertEquals(Arrays.asList("my inline"), texts(inline()));
    tap(indexOf(day) + 1);
    assertNull(inline());
  }

  @Test
  public void settingsAndListenersChangeTheLook() {
    // A new settings object carries the custom colours, and applying it together with the locale
    // and the listener redraws the month.
    MonthViewSettings settings = new MonthViewSettings();
    settings.setCurrentMonthBackgroundColor(0xFFFFF0E0);
    settings.setWeekDayTextColor(0xFF0000AA);
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    // The 20th gets its own colours, and the 22nd gets a replacement cell view.
    calendar.setDrawMonthCellListener((sender, cell) -> {
      if (cell.getDate().get(Calendar.DATE) == 20) {
        cell.setBackgroundColor(0xFF00FF00);
        cell.setTextColor(0xFFFF0000);
      }
      if (cell.getDate().get(Calendar.DATE) == 22) {
        cell.setMonthCellView(new TextView(calendar.getContext()));
      }
    });
    calendar.setLocale(Locale.FRANCE);
    calendar.setMonthViewSettings(settings);
    calendar.setHeaderTextColor(0xFF112233);
    calendar.setHeaderBackgroundColor(0xFF445566);

    assertEquals(Calendar.MONDAY, date(0).get(Calendar.DAY_OF_WEEK));
    assertEquals(new SimpleDateFormat("LLLL, yyyy", Locale.FRANCE).format(date(21).getTime()), header());
    LinearLayout labels = (LinearLayout) calendar.currentView.parentLinearLayout_month.getChildAt(0);
    TextView monday = (TextView) ((ViewGroup) labels.getChildAt(0)).getChildAt(0);
    // In French the Monday label reads "lun." and takes the week-day text colour.
    assertEquals("lun.", monday.getText().toString());
    assertEquals(0xFF0000AA, monday.getCurrentTextColor());

    Calendar twentieth = date(21);
    twentieth.set(Calendar.DATE, 20);
    MonthViewItem cell = item(indexOf(twentieth));
    assertEquals(0xFF00FF00, color(cell.frameLayout));
    assertEquals(0xFFFF0000, cell.dateText.getCurrentTextColor());
    Calendar other = (Calendar) twentieth.clone();
    other.set(Calendar.DATE, 19);
    // The 19th is used unless it is selected, then the 18th, so the checked cell shows the plain
    // current-month background.
    other.set(Calendar.DATE, sameDay(calendar.getSelectedDate(), other) ? 18 : 19);
    assertEquals(0xFFFFF0E0, color(item(indexOf(other)).frameLayout));
    assertEquals(0xFF112233, calendar.headerText.getCurrentTextColor());
    assertEquals(0xFF445566, color(calendar.calendarHeader));

    // on a French device, 13 and 14 Mar 2027 (Saturday, Sunday) take the weekend colours; a cell's own view fills it
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.FRANCE);
    try {
      settings.setWeekEndTextColor(0xFF00AA00);
      settings.setWeekEndBackgroundColor(0xFFDDDDDD);
      calendar.setMoveToDate(new GregorianCalendar(2027, Calendar.MARCH, 13));
      calendar.refresh();
      idle();
      for (int day = 13; day <= 14; day++) {
        MonthViewItem weekend = item(indexOf(new GregorianCalendar(2027, Calendar.MARCH, day)));
        assertEquals(0xFFDDDDDD, weekend.getCustomBackColor());
        assertEquals(0xFF00AA00, weekend.getCustomTextColor());
      }
      int index = indexOf(new GregorianCalendar(2027, Calendar.MARCH, 22));
      View row = calendar.currentView.rowLayout_Month.getChildAt(index / 7);
      // The replacement view of 22 March must be as tall as its week row (index / 7).
      assertEquals(row.getHeight(), item(index).frameLayout.getChildAt(0).getHeight());
    } finally {
      Locale.setDefault(locale);
    }
  }

  @Test
  public void holdingACellReportsItsDate() {
    calendar.setShowEventsInline(false);
    final List<String> held = new ArrayList<>();
    calendar.setDateCellHoldingListener((sender, date) -> held.add(day(date)));
    float[] point = cell(16);

    touch(calendar.viewScroller, MotionEvent.ACTION_DOWN, point[0], point[1]);
    // No hold is reported after 900 ms but one is after 1100 ms in total, so the hold delay lies
    // between the two.
    idleFor(900);
    assertTrue(held.isEmpty());
    idleFor(200);
    assertEquals(Arrays.asList(day(date(16))), held);
    touch(calendar.viewScroller, MotionEvent.ACTION_UP, point[0], point[1]);

    // down in the bottom-left corner of 18 Mar 2027, creeping into 25 then 24 Mar: the hold is on 18 Mar
    Calendar day = new GregorianCalendar(2027, Calendar.MARCH, 18);
    calendar.setMoveToDate(day);
    int index = indexOf(day);
    // x is the left edge of the 18th and y its bottom edge, so the down at (+3, −3) falls inside
    // the 18th, the first move enters the 25th and the second enters the 24th.
    float x = (cell(index - 1)[0] + cell(index)[0]) / 2;
    float y = (cell(index)[1] + cell(index + 7)[1]) / 2;
    touch(calendar.viewScroller, MotionEvent.ACTION_DOWN, x + 3, y - 3);
    touch(calendar.viewScroller, MotionEvent.ACTION_MOVE, x + 3, y + 3);
    touch(calendar.viewScroller, MotionEvent.ACTION_MOVE, x - 3, y + 3);
    idleFor(1100);
    assertEquals(day(day), held.get(1));
    touch(calendar.viewScroller, MotionEvent.ACTION_UP, x - 3, y + 3);
  }

  /**
   * Only the year and month are compared; the day is ignored.
   */
  private static boolean sameDayMonth(Calendar a, Calendar b) {
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
  }
}
