/*
 * Builds the month or year grid of an SfCalendar inside one FrameLayout and turns taps on month
 * cells into cell colors, updates to the calendar's date collections, callbacks and an optional
 * inline events panel. The constructor stores the visible dates and months, then init and
 * refreshView build the view; in month mode getMonthView creates rowLayout_Month, a vertical
 * column holding one LinearLayout-wrapped GridLayout of MonthViewItem cells per week, which every
 * tap method walks in row-major order. A cell's position is its index in visibleDatesCollection,
 * row × 7 + column, and a painted selection stores that index as the tag of the cell's date text.
 * calendarIndex, prevCalendarIndex, selectedIndexes and the inline flags persist between taps.
 */
package com.evdevex.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdevex.calendar.enums.DayLabelTextAlignment;
import com.evdevex.calendar.enums.SelectionMode;
import com.evdevex.calendar.enums.ViewMode;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

/**
 * Represents the internal class of Calendar Views.
 */
public class ViewRenderer extends FrameLayout {
    /**
     * Indicates calendar index.
     */
    int calendarIndex;

    /**
     * Indicates year view grid.
     */
    GridLayout grid;

    /**
     * Indicates date.
     */
    ArrayList date;

    /**
     * Indicates date text colletion.
     */
    ArrayList<String> datesText = new ArrayList<>();

    /**
     * Indicates month array.
     */
    ArrayList<MonthArray> monthCollection;

    /**
     * Short names of the week days.
     */
    String[] weekDays;

    /**
     * Indicates view render.
     */
    ViewRenderer viewRenderer;

    /**
     * Indicates month timeslot view layout.
     */
    FrameLayout monthViewTimeSlotLayout;

    /**
     * Indicates month cell selection layout.
     */
    FrameLayout monthCellSelectionLayout;

    /**
     * Indicates the owning calendar.
     */
    protected SfCalendar sfCalendar;

    /**
     * Indicates selected rectangle x.
     */
    float selectedRect_x = 0;

    /**
     * Indicates selected rectangle y.
     */
    float selectedRect_y = 0;

    /**
     * Indicates back color.
     */
    int backColor = Color.WHITE;

    /**
     * Indicates text color.
     */
    int textColor = Color.BLACK;

    /**
     * Indicates number of rows.
     */
    int rowCount = 5;

    /**
     * Indicates previously toggled index.
     */
    int prevToggledIndex = -1;

    /**
     * Indicates selected row.
     */
    int selectedRow = 0;

    /**
     * Indicates selected column.
     */
    int selectedColumn = 0;

    /**
     * Indicates previous selected row.
     */
    int previousSelectedRow = 0;


    /**
     * Indicates previous selected column.
     */
    int previousSelectedColumn = 0;

    /**
     * In-line has visible or not.
     */
    boolean inLineVisible = false;

    /**
     * Taps on the same cell in a row; their parity opens or closes its inline view.
     */
    int inlineTapCount = 0;

    /**
     * Indicates day view day format.
     */
    String dayViewDayFormat = null;

    /**
     * Indicates month view date format.
     */
    String monthViewDateFormat = null;

    /**
     * In-line translated or not.
     */
    boolean isInLineTranslated = false;
    /**
     * Cell index handled by the previous tap. getCellCoordinates compares it with calendarIndex to
     * tell a repeated tap on the same cell from a new one, and getInlineView uses the same
     * comparison. It starts at 0, so a first tap on cell 0 can already count as a repeat.
     */
    int prevCalendarIndex;
    /**
     * Vertical parent built by getMonthView: the day-label row first, then monthViewTimeSlotLayout
     * with the week rows.
     */
    LinearLayout parentLinearLayout_month;
    /**
     * Cell indexes painted as selected in multi-selection. UnSelectDates and
     * drawMonthSelectionRectangle treat entry i here as belonging to entry i of
     * sfCalendar.getSelectedDates(), so both lists have to stay in the same order.
     */
    ArrayList<Integer> selectedIndexes = new ArrayList<>();
    /**
     * Set by getInlineView to the 1-based row of the tapped cell, or -1 when the same cell is
     * tapped again; for example, index 16 gives 16 / 7 = 2, then 3.
     */
    int inlineRow = -1;
    /**
     * Column of week rows built by getMonthView. Children 0 and 1 are the first two weeks, which
     * are hidden while an inline panel sits under one of the last two rows. The panel itself is
     * inserted as an extra InlineLayout child, which is why every walk over these children skips
     * InlineLayout.
     */
    LinearLayout rowLayout_Month;
    /**
     * Set to true by removeInlineView whenever it has to re-show one of the first two rows.
     */
    boolean isLastRowSelected = false;
    Date tempDates = new Date(4020, 12, 1);
    boolean istempDate = false;
    int inlineIndex = 0;
    int previousRow = 0;
    /**
     * inLineView is the panel most recently built by getCellCoordinates; it is the view inserted
     * into rowLayout_Month and animated open.
     */
    View inLineView, InlineView = null;
    /**
     * Custom view returned by the year-cell listener. Because it is a field that is only
     * reassigned while that listener is set, each MonthView in getYearView receives whatever value
     * it last held.
     */
    private View tempView;
    /**
     * Dates of the month cells in row-major order, seven per week. Every index used by the tap
     * methods (calendarIndex, selectedIndexes, the date-text tags) points into this list.
     */
    ArrayList<Calendar> visibleDatesCollection = new ArrayList<>();
    /**
     * Months shown in year mode; refreshView hands them to getYearView, which builds one MonthView
     * from each mDatesCollection.
     */
    ArrayList<MonthArray> visibleMonthCollection = new ArrayList<>();
    /**
     * Scratch values for one cell or one month at a time. Each is loaded with the settings
     * default, then passed through the draw listener, which may replace it before it is applied.
     */
    private int tempDateTextColor;
    private Calendar tempDate;
    private int tempDateTextFontAttribute;
    private int tempMonthHeaderBackgroundColor;
    private int tempMonthHeaderTextColor;
    private int tempMonthLayoutBackgroundColor;
    private int tempBackgroundColor;
    private int tempTextColor;
    /**
     * Context used to create every child view; it is assigned in the constructor before init needs
     * it.
     */
    Context mContext;

    /**
     * constructor to create view renderer
     *
     * @param context
     * @param calendar
     * @param mDates
     * @param monthViews
     */

    ViewRenderer(Context context, SfCalendar calendar, ArrayList<Calendar> mDates, ArrayList<MonthArray> monthViews) {
        super(context);
        // The collections and sfCalendar are assigned before init(), because init builds the whole
        // view at once and reads the locale, data source, view mode and visible dates from these
        // fields.
        sfCalendar = calendar;
        visibleDatesCollection = mDates;
        visibleMonthCollection = monthViews;
        this.mContext = context;
        // Handed to each Inline built at tap time so the inline panel can reach back to this
        // renderer.
        viewRenderer = this;
        init();
    }

    /**
     * Takes the inline panel out of the row column and re-shows the first two week rows if they
     * were hidden to make room for it, setting isLastRowSelected when it does. It expects
     * rowLayout_Month to exist with at least two children, which holds only after getMonthView has
     * run.
     */
    void removeInlineView() {
        for (int _index = 0; _index < rowLayout_Month.getChildCount(); _index++) {
            if (rowLayout_Month.getChildAt(_index) instanceof InlineLayout) {
                rowLayout_Month.removeViewAt(_index);
                inLineVisible = false;
            }

        }

        // getCellCoordinates hides children 0 and 1 while the panel is under one of the last two
        // rows, so closing the panel has to bring them back.
        if (rowLayout_Month.getChildAt(0).getVisibility() == View.GONE) {
            rowLayout_Month.getChildAt(0).setVisibility(View.VISIBLE);
            isLastRowSelected = true;

        }
        if (rowLayout_Month.getChildAt(1).getVisibility() == View.GONE) {
            rowLayout_Month.getChildAt(1).setVisibility(View.VISIBLE);
            isLastRowSelected = true;

        }
    }

    /**
     * Order matters. setWeekDays reads sfCalendar.locale, and both FrameLayouts must exist before
     * refreshView, because getMonthView puts the week rows into monthViewTimeSlotLayout and
     * refreshView then adds monthCellSelectionLayout into it.
     */
    private void init() {
        setWeekDays();



        // Points the data source and each of its events back at sfCalendar before any cell looks
        // up its appointments during the build.
        setAppointmentCollectionChanged();
        viewRenderer = this;
        monthViewTimeSlotLayout = new FrameLayout(mContext);
        monthCellSelectionLayout = new FrameLayout(mContext);
        // Builds the view a single time. In month mode this is what creates rowLayout_Month, which
        // every tap method walks.
        refreshView();

    }

    /**
     * Main tap handler. It maps the touch point to a cell index. With inline events in single
     * selection, it corrects the row for an open panel or hidden rows, then opens, closes or moves
     * the panel. Finally it either treats the tap as a repeat on the same cell (toggle branch) or
     * as a new cell, updating sfCalendar's selection collections and firing CalendarTapped,
     * SelectionChanged and InlineToggled as needed.
     */
    public void getCellCoordinates(float x, float y) {


        // Kept in fields because the inline branch rewrites selectedRect_y to undo the shift
        // caused by an open panel or hidden rows, while the raw y stays available as a fallback.
        selectedRect_x = x;
        selectedRect_y = y;


        // Without inline events, the index comes straight from the touch point. With them, the
        // same index is first used only to decide whether the tap count resets; in single
        // selection it is recomputed further down from the corrected row and column.
        if (!sfCalendar.getShowEventsInline()) {
            calendarIndex = getCalendarIndex(selectedRect_x, selectedRect_y);
        } else {

            calendarIndex = getCalendarIndex(selectedRect_x, selectedRect_y);

            // While both of the first two rows are hidden, every later row appears two rows (14
            // cells) higher. A stored previous index above 27 is therefore moved back by 14 before
            // it is compared with the index just read from the screen.
            if ((rowLayout_Month.getChildAt(0).getVisibility() == View.GONE && rowLayout_Month.getChildAt(1).getVisibility() == View.GONE && prevCalendarIndex > 27)) {

                prevCalendarIndex = prevCalendarIndex - 14;
            }
            // A tap on a different cell restarts the parity count, so the first tap on any new
            // cell always opens its panel.
            if (prevCalendarIndex != calendarIndex) {
                inlineTapCount = 0;
            }

        }

        // Inline panels are handled only in single selection. In other modes, or with inline
        // events off, calendarIndex stays as getCalendarIndex returned it.
        if (sfCalendar.getShowEventsInline() && sfCalendar.getSelectionMode() == SelectionMode.SingleSelection) {

            float cellHeight;

            // Height of one week row: the control height minus header and day-label row, shared by
            // rowCount rows. For example, height 600, header 50 and day row 50 over 5 rows give
            // 100.
            cellHeight = (float) ((sfCalendar.controlHeight - (sfCalendar.getHeaderHeight() + sfCalendar.getMonthViewSettings().getDayHeight())) / rowCount);

            float top = sfCalendar.getMonthViewSettings().getDayHeight();
            // Rows start below the day-label row. With the numbers above, row i spans 50 + 100i to
            // 150 + 100i, so y = 260 falls in row 2. A y exactly on a boundary matches two rows,
            // and the later one wins. A y outside every row leaves selectedRow at its previous
            // value.
            for (int i = 0; i < rowCount; i++) {
                float rowTop = (i * cellHeight) + sfCalendar.getMonthViewSettings().getDayHeight();
                float rowBottom = ((i + 1) * cellHeight) + sfCalendar.getMonthViewSettings().getDayHeight();
                if (selectedRect_y >= rowTop
                        && selectedRect_y <= rowBottom) {
                    selectedRow = i;
                }
            }


            // get the column


            for (int i = 0; i < 7; i++) {
                // Seven equal columns across controlWidth. With width 700, x = 350 falls in column
                // 3; x = 400 matches columns 3 and 4, and the later one wins. An x outside the
                // width keeps the previous selectedColumn.
                float rowLeft = (float) ((sfCalendar.controlWidth / 7.0) * i);
                float rowRight = (float) ((sfCalendar.controlWidth / 7.0) * (i + 1));
                if (selectedRect_x >= rowLeft
                        && selectedRect_x <= rowRight) {
                    selectedColumn = i;
                }
            }

            // An open panel is two cell heights tall and pushes every row below it down by that
            // much. A tap that lands below the previous row is therefore moved up two cell heights
            // and mapped again. With the panel under row 1, y = 460 first reads as row 4, then 460
            // − 200 = 260 gives row 2, the row actually under the finger.
            if (inLineVisible) {

                if (selectedRow > previousSelectedRow) {

                    selectedRect_y = selectedRect_y - (2 * cellHeight);
                    // A result of zero or below means the shift overshot, so the raw touch y is
                    // used unchanged.
                    if (!(selectedRect_y > 0)) {
                        selectedRect_y = y;
                    }

                    for (int i = 0; i < rowCount; i++) {
                        float rowTop = (i * cellHeight) + sfCalendar.getMonthViewSettings().getDayHeight();
                        float rowBottom = ((i + 1) * cellHeight) + sfCalendar.getMonthViewSettings().getDayHeight();
                        if (selectedRect_y >= rowTop
                                && selectedRect_y <= rowBottom) {
                            selectedRow = i;
                        }
                    }
                }


            }

            // The previous tap hid rows 0 and 1, so every row on screen sat two rows higher than
            // its index. They are shown again, and the row and y are moved down by two rows. With
            // the panel under row 3, a tap at y = 160 reads as row 1 and becomes row 3.
            if (isInLineTranslated) {
                rowLayout_Month.getChildAt(0).setVisibility(View.VISIBLE);
                rowLayout_Month.getChildAt(1).setVisibility(View.VISIBLE);
                selectedRow = selectedRow + 2;
                selectedRect_y = selectedRect_y + (2 * cellHeight);
                isInLineTranslated = false;
            }

            // Cell index of the corrected position; for example, row 2 and column 3 give 17.
            int app_index = (selectedRow * 7) + (selectedColumn);


            // Cloned so the Inline and the callbacks never hold the same Calendar object as
            // visibleDatesCollection.
            Calendar cell_calendar = (Calendar) visibleDatesCollection.get(app_index).clone();


            // Describes the tapped day for the inline panel and for the InlineTapped callback.
            Inline inline = new Inline();
            inline.setCalendar((Calendar) cell_calendar.clone());
            inline.setSfCalendar(sfCalendar);
            inline.setViewRenderer(viewRenderer);
            // Besides building a new InlineLayout, getInlineView updates inlineRow from
            // calendarIndex and prevCalendarIndex.
            InlineLayout inlineLayout = (InlineLayout) getInlineView(inline);
            // The month view settings may supply a custom view. Returning a different view redraws
            // the panel's content from that view. Returning the panel itself keeps it as built.
            // Returning null makes a second call to getInlineView build a fresh default panel.
            View customView = sfCalendar.getMonthViewSettings().InlineTapped(inline, inlineLayout);
            if (customView != null) {
                if (customView != inlineLayout) {
                    inlineLayout.removeAllViews();
                    inlineLayout.drawInline(customView);
                }
                inLineView = inlineLayout;

            } else {
                inLineView = getInlineView(inline);
            }
            // The panel is sized as two week rows across the full width. assignCellParams also
            // resets rowCount from the full visible date list.
            inLineView = assignCellParams(inLineView, visibleDatesCollection, 2);
            // Shrinks the panel to 1 px and animates it up to the two-row height set just above.
            expandInlineControl(inLineView);


            // The background is parsed from a hex string by Color.parseColor and replaces whatever
            // background the panel or a custom view had.
            inLineView.setBackgroundColor(Color.parseColor("#479DB1C1"));

            if (rowLayout_Month != null && inLineView != null) {
                // Any panel already in the column is removed before deciding whether to show one
                // again. Each removal fires InlineToggled with no appointments and stores this
                // tap's date in inlineClosedDate.
                for (int _index = 0; _index < rowLayout_Month.getChildCount(); _index++) {
                    if (rowLayout_Month.getChildAt(_index) instanceof InlineLayout) {
                        rowLayout_Month.removeViewAt(_index);
                        sfCalendar.InlineToggled(sfCalendar, null);
                        inLineVisible = false;
                        sfCalendar.inlineClosedDate = inline.calendar;
                    }


                }

                // Repeated taps on the same cell alternate the panel. The first tap opens it and
                // the count becomes 1; the second tap finds 1 (odd), leaves it closed, and the
                // count becomes 2; the third finds 2 (even) and opens it again.
                if ((selectedRow == previousSelectedRow) && (selectedColumn == previousSelectedColumn) && inlineTapCount != 0) {
                    if (inlineTapCount % 2 == 0) {
                        // Rows 0 and 1 stay in the column even while hidden, so child index
                        // selectedRow + 1 always places the panel directly below the tapped week.
                        rowLayout_Month.addView(inLineView, selectedRow + 1);
                        inLineVisible = true;

                        sfCalendar.inlineOpenDate = inline.calendar;


                        // For the last two rows, hiding the first two frees exactly two cell
                        // heights, the height of the panel. isInLineTranslated tells the next tap
                        // that on-screen rows are two rows higher than their indexes.
                        if ((selectedRow == rowCount - 2) || (selectedRow == rowCount - 1)) {
                            rowLayout_Month.getChildAt(0).setVisibility(View.GONE);
                            rowLayout_Month.getChildAt(1).setVisibility(View.GONE);
                            isInLineTranslated = true;
                        }
                    } else {
                        // The panel was already removed above, so an odd count only records the
                        // close.
                        inLineVisible = false;
                        sfCalendar.inlineClosedDate = inline.calendar;
                    }

                } else {


                    // The same row hiding applies to a first tap on a cell in one of the last two
                    // rows.
                    if ((selectedRow == rowCount - 2) || (selectedRow == rowCount - 1)) {
                        rowLayout_Month.getChildAt(0).setVisibility(View.GONE);
                        rowLayout_Month.getChildAt(1).setVisibility(View.GONE);
                        isInLineTranslated = true;
                    }


                    // Inserted below the tapped week at child index selectedRow + 1, as for the
                    // repeat case.
                    rowLayout_Month.addView(inLineView, selectedRow + 1);


                    inLineVisible = true;
                    sfCalendar.inlineOpenDate = inline.calendar;
                }
            }

            // While the panel is open and a data source exists, InlineToggled receives the events
            // that overlap the tapped day. They are found through the single-date branch of
            // getVisibleAppointments.
            if (inLineVisible) {

                if (sfCalendar != null && sfCalendar.getDataSource() != null) {
                    ArrayList<Calendar> thisDay = new ArrayList<>();
                    thisDay.add(inline.calendar);
                    // getVisibleAppointments iterates a separate collection holding the same event
                    // objects, not the data source itself.
                    CalendarEventCollection tempCollection = copyAppointments(sfCalendar.getDataSource());
                    sfCalendar.InlineToggled(sfCalendar, getVisibleAppointments(thisDay, tempCollection));
                }

            }


            // Counts every inline-mode tap, including closes; the parity test above depends on it.
            inlineTapCount++;

            // The row and column are remembered so the next tap can detect a repeat on this cell
            // and judge whether it lands below the panel.
            previousSelectedRow = selectedRow;

            previousSelectedColumn = selectedColumn;


            // If this tap just hid the first two rows, the tapped row now appears two cell heights
            // higher, so the stored y is moved up to match. When that would not be positive, the
            // current value is kept.
            if ((isInLineTranslated && selectedRow == rowCount - 1) || (isInLineTranslated && selectedRow == rowCount - 2)) {
                float newY = selectedRect_y - (2 * cellHeight);
                if (!(newY > 0)) {
                    newY = selectedRect_y;
                }
                selectedRect_y = newY;

            }


            // Replaces the index read from the raw touch point with the corrected one, so the
            // selection code below acts on the cell actually tapped.
            calendarIndex = (selectedRow * 7) + (selectedColumn);


        }

        // Toggle branch: a repeat tap on the same cell while a date is selected and day toggling
        // is enabled. Any other tap takes the else branch as a new cell.
        if (calendarIndex == prevCalendarIndex && sfCalendar.getSelectedDate() != null && sfCalendar.getToggleDaySelection()) {
            if (calendarIndex == prevCalendarIndex) { // check whether the index is equal to prev index or not
                Calendar tempCalendar = (Calendar) visibleDatesCollection.get(calendarIndex).clone();
                if (sfCalendar.getSelectionMode() == SelectionMode.SingleSelection) { // check whether the calendar is single selection mode
                    if (sfCalendar.needRefresh) {
                        sfCalendar.setSelectedDate(tempCalendar); // set the clicked date as selected date
                    }
                    // removing the selected date from the previously added collection...
                    sfCalendar.addedDatesCollection.remove(sfCalendar.getSelectedDate());
                    // if there is no date selected,re-adding the selected date into the removed collection...
                    if (sfCalendar.addedDatesCollection.size() == 0) {
                        // When nothing is left in addedDatesCollection, removedDatesCollection is
                        // reduced to just the current selected date.
                        sfCalendar.removedDatesCollection.clear();
                        sfCalendar.removedDatesCollection.add(sfCalendar.getSelectedDate());
                    }
                    // firing the onCalendarTappedEvent.....

                    sfCalendar.CalendarTapped(sfCalendar, tempCalendar, getSelectedDateAppointments(tempCalendar), null);

                    if (sfCalendar.getSelectionMode() == SelectionMode.MultiSelection) {
                        // triggers the onSelectionchanged event....
                        sfCalendar.SelectionChanged(sfCalendar, sfCalendar.removedDatesCollection, sfCalendar.addedDatesCollection);
                        sfCalendar.removedDatesCollection.clear();
                    }
                }
            }
            // With needRefresh set, the repeat tap ends with no selected date, completing the
            // toggle-off.
            if (sfCalendar.needRefresh) {
                sfCalendar.mSelectedDate = null;
            }
        } else {
            // Recorded before any drawing, so the next tap can recognise a repeat on this cell.
            prevCalendarIndex = calendarIndex;
            Calendar tempCalendar = (Calendar) visibleDatesCollection.get(calendarIndex).clone(); // get the clicked clonedCalendar

            // Single selection with needRefresh: the collections are rebuilt as a one-for-one swap
            // of the old selected date for the tapped one before SelectionChanged fires.
            if (sfCalendar.needRefresh && sfCalendar.getSelectionMode() == SelectionMode.SingleSelection) {
                if (!sfCalendar.getNavigateToMonthOnInActiveDatesSelection()) {
                    sfCalendar.addedDatesCollection.clear();
                    sfCalendar.removedDatesCollection.clear();
                    // The previous selection goes into removedDatesCollection even when it is
                    // null, for example right after a toggle-off cleared mSelectedDate.
                    sfCalendar.removedDatesCollection.add(sfCalendar.mSelectedDate);
                    sfCalendar.addedDatesCollection.add(tempCalendar);
                    sfCalendar.mSelectedDate = tempCalendar;

                    // triggers the onSelectionchanged event....
                    sfCalendar.SelectionChanged(this, sfCalendar.removedDatesCollection, sfCalendar.addedDatesCollection);
                    // After the event fires, the calendar applies the new mSelectedDate, and
                    // isTapped is cleared.
                    sfCalendar.assignSelectedDate();
                    sfCalendar.isTapped = false;
                } else {
                    // When taps on inactive dates navigate to their month, setSelectedDate handles
                    // the change instead of the collections above.
                    sfCalendar.setSelectedDate(tempCalendar);
                }
            }

            // firing the onCalendarTappedEvent.....
            sfCalendar.CalendarTapped(sfCalendar, tempCalendar, getSelectedDateAppointments(tempCalendar), null);
            // prevCalendarIndex was set to calendarIndex a few lines above, so this test reduces
            // to the selection mode. Single selection repaints nothing here; every other mode goes
            // through drawMonthSelectionRectangle.
            if (calendarIndex == prevCalendarIndex && sfCalendar.getSelectionMode() == SelectionMode.SingleSelection) {


            } else {

                drawMonthSelectionRectangle(calendarIndex);
            }

        }
    }

    /**
     * Clears the selected look from cell calendarIndex and queues its date in
     * sfCalendar.removedDatesCollection. needRefresh is set to false whenever a cell is actually
     * cleared. If no cell was cleared during the walk and the index is still in selectedIndexes, a
     * second pass clears it by position.
     */
    void UnSelectDates(int index) {
        int row;

        int cellIndex = 0;
        calendarIndex = index;

        // Week rows are walked in order, skipping the inline panel, so cellIndex advances in step
        // with visibleDatesCollection.
        for (row = 0; row < rowLayout_Month.getChildCount(); row++) {
            if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                for (int column = 0; column < grid_layout.getChildCount(); column++) {
                    // shownMonth is the month of the middle visible cell, index 21 of 42 or 17 of
                    // 35. toggledDate uses dd/MM/yyyy so the later match ignores the time of day.
                    String cellMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(cellIndex).getTime());
                    String toggledDate = new SimpleDateFormat("dd/MM/yyyy").format(visibleDatesCollection.get(calendarIndex).getTime());
                    String shownMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(visibleDatesCollection.size() / 2).getTime());


                    if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                        MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);

                        // Nothing is cleared while the calendar has no selected dates.
                        if (!sfCalendar.getSelectedDates().isEmpty()) {
                            // An untagged cell was not painted by one of this class's selection
                            // methods. It is matched against the selected dates by formatted day
                            // instead, and every selected date with the same day is queued as
                            // removed.
                            if (month_view_item.dateText.getTag() == null) {
                                if (cellIndex == calendarIndex) {
                                    for (int r = 0; r < sfCalendar.getSelectedDates().size(); r++) {
                                        String selectedDate = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getSelectedDates().get(r).getTime());
                                        if (selectedDate.equalsIgnoreCase(toggledDate)) {
                                            sfCalendar.removedDatesCollection.add(sfCalendar.getSelectedDates().get(r));

                                            // The two comparisons together mean the cell's month
                                            // equals the shown month. Both this branch and the
                                            // other one apply the cell's custom colors, and
                                            // today's cell takes the today text color.
                                            if (((Integer.parseInt(cellMonth) >= Integer.parseInt(shownMonth)) && (Integer.parseInt(cellMonth) <= Integer.parseInt(shownMonth)))) {
                                                month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                                if (!month_view_item.isCurrentDay) {
                                                    month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                                } else {
                                                    month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                                }
                                            } else {
                                                month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                                if (!month_view_item.isCurrentDay) {
                                                    month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                                } else {
                                                    month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                                }
                                            }
                                            // Tells the caller and the fallback below that a cell
                                            // was actually cleared.
                                            sfCalendar.needRefresh = false;
                                        }
                                    }
                                }

                            } else {
                                // A tagged cell carries the index it was painted with, so only the
                                // cell painted for calendarIndex is restored and untagged, and its
                                // visible date is queued as removed.
                                if (Integer.parseInt(month_view_item.dateText.getTag().toString()) == calendarIndex) {

                                    month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                    if (!month_view_item.isCurrentDay) {
                                        month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                    } else {
                                        month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                    }
                                    month_view_item.frameLayout.invalidate();
                                    sfCalendar.needRefresh = false;
                                    month_view_item.dateText.setTag(null);
                                    sfCalendar.removedDatesCollection.add(visibleDatesCollection.get(calendarIndex));
                                }
                            }
                        }


                    }

                    cellIndex++;
                }
            }
        }

        // Still set means the walk cleared nothing. The cell is restored by position, and its
        // selected dates are queued using the shared order of selectedIndexes and
        // getSelectedDates().
        if (sfCalendar.needRefresh) {
            if (selectedIndexes.contains(calendarIndex)) {
                int position = 0;

                for (row = 0; row < rowLayout_Month.getChildCount(); row++) {
                    if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                        GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                        for (int column = 0; column < grid_layout.getChildCount(); column++) {
                            if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                                MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);
                                if (position == calendarIndex) {
                                    String cellMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(position).getTime());
                                    // shownMonth here comes from index 7, the first cell of the
                                    // second week.
                                    String shownMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(7).getTime());
                                    if ((Integer.parseInt(cellMonth) >= Integer.parseInt(shownMonth)) && (Integer.parseInt(cellMonth) <= Integer.parseInt(shownMonth))) {
                                        month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());

                                        if (!month_view_item.isCurrentDay) {
                                            month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                        } else {
                                            month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                        }

                                    } else {
                                        month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                        if (!month_view_item.isCurrentDay) {
                                            month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                        } else {
                                            month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                        }
                                    }
                                    month_view_item.dateText.setTag(null);

                                }
                                position++;
                            }
                        }
                    }
                }

                // Uses the rule that entry i of selectedIndexes and entry i of getSelectedDates()
                // describe the same date.
                for (int i = 0; i < selectedIndexes.size(); i++) {
                    if (selectedIndexes.get(i) == calendarIndex) {
                        sfCalendar.removedDatesCollection.add(sfCalendar.getSelectedDates().get(i));
                    }
                }
            }


        }

    }

    /**
     * Paints the cell at the field calendarIndex as selected and tags it with that index, so
     * callers set calendarIndex first. The index is then recorded in selectedIndexes,
     * addedDatesCollection is rebuilt as a copy of the whole current selection, and one date that
     * also appears in removedDatesCollection is dropped from it. Nothing is added to
     * getSelectedDates() here.
     */
    void SelectDates(int index) {
        int row;
        // get the tapped index value and add it in to an array list ...

        int cellIndex = 0;
        for (row = 0; row < rowLayout_Month.getChildCount(); row++) {
            if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                for (int column = 0; column < grid_layout.getChildCount(); column++) {
                    if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                        MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);
                        // The loop keeps walking after the match so cellIndex keeps counting, but
                        // no other cell is changed.
                        if (cellIndex == calendarIndex) {
                            month_view_item.frameLayout.setBackgroundColor(Color.WHITE);
                            month_view_item.frameLayout.setBackgroundColor(sfCalendar.getMonthViewSettings().getDateSelectionColor());
                            month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getSelectedDayTextColor());
                            month_view_item.dateText.setTag(calendarIndex);
                        }
                        cellIndex++;

                    }
                }
            }
        }


        // selectedIndexes gains the index even if it is already present, so duplicates are
        // possible.
        selectedIndexes.add(calendarIndex);
        sfCalendar.addedDatesCollection.clear();


        // addedDatesCollection ends up holding every currently selected date, not just the newly
        // tapped one.
        for (int i = 0; i < sfCalendar.getSelectedDates().size(); i++) {
            sfCalendar.addedDatesCollection.add(sfCalendar.getSelectedDates().get(i));
        }


        // Entries are compared with ==, so only the very same Calendar object matches. If several
        // positions match, only the last one found is removed.
        int equal = 1;
        int value = 0;
        for (int i = 0; i < sfCalendar.addedDatesCollection.size(); i++) {
            for (int j = 0; j < sfCalendar.removedDatesCollection.size(); j++) {
                if (sfCalendar.addedDatesCollection.get(i) == sfCalendar.removedDatesCollection.get(j)) {
                    equal = 2;
                    value = j;

                }
            }
        }
        if (equal == 2) {
            sfCalendar.removedDatesCollection.remove(value);
        }

    }

    /**
     * Applies a tap on cell index to the month grid. Single selection first wipes every selection
     * collection and keeps the old selected date as removed. Multi-selection toggles the tapped
     * cell in getSelectedDates(), selectedIndexes and the tags, then fires SelectionChanged. Every
     * other mode, single selection included, restyles all non-blackout cells and paints the tapped
     * one.
     */
    private void drawMonthSelectionRectangle(int index) {

        // The old selected date, possibly null, becomes the only removed date. Selected and added
        // dates are emptied before the tapped cell is painted again below.
        if (sfCalendar.getSelectionMode() == SelectionMode.SingleSelection) {
            if (monthCellSelectionLayout != null) {
                monthCellSelectionLayout.removeAllViews();
            }
            sfCalendar.selectedDatesCollection.clear();
            sfCalendar.removedDatesCollection.clear();
            sfCalendar.removedDatesCollection.add(sfCalendar.getSelectedDate());
            sfCalendar.addedDatesCollection.clear();
            sfCalendar.getSelectedDates().clear();
        }
        int row;
        calendarIndex = index;
        int selectionColor = sfCalendar.getMonthViewSettings().getDateSelectionColor();
        // Toggle in multi-selection. The walk deselects the cell if it was selected. If
        // needRefresh is still set afterwards, nothing was deselected, so the cell is selected
        // instead.
        if (sfCalendar.getSelectionMode() == SelectionMode.MultiSelection) {
            sfCalendar.removedDatesCollection.clear();
            int cellIndex = 0;
            for (row = 0; row < rowLayout_Month.getChildCount(); row++) {
                if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                    GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                    for (int column = 0; column < grid_layout.getChildCount(); column++) {
                        String cellMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(cellIndex).getTime());
                        String toggledDate = new SimpleDateFormat("dd/MM/yyyy").format(visibleDatesCollection.get(calendarIndex).getTime());
                        String shownMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(visibleDatesCollection.size() / 2).getTime());


                        if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                            MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);

                            // The inner work repeats once for each selected date, and none of it
                            // runs when no date is selected yet. A first multi-selection tap
                            // therefore skips straight to selecting the cell.
                            for (int k = 0; k < sfCalendar.getSelectedDates().size(); k++) {
                                if (month_view_item.dateText.getTag() == null) {
                                    if (cellIndex == calendarIndex) {
                                        for (int r = 0; r < sfCalendar.getSelectedDates().size(); r++) {
                                            String selectedDate = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getSelectedDates().get(r).getTime());
                                            // Selected dates are matched to the tapped cell by
                                            // formatted day, ignoring time of day.
                                            if (selectedDate.equalsIgnoreCase(toggledDate)) {
                                                sfCalendar.getSelectedDates().remove(r);

                                                if ((Integer.parseInt(cellMonth) >= Integer.parseInt(shownMonth)) && (Integer.parseInt(cellMonth) <= Integer.parseInt(shownMonth))) {
                                                    month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                                    if (!month_view_item.isCurrentDay) {
                                                        month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                                    } else {
                                                        month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                                    }
                                                } else {
                                                    month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                                    if (!month_view_item.isCurrentDay) {
                                                        month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                                    } else {
                                                        month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                                    }
                                                }
                                                sfCalendar.needRefresh = false;
                                            }
                                        }
                                    }

                                } else {
                                    // Only the cell painted for this index is deselected. Its date
                                    // is queued as removed, and every selected date on the same
                                    // day is dropped from getSelectedDates().
                                    if (Integer.parseInt(month_view_item.dateText.getTag().toString()) == calendarIndex) {

                                        month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                        if (!month_view_item.isCurrentDay) {
                                            month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                        } else {
                                            month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                        }
                                        month_view_item.frameLayout.invalidate();
                                        sfCalendar.needRefresh = false;
                                        month_view_item.dateText.setTag(null);
                                        sfCalendar.removedDatesCollection.add(visibleDatesCollection.get(calendarIndex));
                                        // Decrementing z after a removal re-checks the position
                                        // that the next element slides into.
                                        for (int z = 0; z < sfCalendar.getSelectedDates().size(); z++) {
                                            if (isDatesEqual(sfCalendar.getSelectedDates().get(z), visibleDatesCollection.get(calendarIndex))) {
                                                sfCalendar.getSelectedDates().remove(z--);
                                            }
                                        }
                                        selectedIndexes.remove(visibleDatesCollection.get(calendarIndex));
                                    }
                                }
                            }
                            // The tapped index is removed from selectedIndexes once for every cell
                            // walked. This runs whether or not the cell was deselected.
                            for (int j = 0; j < selectedIndexes.size(); j++) {
                                if (selectedIndexes.get(j) == calendarIndex) {
                                    selectedIndexes.remove(j);
                                }
                            }


                        }

                        cellIndex++;
                    }
                }
            }

            // needRefresh still set means the walk above deselected nothing, so the cell is either
            // cleared by position or newly selected below.
            if (sfCalendar.needRefresh) {
                if (selectedIndexes.contains(calendarIndex)) {
                    int position = 0;

                    for (row = 0; row < rowLayout_Month.getChildCount(); row++) {
                        if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                            GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                            for (int column = 0; column < grid_layout.getChildCount(); column++) {
                                if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                                    MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);
                                    if (position == calendarIndex) {
                                        String cellMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(position).getTime());
                                        String shownMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(7).getTime());
                                        if ((Integer.parseInt(cellMonth) >= Integer.parseInt(shownMonth)) && (Integer.parseInt(cellMonth) <= Integer.parseInt(shownMonth))) {
                                            month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());

                                            if (!month_view_item.isCurrentDay) {
                                                month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                            } else {
                                                month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                            }

                                        } else {
                                            month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                            if (!month_view_item.isCurrentDay) {
                                                month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                            } else {
                                                month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                            }
                                        }
                                        month_view_item.dateText.setTag(null);

                                    }
                                    position++;
                                }
                            }
                        }
                    }


                    // Removes the index and its paired selected date from the same position in
                    // both lists.
                    for (int i = 0; i < selectedIndexes.size(); i++) {
                        if (selectedIndexes.get(i) == calendarIndex) {
                            selectedIndexes.remove(i);
                            sfCalendar.removedDatesCollection.add(sfCalendar.getSelectedDates().get(i));
                            sfCalendar.getSelectedDates().remove(i);
                        }
                    }
                } else if (!selectedIndexes.contains(calendarIndex)) {
                    // Selecting: the visible date is added to the calendar's selection, the cell
                    // is painted and tagged, and its index is recorded.
                    sfCalendar.getSelectedDates().add(visibleDatesCollection.get(calendarIndex));
                    int position = 0;
                    for (row = 0; row < rowLayout_Month.getChildCount(); row++) {
                        if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                            GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                            for (int column = 0; column < grid_layout.getChildCount(); column++) {
                                if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                                    MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);
                                    if (position == calendarIndex) {
                                        month_view_item.frameLayout.setBackgroundColor(Color.WHITE);
                                        month_view_item.frameLayout.setBackgroundColor(sfCalendar.getMonthViewSettings().getDateSelectionColor());
                                        month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getSelectedDayTextColor());
                                        month_view_item.dateText.setTag(calendarIndex);
                                    }
                                    position++;
                                }
                            }
                        }
                    }
                    selectedIndexes.add(calendarIndex);
                }
            }


            // addedDatesCollection is rebuilt to hold the whole selection after the toggle, not
            // only the change.
            sfCalendar.addedDatesCollection.clear();


            for (int i = 0; i < sfCalendar.getSelectedDates().size(); i++) {
                sfCalendar.addedDatesCollection.add(sfCalendar.getSelectedDates().get(i));
            }


            int equal = 1;
            int value = 0;
            for (int i = 0; i < sfCalendar.addedDatesCollection.size(); i++) {
                for (int j = 0; j < sfCalendar.removedDatesCollection.size(); j++) {
                    if (sfCalendar.addedDatesCollection.get(i) == sfCalendar.removedDatesCollection.get(j)) {
                        equal = 2;
                        value = j;

                    }
                }
            }
            if (equal == 2) {
                sfCalendar.removedDatesCollection.remove(value);
            }

            // Fired once per tap with the removed dates and the full current selection.
            sfCalendar.SelectionChanged(sfCalendar, sfCalendar.removedDatesCollection, sfCalendar.addedDatesCollection);

        } else {

            // Restyle for every mode except multi-selection. Each cell that is not blacked out
            // first gets its custom colors. The tapped cell is then painted as selected, or the
            // other cells have their default look rebuilt from the calendar settings.
            int cellIndex = 0;
            for (row = 0; row < rowLayout_Month.getChildCount(); row++) {
                if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                    GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);

                    for (int column = 0; column < grid_layout.getChildCount(); column++) {
                        if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                            MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);
                            // Blacked-out cells keep whatever look they already have.
                            if (!month_view_item.isBlackouted) {
                                String cellMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(cellIndex).getTime());
                                // shownMonth here is the month of index 15, a cell in the third
                                // week.
                                String shownMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(15).getTime());

                                if ((Integer.parseInt(cellMonth) >= Integer.parseInt(shownMonth)) && (Integer.parseInt(cellMonth) <= Integer.parseInt(shownMonth))) {
                                    month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());

                                    if (!month_view_item.isCurrentDay) {
                                        month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                    } else {
                                        month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                    }
                                } else {
                                    month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                    if (!month_view_item.isCurrentDay) {
                                        month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                    } else {
                                        month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                    }
                                }
                                // The tapped cell is painted as selected when it differs from the
                                // previous tap or when no date is selected, and it takes the index
                                // as its tag.
                                if (cellIndex == calendarIndex && (!(prevCalendarIndex == calendarIndex) || sfCalendar.getSelectedDate() == null)) {

                                    month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getSelectedDayTextColor());
                                    month_view_item.frameLayout.setBackgroundColor(sfCalendar.getMonthViewSettings().getDateSelectionColor());
                                    month_view_item.dateText.setTag(calendarIndex);
                                } else if ((prevCalendarIndex == calendarIndex) || sfCalendar.getSelectedDate() == null) {
                                    // Rebuilds a cell's default look in the same order getMonthRow
                                    // uses when building cells: blackout and past checks, then the
                                    // min/max range, then month and weekend colors, then the draw
                                    // listener.
                                    boolean isDisabledDates = false;
                                    String dayText = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(sfCalendar.getVisibleDates().get(cellIndex).getTime());
                                    String text = new SimpleDateFormat("d").format(sfCalendar.getVisibleDates().get(cellIndex).getTime());

                                    String temptext = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getVisibleDates().get(cellIndex).getTime());

                                    Calendar calendar = (Calendar) sfCalendar.getVisibleDates().get(cellIndex).clone();
                                    // Each blackout Date is formatted by hand into dd/MM/yyyy from
                                    // its deprecated fields: the year counts from 1900 and the
                                    // month from 0, so day 5 of month index 2 becomes 05/03/
                                    // followed by the year. This can then be compared with the
                                    // cell's own formatted date.
                                    for (int j = 0; j < sfCalendar.getBlackoutDates().size(); j++) {
                                        String yr = String.valueOf(sfCalendar.getBlackoutDates().get(j).getYear() + 1900);
                                        String mn = String.valueOf(sfCalendar.getBlackoutDates().get(j).getMonth() + 1);
                                        String dt = String.valueOf(sfCalendar.getBlackoutDates().get(j).getDate());
                                        if (dt.length() == 1) {
                                            dt = "0" + dt;
                                        }
                                        if (mn.length() == 1) {
                                            mn = "0" + mn;
                                        }
                                        String blackoutDate = dt + "/" + mn + "/" + yr;

                                        if (temptext.equalsIgnoreCase(blackoutDate)) {
                                            isDisabledDates = true;
                                        }
                                    }

                                    // With past dates disabled, any cell before the current
                                    // instant is disabled. A cell for today can also be earlier
                                    // than that instant, so a matching day, month and year clears
                                    // the flag again.
                                    if (sfCalendar.isDisablePast) {
                                        Date dd = sfCalendar.getVisibleDates().get(cellIndex).getTime();
                                        if (dd.before(Calendar.getInstance().getTime())) {
                                            isDisabledDates = true;
                                        }

                                        // In dd/MM/yyyy, characters 0–1 are the day, 3–4 the month
                                        // and 6 onward the year.
                                        int dt = Integer.parseInt(temptext.substring(0, 2));
                                        int mn = Integer.parseInt(temptext.substring(3, 5));
                                        int yr = Integer.parseInt(temptext.substring(6));
                                        String s3 = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                                        int dt1 = Integer.parseInt(s3.substring(0, 2));
                                        int mn1 = Integer.parseInt(s3.substring(3, 5));
                                        int yr1 = Integer.parseInt(s3.substring(6));
                                        if (dt == dt1 && mn1 == mn && yr1 == yr) {
                                            isDisabledDates = false;
                                        }
                                    }

                                    // The two comparisons below amount to the cell's month
                                    // equaling that of the middle visible cell.
                                    String v1 = new SimpleDateFormat("MM").format(sfCalendar.getVisibleDates().get(cellIndex).getTime());
                                    String v2 = new SimpleDateFormat("MM").format(visibleDatesCollection.get(visibleDatesCollection.size() / 2).getTime());
                                    if (!isDisabledDates) {

                                        // Same-day matches with the min or max date are detected
                                        // first, because the range test below compares full
                                        // instants. A cell on the min day, but earlier in the day
                                        // than minDate, stays in range.
                                        boolean istrueMin = false;

                                        boolean istrueMax = false;
                                        Date dd = sfCalendar.getVisibleDates().get(cellIndex).getTime();
                                        String s3 = new SimpleDateFormat("dd/MM/yyyy").format(dd);
                                        int dt = Integer.parseInt(s3.substring(0, 2));
                                        int mn = Integer.parseInt(s3.substring(3, 5));
                                        int yr = Integer.parseInt(s3.substring(6));

                                        if (sfCalendar.getMinDate() != null) {
                                            String s4 = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getMinDate().getTime());
                                            int dt1 = Integer.parseInt(s4.substring(0, 2));
                                            int mn1 = Integer.parseInt(s4.substring(3, 5));
                                            int yr1 = Integer.parseInt(s4.substring(6));
                                            if (dt == dt1 && mn1 == mn && yr1 == yr) {
                                                istrueMin = true;
                                            }
                                        }
                                        if (sfCalendar.getMaxDate() != null) {

                                            String s4 = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getMaxDate().getTime());
                                            int dt1 = Integer.parseInt(s4.substring(0, 2));
                                            int mn1 = Integer.parseInt(s4.substring(3, 5));
                                            int yr1 = Integer.parseInt(s4.substring(6));
                                            if (dt == dt1 && mn1 == mn && yr1 == yr) {

                                                istrueMax = true;
                                            }
                                        }

                                        // Cells outside the min/max range get the previous-month
                                        // colors without any weekend override.
                                        if ((!istrueMin && sfCalendar.getMinDate() != null && sfCalendar.getMinDate().getTime().after(dd)) || (!istrueMax && sfCalendar.getMaxDate() != null && dd.after(sfCalendar.getMaxDate().getTime()))) {


                                            tempDate = sfCalendar.getVisibleDates().get(cellIndex);
                                            tempBackgroundColor = sfCalendar.getMonthViewSettings().getPreviousMonthBackgroundColor();
                                            tempTextColor = sfCalendar.getMonthViewSettings().getPreviousMonthTextColor();

                                            // The draw listener may change the colors through the
                                            // MonthCell. With isManuallyUpdatedSelection set, the
                                            // listener is not called, and the defaults are read
                                            // back unchanged.
                                            if (sfCalendar.drawMonthCellListener != null) {

                                                MonthCell monthCell = new MonthCell(tempDate);
                                                monthCell.setBackgroundColor(tempBackgroundColor);
                                                monthCell.setTextColor(tempTextColor);
                                                if (!sfCalendar.isManuallyUpdatedSelection) {
                                                    sfCalendar.drawMonthCellListener.DrawMonthCell(sfCalendar, monthCell);
                                                }
                                                tempBackgroundColor = monthCell.getBackgroundColor();
                                                tempTextColor = monthCell.getTextColor();

                                            }
                                        } else if (Integer.parseInt(v1) >= Integer.parseInt(v2) && (Integer.parseInt(v1) <= Integer.parseInt(v2))) {


                                            // Cells in the shown month get the current-month
                                            // colors; in this path they get no weekend override.
                                            tempDate = sfCalendar.getVisibleDates().get(cellIndex);
                                            tempBackgroundColor = sfCalendar.getMonthViewSettings().getCurrentMonthBackgroundColor();
                                            tempTextColor = sfCalendar.getMonthViewSettings().getCurrentMonthTextColor();

                                            if (sfCalendar.drawMonthCellListener != null) {

                                                MonthCell monthCell = new MonthCell(tempDate);
                                                monthCell.setBackgroundColor(tempBackgroundColor);
                                                monthCell.setTextColor(tempTextColor);
                                                if (!sfCalendar.isManuallyUpdatedSelection) {
                                                    sfCalendar.drawMonthCellListener.DrawMonthCell(sfCalendar, monthCell);
                                                }
                                                tempBackgroundColor = monthCell.getBackgroundColor();
                                                tempTextColor = monthCell.getTextColor();

                                            }
                                        } else {
                                            // Cells from neighbouring months get the
                                            // previous-month colors, with weekend overrides.
                                            tempDate = sfCalendar.getVisibleDates().get(cellIndex);
                                            tempBackgroundColor = sfCalendar.getMonthViewSettings().getPreviousMonthBackgroundColor();
                                            tempTextColor = sfCalendar.getMonthViewSettings().getPreviousMonthTextColor();

                                            if (dayText.equalsIgnoreCase("Sunday") || dayText.equalsIgnoreCase("Saturday")) {

                                                // Weekend colors replace the defaults only when they
                                                // differ from white background or black text.
                                                // Weekends are found by English day name, so the
                                                // locale does not affect this test.
                                                if (sfCalendar.getMonthViewSettings().getWeekEndBackgroundColor() != Color.WHITE) {
                                                    tempBackgroundColor = sfCalendar.getMonthViewSettings().getWeekEndBackgroundColor();
                                                }

                                                if (sfCalendar.getMonthViewSettings().getWeekEndTextColor() != Color.BLACK) {
                                                    tempTextColor = sfCalendar.getMonthViewSettings().getWeekEndTextColor();
                                                }


                                            }

                                            if (sfCalendar.drawMonthCellListener != null) {


                                                MonthCell monthCell = new MonthCell(tempDate);
                                                monthCell.setBackgroundColor(tempBackgroundColor);
                                                monthCell.setTextColor(tempTextColor);
                                                if (!sfCalendar.isManuallyUpdatedSelection) {
                                                    sfCalendar.drawMonthCellListener.DrawMonthCell(sfCalendar, monthCell);
                                                }
                                                tempBackgroundColor = monthCell.getBackgroundColor();
                                                tempTextColor = monthCell.getTextColor();

                                            }
                                        }

                                    } else {
                                        // Disabled cells use the disabled colors, and the draw
                                        // listener is not consulted.
                                        tempBackgroundColor = sfCalendar.getMonthViewSettings().getDisabledBackgroundColor();
                                        tempTextColor = sfCalendar.getMonthViewSettings().getDisabledTextColor();

                                    }


                                    // Today's cell keeps the today text color whatever was
                                    // computed above.
                                    month_view_item.frameLayout.setBackgroundColor(tempBackgroundColor);
                                    if (!month_view_item.isCurrentDay) {
                                        month_view_item.dateText.setTextColor(tempTextColor);
                                    } else {
                                        month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                    }


                                }
                            }
                            cellIndex++;
                        }
                    }
                }
            }

        }
    }

    /**
     * Maps a touch point to a cell index using 1-based row and column counters. With the numbers
     * used above, (350, 260) gives row 3 and column 4, so the index is 2 × 7 + 4 − 1 = 17. A y
     * outside every row leaves row at 0, which gives a negative index, for example −4 for column
     * 4. The result is also stored in calendarIndex.
     */
    public int getCalendarIndex(float x, float y) {
        float cellHeight;
        cellHeight = (float) ((sfCalendar.controlHeight - (sfCalendar.getHeaderHeight() + sfCalendar.getMonthViewSettings().getDayHeight())) / rowCount);

        float top = sfCalendar.getMonthViewSettings().getDayHeight();
        int row = 0;
        for (int i = 0; i < rowCount; i++) {
            float rowTop = (i * cellHeight) + sfCalendar.getMonthViewSettings().getDayHeight();
            float rowBottom = ((i + 1) * cellHeight) + sfCalendar.getMonthViewSettings().getDayHeight();
            if (y >= rowTop
                    && y <= rowBottom) {
                row = i + 1;
            }
        }


        // get the column
        int column = 0;
        for (int i = 0; i < 7; i++) {
            float rowLeft = (float) ((sfCalendar.controlWidth / 7.0) * i);
            float rowRight = (float) ((sfCalendar.controlWidth / 7.0) * (i + 1));
            if (x >= rowLeft
                    && x <= rowRight) {
                column = i + 1;
            }
        }

        // Subtracting 1 from both counters turns them back into 0-based positions.
        calendarIndex = (((row - 1) * 7) + column - 1);
        return calendarIndex;
    }

    /**
     * Paints cell j as selected and tags it with j. It stores j in calendarIndex but leaves every
     * selection collection untouched; only the index j decides which cell is painted.
     */
    public void drawMultipleMonthSelectionRectangle(float x1, float y1, float x2, float y2, int j) {
        RectF rectF = new RectF(100, 100, 200, 300);
        rectF.top = y1;
        rectF.bottom = y2;
        rectF.left = x1;
        rectF.right = x2;
        calendarIndex = j;
        int cellIndex = 0;
        for (int row = 0; row < rowLayout_Month.getChildCount(); row++) {
            if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                for (int column = 0; column < grid_layout.getChildCount(); column++) {


                    if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                        MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);

                        // The tag marks the cell as painted by this class, which lets
                        // UnSelectDates and drawMonthSelectionRectangle find it later.
                        if (cellIndex == calendarIndex) {
                            month_view_item.frameLayout.setBackgroundColor(Color.WHITE);
                            month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getSelectedDayTextColor());
                            month_view_item.frameLayout.setBackgroundColor(sfCalendar.getMonthViewSettings().getDateSelectionColor());
                            month_view_item.dateText.setTag(calendarIndex);
                        }

                        cellIndex++;
                    }
                }
            }
        }


    }

    /**
     * Reapplies a selection mark on cell j. Single selection clears getSelectedDates() and every
     * cell's look, then paints j according to the toggle rules below. Multi-selection records the
     * selected dates as dd/MM/yyyy strings in the date field and unselects every cell listed in
     * selectedIndexes.
     */
    public void RetainMonthSelectionRectangle(float x1, float y1, float x2, float y2, int j) {

        // Resets every cell to its custom colors, keeping the today text color, before any cell is
        // painted.
        if (sfCalendar.getSelectionMode() == SelectionMode.SingleSelection) {
            sfCalendar.getSelectedDates().clear();


            if (rowLayout_Month != null) {
                for (int row = 0; row < rowLayout_Month.getChildCount(); row++) {


                    if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                        GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                        for (int column = 0; column < grid_layout.getChildCount(); column++) {
                            if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                                MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);
                                month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());

                                if (!month_view_item.isCurrentDay) {
                                    month_view_item.dateText.setTextColor(month_view_item.getCustomTextColor());
                                } else {
                                    month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getTodayTextColor());
                                }


                            }
                        }
                    }
                }
            }
        }

        int row;
        // The inner loop unselects and removes every index during the first selected date,
        // decrementing k to stay at the front of the shrinking list. Later iterations only add
        // strings to the date field.
        if (sfCalendar.getSelectionMode() == SelectionMode.MultiSelection) {
            date = new ArrayList();
            for (int i = 0; i < sfCalendar.getSelectedDates().size(); i++) {
                Calendar sCalendar = sfCalendar.getSelectedDates().get(i);
                String s = new SimpleDateFormat("dd/MM/yyyy").format(sCalendar.getTime());
                date.add(s);
                for (int k = 0; k < selectedIndexes.size(); k++) {

                    UnSelectDates(selectedIndexes.get(k));

                    selectedIndexes.remove(k--);
                }
            }
        }
        // Single selection: cell j is painted as selected and tagged with j.
        if (sfCalendar.getSelectionMode() == SelectionMode.SingleSelection) {
            RectF rectF = new RectF(100, 100, 200, 300);
            rectF.top = y1;
            rectF.bottom = y2;
            rectF.left = x1;
            rectF.right = x2;
            calendarIndex = j;
            int selectionColor = sfCalendar.getMonthViewSettings().getDateSelectionColor();
            int cellIndex = 0;

            // Without day toggling the tapped cell is always painted, since the second half of the
            // test below is true here, and prevCalendarIndex follows it.
            if (!sfCalendar.getToggleDaySelection()) {
                if (rowLayout_Month != null) {
                    for (row = 0; row < rowLayout_Month.getChildCount(); row++) {
                        if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                            GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                            for (int column = 0; column < grid_layout.getChildCount(); column++) {
                                if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                                    MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);
                                    if (cellIndex == calendarIndex && (!(prevCalendarIndex == calendarIndex) || !sfCalendar.getToggleDaySelection())) {
                                        month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getSelectedDayTextColor());
                                        month_view_item.frameLayout.setBackgroundColor(sfCalendar.getMonthViewSettings().getDateSelectionColor());
                                        month_view_item.dateText.setTag(calendarIndex);
                                        prevCalendarIndex = calendarIndex;
                                    }
                                    cellIndex++;
                                }
                            }
                        }
                    }
                }
            } else {
                // With toggling, the cell is painted unless the calendar was tapped on the index
                // already toggled, and only while a date is selected. Painting records
                // prevToggledIndex unless a next-month date was selected.
                if (((prevToggledIndex == -1) || !(sfCalendar.isTapped && prevToggledIndex == calendarIndex)) && (sfCalendar.getSelectedDate() != null)) {
                    if (rowLayout_Month != null) {
                        for (row = 0; row < rowLayout_Month.getChildCount(); row++) {
                            if (!(rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                                GridLayout grid_layout = (GridLayout) ((LinearLayout) rowLayout_Month.getChildAt(row)).getChildAt(0);
                                for (int column = 0; column < grid_layout.getChildCount(); column++) {
                                    if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                                        MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);
                                        if (cellIndex == calendarIndex) {
                                            month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getSelectedDayTextColor());
                                            month_view_item.frameLayout.setBackgroundColor(sfCalendar.getMonthViewSettings().getDateSelectionColor());
                                            month_view_item.dateText.setTag(calendarIndex);
                                            // prevToggledIndex is left unchanged when a next-month
                                            // date was selected, so a later tap on that index
                                            // still paints.
                                            if (!sfCalendar.isNextMonthDateSelected) {
                                                prevToggledIndex = calendarIndex;
                                            }
                                            prevCalendarIndex = calendarIndex;
                                        }
                                        cellIndex++;
                                    }
                                }
                            }
                        }
                    }
                } else if (prevToggledIndex == calendarIndex) {
                    // A repeat tap on the toggled index paints nothing and clears the marker. For
                    // example, a call for 10 paints and stores 10; a tapped call for 10 then skips
                    // painting and resets to −1, so the call after that paints again.
                    prevToggledIndex = -1;
                }
            }
        }
    }

    /**
     * Builds the month or year view and adds it as a child of this layout, switching the header
     * colors to match the mode. It must run only once per renderer: a second call would add
     * monthCellSelectionLayout to a parent it already has, which Android rejects with
     * IllegalStateException.
     */
    void refreshView() {
        View returnView;

        if (sfCalendar.getViewMode() == ViewMode.MonthView) {
            returnView = getMonthView(visibleDatesCollection);
            // Header text still in the year header color means the header was last styled for year
            // mode, so the normal header colors are restored.
            if (sfCalendar.headerText.getCurrentTextColor() == sfCalendar.getYearViewSettings().getYearHeaderTextColor()) {
                sfCalendar.headerText.setTextColor(sfCalendar.getHeaderTextColor());
                sfCalendar.calendarHeader.setBackgroundColor(sfCalendar.getHeaderBackgroundColor());
            }
        } else {
            returnView = getYearView(visibleMonthCollection);
            // Year-mode header colors are applied only when the year header background differs
            // from the normal one.
            if (sfCalendar.getYearViewSettings().getYearHeaderBackground() != sfCalendar.getHeaderBackgroundColor()) {
                sfCalendar.calendarHeader.setBackgroundColor(sfCalendar.getYearViewSettings().getYearHeaderBackground());
                sfCalendar.headerText.setTextColor(sfCalendar.getYearViewSettings().getYearHeaderTextColor());
            }

        }
        addView(returnView);
        // Added after the week rows, so in this FrameLayout the selection layer draws above them.
        if (monthCellSelectionLayout != null) {
            monthViewTimeSlotLayout.addView(monthCellSelectionLayout);
        }

    }

    /**
     * Called after the size of calendar is changed.
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only forwards to FrameLayout. Cell and row sizes come from sfCalendar.controlWidth and
        // controlHeight when the views are built, so a size change alone does not resize them.
        super.onSizeChanged(w, h, oldw, oldh);


    }

    /**
     * Returns view for month.
     *
     * @param mVisibleDate
     * @return
     */
    private View getMonthView(ArrayList<Calendar> mVisibleDate) {
        // Builds the month grid: seven day labels in a row, then one view per week of up to seven
        // cells from getMonthRow, stacked in rowLayout_Month inside monthViewTimeSlotLayout. The
        // column's rows fix rowCount, which the hit testing in getCellCoordinates and
        // getCalendarIndex depends on.
        int reducedWidth = 0;
        FrameLayout mainLayout = new FrameLayout(mContext);


        String dayText = "";
        // Resulting tree: mainLayout holds parentLinearLayout_month, which holds the label row
        // above monthViewTimeSlotLayout, which holds rowLayout_Month.
        parentLinearLayout_month = new LinearLayout(mContext);
        parentLinearLayout_month.setOrientation(LinearLayout.VERTICAL);

        LinearLayout monthHeaderLayout = new LinearLayout(mContext);
        monthHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);

        if (1 == 1) {
            for (int i = 0; i < 7; i++) {
                // Each label sits in its own TableRow inside the horizontal header layout.
                TableRow tableRow = new TableRow(mContext);
                TextView textView = new TextView(mContext);
                tableRow.addView(textView);

                textView.setTextColor(sfCalendar.getMonthViewSettings().getWeekDayTextColor());
                textView.setBackgroundColor(sfCalendar.getMonthViewSettings().getWeekDayBackgroundColor());


                if (sfCalendar.getMonthViewSettings().getDayLabelTextAlignment() == DayLabelTextAlignment.Center) {
                    textView.setGravity(Gravity.CENTER);
                } else if (sfCalendar.getMonthViewSettings().getDayLabelTextAlignment() == DayLabelTextAlignment.Left) {
                    textView.setGravity(Gravity.LEFT);
                } else {
                    textView.setGravity(Gravity.RIGHT);
                }

                float density = getResources().getDisplayMetrics().density;
                textView.setHeight(sfCalendar.getMonthViewSettings().getDayHeight());

                // reducedWidth is 0, so the minimum and maximum widths both equal a seventh of the
                // control width, for example 100 px each for a width of 700.
                textView.setMaxWidth((int) sfCalendar.controlWidth / 7);
                textView.setMinimumWidth((int) (sfCalendar.controlWidth - reducedWidth) / 7);

                textView.setTextSize((float) sfCalendar.getMonthViewSettings().getMonthViewLabelSetting().getDayLabelSize());
                // The configured day format is read again for every label; only the last value
                // remains in dayViewDayFormat.
                dayViewDayFormat = sfCalendar.getMonthViewSettings().getMonthViewLabelSetting().getDayFormat();



                if (sfCalendar != null) {
                        // Custom labels win for each position they cover. Otherwise the label is
                        // the date of the i-th visible cell formatted with the calendar's locale,
                        // so the labels follow the weekday order of the first week.
                        if (sfCalendar.getCustomDayLabels() != null && i < sfCalendar.getCustomDayLabels().size()) {
                            dayText = sfCalendar.getCustomDayLabels().get(i).toString();
                        } else {
                            dayText = new SimpleDateFormat(dayViewDayFormat, sfCalendar.locale).format(mVisibleDate.get(i + 0).getTime());
                        }
                }

                textView.setTypeface(sfCalendar.getMonthViewSettings().getDayHeaderFontAttribute());

                textView.setText(dayText);


                monthHeaderLayout.addView(tableRow);
            }
        }


        // datesText gains one formatted label per visible date each time this method runs.
        monthViewDateFormat = sfCalendar.getMonthViewSettings().getMonthViewLabelSetting().getDateFormat();
        for (Calendar date : mVisibleDate) {
            datesText.add(new SimpleDateFormat(monthViewDateFormat).format(date.getTime()));
        }

        ArrayList<Calendar> row1 = new ArrayList<>();
        ArrayList<Calendar> row2 = new ArrayList<>();
        ArrayList<Calendar> row3 = new ArrayList<>();
        ArrayList<Calendar> row4 = new ArrayList<>();
        ArrayList<Calendar> row5 = new ArrayList<>();
        ArrayList<Calendar> row6 = new ArrayList<>();

        // Dates are split into weeks by index: 0–6, 7–13 and so on up to 41. Anything past 42 is
        // ignored, and a short list leaves the last week partial; for example, 38 dates leave
        // three cells in the sixth week.
        for (int i = 0; i < mVisibleDate.size(); i++) {


            if (i >= 0 && i < 7) {
                {
                    row1.add((Calendar) mVisibleDate.get(i).clone());
                }
            } else if (i >= 7 && i < 14) {
                {
                    row2.add((Calendar) mVisibleDate.get(i).clone());
                }
            } else if (i >= 14 && i < 21) {
                {
                    row3.add((Calendar) mVisibleDate.get(i).clone());
                }
            } else if (i >= 21 && i < 28) {
                {
                    row4.add((Calendar) mVisibleDate.get(i).clone());
                }
            } else if (i >= 28 && i < 35) {
                {
                    row5.add((Calendar) mVisibleDate.get(i).clone());
                }
            } else if (i >= 35 && i < 42) {
                {
                    row6.add((Calendar) mVisibleDate.get(i).clone());
                }
            }


        }

        // Recreated on every build, so the tap methods always walk the rows of the latest build.
        rowLayout_Month = new LinearLayout(mContext);
        rowLayout_Month.setOrientation(LinearLayout.VERTICAL);
        rowLayout_Month.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        if (row1 != null && row1.size() > 0) {
            View _rowView = getMonthRow(row1);


            // assignCellParams sets each week row to full width and one cell height. It also
            // resets rowCount to the number of weeks in the full list, undoing the value of 1 that
            // getMonthRow leaves behind.
            rowLayout_Month.addView(assignCellParams(_rowView, mVisibleDate, 1));
        }


        if (row2 != null && row2.size() > 0) {
            View _rowView = getMonthRow(row2);

            rowLayout_Month.addView(assignCellParams(_rowView, mVisibleDate, 1));
        }


        if (row3 != null && row3.size() > 0) {
            View _rowView = getMonthRow(row3);


            rowLayout_Month.addView(assignCellParams(_rowView, mVisibleDate, 1));
        }


        if (row4 != null && row4.size() > 0) {
            View _rowView = getMonthRow(row4);

            rowLayout_Month.addView(assignCellParams(_rowView, mVisibleDate, 1));
        }


        if (row5 != null && row5.size() > 0) {
            View _rowView = getMonthRow(row5);

            rowLayout_Month.addView(assignCellParams(_rowView, mVisibleDate, 1));
        }


        if (row6 != null && row6.size() > 0) {
            View _rowView = getMonthRow(row6);

            rowLayout_Month.addView(assignCellParams(_rowView, mVisibleDate, 1));
        }

        // monthViewTimeSlotLayout was created in init, which is why init creates it before calling
        // refreshView.
        monthViewTimeSlotLayout.addView(rowLayout_Month);


        parentLinearLayout_month.addView(monthHeaderLayout);
        parentLinearLayout_month.addView(monthViewTimeSlotLayout);

        mainLayout.addView(parentLinearLayout_month);
        return mainLayout;
    }

    /**
     * Returns view for year.
     *
     * @param monthViews
     * @return
     */
    public View getYearView(ArrayList<MonthArray> monthViews) {

        // Builds the year page: a grid of MonthView tiles, one per month in monthViews, with
        // colors taken from the year view settings and the year-cell listener.
        monthCollection = monthViews;
        TextView yearText = new TextView(mContext);
        // The year label is formatted from date 15 of month 5, so monthViews needs at least six
        // months with at least sixteen dates each, or get throws IndexOutOfBoundsException.
        yearText.setText(new SimpleDateFormat("yyyy").format(monthCollection.get(5).mDatesCollection.get(15).getTime()));
        // Tablets get a taller, larger label than phones.
        if (sfCalendar != null && SfCalendar.isTablet(getContext())) {
            yearText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            yearText.setTextSize(22);
        } else {
            yearText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 35));
            yearText.setTextSize(18);
        }

        yearText.setGravity(Gravity.CENTER_VERTICAL);
        yearText.setTextColor(sfCalendar.getYearViewSettings().getYearHeaderTextColor());
        yearText.setBackgroundColor(sfCalendar.getYearViewSettings().getYearHeaderBackground());

        LinearLayout completeYear = new LinearLayout(mContext);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        completeYear.setLayoutParams(param);
        completeYear.setOrientation(LinearLayout.VERTICAL);

        yearText.setGravity(Gravity.LEFT);
        completeYear.setPadding(0, 10, 0, 0);

        grid = new GridLayout(mContext);


        // Portrait uses 4 rows of 3 months and landscape 3 rows of 4; either way there are 12
        // slots.
        int orientation = mContext.getResources().getConfiguration().orientation;
        mContext.getResources().getConfiguration();


        if (orientation == ORIENTATION_PORTRAIT) {
            grid.setRowCount(4);
            grid.setColumnCount(3);
        } else {

            grid.setRowCount(3);
            grid.setColumnCount(4);

        }

        // The grid fills the control below the header, less the same 10 px used as the top padding
        // of completeYear.
        grid.setLayoutParams(new ViewGroup.LayoutParams((int) sfCalendar.controlWidth, (int) (sfCalendar.controlHeight - (sfCalendar.headerHeight + 10))));
        // Each month starts from the year view defaults, and the listener may then replace its
        // colors, font and custom view.
        for (MonthArray month : monthCollection) {
            Calendar tempdate = month.mDatesCollection.get(15);
            tempMonthHeaderBackgroundColor = sfCalendar.getYearViewSettings().getMonthHeaderBackground();
            tempMonthHeaderTextColor = sfCalendar.getYearViewSettings().getMonthHeaderTextColor();
            tempMonthLayoutBackgroundColor = sfCalendar.getYearViewSettings().getMonthLayoutBackground();
            tempDateTextFontAttribute = sfCalendar.getYearViewSettings().getFontAttribute();
            tempDateTextColor = sfCalendar.getYearViewSettings().getDateTextColor();


            // The YearCell is built from the month's date at index 15, and its values are copied
            // back after the listener returns.
            if (sfCalendar.drawYearCellListener != null) {
                YearCell yearCell = new YearCell(tempdate);
                yearCell.setMonthHeaderTextColor(tempMonthHeaderTextColor);
                yearCell.setMonthHeaderBackgroundColor(tempMonthHeaderBackgroundColor);
                yearCell.setMonthLayoutBackgroundColor(tempMonthLayoutBackgroundColor);
                yearCell.setTextColor(tempDateTextColor);
                yearCell.setFontAttribute(tempDateTextFontAttribute);
                sfCalendar.drawYearCellListener.DrawYearCell(sfCalendar, yearCell);


                tempMonthHeaderBackgroundColor = yearCell.getMonthHeaderBackgroundColor();
                tempMonthHeaderTextColor = yearCell.getMonthHeaderTextColor();
                tempMonthLayoutBackgroundColor = yearCell.getMonthLayoutBackgroundColor();
                tempDateTextColor = yearCell.getTextColor();
                tempDateTextFontAttribute = yearCell.getFontAttribute();
                tempView = yearCell.getView();
            }


            // The per-month values computed above are passed to the MonthView constructor.
            MonthView monthView = new MonthView(viewRenderer.mContext, month.mDatesCollection, sfCalendar, tempMonthHeaderBackgroundColor, tempMonthHeaderTextColor, tempMonthLayoutBackgroundColor, tempDateTextColor, tempDateTextFontAttribute, tempView);

            int orientation1 = mContext.getResources().getConfiguration().orientation;
            mContext.getResources().getConfiguration();


            if (orientation1 == ORIENTATION_PORTRAIT) {
                // Each tile takes one grid slot. In portrait, a width of 600 and a grid height of
                // 800 give 200 × 200 tiles.
                monthView.setLayoutParams(new FrameLayout.LayoutParams(((int) sfCalendar.controlWidth / 3), ((grid.getLayoutParams().height / 4)), Gravity.CENTER));
            } else {
                monthView.setLayoutParams(new FrameLayout.LayoutParams(((int) sfCalendar.controlWidth / 4), ((grid.getLayoutParams().height / 3)), Gravity.CENTER));
            }

            grid.addView(monthView);
        }
        // The grid background comes from the year layout setting, independent of any month's
        // listener overrides.
        grid.setBackgroundColor(sfCalendar.getYearViewSettings().getYearLayoutBackground());
        completeYear.addView(grid);


        return completeYear;

    }

    /**
     * Stores the calendar locale's short weekday names.
     */
    private void setWeekDays() {

        DateFormatSymbols localisedSymbol = new DateFormatSymbols(sfCalendar.locale);
        // The array is indexed by Calendar.SUNDAY (1) through Calendar.SATURDAY (7); index 0 holds
        // no weekday.
        weekDays = localisedSymbol.getShortWeekdays();
    }

    /**
     * Filters events for a set of dates. With two or more dates, an event counts when its start
     * lies between the first and last date, inclusive. With one date, an event counts when it
     * spans that day. An empty list, or an empty collection, yields an empty result.
     */
    CalendarEventCollection getVisibleAppointments(ArrayList<Calendar> mVisibleDate, CalendarEventCollection appointmentCollections){

        CalendarEventCollection visibleAppointments = new CalendarEventCollection();
        visibleAppointments.clear();
        int datesCount = mVisibleDate.size();
        // Only the first and last entries are used, so the list is assumed to be in ascending
        // order.
        if (datesCount > 1) {
            Calendar _start = (Calendar) mVisibleDate.get(0).clone();
            Calendar _end = (Calendar) mVisibleDate.get(datesCount - 1).clone();

            for (int i = 0; i < appointmentCollections.size(); i++) {

                // Start times are compared as full instants. An event that starts on the last day,
                // later than that Calendar's time of day, falls after _end and is left out.
                if ((appointmentCollections.get(i).getStartTime().after(_start) || appointmentCollections.get(i).getStartTime().equals(_start)) && (appointmentCollections.get(i).getStartTime().before(_end) || appointmentCollections.get(i).getStartTime().equals(_end))) {
                    visibleAppointments.add(appointmentCollections.get(i));
                }
            }
        } else if (datesCount == 1) {
            // An event counts when it starts on or before the day and ends on or after it, with
            // same-day matches judged by isDatesEqual. An event from day 3 to day 5 is therefore
            // returned for day 4.
            for (int i = 0; i < appointmentCollections.size(); i++) {
                if ((appointmentCollections.get(i).getStartTime().before(mVisibleDate.get(0)) || isDatesEqual(appointmentCollections.get(i).getStartTime(), mVisibleDate.get(0))) && (appointmentCollections.get(i).getEndTime().after(mVisibleDate.get(0)) || (isDatesEqual(appointmentCollections.get(i).getEndTime(), mVisibleDate.get(0))))) {
                    visibleAppointments.add(appointmentCollections.get(i));
                }
            }
        }
        return visibleAppointments;
    }

    /**
     * Same calendar day: day of month, month and year must match; time of day is ignored.
     */
    private boolean isDatesEqual(Calendar date1, Calendar date2) {
        return (date1.get(Calendar.DAY_OF_MONTH) == date2.get(Calendar.DAY_OF_MONTH) && date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR));
    }

    /**
     * Events overlapping one day, using the single-date branch of getVisibleAppointments. Without
     * a data source it returns an empty collection instead of null.
     */
    private CalendarEventCollection getSelectedDateAppointments(Calendar selectedDate) {
        ArrayList<Calendar> thisDay = new ArrayList<>();
        thisDay.add(selectedDate);

        CalendarEventCollection selectedDateAppointments = new CalendarEventCollection();

        if (sfCalendar.getDataSource() != null) {
            selectedDateAppointments = getVisibleAppointments(thisDay, sfCalendar.getDataSource());
        }
        return selectedDateAppointments;
    }

    /**
     * Points the data source and every event in it back at sfCalendar, then registers a change
     * listener on the collection.
     */
    private void setAppointmentCollectionChanged() {
        if (sfCalendar.getDataSource() != null) {

            sfCalendar.getDataSource().sfCalendar = sfCalendar;

            for (CalendarInlineEvent appointment : sfCalendar.getDataSource()) {
                appointment.sfCalendar = sfCalendar;
            }

            // Every handler is empty, so adding, removing, clearing or replacing events does not
            // rebuild or repaint anything here.
            sfCalendar.getDataSource().setOnCollectionChangedListener(new ObservableArrayList.OnCollectionChangedListener() {
                @Override
                public void onAddIndex(int index, Object object) {

                }

                @Override
                public void onAddObject(Object object) {

                }

                @Override
                public void onRemoveIndex(int index, Object object) {

                }

                @Override
                public void onRemoveObject(Object object) {

                }

                @Override
                public void onClearList() {

                }

                @Override
                public void onAddAll(int index) {

                }

                @Override
                public void onSetObject(int index, Object object) {


                }
            });
        }
    }

    /**
     * Returns a new collection holding the same event objects in the same order; the events
     * themselves are not copied.
     */
    CalendarEventCollection copyAppointments(CalendarEventCollection originalAppCollection) {
        CalendarEventCollection tempAppCollection = new CalendarEventCollection();

        for (CalendarInlineEvent appointment : originalAppCollection) {
            tempAppCollection.add(appointment);
        }

        return tempAppCollection;
    }

    /**
     * Builds one week as a horizontal LinearLayout around a seven-column GridLayout. For each date
     * it works out the blackout, past and min/max state, picks month or weekend colors, lets the
     * draw listener adjust them, and creates a MonthViewItem. MonthViewItemChanged may then swap
     * in a replacement view. Each cell is sized to a seventh of the width.
     */
    private View getMonthRow(ArrayList<Calendar> mVisibleDate) {



        LinearLayout main_LinearLayout = new LinearLayout(mContext);
        main_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout WeekNumber_LinearLayout = new LinearLayout(mContext);
        WeekNumber_LinearLayout.setOrientation(LinearLayout.VERTICAL);

        GridLayout gridLayout = new GridLayout(mContext);

        gridLayout.removeAllViews();
        // Seven columns, so a week of seven cells fills exactly one grid row.
        gridLayout.setColumnCount(7);
        gridLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));


        monthViewDateFormat = sfCalendar.getMonthViewSettings().getMonthViewLabelSetting().getDateFormat();
        for (int i = 0; i < mVisibleDate.size(); i++) {


            boolean isDisabledDates = false;

            // English day names make the weekend test independent of the calendar locale.
            String dayText = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(mVisibleDate.get(i).getTime());


            String text = new SimpleDateFormat(monthViewDateFormat).format(mVisibleDate.get(i).getTime());

            String temptext = new SimpleDateFormat("dd/MM/yyyy").format(mVisibleDate.get(i).getTime());


            // mVisibleDate is a single week here, so rowCount becomes 1 and cellHeight below spans
            // the whole grid area. assignCellParams resets rowCount to the number of weeks once
            // this method returns.
            rowCount = mVisibleDate.size() / 7;
            Calendar _date_calendar = (Calendar) mVisibleDate.get(i).clone();


            // The loop stops at the first blackout date matching the cell's day, either by the
            // hand-built string or by formatting the Date. Without a match the flag ends false,
            // and it stays unchanged when there are no blackout dates.
            for (int j = 0; j < sfCalendar.getBlackoutDates().size(); j++) {
                String yr = String.valueOf(sfCalendar.getBlackoutDates().get(j).getYear() + 1900);
                String mn = String.valueOf(sfCalendar.getBlackoutDates().get(j).getMonth() + 1);
                String dt = String.valueOf(sfCalendar.getBlackoutDates().get(j).getDate());
                if (dt.length() == 1) {
                    dt = "0" + dt;
                }
                if (mn.length() == 1) {
                    mn = "0" + mn;
                }
                String blackoutDate = dt + "/" + mn + "/" + yr;

                if (temptext.equalsIgnoreCase(blackoutDate)) {
                    isDisabledDates = true;
                    break;
                } else {


                    // A second form of the same day, formatted directly from the blackout Date, is
                    // compared before moving on.
                    String CurrentDt = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getBlackoutDates().get(j).getTime());
                    if (CurrentDt.equalsIgnoreCase(temptext)) {
                        isDisabledDates = true;
                        break;
                    } else {
                        isDisabledDates = false;
                    }

                }
            }

            // Past cells are disabled, but today's cell is enabled again by its day, month and
            // year, as in drawMonthSelectionRectangle.
            if (sfCalendar.isDisablePast) {
                Date dd = mVisibleDate.get(i).getTime();
                if (dd.before(Calendar.getInstance().getTime())) {
                    isDisabledDates = true;
                }


                int dt = Integer.parseInt(temptext.substring(0, 2));
                int mn = Integer.parseInt(temptext.substring(3, 5));
                int yr = Integer.parseInt(temptext.substring(6));
                String s = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                int dt1 = Integer.parseInt(s.substring(0, 2));
                int mn1 = Integer.parseInt(s.substring(3, 5));
                int yr1 = Integer.parseInt(s.substring(6));
                if (dt == dt1 && mn1 == mn && yr1 == yr) {
                    isDisabledDates = false;
                }

            }


            String cellMonth = new SimpleDateFormat("MM").format(mVisibleDate.get(i).getTime());
            // The shown month is always taken from the middle of the full visible list, not from
            // this week.
            String shownMonth = new SimpleDateFormat("MM").format(visibleDatesCollection.get(visibleDatesCollection.size() / 2).getTime());


            boolean istrueMin = false;

            boolean istrueMax = false;
            Date dd = mVisibleDate.get(i).getTime();
            String s3 = new SimpleDateFormat("dd/MM/yyyy").format(dd);
            int dt = Integer.parseInt(s3.substring(0, 2));
            int mn = Integer.parseInt(s3.substring(3, 5));
            int yr = Integer.parseInt(s3.substring(6));
            // A same-day match with the min or max date keeps the cell in range even when the
            // instants differ.
            if (sfCalendar.getMinDate() != null) {

                String s = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getMinDate().getTime());
                int dt1 = Integer.parseInt(s.substring(0, 2));
                int mn1 = Integer.parseInt(s.substring(3, 5));
                int yr1 = Integer.parseInt(s.substring(6));
                if (dt == dt1 && mn1 == mn && yr1 == yr) {
                    istrueMin = true;
                }
            }
            if (sfCalendar.getMaxDate() != null) {

                String s = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getMaxDate().getTime());
                int dt1 = Integer.parseInt(s.substring(0, 2));
                int mn1 = Integer.parseInt(s.substring(3, 5));
                int yr1 = Integer.parseInt(s.substring(6));
                if (dt == dt1 && mn1 == mn && yr1 == yr) {

                    istrueMax = true;
                }
            }


            View tempView;
            MonthViewItem monthViewItem;
            // Out-of-range cells use the previous-month colors with no weekend override.
            if ((!istrueMin && sfCalendar.getMinDate() != null && sfCalendar.getMinDate().getTime().after(dd)) || (!istrueMax && sfCalendar.getMaxDate() != null && dd.after(sfCalendar.getMaxDate().getTime()))) {

                int tempColor = sfCalendar.getMonthViewSettings().getPreviousMonthBackgroundColor();
                int tempTextColor = sfCalendar.getMonthViewSettings().getPreviousMonthTextColor();
                int tempBorderColor = sfCalendar.getMonthViewSettings().getBorderColor();
                int tempFontAttribute = sfCalendar.getMonthViewSettings().getFontAttribute();
                tempView = null;

                // During the callback, isMonthCellFired is true and sfCalendar.index holds the
                // cell's position within this week; isMonthCellFired is reset after the blackout
                // loop. With isManuallyUpdatedSelection set, the callback is skipped and the
                // defaults are read back unchanged.
                if (sfCalendar.drawMonthCellListener != null) {

                    MonthCell monthCell = new MonthCell(mVisibleDate.get(i));
                    monthCell.setBackgroundColor(tempColor);
                    monthCell.setTextColor(tempTextColor);
                    monthCell.setBorderColor(tempBorderColor);
                    monthCell.setFontAttribute(tempFontAttribute);
                    if (!sfCalendar.isManuallyUpdatedSelection) {
                        sfCalendar.isMonthCellFired = true;
                        sfCalendar.index = i;
                        sfCalendar.drawMonthCellListener.DrawMonthCell(sfCalendar, monthCell);
                    }
                    tempColor = monthCell.getBackgroundColor();
                    tempTextColor = monthCell.getTextColor();
                    tempBorderColor = monthCell.getBorderColor();
                    tempView = monthCell.getMonthCellView();
                    tempFontAttribute = monthCell.getFontAttribute();
                }

                // isDisabledDates is recomputed from the blackout list alone: true on a match,
                // false when the list is non-empty without a match, unchanged when it is empty.
                for (int j = 0; j < sfCalendar.getBlackoutDates().size(); j++) {
                    String yr1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getYear() + 1900);
                    String mn1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getMonth() + 1);
                    String dt1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getDate());
                    if (dt1.length() == 1) {
                        dt1 = "0" + dt1;
                    }
                    if (mn1.length() == 1) {
                        mn1 = "0" + mn1;
                    }
                    String blackoutDate = dt1 + "/" + mn1 + "/" + yr1;

                    if (temptext.equalsIgnoreCase(blackoutDate)) {
                        isDisabledDates = true;
                        break;
                    } else {


                        String CurrentDt = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getBlackoutDates().get(j).getTime());
                        if (CurrentDt.equalsIgnoreCase(temptext)) {
                            isDisabledDates = true;
                            break;
                        } else {
                            isDisabledDates = false;
                        }

                    }
                }
                sfCalendar.isMonthCellFired = false;

                // The second argument is false for every cell except today's in the shown month.
                monthViewItem = new MonthViewItem(mContext, false, rowCount, text, tempColor, tempTextColor, sfCalendar, _date_calendar, this, isDisabledDates, tempColor, tempTextColor, tempBorderColor, tempView, tempFontAttribute);

            } else {


                // The two comparisons together mean the cell's month equals the shown month.
                if (Integer.parseInt(cellMonth) >= Integer.parseInt(shownMonth) && (Integer.parseInt(cellMonth) <= Integer.parseInt(shownMonth))) {
                    String currentDate = new SimpleDateFormat("dd").format(Calendar.getInstance().getTime());
                    String selDate = "";
                    if (sfCalendar.mSelectedDate != null) {
                        selDate = new SimpleDateFormat("dd").format(sfCalendar.mSelectedDate.getTime());
                    }
                    // Today's cell is found by comparing year, month and day with the current
                    // time.
                    if ((mVisibleDate.get(i).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) && (mVisibleDate.get(i).get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) && (mVisibleDate.get(i).get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE))) {
                        int tempColor = sfCalendar.getMonthViewSettings().getCurrentMonthBackgroundColor();
                        int tempTextColor = sfCalendar.getMonthViewSettings().getCurrentMonthTextColor();
                        int tempBorderColor = sfCalendar.getMonthViewSettings().getBorderColor();
                        int tempFontAttribute = sfCalendar.getMonthViewSettings().getFontAttribute();
                        tempView = null;

                        if (dayText.equalsIgnoreCase("Sunday") || dayText.equalsIgnoreCase("Saturday")) {

                            if (sfCalendar.getMonthViewSettings().getWeekEndBackgroundColor() != Color.WHITE) {
                                tempColor = sfCalendar.getMonthViewSettings().getWeekEndBackgroundColor();
                            }

                            if (sfCalendar.getMonthViewSettings().getWeekEndTextColor() != Color.BLACK) {
                                tempTextColor = sfCalendar.getMonthViewSettings().getWeekEndTextColor();
                            }


                        }

                        if (sfCalendar.drawMonthCellListener != null) {

                            MonthCell monthCell = new MonthCell(mVisibleDate.get(i));
                            monthCell.setBackgroundColor(tempColor);
                            monthCell.setTextColor(tempTextColor);
                            monthCell.setBorderColor(tempBorderColor);
                            monthCell.setFontAttribute(tempFontAttribute);
                            if (!sfCalendar.isManuallyUpdatedSelection) {
                                sfCalendar.isMonthCellFired = true;
                                sfCalendar.index = i;
                                sfCalendar.drawMonthCellListener.DrawMonthCell(sfCalendar, monthCell);
                            }
                            tempColor = monthCell.getBackgroundColor();
                            tempTextColor = monthCell.getTextColor();
                            tempBorderColor = monthCell.getBorderColor();
                            tempFontAttribute = monthCell.getFontAttribute();
                            tempView = monthCell.getMonthCellView();
                        }

                        for (int j = 0; j < sfCalendar.getBlackoutDates().size(); j++) {
                            String yr1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getYear() + 1900);
                            String mn1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getMonth() + 1);
                            String dt1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getDate());
                            if (dt1.length() == 1) {
                                dt1 = "0" + dt1;
                            }
                            if (mn1.length() == 1) {
                                mn1 = "0" + mn1;
                            }
                            String blackoutDate = dt1 + "/" + mn1 + "/" + yr1;

                            if (temptext.equalsIgnoreCase(blackoutDate)) {
                                isDisabledDates = true;
                                break;
                            } else {


                                String CurrentDt = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getBlackoutDates().get(j).getTime());
                                if (CurrentDt.equalsIgnoreCase(temptext)) {
                                    isDisabledDates = true;
                                    break;
                                } else {
                                    isDisabledDates = false;
                                }

                            }
                        }
                        sfCalendar.isMonthCellFired = false;
                        // Today's cell is built with the second argument true and Color.WHITE as
                        // the sixth argument, while the computed text color is still passed later
                        // in the list.
                        monthViewItem = new MonthViewItem(mContext, true, rowCount, text, tempColor, Color.WHITE, sfCalendar, _date_calendar, this, isDisabledDates, tempColor, tempTextColor, tempBorderColor, tempView, tempFontAttribute);
                    } else {

                        // Other days of the shown month use the current-month colors with weekend
                        // overrides.
                        int tempColor = sfCalendar.getMonthViewSettings().getCurrentMonthBackgroundColor();
                        int tempTextColor = sfCalendar.getMonthViewSettings().getCurrentMonthTextColor();
                        int tempBorderColor = sfCalendar.getMonthViewSettings().getBorderColor();
                        int tempFontAttribute = sfCalendar.getMonthViewSettings().getFontAttribute();
                        tempView = null;

                        if (dayText.equalsIgnoreCase("Sunday") || dayText.equalsIgnoreCase("Saturday")) {

                            if (sfCalendar.getMonthViewSettings().getWeekEndBackgroundColor() != Color.WHITE) {
                                tempColor = sfCalendar.getMonthViewSettings().getWeekEndBackgroundColor();
                            }

                            if (sfCalendar.getMonthViewSettings().getWeekEndTextColor() != Color.BLACK) {
                                tempTextColor = sfCalendar.getMonthViewSettings().getWeekEndTextColor();
                            }


                        }

                        if (sfCalendar.drawMonthCellListener != null) {


                            MonthCell monthCell = new MonthCell(mVisibleDate.get(i));
                            monthCell.setBackgroundColor(tempColor);
                            monthCell.setTextColor(tempTextColor);
                            monthCell.setBorderColor(tempBorderColor);
                            monthCell.setFontAttribute(tempFontAttribute);
                            if (!sfCalendar.isManuallyUpdatedSelection) {
                                sfCalendar.isMonthCellFired = true;
                                sfCalendar.index = i;
                                sfCalendar.drawMonthCellListener.DrawMonthCell(sfCalendar, monthCell);

                            }
                            tempColor = monthCell.getBackgroundColor();
                            tempTextColor = monthCell.getTextColor();
                            tempBorderColor = monthCell.getBorderColor();
                            tempFontAttribute = monthCell.getFontAttribute();
                            tempView = monthCell.getMonthCellView();
                        }


                        for (int j = 0; j < sfCalendar.getBlackoutDates().size(); j++) {
                            String yr1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getYear() + 1900);
                            String mn1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getMonth() + 1);
                            String dt1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getDate());
                            if (dt1.length() == 1) {
                                dt1 = "0" + dt1;
                            }
                            if (mn1.length() == 1) {
                                mn1 = "0" + mn1;
                            }
                            String blackoutDate = dt1 + "/" + mn1 + "/" + yr1;

                            if (temptext.equalsIgnoreCase(blackoutDate)) {
                                isDisabledDates = true;
                                break;
                            } else {


                                String CurrentDt = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getBlackoutDates().get(j).getTime());
                                if (CurrentDt.equalsIgnoreCase(temptext)) {
                                    isDisabledDates = true;
                                    break;
                                } else {
                                    isDisabledDates = false;
                                }

                            }
                        }
                        sfCalendar.isMonthCellFired = false;

                        monthViewItem = new MonthViewItem(mContext, false, rowCount, text, tempColor, tempTextColor, sfCalendar, _date_calendar, this, isDisabledDates, tempColor, tempTextColor, tempBorderColor, tempView, tempFontAttribute);


                    }

                } else {
                    // Days of neighbouring months use the previous-month colors with weekend
                    // overrides.
                    int tempColor = sfCalendar.getMonthViewSettings().getPreviousMonthBackgroundColor();
                    int tempTextColor = sfCalendar.getMonthViewSettings().getPreviousMonthTextColor();
                    int tempBorderColor = sfCalendar.getMonthViewSettings().getBorderColor();
                    int tempFontAttribute = sfCalendar.getMonthViewSettings().getFontAttribute();
                    tempView = null;

                    if (dayText.equalsIgnoreCase("Sunday") || dayText.equalsIgnoreCase("Saturday")) {

                        if (sfCalendar.getMonthViewSettings().getWeekEndBackgroundColor() != Color.WHITE) {
                            tempColor = sfCalendar.getMonthViewSettings().getWeekEndBackgroundColor();
                        }

                        if (sfCalendar.getMonthViewSettings().getWeekEndTextColor() != Color.BLACK) {
                            tempTextColor = sfCalendar.getMonthViewSettings().getWeekEndTextColor();
                        }


                    }
                    if (sfCalendar.drawMonthCellListener != null) {


                        MonthCell monthCell = new MonthCell(mVisibleDate.get(i));
                        monthCell.setBackgroundColor(tempColor);
                        monthCell.setTextColor(tempTextColor);
                        monthCell.setBorderColor(tempBorderColor);
                        monthCell.setFontAttribute(tempFontAttribute);
                        if (!sfCalendar.isManuallyUpdatedSelection) {
                            sfCalendar.isMonthCellFired = true;
                            sfCalendar.index = i;
                            sfCalendar.drawMonthCellListener.DrawMonthCell(sfCalendar, monthCell);
                        }


                        tempColor = monthCell.getBackgroundColor();
                        tempTextColor = monthCell.getTextColor();
                        tempBorderColor = monthCell.getBorderColor();
                        tempFontAttribute = monthCell.getFontAttribute();
                        tempView = monthCell.getMonthCellView();
                    }
                    for (int j = 0; j < sfCalendar.getBlackoutDates().size(); j++) {
                        String yr1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getYear() + 1900);
                        String mn1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getMonth() + 1);
                        String dt1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getDate());
                        if (dt1.length() == 1) {
                            dt1 = "0" + dt1;
                        }
                        if (mn1.length() == 1) {
                            mn1 = "0" + mn1;
                        }
                        String blackoutDate = dt1 + "/" + mn1 + "/" + yr1;

                        if (temptext.equalsIgnoreCase(blackoutDate)) {
                            isDisabledDates = true;
                            break;
                        } else {


                            String CurrentDt = new SimpleDateFormat("dd/MM/yyyy").format(sfCalendar.getBlackoutDates().get(j).getTime());
                            if (CurrentDt.equalsIgnoreCase(temptext)) {
                                isDisabledDates = true;
                                break;
                            } else {
                                isDisabledDates = false;
                            }

                        }
                    }
                    sfCalendar.isMonthCellFired = false;
                    monthViewItem = new MonthViewItem(mContext, false, rowCount, text, tempColor, tempTextColor, sfCalendar, _date_calendar, this, isDisabledDates, tempColor, tempTextColor, tempBorderColor, tempView, tempFontAttribute);
                }


            }


            // Each cell's events are looked up separately from the data source.
            Calendar calendar = (Calendar) mVisibleDate.get(i).clone();
            CalendarEventCollection appointments = getSelectedDateAppointments(calendar);

            MonthItem monthItem = new MonthItem();
            monthItem.sfcalendar = sfCalendar;
            monthItem.monthView = monthViewItem;
            monthItem.appointments = appointments;
            monthItem.calendar = calendar;



            // Listeners may replace monthItem.monthView, and whichever view it holds afterwards is
            // the one placed in the grid.
            sfCalendar.MonthViewItemChanged(monthItem);

            tempView = monthItem.monthView;
            // Uses the rowCount of 1 set above, so each cell is requested at the full height of
            // the grid area.
            float cellHeight = (float) ((sfCalendar.controlHeight - (sfCalendar.getHeaderHeight() + sfCalendar.getMonthViewSettings().getDayHeight())) / rowCount);

            // With a width of 700, each cell is 100 px wide.
            tempView.setLayoutParams(new ViewGroup.LayoutParams((int) (sfCalendar.controlWidth / 7.0), (int) cellHeight));

            gridLayout.addView(tempView);
        }


        // Only the GridLayout is added to the row.
        main_LinearLayout.addView(gridLayout);


        return main_LinearLayout;
    }


    /**
     * Sizes a week row or inline panel as full control width by row cell heights, with cell height
     * as the grid area divided by the number of weeks in mVisibleDates. With height 700, day row
     * 50, header 50 and 42 dates, rowCount becomes 6 and one cell is 100 px, so a row argument of
     * 2 gives 200 px. Setting rowCount here changes the hit testing of later taps.
     */
    private View assignCellParams(View mView, ArrayList<Calendar> mVisibleDates, int row) {

        rowCount = mVisibleDates.size() / 7;
        int cellHeight = (int) ((sfCalendar.controlHeight - (sfCalendar.getMonthViewSettings().getDayHeight() + sfCalendar.headerHeight)) / rowCount);

        cellHeight = cellHeight * row;

        mView.setLayoutParams(new AbsListView.LayoutParams((int) sfCalendar.controlWidth, cellHeight));

        return mView;
    }

    /**
     * Sets inlineRow to the 1-based row of calendarIndex on a new cell, or to −1 on a repeat, then
     * builds a fresh InlineLayout for the Inline's date, calendar and renderer.
     */
    private View getInlineView(Inline inline) {
        if (calendarIndex != prevCalendarIndex) {
            inlineRow = calendarIndex / 7;
            inlineRow++;
        } else {
            inlineRow = -1;
        }

        return new InlineLayout(mContext, inline.calendar, inline.sfCalendar, inline.viewRenderer);

    }


    /**
     * Animates the panel from 1 px up to two cell heights. Each frame sets the height to target ×
     * progress and requests layout, and the last frame sets the exact target.
     */
    void expandInlineControl(final View inline_view) {


        double cellHeight = (sfCalendar.controlHeight - (sfCalendar.getHeaderHeight() + sfCalendar.getMonthViewSettings().getDayHeight())) / rowCount;


        // initialHeight equals the target, so the last frame lands exactly on two cell heights.
        final int targetHeight = (int) (2.0 * cellHeight);
        final int initialHeight = targetHeight;

        inline_view.measure(ViewGroup.LayoutParams.MATCH_PARENT, initialHeight);
        // The height is forced down to 1 px before the animation starts, so the panel grows from
        // almost nothing.
        inline_view.getLayoutParams().height = 1;
        inline_view.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {


                // Integer truncation can leave intermediate heights slightly short; the final
                // frame uses the exact value.
                inline_view.getLayoutParams().height = interpolatedTime == 1
                        ? initialHeight
                        : (int) (targetHeight * interpolatedTime);
                inline_view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int) (targetHeight / inline_view.getContext().getResources().getDisplayMetrics().density));

        // Duration is the target height in pixels divided by the screen density; for example, 200
        // px at density 2 runs for 100 ms.
        inline_view.startAnimation(a);

    }

    /**
     * Shrinks a panel from two cell heights toward zero over the same duration as the expand
     * animation, then hides it with GONE. The panel stays in its parent, so removing it remains up
     * to the caller.
     */
    void collapse_inlineViewControl(final View inlineView) {

        double cellHeight = (sfCalendar.controlHeight - (sfCalendar.getHeaderHeight() + sfCalendar.getMonthViewSettings().getDayHeight())) / rowCount;


        final int targetHeight = (int) (2.0 * cellHeight);
        final int initialHeight = targetHeight;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden, not set to height 0.
                if (interpolatedTime == 1) {
                    inlineView.setVisibility(View.GONE);
                } else {

                    // The height falls linearly with progress; halfway through, a 200 px panel is
                    // 100 px.
                    inlineView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);


                    inlineView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / inlineView.getContext().getResources().getDisplayMetrics().density));
        inlineView.startAnimation(a);
    }
}
