/*
 * Implements a calendar control that shows a six-week month grid or a year of month tiles, with
 * single, multiple or range selection, arrow and swipe navigation, and listener callbacks. The
 * constructors run initialize, which allocates lists and settings, and then init, which builds the
 * view tree; onSizeChanged supplies the size that pages need before they can be built. moveToDate
 * refills visibleDates, and setView or updateView wrap those dates in a new ViewRenderer page
 * inside calendarLayout. Navigation steps the middle visible date by one month or year, clamps it
 * to minDate and maxDate, swaps pages and fires events. Selection highlights are redrawn by
 * matching dd/MM/yyyy text against visibleDates.
 */
package com.evdevex.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevex.calendar.enums.SelectionMode;
import com.evdevex.calendar.enums.TransitionMode;
import com.evdevex.calendar.enums.ViewMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

/**
 * The view tree is this FrameLayout, then controlLinearLayout (vertical), holding calendarHeader
 * at index 0 and one scroller. The scroller holds calendarLayout, which holds one rendered page,
 * or two while a page swap or swipe is in progress. init rebuilds the whole tree, so references to
 * child views are only valid until the next init.
 */
public class SfCalendar extends FrameLayout {

    Context context;
    /**
     * Date whose inline event view is open. CollapseInlineView removes the inline view only when
     * the given date falls on the same day as this one, and then moves the value into
     * inlineClosedDate.
     */
    Calendar inlineOpenDate;
    /**
     * Day most recently collapsed by CollapseInlineView. When the same selected day is expanded
     * again, ExpandInlineView re-expands it only if it matches this day, then clears it.
     */
    Calendar inlineClosedDate;
    Calendar moveToDate;
    ArrayList<String> dayNames;
    /**
     * Dates behind the current page. In month view it holds 42 consecutive days, where index j is
     * row j / 7 and column j % 7. In year view it holds one June date. Navigation treats entry
     * size / 2 as the current month. For 42 entries that is index 21, which is day 15 to 22 of the
     * shown month because the 1st always sits at index 0 to 6.
     */
    ArrayList<Calendar> visibleDates;
    ArrayList<Calendar> nextVisibleDates;
    ArrayList<Calendar> previousVisibleDates;
    ArrayList<Calendar> selectedDatesCollection;
    /**
     * Reused buffer of dates reported as added to SelectionChanged. Callers clear and refill it
     * before each event, so a listener that keeps the list sees its contents change at the next
     * event.
     */
    ArrayList<Calendar> addedDatesCollection;
    /**
     * Reused buffer of dates reported as removed. SelectionChanged deletes from it, in place, any
     * entry whose timestamp matches an added date. Range selection copies the previous added dates
     * into it on each touch down.
     */
    ArrayList<Calendar> removedDatesCollection;
    ArrayList<Calendar> tempSelectedDates;
    /**
     * Display density, read in init. setCalendarHeight trims the height slightly when this is 3.0
     * or more.
     */
    float density;
    CalendarEventCollection dataSource;
    LinearLayout controlLinearLayout;
    /**
     * Row of page views. It is horizontal in month view, so pages sit side by side for horizontal
     * scrolling, and vertical in year view. During a swap, the page at index 0 is the left or
     * upper one.
     */
    LinearLayout calendarLayout;
    private LinearLayout headerLayout;
    /**
     * Newest ViewRenderer made by getCurrentView. Selection drawing, hit testing and inline views
     * all go through this field, so they target the latest page even while an older page is still
     * animating out.
     */
    ViewRenderer currentView;
    SfCalendar calendar;
    /**
     * Set to this at the end of init. Many methods read settings and scrollers through it, so they
     * need init to have run at least once.
     */
    SfCalendar sfCalendar;
    CalendarHeader calendarHeader;
    boolean showNavigationButtons;
    /**
     * Day of month of the last date given to moveToDate or used by updateView.
     */
    int dayOfTheMonth;
    int selectedDayInWeek;
    /**
     * Date picked in single selection. It is null after a toggle-off or after
     * setSelectedDate(null) with toggling on. init fills it with the current time when it is null,
     * so the first page has an anchor.
     */
    Calendar mSelectedDate;
    /**
     * Date recorded after each SelectionChanged that reaches a listener. setSelectionMode offers
     * it back when the mode returns to single selection.
     */
    Calendar tempSelectedDate = Calendar.getInstance();
    CalendarArrow leftArrow;
    CalendarArrow rightArrow;
    TextView headerText;
    /**
     * Header height in pixels. The default is used as is, while setHeaderHeight scales its
     * argument by density / 2. The header, the arrows and every cell height calculation subtract
     * or use this value.
     */
    double headerHeight = 80;
    ViewMode viewMode = ViewMode.MonthView;
    SelectionMode selectionMode = SelectionMode.SingleSelection;
    TransitionMode transitionMode = TransitionMode.Scroll;
    /**
     * Height available to the calendar, set by setCalendarHeight and adjusted by setShowHeader.
     * Pages are only built once it exceeds 10, and cell heights are derived from it.
     */
    protected double controlHeight;
    protected double controlWidth;
    protected SimpleDateFormat dateFormat;
    /**
     * Year view data: twelve MonthArray entries, January first, each holding the 42-day grid of
     * that month. moveToDate clears and refills it.
     */
    ArrayList<MonthArray> monthViews = new ArrayList<MonthArray>();
    /**
     * Cell indices of a range drag: start gets the index from touch down and end the index from
     * touch up. The range is applied only when both lists have the same size.
     */
    List<Integer> start = new ArrayList<>();
    List<Integer> end = new ArrayList<>();

    /**
     * Last touch position in page coordinates, used for cell hit testing on taps and range drags.
     */
    float selectedRect_x = 0;
    float selectedRect_y = 0;
    protected int index = -1;
    boolean isTapped = false;
    /**
     * Days that cannot be selected. They are compared with visible and selected dates by day only,
     * through dd/MM/yyyy text, so their time of day does not matter.
     */
    ArrayList<Date> blackoutDates = new ArrayList<Date>();
    private boolean showEventsInline = false;
    /**
     * When true, taps and range drags skip cells earlier than the current moment, except the cell
     * for today's date.
     */
    boolean isDisablePast = false;
    /**
     * When true, setSelectedDates and setBlackoutDates store their values without rebuilding the
     * page.
     */
    boolean isMonthCellFired = false;
    Locale locale = Locale.getDefault();
    /**
     * A Calendar day constant, from SUNDAY (1) to SATURDAY (7). getMonthViewDates uses it to pick
     * the column where each week starts.
     */
    private int firstDayOfWeek = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
    private int headerTextColor = Color.BLACK;
    private int headerBackgroundColor = Color.parseColor("#FFE9E9E9");

    /**
     * Gates swipe navigation in both touch listeners. The arrow buttons do not read it.
     */
    boolean navigationEnable = true;
    boolean isMinDateEnable = false;
    boolean isMaxDateEnable = false;
    boolean isMoveToDateEnabled = false;
    /**
     * Marks a selection that should stay empty across rebuilds. init and onSizeChanged put a
     * placeholder date in mSelectedDate, then clear it again when this flag is set.
     */
    boolean isSelectedNullManually = false;
    boolean needRefresh = false;
    private double headerTextSize = 20;
    private MonthViewSettings monthViewSettings;
    private YearViewSettings yearViewSettings;
    /**
     * Direction of the swipe in progress. ACTION_UP reads isNextSwipe and isPreviousSwipe to
     * finish or revert the page change, and then resets them.
     */
    boolean isNextSwipe = false;
    boolean isPreviousSwipe = false;
    /**
     * Set once a drag has triggered navigation, so one gesture moves at most one page. ACTION_UP
     * of a moved gesture clears it.
     */
    boolean isSwiping = false;
    /**
     * When true, selecting the already selected date clears the single selection, and
     * setSelectedDate(null) clears it with an event.
     */
    boolean toggleDaySelection = false;
    Typeface headerFontAttributes = Typeface.DEFAULT;
    boolean isInitialLoad = false;
    /**
     * Forces updateView and setView to build a new renderer even when shownView exists. Each of
     * them clears the flag after using it.
     */
    boolean isSizeChanged = false;
    boolean isDateSelected = false;
    /**
     * One-shot flag. It makes setSelectedDate re-apply the current date without toggling it off
     * and without a change event, and setSelectedDate clears it when it reaches the else branch.
     */
    boolean isSelectionRetain;
    /**
     * Set when setSelectedDate moves to another month. updateMonth consumes it once and skips
     * re-highlighting, because setSelectedDate already redraws.
     */
    boolean isNextMonthDateSelected;
    /**
     * True only while setSelectedDates rebuilds the page.
     */
    boolean isManuallyUpdatedSelection = false;
    /**
     * SimpleDateFormat pattern for the month title. Navigation formats the target date with it and
     * compares the result with the header to decide whether a new page is needed.
     */
    String calendarDateHeaderFormat = "LLLL, yyyy";
    boolean calendarDateSizeEnabled = false;
    int calendarDateHeaderSize = 20;
    /**
     * While true, MonthChanged only notifies the listener and setDataSource only stores its
     * argument. The navigation methods set it around their event and then call updateMonth
     * themselves.
     */
    boolean isMonthChangedEventFired = false;
    boolean navigateToMonthOnInActiveDatesSelection;
    /**
     * Set by ViewModeChanged, so the next onSizeChanged also treats a height-only change as a
     * resize. onSizeChanged resets it.
     */
    Boolean isViewModeChanged = false;

    /**
     * Paging touch slop from ViewConfiguration, scaled to pixels.
     */
    float mTouchSlop = 0;
    float mMinimumVelocity = 0;
    float mMaximumVelocity = 0;
    float velocityValue = 0;
    float navigationButtonHeight;
    float navigationButtonWidth;
    float navigationArrowThickness;

  /* Touch Events */

    float x1 = 0, x2 = 0, y1 = 0, y2 = 0, dx = 0, dy = 0;
    /**
     * Whether the current gesture has triggered navigation. ACTION_UP uses it to tell a swipe from
     * a tap.
     */
    boolean isMoved = false;
    float pointX = 0;
    float pointY = 0;
    /**
     * Year view hit test result: the row and column of the touched tile, kept from one touch to
     * the next.
     */
    int selectedRow = 0;
    int selectedColumn = 0;
    /**
     * Touched month tile, 1 to 12 in row-major order. The year view tap opens month touchedMonth -
     * 1.
     */
    int touchedMonth = 0;

    /**
     * Minimum drag in pixels before a swipe navigates. calendarInteractions replaces it with one
     * column width, controlWidth / 7.
     */
    int swipeDistance = 20;
    int velocityFactor = 400;
    /**
     * Set on ACTION_UP. The delayed long-press check reads it instead of the callback being
     * cancelled.
     */
    boolean isTouchUp = false;
    /**
     * Main-thread handler that posts handlerRunnable 1000 ms after each touch down.
     */
    private Handler handler = new Handler();
    boolean isLongPressingFired = false;
    /**
     * Set when a drag navigated, so a long press that fires later does not report a cell.
     */
    boolean isMovedMonthView = false;
    /**
     * Runs onLongPress when the delay posted on touch down ends.
     */
    private Runnable handlerRunnable = new Runnable() {

        @Override

        public void run() {

            onLongPress();

        }

    };

    TimerTask timerTask;
    Calendar tempCurrentDate;
    /**
     * Copy of mSelectedDate taken at the last page swap. forward and backward also rebuild the
     * page when visibleDates holds no equal Calendar.
     */
    private Calendar checkCalendar;
    ArrayList<Calendar> tempCurrentDatesCollection;
    Calendar previousMonth;
    Calendar move;
    /**
     * Set after a layout pass that reported no change. The next onDraw then requests a layout of
     * the first page, once.
     */
    boolean needsChildLayout = true;
    int previousIndex;
    /**
     * Middle visible date before a navigation step (oldMonth) and the clamped target (newMonth).
     * They are passed to MonthListenerArgs.
     */
    Calendar oldMonth;
    Calendar newMonth;
    /**
     * Cell indices from range touch down and touch up. A negative index means the touch missed the
     * grid, and the range is then skipped.
     */
    int rangeStartIndex, rangeEndIndex;
    /**
     * Raw height from the last onSizeChanged. setShowHeader compares controlHeight with it to know
     * whether the header space was already added or removed.
     */
    int mainCalendarHeight;
    /**
     * Cached page view. Setting it to null makes the next updateCalendar build a new ViewRenderer,
     * which is why most setters clear it before calling updateCalendar.
     */
    View shownView;
    MotionEvent motionEvent;
    private long down;
    private long up;
    /**
     * Velocity tracker shared by both touch listeners. It is obtained on first use and cleared on
     * each touch down; computeCurrentVelocity(1000) gives pixels per second.
     */
    VelocityTracker velocityTracker;
    VelocityTracker velocityTrackerVertical;

    CustomHorizontalViewScroller viewScroller;
    CustomVerticalViewScroller verticalScroller;

    /**
     * Dates of multiple selection. setSelectedDates replaces its contents, and the same list
     * object is kept.
     */
    private ArrayList<Calendar> selectedDates;
    /**
     * Dates of range selection. A finished drag replaces it with a new list that is also used as
     * addedDatesCollection.
     */
    private ArrayList<Calendar> selectedRange;


    /**
     * Bounds for navigation and tapping. dateWithinRange clamps to them, and a tap is allowed on
     * the bound's own day whatever its time.
     */
    private Calendar minDate;
    private Calendar maxDate;
    private boolean showHeader;

    Calendar displayDate;          //month or year calendar view's upcoming month's displayDate

    monthViewItemChangedListener monthViewItemChangedListener;
    calendarTappedListener calendarTappedListener;
    MonthChangedListener monthChangedListener;
    InlineEventToggledListener inlineEventToggledListener;
    appointmentTemplateChangedListener appointmentTemplateChangedListener;
    DrawMonthHeaderListener drawMonthHeaderListener;
    DrawMonthCellListener drawMonthCellListener;
    DrawYearCellListener drawYearCellListener;
    DrawInlineListener drawInlineListener;
    SelectionChangedListener selectionChangedListener;
    YearNavigatedListener yearNavigatedListener;
    MonthNavigatedListener monthNavigatedListener;
    MonthCellHoldingListener monthCellHoldingListener;
    ViewModeChangedListener viewModeChangedListener;
    /**
     * Last settings passed to setMonthViewSettings. RefreshHeader and onSizeChanged apply them
     * again after rebuilding.
     */
    MonthViewSettings modifiedSettings;

    public SfCalendar(Context context) {
        this(context, null);
    }

    /**
     * initialize must run before init, because init reads monthViewSettings and the lists that
     * initialize creates. The control then asks its parent to fill the available width and height.
     */
    public SfCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
        init();
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public SfCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
        init();
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * Returns the stored Calendar itself, not a copy.
     */
    public Calendar getDisplayDate() {
        return displayDate;
    }

    void setDisplayDate(Calendar displayDate) {
        this.displayDate = displayDate;
    }

    public float getNavigationButtonHeight() {
        return navigationButtonHeight;
    }

    public CalendarEventCollection getDataSource() {
        return dataSource;
    }

    /**
     * Rebuilds the page so the new collection is drawn. During a month change it only stores the
     * collection, so a MonthChangedListener can set new data without a nested rebuild.
     */
    public void setDataSource(CalendarEventCollection appointments) {
        dataSource = appointments;
        if (!isMonthChangedEventFired) {
            shownView = null;
            updateCalendar();
        }
    }


    /**
     * Stores the value times density / 2: at density 3, 50 becomes 75; at density 2 it is
     * unchanged. The arrows are then redrawn.
     */
    public void setNavigationButtonHeight(float navigationButtonHeight) {

        this.navigationButtonHeight = getResources().getDisplayMetrics().density / 2 * navigationButtonHeight;
        updateArrow();
    }

    public float getNavigationButtonWidth() {
        return navigationButtonWidth;
    }

    public void setNavigationButtonWidth(float navigationButtonWidth) {

        this.navigationButtonWidth = getResources().getDisplayMetrics().density / 2 * navigationButtonWidth;
        updateArrow();
    }

    /**
     * The thickness is stored unscaled and scaled on read: 10 at density 3 reads as 15.
     */
    public float getNavigationArrowThickness() {
        return navigationArrowThickness * (getResources().getDisplayMetrics().density / 2);
    }

    /**
     * Stores the raw value; only the getter applies the density / 2 scale.
     */
    public void setNavigationArrowThickness(float navigationArrowThickness) {

        this.navigationArrowThickness = navigationArrowThickness;
        updateArrow();
    }

    private void updateArrow() {
        if (leftArrow != null) {
            leftArrow.refreshDrawableState();
            leftArrow.invalidate();
        }

        if (rightArrow != null) {
            rightArrow.refreshDrawableState();
            rightArrow.invalidate();
        }
    }


    /**
     * Clearing shownView makes updateCalendar build a new page instead of only re-highlighting the
     * selection.
     */
    public void refresh() {
        shownView = null;
        updateCalendar();
    }

    /**
     * Rebuilds the control after the header is hidden or shown; controls smaller than 20 pixels on
     * a side are skipped. On API 17 the view tree is not rebuilt and only the dates are refreshed.
     * isSizeChanged stays true during the rebuild so that a new renderer replaces the cached page.
     */
    public void RefreshHeader() {
        isSizeChanged = true;
        if (controlWidth >= 20 && controlHeight >= 20) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
                init();
                updateCalendar();
            }
            refreshCalendar();
            if (modifiedSettings != null) {
                setMonthViewSettings(modifiedSettings);
            }
            updateView();
            isSizeChanged = false;
        }
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    /**
     * Removes or re-adds the header and moves its height between the header and the page area.
     * With mainCalendarHeight 800 and headerHeight 80, hiding raises controlHeight to 880 and
     * showing puts it back to 800. Before init has built the header, only the flag is stored.
     * Returns the new flag.
     */
    public boolean setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        if (calendarHeader != null) {
            if (!isShowHeader()) {
                if (calendarHeader.getParent() != null) {
                    controlLinearLayout.removeView(calendarHeader);
                    if (controlHeight == mainCalendarHeight) {
                        controlHeight = controlHeight + headerHeight;
                        RefreshHeader();
                    }
                }
            } else {
                if (calendarHeader.getParent() == null) {
                    controlLinearLayout.addView(calendarHeader, 0);

                    if (mainCalendarHeight < controlHeight) {
                        controlHeight = mainCalendarHeight;
                        RefreshHeader();
                    }
                }
            }

        }
        return showHeader;
    }


    public Locale getLocale() {
        return locale;
    }

    /**
     * Header titles are formatted with this locale, so the page and header are rebuilt.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;

        shownView = null;
        updateCalendar();
    }

    public boolean isNavigationEnable() {
        return navigationEnable;
    }

    /**
     * Also re-runs refreshCalendar, which rebuilds the dates and highlights around displayDate.
     */
    public void setNavigationEnable(boolean navigationEnable) {
        this.navigationEnable = navigationEnable;
        refreshCalendar();
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Acts only on a real change. Old pages are removed and the listener is told before the layout
     * is rebuilt, so ViewModeChanged can re-select the date against the old displayDate. If
     * calendarLayout does not exist yet, the layout work waits for init.
     */
    public void setViewMode(ViewMode mViewMode) {

        if (viewMode != mViewMode) {
            shownView = null;
            viewMode = mViewMode;
            if (calendarLayout != null && calendarLayout.getChildCount() > 0)
                calendarLayout.removeAllViews();
            ViewModeChanged(this, getViewMode());

            if (calendarLayout != null) {

                initializeViewMode();
            }
        }

    }

    /**
     * Orientation must be set before updateViewMode moves calendarLayout into the matching
     * scroller. refreshCalendar then rebuilds the dates for the new mode, and the header arrows
     * are resized because their visibility depends on the mode.
     */
    void initializeViewMode() {
        if (viewMode == ViewMode.MonthView) {
            calendarLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            calendarLayout.setOrientation(LinearLayout.VERTICAL);
        }
        updateViewMode();
        refreshCalendar();
        headerTextSizeChanged();
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    /**
     * The arrows use the header text color, so all three views are updated when they exist.
     */
    public void setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;

        if (headerText != null)
            headerText.setTextColor(headerTextColor);
        if (leftArrow != null)
            leftArrow.setArrowColor(headerTextColor);
        if (rightArrow != null)
            rightArrow.setArrowColor(headerTextColor);


    }

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
        if (calendarHeader != null)
            calendarHeader.setBackgroundColor(headerBackgroundColor);
    }

    public TransitionMode getTransitionMode() {
        return transitionMode;
    }

    /**
     * Read at each navigation step, so it takes effect from the next page change without a
     * rebuild.
     */
    public void setTransitionMode(TransitionMode transitionMode) {
        this.transitionMode = transitionMode;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }


    /**
     * The selected date is changed before the new mode is stored, so setSelectedDate still sees
     * the old mode. Leaving single selection clears the date; returning to it offers
     * tempSelectedDate when no date was picked. The page is rebuilt, and the header layout is
     * updated because range mode always shows the arrows.
     */
    public void setSelectionMode(SelectionMode selectionMode) {

        if (this.selectionMode != selectionMode) {

            if (selectionMode != SelectionMode.SingleSelection) {
                setSelectedDate(null);
            } else if (!isDateSelected) {
                setSelectedDate(tempSelectedDate);
            }

            this.selectionMode = selectionMode;

            shownView = null;
            updateCalendar();
            headerTextSizeChanged();
        }

    }

    /**
     * Arrows are visible and each takes one eighth of the width in range mode, or in month view
     * with navigation buttons; otherwise they are invisible spacers of one sixteenth. The title
     * takes three quarters of the width: with controlWidth 800, the arrows are 100 each and the
     * title 600. On API 17 the title width is taken from the screen width instead. Nothing happens
     * before init has created the arrows.
     */
    private void headerTextSizeChanged() {
        /*Calculating navigation arrow size*/
        if (leftArrow != null && rightArrow != null) {
            if (getSelectionMode() == SelectionMode.RangeSelection || (isShowNavigationButtons() && getViewMode() == ViewMode.MonthView)) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setLayoutParams(new LinearLayout.LayoutParams((int) (controlWidth / 8), (int) getHeaderHeight()));
                rightArrow.setLayoutParams(new LinearLayout.LayoutParams((int) (controlWidth / 8), (int) getHeaderHeight()));
            } else {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
                leftArrow.setLayoutParams(new LinearLayout.LayoutParams((int) (controlWidth / 16), (int) getHeaderHeight()));
                rightArrow.setLayoutParams(new LinearLayout.LayoutParams((int) (controlWidth / 16), (int) getHeaderHeight()));
            }
            leftArrow.invalidate();
            rightArrow.invalidate();
            /*Calculating header text size*/
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                headerText.setLayoutParams(new LinearLayout.LayoutParams(getContext().getResources().getDisplayMetrics().widthPixels - getContext().getResources().getDisplayMetrics().widthPixels / 4
                        , (int) getHeaderHeight()));

            } else {

                headerText.setLayoutParams(new LinearLayout.LayoutParams((int) (controlWidth - controlWidth / 4), (int) getHeaderHeight()));
            }

            headerText.requestLayout();
            if (getSelectionMode() == SelectionMode.RangeSelection || (isShowNavigationButtons() && getViewMode() == ViewMode.MonthView)) {
                headerText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
            } else {
                headerText.setGravity(Gravity.CENTER_VERTICAL);
            }
            headerText.setVisibility(View.INVISIBLE);
            headerText.setVisibility(View.VISIBLE);
            headerText.refreshDrawableState();
        }
    }


    public MonthViewSettings getMonthViewSettings() {
        return monthViewSettings;
    }

    /**
     * Rebuilds with the new settings, then keeps them in modifiedSettings so a later resize can
     * apply them again.
     */
    public void setMonthViewSettings(MonthViewSettings mMonthViewSetting) {
        monthViewSettings = mMonthViewSetting;
        shownView = null;
        updateCalendar();
        refreshCalendar();
        modifiedSettings = mMonthViewSetting;
    }

    public boolean getShowEventsInline() {
        return showEventsInline;
    }

    /**
     * Only stored. The tap handler reads it to ignore taps inside an open inline view.
     */
    public void setShowEventsInline(boolean showInlineEvents) {
        showEventsInline = showInlineEvents;

    }

    public String getCalendarDateHeaderFormat() {
        return calendarDateHeaderFormat;
    }

    /**
     * Only stored. It takes effect the next time the header text is set.
     */
    public void setCalendarDateHeaderFormat(String CalendarDateHeaderFormat) {
        this.calendarDateHeaderFormat = CalendarDateHeaderFormat;

    }

    public Typeface getHeaderFontAttributes() {
        return headerFontAttributes;
    }

    public void setHeaderFontAttributes(Typeface headerFontAttributes) {
        this.headerFontAttributes = headerFontAttributes;

        if (headerText != null)
            headerText.setTypeface(headerFontAttributes);

    }

    public int getFirstDayOfWeek() {

        return firstDayOfWeek;

    }

    /**
     * Only stored. getMonthViewDates uses it on the next grid build.
     */
    public void setFirstDayOfWeek(int FirstDayOfWeek) {
        this.firstDayOfWeek = FirstDayOfWeek;
    }

    public int getCalendarDateHeaderSize() {

        return calendarDateHeaderSize;

    }

    /**
     * Recreates the header title view. calendarDateSizeEnabled limits its size to a fraction of
     * the control size from now on.
     */
    public void setCalendarHeaderDateSize(int CalendarDateHeaderSize) {
        this.calendarDateHeaderSize = CalendarDateHeaderSize;
        this.calendarDateSizeEnabled = true;
        calendarHeaderView();
        setHeaderDate();
    }

    public Calendar getMinDate() {
        return minDate;
    }

    /**
     * The bound is accepted only when there is no maxDate or maxDate is strictly later; otherwise
     * the call does nothing. Selections that fall before the bound are moved or dropped, comparing
     * full timestamps. In single selection the date moves to the bound's day, keeping the current
     * time of day. In multiple selection the kept dates go through setSelectedDates, which fires
     * an event. A range is filtered without an event. The page is rebuilt only if one is shown.
     */
    public void setMinDate(Calendar Mindate) {


        if (maxDate == null || (maxDate != null && maxDate.after(Mindate))) {
            this.minDate = Mindate;
            if (selectionMode == SelectionMode.SingleSelection) {
                if (mSelectedDate != null && minDate.getTime().compareTo(mSelectedDate.getTime()) > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DATE));
                    setSelectedDate(cal);
                }
            } else if (selectionMode == SelectionMode.MultiSelection) {
                ArrayList<Calendar> updatedSDates = new ArrayList<Calendar>();
                for (int i = 0; i < selectedDates.size(); i++) {
                    Calendar sDate = selectedDates.get(i);
                    if (minDate.getTime().compareTo(sDate.getTime()) <= 0) {
                        updatedSDates.add(sDate);
                    }

                }

                setSelectedDates(updatedSDates);
            } else {
                ArrayList<Calendar> updatedSRange = new ArrayList<Calendar>();
                for (int i = 0; i < selectedRange.size(); i++) {
                    Calendar sDate = selectedRange.get(i);
                    if (minDate.getTime().compareTo(sDate.getTime()) <= 0) {
                        updatedSRange.add(sDate);
                    }

                }

                setSelectedRange(updatedSRange);
            }
            isMinDateEnable = true;


            if (shownView != null) {
                shownView = null;
                updateCalendar();
            }

        }
    }

    /**
     * Returns the live list; range selection may later replace it with a new list.
     */
    public ArrayList<Calendar> getSelectedRange() {
        return selectedRange;
    }

    protected void setSelectedRange(ArrayList<Calendar> selectedRange) {
        this.selectedRange = selectedRange;
    }

    public ArrayList<Calendar> getSelectedDates() {
        return selectedDates;
    }

    /**
     * The old contents become the removed dates and the new ones the added dates, in order. After
     * the rebuild the event is fired, and SelectionChanged drops dates present in both when a
     * listener is set. Example: old {a, b}, new {b, c} gives removed {a} and added {b, c}.
     */
    public void setSelectedDates(ArrayList<Calendar> sDates) {

        removedDatesCollection.clear();
        addedDatesCollection.clear();
        for (int k = 0; k < selectedDates.size(); k++) {
            removedDatesCollection.add(selectedDates.get(k));
        }

        selectedDates.clear();
        for (int i = 0; i < sDates.size(); i++) {
            addedDatesCollection.add(sDates.get(i));
            selectedDates.add(sDates.get(i));
        }


        if (!isMonthCellFired) {
            isManuallyUpdatedSelection = true;
            shownView = null;
            updateCalendar();
            isManuallyUpdatedSelection = false;

        }

        SelectionChanged(this, removedDatesCollection, addedDatesCollection);

    }

    public ArrayList<Date> getBlackoutDates() {
        return blackoutDates;
    }

    /**
     * The list is stored before filtering, so the filter reads the new dates through
     * getBlackoutDates. In multiple selection, any selected day matching a blackout day is
     * removed; each blackout day is matched both through its Date fields (year + 1900, month + 1,
     * zero-padded) and through SimpleDateFormat. setSelectedDates fires an event only if something
     * was removed. In single selection only the highlight is redrawn.
     */
    public void setBlackoutDates(ArrayList<Date> blackOutDates) {
        this.blackoutDates = blackOutDates;

        if (selectionMode == SelectionMode.SingleSelection)
            assignSelectedDate();
        else if (selectionMode == SelectionMode.MultiSelection && selectedDates.size() > 0) {

            ArrayList<Calendar> sDates = new ArrayList<Calendar>();

            for (int i = 0; i < selectedDates.size(); i++) {
                sDates.add(selectedDates.get(i));
            }
            for (int i = 0; i < sDates.size(); i++) {
                String s2 = new SimpleDateFormat("dd/MM/yyyy").format(sDates.get(i).getTime());
                for (int j = 0; j < blackOutDates.size(); j++) {
                    String yr1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getYear() + 1900);
                    String mn1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getMonth() + 1);
                    String dt1 = String.valueOf(sfCalendar.getBlackoutDates().get(j).getDate());
                    if (dt1.length() == 1) {
                        dt1 = "0" + dt1;
                    }

                    if (mn1.length() == 1) {
                        mn1 = "0" + mn1;
                    }
                    String s = dt1 + "/" + mn1 + "/" + yr1;
                    if (s2.equalsIgnoreCase(s)) {
                        selectedDates.remove(sDates.get(i));
                    } else {
                        String s1 = new SimpleDateFormat("dd/MM/yyyy").format(getBlackoutDates().get(j).getTime());
                        if (s2.equalsIgnoreCase(s1))
                            selectedDates.remove(sDates.get(i));
                    }
                }

            }

            if (sDates.size() != selectedDates.size()) {
                ArrayList<Calendar> updatedDates = new ArrayList<Calendar>();
                for (int i = 0; i < selectedDates.size(); i++) {
                    updatedDates.add(selectedDates.get(i));
                }
                setSelectedDates(updatedDates);
            }
        }

        if (!isMonthCellFired) {
            shownView = null;
            updateCalendar();
        }
    }

    public Calendar getMaxDate() {
        return maxDate;
    }

    /**
     * Mirror of setMinDate: accepted only when there is no minDate or minDate is strictly earlier.
     * Selections after the bound are pulled back to its day (single), dropped with an event
     * (multiple) or dropped silently (range).
     */
    public void setMaxDate(Calendar Maxdate) {

        if (minDate == null || (minDate != null && minDate.before(Maxdate))) {
            this.maxDate = Maxdate;

            if (selectionMode == SelectionMode.SingleSelection) {
                if (mSelectedDate != null && maxDate.getTime().compareTo(mSelectedDate.getTime()) < 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DATE));
                    setSelectedDate(cal);
                }
            } else if (selectionMode == SelectionMode.MultiSelection) {
                ArrayList<Calendar> updatedSDates = new ArrayList<Calendar>();
                for (int i = 0; i < selectedDates.size(); i++) {
                    Calendar sDate = selectedDates.get(i);
                    if (maxDate.getTime().compareTo(sDate.getTime()) >= 0) {
                        updatedSDates.add(sDate);
                    }

                }

                setSelectedDates(updatedSDates);
            } else {
                ArrayList<Calendar> updatedSRange = new ArrayList<Calendar>();
                for (int i = 0; i < selectedRange.size(); i++) {
                    Calendar sDate = selectedRange.get(i);
                    if (maxDate.getTime().compareTo(sDate.getTime()) >= 0) {
                        updatedSRange.add(sDate);
                    }

                }

                setSelectedRange(updatedSRange);
            }

            isMaxDateEnable = true;


            if (shownView != null) {
                shownView = null;
                updateCalendar();
            }

        }
    }

    public double getHeaderTextSize() {
        return headerTextSize;
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels. The tablet factor of 1.4 used in
     * calendarHeaderView is not applied here.
     */
    public void setHeaderTextSize(double headerTextSize) {
        this.headerTextSize = headerTextSize;
        if (headerText != null) {

            headerText.setTextSize((float) headerTextSize);
        }
    }

    public Calendar getMoveToDate() {
        return moveToDate;
    }

    /**
     * A null argument is ignored. The current month is read from the middle visible date; only a
     * different month or year fires MonthChanged (old middle date, then the target) and rebuilds
     * around the target. Date.getMonth is zero-based like Calendar.MONTH.
     */
    public void setMoveToDate(Calendar MoveToDate) {


        if (MoveToDate != null) {
            this.moveToDate = MoveToDate;

            displayDate = visibleDates.get(visibleDates.size() / 2);
            if ((moveToDate.getTime().getMonth() != displayDate.get(Calendar.MONTH))
                    || (moveToDate.get(Calendar.YEAR) != displayDate.get(Calendar.YEAR))) {
                shownView = null;
                MonthListenerArgs args = new MonthListenerArgs(displayDate, moveToDate);
                MonthChanged(this, args);
                displayDate = moveToDate;
                updateCalendar();
            }


        }
    }

    public boolean isShowNavigationButtons() {
        return showNavigationButtons;
    }

    /**
     * Arrow visibility depends on this flag, so the header layout is recalculated.
     */
    public void setShowNavigationButtons(boolean showNavigationButtons) {
        this.showNavigationButtons = showNavigationButtons;
        headerTextSizeChanged();
    }

    public YearViewSettings getYearViewSettings() {
        return yearViewSettings;
    }

    public void setYearViewSettings(YearViewSettings yearViewSettings) {
        this.yearViewSettings = yearViewSettings;
    }


    public void setMonthChangedListener(MonthChangedListener listener)
    {
        monthChangedListener=listener;
    }


    /**
     * Draws a range rectangle on each visible cell whose day matches a range date, using the same
     * cell geometry as the other highlight methods.
     */
    void updateRangeSelection()
    {
        for (int i = 0; i < selectedRange.size(); i++) {
            String s = new SimpleDateFormat("dd/MM/yyyy").format(selectedRange.get(i).getTime());
            for (int j = 0; j < visibleDates.size(); j++) {

                String s1 = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(j).getTime());

                if (s.equalsIgnoreCase(s1)) {

                    // Cell height is the page height without the day-name row and the header,
                    // divided by the row count. With controlHeight 880, dayHeight 40, headerHeight
                    // 80 and 6 rows it is 760 / 6 ≈ 126.7. At controlWidth 700, index 16 is column
                    // 2 and row 2, giving x 200–300 and y 253.3–380.
                    float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / currentView.rowCount);
                    float startX = (float) ((controlWidth / 7) * (j % 7));
                    float endX = (float) ((controlWidth / 7) * ((j % 7) + 1));
                    float startY = (float) (cellHeight * (j / 7));
                    float endY = (float) (cellHeight * ((j / 7) + 1));


                    currentView.drawMultipleMonthSelectionRectangle(startX, startY, endX, endY, j);
                }
            }
        }
    }



    /**
     * The listener is always called; updateMonth runs only when the caller has not suppressed it
     * to call updateMonth itself.
     */
    private void MonthChanged(Object sender,MonthListenerArgs months)
    {

        if(monthChangedListener!=null)
        {
            monthChangedListener.MonthChanged(sender,months);
        }

        if(!isMonthChangedEventFired)
            updateMonth(months);
    }


    /**
     * Re-applies highlights after a month change. If the selected date lies in the new month,
     * displayDate becomes that date. A pending isNextMonthDateSelected is consumed there;
     * otherwise the date is re-selected with retain so it is not toggled off.
     */
    private void updateMonth(MonthListenerArgs months)
    {

        if ((mSelectedDate != null)) {
            // Date.toString starts with "EEE MMM dd", so the three characters from offset 4 are
            // the month abbreviation, which is then searched in the selected date's text.
            String newMonth = String.copyValueOf(months.getNewValue().getTime().toString().toCharArray(), 4, 3);
            if (mSelectedDate.getTime().toString().contains(newMonth) && mSelectedDate.get(Calendar.YEAR) == months.getNewValue().get(Calendar.YEAR)) {
                setDisplayDate(mSelectedDate);

                if(isNextMonthDateSelected)
                    isNextMonthDateSelected=false;
                else
                {
                    isSelectionRetain = true;
                    assignSelectedDate();
                }
            }

        }

        // Redraws the range once if any range date shares displayDate's month number; the year is
        // not compared.
        if (selectedRange != null && selectionMode == SelectionMode.RangeSelection) {

            for (int i = 0; i < selectedRange.size(); i++) {
                if (selectedRange.get(i).get(Calendar.MONTH) == displayDate.get(Calendar.MONTH)) {


                    updateRangeSelection();
                    break;
                }
            }
        }

        // A selected date that shows in a leading or trailing cell of another month gets its
        // highlight redrawn.
        if (mSelectedDate != null) {
            String s = new SimpleDateFormat("dd/MM/yyyy").format(mSelectedDate.getTime());
            for (int j = 0; j < visibleDates.size(); j++) {

                String s1 = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(j).getTime());

                if (s.equalsIgnoreCase(s1) && mSelectedDate.get(Calendar.MONTH) != displayDate.get(Calendar.MONTH)) {

                    assignSelectedDate();


                }
            }

        }
    }

    public void setInlineEventToggledListener(InlineEventToggledListener listener)
    {
        inlineEventToggledListener=listener;
    }

    /**
     * Dispatches to the listener when one is set; the dispatchers below follow the same pattern.
     */
    void InlineToggled(Object sender, CalendarEventCollection eventsCollection)
    {
        if(inlineEventToggledListener!=null)
            inlineEventToggledListener.InlineToggled(sender,eventsCollection);
    }


    public void setDrawMonthHeaderListener(DrawMonthHeaderListener listener)
    {
        drawMonthHeaderListener=listener;
    }



    /**
     * Called from init before the header content is chosen, so a listener can supply a custom
     * header view.
     */
    private void DrawMonthHeader(Object sender,CalendarHeader calendarHeader)
    {


        if(drawMonthHeaderListener!=null)
            drawMonthHeaderListener.DrawMonthHeader(sender,calendarHeader);



    }


    public void setDrawMonthCellListener(DrawMonthCellListener listener)
    {
        drawMonthCellListener=listener;
    }

    private void DrawMonthCell(Object sender,MonthCell selectedDate)
    {


         if(drawMonthCellListener!=null)
             drawMonthCellListener.DrawMonthCell(sender,selectedDate);
    }

    public void setDrawYearCellListener(DrawYearCellListener listener)
    {

        drawYearCellListener=listener;

    }

    private void DrawYearCell(Object sender,YearCell selectedDate)
    {

        if(drawYearCellListener!=null)
            drawYearCellListener.DrawYearCell(sender,selectedDate);

    }


    public void setAppointmentTemplateChangedListener(appointmentTemplateChangedListener listener)
    {
        appointmentTemplateChangedListener=listener;
    }


    void AppointmentTemplateChanged(AppointmentItem appointmentItem)
    {
        if(appointmentTemplateChangedListener!=null)
           appointmentTemplateChangedListener.onAppointmentTemplateChanged(appointmentItem);
    }

    public void setDrawInlineViewListener(DrawInlineListener listener)
    {
        drawInlineListener=listener;
    }

    private void  DrawInlineView(Object sender, AppointmentItem appointmentItem)
    {
        if(drawInlineListener!=null)

          drawInlineListener.DrawInlineView(sender,appointmentItem);
    }

    public void setViewModeChangedListener(ViewModeChangedListener listener)
    {
        viewModeChangedListener=listener;
    }

    /**
     * Flags the mode change for onSizeChanged, then tells the listener. When returning to month
     * view with the selection in the displayed month, the date is re-applied with retain so
     * toggling does not clear it. The page is rebuilt unless toggling is on.
     */
    private void ViewModeChanged(Object sender,ViewMode value)
    {
        isViewModeChanged=true;
        if(viewModeChangedListener!=null)
        {
            viewModeChangedListener.TypeChanged(sender,value);
        }

        if(getViewMode()==ViewMode.MonthView && mSelectedDate!=null && getDisplayDate()!= null && mSelectedDate.getTime().getMonth()==getDisplayDate().getTime().getMonth() && mSelectedDate.get(Calendar.YEAR)==getDisplayDate().get(Calendar.YEAR)) {
            isSelectionRetain = true;
            setSelectedDate(mSelectedDate);
            if(!getToggleDaySelection())
               updateCalendar();
        }
    }

    public void setSelectionChangedListener(SelectionChangedListener listener)
    {
        selectionChangedListener = listener;
    }

    /**
     * Works only when a listener is set. Removed dates whose timestamp equals an added date are
     * deleted from the caller's list before dispatch, so an unchanged date is not reported as
     * both. Null entries are skipped in the comparison. The result of getSelectedDate is then kept
     * as tempSelectedDate.
     */
    void SelectionChanged(Object sender, ArrayList<Calendar> dateRemoved, ArrayList<Calendar> dateAdded) {
        if (selectionChangedListener != null) {

            for (int i = 0; i < dateAdded.size(); i++) {
                for (int j = 0; j < dateRemoved.size(); j++) {
                    if (dateAdded.get(i) != null && dateRemoved.get(j) != null && dateAdded.get(i).getTime().compareTo(dateRemoved.get(j).getTime()) == 0) {
                        dateRemoved.remove(j);
                    }
                }
            }

            selectionChangedListener.onDateSelected(sender, dateRemoved, dateAdded);

            tempSelectedDate = getSelectedDate();
        }
    }


    public void setMonthNavigatedListener(MonthNavigatedListener listener)
    {
        monthNavigatedListener=listener;
    }

    private void MonthNavigated(Object sender,Calendar value)
    {
        if(monthNavigatedListener!=null)
            monthNavigatedListener.onMonthNavigated(sender, value);
    }


    public void setDateCellHoldingListener(MonthCellHoldingListener listener)
    {
        monthCellHoldingListener=listener;
    }

    private void MonthCellHolding(Object sender,Calendar date)
    {
        if(monthCellHoldingListener!=null)
            monthCellHoldingListener.onMonthCellHolding(sender, date);
    }


    public  void setYearNavigatedListener(YearNavigatedListener listener)
    {
        yearNavigatedListener=listener;
    }

    private void YearNavigated(Object sender,Calendar value)
    {
        if(yearNavigatedListener!=null)
            yearNavigatedListener.onYearNavigated(sender, value);
    }


    public void setMonthViewItemChangedListener(monthViewItemChangedListener listener)
    {
        monthViewItemChangedListener=listener;
    }

    void MonthViewItemChanged(MonthItem monthItem)
    {
        if(monthViewItemChangedListener!=null)
            monthViewItemChangedListener.onMonthViewItemChanged(monthItem);
    }

    public void setCalendarTappedListener(calendarTappedListener listener)
    {
        calendarTappedListener = listener;
    }

    void CalendarTapped(Object sender,Calendar calendar,CalendarEventCollection appointments,CalendarInlineEvent selectedAppointment)
    {
        if(calendarTappedListener!=null)
            calendarTappedListener.onCalendarTapped(sender,calendar,appointments,selectedAppointment);
    }

    public interface InlineEventToggledListener{
        void InlineToggled(Object sender,CalendarEventCollection eventsCollection);
    }

    public interface MonthChangedListener
    {
        void  MonthChanged(Object sender,MonthListenerArgs args);
    }

    public interface DrawMonthCellListener {
        void DrawMonthCell(Object sender, MonthCell monthCell);
    }

    public interface DrawMonthHeaderListener {

        void DrawMonthHeader(Object sender,CalendarHeader header);
    }

    public interface DrawYearCellListener
    {
        void DrawYearCell(Object sender,YearCell cell);
    }


    public interface DrawInlineListener
    {
        void DrawInlineView(Object sender, AppointmentItem appointmentItem);
    }

    public interface YearNavigatedListener{

        void onYearNavigated(Object sender, Calendar value);

    }


    public interface calendarTappedListener
    {
        void onCalendarTapped(Object sender,Calendar calendar,CalendarEventCollection appointments,CalendarInlineEvent selectedAppointment);
    }


    public interface monthViewItemChangedListener{
        void onMonthViewItemChanged(MonthItem monthItem);
    }


    public interface MonthNavigatedListener
    {
        void onMonthNavigated(Object sender,Calendar value);
    }

    public ArrayList<String> getCustomDayLabels() {
        return dayNames;
    }

    /**
     * When a different list replaces the current one, the old list is emptied first, including a
     * list the caller may still hold.
     */
    public void setCustomDayLabels(ArrayList<String> dayNames) {
        if (this.dayNames != null && this.dayNames != dayNames) {
            this.dayNames.clear();
        }
        this.dayNames = dayNames;
    }

    public interface ViewModeChangedListener
    {
        void TypeChanged(Object sender, ViewMode value);
    }

    public interface MonthCellHoldingListener{
        void onMonthCellHolding(Object sender,Calendar date);
    }


    /**
     * True for the large and extra-large screen size buckets; tablets get a 1.4 times larger
     * header text.
     */
    static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public interface SelectionChangedListener {
        void onDateSelected(Object sender, ArrayList dateRemoved, ArrayList dateAdded);
    }
    public interface appointmentTemplateChangedListener {
        void onAppointmentTemplateChanged(AppointmentItem appointmentItem);
    }
    public ArrayList<Calendar> getVisibleDates() {
        return visibleDates;
    }

    private void addVisibleDate(Calendar currentDate) {
        visibleDates.add(currentDate);
    }

    public boolean getToggleDaySelection() {
        return toggleDaySelection;
    }

    public void setToggleDaySelection(boolean toggleDaySelection) {
        this.toggleDaySelection = toggleDaySelection;
    }

    public boolean getNavigateToMonthOnInActiveDatesSelection() {
        return navigateToMonthOnInActiveDatesSelection;
    }

    public void setNavigateToMonthOnInActiveDatesSelection(boolean navigateToMonthOnInActiveDatesSelection) {
        this.navigateToMonthOnInActiveDatesSelection = navigateToMonthOnInActiveDatesSelection;
    }


    /**
     * Builds 42 consecutive days, six weeks, starting on the first column day on or before the 1st
     * of the month of monthDate.
     */
    private ArrayList<Calendar> getMonthViewDates(Calendar monthDate) {
        ArrayList<Calendar> mDates = new ArrayList<Calendar>();

        int numberOfDaysInMonth, goBack, weekdayAfterLast, weekdayOfFirst, tempDays, calculatedDays = 0;
        Calendar cellDate = (Calendar) monthDate.clone();
        cellDate.set(Calendar.DAY_OF_MONTH, 1);


        // Zero-based weekday of the 1st: Sunday is 0, Saturday 6.
        weekdayOfFirst = cellDate.get(Calendar.DAY_OF_WEEK) - 1;
        numberOfDaysInMonth = cellDate.getActualMaximum(Calendar.DATE);
        Calendar tempEndDate = (Calendar) cellDate.clone();
        tempEndDate.add(Calendar.DAY_OF_YEAR, numberOfDaysInMonth);
        weekdayAfterLast = tempEndDate.get(Calendar.DAY_OF_WEEK) - 1;

        // goBack is the offset from the 1st back to the grid's first day. With Monday first (2)
        // and the 1st on a Wednesday (3): -3 + (2 - 7) - 1 = -9, and since its size is 7 or more,
        // adding 7 gives -2, so the grid starts on the preceding Monday and the 1st is at index 2.
        goBack = -weekdayOfFirst + (getFirstDayOfWeek() - 7) - 1;

        if (Math.abs(goBack) >= 7) {
            goBack += 7;

        }

        // After this shift the 1st lands at index 0 to 6, so no week of the month falls off the 42
        // days.
        cellDate.add(Calendar.DAY_OF_YEAR, goBack);

        tempDays = (numberOfDaysInMonth + weekdayOfFirst);
        if (tempDays % 7 != 0) {
            calculatedDays = (numberOfDaysInMonth + weekdayOfFirst + (7 - weekdayAfterLast));
        }

        // The month grid always shows six weeks
        for (int i = 0; i < 42; i++) {
            Calendar tempDate = (Calendar) cellDate.clone();
            mDates.add(tempDate);
            cellDate.add(Calendar.DAY_OF_WEEK, 1);
        }

        return mDates;
    }




    /*Initialize the control, various properties */

    private void initialize() {
        // Allocates every list before any setter reads it. The setters at the end run before init
        // has built views, so they mostly just store values.
        navigationButtonHeight = 50;
        navigationButtonWidth = 25;
        navigationArrowThickness = 10;
        dataSource = new CalendarEventCollection();
        selectedRange = new ArrayList<>();
        selectedDates = new ArrayList<Calendar>();
        selectedDatesCollection = new ArrayList<Calendar>();
        addedDatesCollection = new ArrayList<Calendar>();
        removedDatesCollection = new ArrayList<Calendar>();
        viewsCollection = new ArrayList<View>();
        visibleDates = new ArrayList<Calendar>();
        nextVisibleDates = new ArrayList<Calendar>();
        previousVisibleDates = new ArrayList<Calendar>();
        tempSelectedDates = new ArrayList<Calendar>();
        dateFormat = new SimpleDateFormat("dd");


    /* Getting touch slop from ViewConfiguration  */
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The paging slop is larger than the regular touch slop and is meant for page swipes.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();


        // Settings objects must exist before init, which reads their colors.
        monthViewSettings = new MonthViewSettings();
        yearViewSettings = new YearViewSettings();
        setShowNavigationButtons(false);
        setShowHeader(true);
        setViewMode(ViewMode.MonthView);
        setNavigateToMonthOnInActiveDatesSelection(false);
    }
    /*Initialize the control, various properties */

    private void init() {

        // Rebuilds the whole view tree. It is called from the constructors, onSizeChanged and
        // RefreshHeader, so every child view and scroller is new after each call.
        this.setBackgroundColor(monthViewSettings.getBorderColor());
        density = context.getResources().getDisplayMetrics().density;
        this.removeAllViews();

        // Old containers are emptied so their children can be added to the new parents; an Android
        // view may have only one parent.
        if (controlLinearLayout != null && calendarHeader != null && headerLayout != null) {
            controlLinearLayout.removeAllViews();
            calendarHeader.removeAllViews();
            headerLayout.removeAllViews();
        }

        controlLinearLayout = new LinearLayout(context);
        controlLinearLayout.setOrientation(LinearLayout.VERTICAL);
        if (getViewMode() == ViewMode.MonthView)
            controlLinearLayout.setBackgroundColor(monthViewSettings.getBorderColor());
        else
            controlLinearLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());

        viewScroller = new CustomHorizontalViewScroller(context, this);
        /* vertical scroller for y animation- For swipe fling*/
        verticalScroller = new CustomVerticalViewScroller(context, this);
        viewScroller.setHorizontalScrollBarEnabled(false);
        verticalScroller.setVerticalScrollBarEnabled(false);

        viewScroller.setBackgroundColor(monthViewSettings.getBorderColor());
        verticalScroller.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
        calendarLayout = new LinearLayout(context);
        checkCalendar = Calendar.getInstance();

        calendarLayout.setOrientation(LinearLayout.HORIZONTAL);

        if (getViewMode() == ViewMode.MonthView)
            calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
        else
            calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());

        /*header layout */

        headerLayout = new LinearLayout(context);


        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {

            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {

            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getHeaderHeight()));
        }

        leftArrow = new CalendarArrow(context, this);

        leftArrow.setArrowColor(headerTextColor);
        leftArrow.setLayoutParams(new LinearLayout.LayoutParams(getWidth() / 8, (int) getHeaderHeight()));

        leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // In range mode or with navigation buttons, the left arrow steps back one month.
                // Otherwise it switches to year view for the current middle date.
                if (getSelectionMode() == SelectionMode.RangeSelection || isShowNavigationButtons()) {
                    previous();
                } else {
                    setViewMode(ViewMode.YearView);
                    calendarLayout.removeAllViews();
                    Calendar selectedMonth = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();
                    setDisplayDate(selectedMonth);
                    moveToDate(selectedMonth);
                }
            }
        });


        rightArrow = new CalendarArrow(context, this);
        rightArrow.setArrowColor(headerTextColor);
        rightArrow.isLeftArrow = false;
        rightArrow.setLayoutParams(new LinearLayout.LayoutParams(getWidth() / 8, (int) getHeaderHeight()));


        // The right arrow always steps forward, even when it is hidden as a spacer.
        rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        // A placeholder date keeps mSelectedDate usable for the day fields and the first page.
        // onSizeChanged and isSelectedNullManually clear it again when the user had no selection.
        if (getSelectedDate() == null)
            mSelectedDate = Calendar.getInstance();

        dayOfTheMonth = mSelectedDate.get(Calendar.DATE);
        selectedDayInWeek = mSelectedDate.get(Calendar.DAY_OF_WEEK);
        // Appended so visibleDates has an entry before moveToDate clears and refills it.
        visibleDates.add(mSelectedDate);

        calendarHeader = new CalendarHeader(context, this, getHeaderHeight());
        calendarHeaderView();

        if(drawMonthHeaderListener!=null)
        DrawMonthHeader(this,calendarHeader);

        // A view supplied by the header listener replaces the default row of arrows and title and
        // is sized to controlWidth by headerHeight.
        if(calendarHeader.getView()!=null)
        {
            View v=calendarHeader.getView();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)sfCalendar.controlWidth, (int)sfCalendar.headerHeight);
            v.setLayoutParams(layoutParams);
            calendarHeader.addView(v);
        }
        else
          calendarHeader.addView(headerLayout);


        // A hidden header is still created, so setShowHeader can add it back later.
        if(isShowHeader())
        controlLinearLayout.addView(calendarHeader);

        addView(controlLinearLayout);



        if (getViewMode() == ViewMode.MonthView)
            setBackgroundColor(monthViewSettings.getBorderColor());
        else
            setBackgroundColor(yearViewSettings.getYearLayoutBackground());
        // Assigned before initializeViewMode, whose code reads settings through sfCalendar.
        sfCalendar = this;
        initializeViewMode();
        // Restores the month the user was viewing, then clears the placeholder selection.
        if (isSelectedNullManually) {
            setDisplayDate(getSelectedDate());
            setSelectedDate(null);
        }

    }

    /**
     * Does nothing unless an inline view is open on the same day as date.
     */
    public void CollapseInlineView(Calendar date) {
        if (inlineOpenDate != null) {
            String s = new SimpleDateFormat("dd/MM/yyyy").format(date.getTime());
            String s1 = new SimpleDateFormat("dd/MM/yyyy").format(inlineOpenDate.getTime());
            if (s.equalsIgnoreCase(s1)) {

                currentView.removeInlineView();
                inlineOpenDate = null;
                inlineClosedDate = date;
            }
        }
    }

    /**
     * Needs a non-null mSelectedDate. A different day becomes the selection, and when it lies in
     * the displayed month (month number only) the page is rebuilt and the inline view placed under
     * its cell. The same day is re-expanded only if it was the day last collapsed.
     */
    public void ExpandInlineView(Calendar date) {
        String s = new SimpleDateFormat("dd/MM/yyyy").format(date.getTime());
        String s1 = new SimpleDateFormat("dd/MM/yyyy").format(mSelectedDate.getTime());
        if (!s.equalsIgnoreCase(s1)) {
            mSelectedDate = date;
            if(displayDate!=null )
            {
                if(displayDate.getTime().getMonth()==date.getTime().getMonth()) {

                    currentView.removeInlineView();
                    shownView = null;
                    updateCalendar();
                    CalculateIndex(date);
                }
            }else if (mSelectedDate != null && mSelectedDate.getTime().getMonth() == date.getTime().getMonth()) {

                currentView.removeInlineView();
                shownView = null;
                updateCalendar();
                CalculateIndex(date);
            }

        } else {
            // The tap count is reset so the renderer treats the next tap as a fresh one.
            if (inlineClosedDate != null && s.equalsIgnoreCase(new SimpleDateFormat("dd/MM/yyyy").format(inlineClosedDate.getTime()))) {

                currentView.inlineTapCount = 0;

                if(displayDate!=null )
                {
                    if(displayDate.getTime().getMonth()==date.getTime().getMonth()) {
                        currentView.removeInlineView();
                        shownView = null;
                        updateCalendar();
                        CalculateIndex(date);
                    }
                }else if (mSelectedDate != null &&  mSelectedDate.getTime().getMonth() == date.getTime().getMonth()) {
                    currentView.removeInlineView();
                    shownView = null;
                    updateCalendar();
                    CalculateIndex(date);
                }

                inlineClosedDate = null;
            }
            }
    }

    /**
     * Finds the visible cell of date and passes its left edge and bottom edge to
     * getCellCoordinates. When the renderer flags the last row, the point moves up two rows, which
     * places it inside the grid above the bottom.
     */
    private void CalculateIndex(Calendar date) {
        Calendar calendar = (Calendar) currentView.visibleDatesCollection.get(currentView.calendarIndex).clone();
        String s = new SimpleDateFormat("dd/MM/yyyy").format(date.getTime());
        for (int j = 0; j < visibleDates.size(); j++) {

            String s1 = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(j).getTime());

            if (s.equalsIgnoreCase(s1)) {
                float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / currentView.rowCount);
                float startX = (float) ((controlWidth / 7) * (j % 7));
                float endX = (float) ((controlWidth / 7) * ((j % 7) + 1));
                float startY = (float) (cellHeight * (j / 7));
                float endY = (float) (cellHeight * ((j / 7) + 1));

                if (currentView.isLastRowSelected) {
                    endY -= (2 * cellHeight);
                    currentView.isLastRowSelected = false;
                }

                currentView.getCellCoordinates(startX, endY);
            }
        }
    }

    /**
     * Reverses a forward swipe released before its threshold: the page was already advanced when
     * the swipe began, so this steps back one month (or year), rebuilds the page and fires the
     * navigation events.
     */
    private void halfAnimatedNext() {
        Calendar move;
        final ViewMode mode = getViewMode();

        if (mode == ViewMode.MonthView) {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.MONTH, -1);


        } else {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.YEAR, -1);
        }

        isMoveToDateEnabled = true;
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        moveToDate(tempDate);
        setDisplayDate(tempDate);
        // Replaces the page: a new renderer is appended and the first child removed.
        if (calendarLayout.getChildCount() > 0) {
            for (int i = 0; i < calendarLayout.getChildCount(); i++) {
                if (calendarLayout.getChildAt(i) != currentView) {

                    View currentView = getCurrentView();

                    if (getViewMode() == ViewMode.MonthView) {
                        currentView.setBackgroundColor(monthViewSettings.getBorderColor());
                        calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
                    } else {
                        currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                        calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                    }

                    calendarLayout.addView(currentView);
                    if (mSelectedDate != null)
                        checkCalendar = (Calendar) mSelectedDate.clone();


                    calendarLayout.getChildAt(0).setVisibility(View.GONE);
                    calendarLayout.removeViewAt(0);
                }
            }
        } else {
            if (mSelectedDate != null)
                checkCalendar = (Calendar) mSelectedDate.clone();
        }
        if (mode == ViewMode.MonthView) {
            MonthNavigated(this, tempDate);
            MonthChanged(this, new MonthListenerArgs(newMonth, tempDate));
        }


    }

    /**
     * Reverses a backward swipe released before its threshold by stepping forward one month or
     * year.
     */
    private void halfAnimatedPrevious() {

        Calendar move;
        final ViewMode mode = getViewMode();

        if (mode == ViewMode.MonthView) {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.MONTH, 1);


        } else {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.YEAR, 1);
        }
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        isMoveToDateEnabled = true;
        moveToDate(tempDate);
        setDisplayDate(tempDate);

        if (calendarLayout.getChildCount() > 0) {
            for (int i = 0; i < calendarLayout.getChildCount(); i++) {
                if (calendarLayout.getChildAt(i) != currentView) {
                    View currentView = getCurrentView();
                    if (getViewMode() == ViewMode.MonthView) {
                        currentView.setBackgroundColor(monthViewSettings.getBorderColor());
                        calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
                    } else {
                        currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                        calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                    }
                    calendarLayout.addView(currentView, 0);
                    if (mSelectedDate != null)
                        checkCalendar = (Calendar) mSelectedDate.clone();


                    // The page scroll is moved by one control width so the replaced position stays
                    // in view, then the vertical scroller by one control height.
                    viewScroller.customScrollPosition((int) controlWidth, 0);
                    viewScroller.customScrollPosition(0, (int) controlHeight);

                    calendarLayout.getChildAt(1).setVisibility(View.GONE);
                    calendarLayout.removeViewAt(1);
                }
            }

        } else {
            if (mSelectedDate != null)
                checkCalendar = (Calendar) mSelectedDate.clone();
        }
        if (mode == ViewMode.MonthView) {
            MonthNavigated(this, tempDate);
            MonthChanged(this, new MonthListenerArgs(newMonth, tempDate));
        }

    }

    //Calendar Header

    private void calendarHeaderView() {

        // Rebuilds the header row in the order left arrow, title, right arrow.
        headerLayout.removeAllViews();
        headerText = new TextView(context);
        headerText.setTextColor(headerTextColor);
        int headerTextSize = (int) getHeaderTextSize();
        // Tablets get 1.4 times the size: 20 becomes 28.
        if (isTablet(context))
            headerTextSize = (int) (getHeaderTextSize() * 1.4);

        // Once setCalendarHeaderDateSize has been called, the title is bounded by fractions of the
        // control size.
        if (calendarDateSizeEnabled) {
            headerText.setMaxHeight((int) controlHeight / 7);
            headerText.setMaxWidth((int) controlWidth / 7);
            headerText.setMinimumWidth((int) controlWidth / 7);
            headerText.setMinHeight((int) controlWidth / 13);
        }

        headerText.setTypeface(getHeaderFontAttributes());
        headerText.setTextSize(headerTextSize);
        headerLayout.addView(leftArrow);
        headerLayout.addView(headerText);
        headerLayout.addView(rightArrow);
        headerTextSizeChanged();

    }


    /*get Calendar  height */

    double getCalendarHeight() {
        // Height in pixels after the adjustments in setCalendarHeight.
        return controlHeight;
    }

    /*set Calendar  height */
    void setCalendarHeight(double calendarHeight) {
        // At density 3 or more, 0.4 % is trimmed: 1000 becomes 996. With the header hidden, its
        // height is given to the page area.
        controlHeight = calendarHeight;

        if (density >= 3.0)
            controlHeight = controlHeight - (controlHeight * 0.004);

        if (!showHeader)
            controlHeight = controlHeight + headerHeight;
    }

    /*get Calendar  width */

    double getCalendarWidth() {
        // Width in pixels; each column is one seventh of it.
        return controlWidth;
    }

    /*set Calendar  width */
    void setCalendarWidth(double calendarWidth) {
        // Every cell and page width is derived from this value.
        controlWidth = calendarWidth;
    }

    public double getHeaderHeight() {
        return headerHeight;
    }

    /**
     * The value is scaled by density / 2 like the arrow sizes, then the page and dates are
     * rebuilt.
     */
    public void setHeaderHeight(double headerHeight) {

        this.headerHeight = getResources().getDisplayMetrics().density / 2 * headerHeight;
        updateCalendar();
        refreshCalendar();
    }


    /**
     * The first width change is the initial layout and does not count as a resize; later ones set
     * isSizeChanged so a new renderer is built. Below 20 pixels on a side nothing is rebuilt. On
     * API 17 the view tree is kept and only the dates are refreshed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A height-only change counts only right after a view mode change.
        if (w != oldw || (isViewModeChanged && (w != oldw || h != oldh))) {

            if (!isInitialLoad) {
                isSizeChanged = false;
                isInitialLoad = true;
            } else {

                isSizeChanged = true;
            }

            isViewModeChanged = false;
        }

        mainCalendarHeight = h;
        setCalendarWidth(w);
        setCalendarHeight(h);


        if (w >= 20 && h >= 20) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
                init();
                // A placeholder selection lets the pages build; isSelectedNullManually makes sure
                // it is cleared below.
                if (getSelectedDate() == null) {
                    mSelectedDate = Calendar.getInstance();
                    isSelectedNullManually = true;
                }
                refresh();
            }
            refreshCalendar();
            currentView.prevToggledIndex = -1;
            headerTextSizeChanged();

            // init builds with the defaults, so the last settings set by the caller are applied
            // again.
            if (modifiedSettings != null) {
                setMonthViewSettings(modifiedSettings);
            }
            if (isSelectedNullManually) {

                setSelectedDate(null);
            }
        }


    }

    /**
     * displayDate takes priority over the selected date as the anchor, and it is clamped to the
     * bounds. Nothing happens when both are null.
     */
    protected void refreshCalendar() {

        if (displayDate != null) {
            Calendar clonedDate = (Calendar) displayDate.clone();

            moveToDate((Calendar) dateWithinRange(clonedDate).clone());
            assignSelectedDate();
        } else if (mSelectedDate != null) {
            Calendar clonedDate = (Calendar) mSelectedDate.clone();

            moveToDate((Calendar) dateWithinRange(clonedDate).clone());
            assignSelectedDate();
        }


    }

    /**
     * Returns a new English-locale Calendar at the bound for a date outside the range, otherwise
     * the argument itself, which is why callers pass clones. Example: with minDate on the 10th, a
     * request for the 1st of that month returns the 10th, with minDate's time.
     */
    private Calendar dateWithinRange(Calendar clonedDate) {

        Calendar instance;
        if (minDate != null && clonedDate.before(minDate)) {
            instance = Calendar.getInstance(Locale.ENGLISH);
            instance.setTime(minDate.getTime());
        } else if (maxDate != null && clonedDate.after(maxDate)) {
            instance = Calendar.getInstance(Locale.ENGLISH);
            instance.setTime(maxDate.getTime());
        } else {
            instance = clonedDate;
        }
        return instance;
    }


    /**
     * Steps one month in month view, or one year in year view. The target is clamped, and when
     * clamping leaves it in the same month, for example at maxDate, the call returns with no
     * events. Dates are rebuilt first, then the listener is notified and updateMonth runs, then
     * the page is swapped with animation.
     */
    protected void next() {
        final ViewMode mode = getViewMode();


        move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

        oldMonth = move;

        if (mode == ViewMode.MonthView) {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.MONTH, 1);


        } else {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.YEAR, 1);
        }

        isMoveToDateEnabled = true;
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        // For a year view step this compares month and year of the June anchor, so it still
        // returns at a bound.
        if (isSameMonth(tempDate, oldMonth))
            return;
        moveToDate(tempDate);
        newMonth = tempDate;
        setDisplayDate(newMonth);
        // Suppressing MonthChanged's own updateMonth lets updateMonth run here after displayDate
        // is set.
        isMonthChangedEventFired = true;
        MonthChanged(this, new MonthListenerArgs(oldMonth, newMonth));
        isMonthChangedEventFired = false;
        updateMonth(new MonthListenerArgs(oldMonth, newMonth));
        if (calendarLayout.getChildCount() > 0) {

            for (int i = 0; i < calendarLayout.getChildCount(); i++) {

                String text = new SimpleDateFormat(calendarDateHeaderFormat, locale).format(tempDate.getTime());

                // With a month-and-year pattern such as the default, setHeaderDate makes the
                // header equal text, so the body runs once per step.
                if (!headerText.getText().equals(text)) {

                    setHeaderDate();

                    View currentView = getCurrentView();
                    if (getViewMode() == ViewMode.MonthView) {
                        currentView.setBackgroundColor(monthViewSettings.getBorderColor());
                        calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
                    } else {
                        currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                        calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                    }
                    calendarLayout.addView(currentView);

                    if (mSelectedDate != null)
                        checkCalendar = (Calendar) mSelectedDate.clone();

                    if (getViewMode() == ViewMode.MonthView) {
                        nextAnimationSettings();
                    } else {
                        // The vertical year animation is skipped when the target is not before
                        // maxDate.
                        if (maxDate == null || (maxDate != null && tempDate.getTime().before(maxDate.getTime()))) {
                            TranslateAnimation removeAnimation = new TranslateAnimation(0, 0, 0, -(int) controlHeight);
                            removeAnimation.setDuration(1000);
                            removeAnimation.setFillAfter(true);
                            calendarLayout.getChildAt(0).startAnimation(removeAnimation);
                            TranslateAnimation animate = new TranslateAnimation(0, 0, (int) controlHeight, 0);
                            animate.setDuration(1000);
                            animate.setFillAfter(true);
                            currentView.startAnimation(animate);
                        }


                    }


                    // Resets both scrollers so the newly added page is the one in view.
                    sfCalendar.viewScroller.customScrollPosition((int) controlWidth, 0);

                    sfCalendar.verticalScroller.customScrollPosition(0, (int) controlHeight);

                    calendarLayout.getChildAt(0).setVisibility(View.GONE);
                    calendarLayout.removeViewAt(0);
                    calendarLayout.invalidate();


                }
            }
        } else {
            if (mSelectedDate != null)
                checkCalendar = (Calendar) mSelectedDate.clone();

        }


        // displayDate ends as the unclamped step, while listeners get the clamped tempDate.
        if (mode == ViewMode.MonthView) {
            calculateDateStates();
            setDisplayDate(move);
            MonthNavigated(this, tempDate);

        } else {

            YearNavigated(this, move);
        }


    }

    /**
     * Backward twin of next: the new page is inserted at index 0 and the old page, now at index 1,
     * is removed.
     */
    protected void previous() {
        final ViewMode mode = getViewMode();


        move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();
        oldMonth = move;
        if (mode == ViewMode.MonthView) {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.MONTH, -1);


        } else {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.YEAR, -1);
        }

        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        if (isSameMonth(tempDate, oldMonth))
            return;
        isMoveToDateEnabled = true;
        moveToDate(tempDate);
        newMonth = tempDate;
        setDisplayDate(newMonth);
        isMonthChangedEventFired = true;
        MonthChanged(this, new MonthListenerArgs(oldMonth, newMonth));
        isMonthChangedEventFired = false;
        updateMonth(new MonthListenerArgs(oldMonth, newMonth));

        if (calendarLayout.getChildCount() > 0) {

            for (int i = 0; i < calendarLayout.getChildCount(); i++) {

                String text = new SimpleDateFormat(calendarDateHeaderFormat, locale).format(tempDate.getTime());



                    if(!headerText.getText().equals(text))
                    {
                        setHeaderDate();
                        View currentView = getCurrentView();
                        if (getViewMode() == ViewMode.MonthView) {
                            currentView.setBackgroundColor(monthViewSettings.getBorderColor());
                            calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
                        } else {
                            currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                            calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                        }
                        // Inserted first so the previous month sits left of, or above, the
                        // outgoing page.
                        calendarLayout.addView(currentView, 0);
                        if (mSelectedDate != null)
                            checkCalendar = (Calendar) mSelectedDate.clone();


                        if (getViewMode() == ViewMode.MonthView) {
                            previousAnimationSettings();
                        } else {
                            // The year animation runs only when the target is after minDate.
                            if (minDate == null || (minDate != null && tempDate.getTime().after(minDate.getTime()))) {
                                TranslateAnimation removeAnimation = new TranslateAnimation(0, 0, 0, (int) controlHeight);
                                removeAnimation.setDuration(1000);
                                removeAnimation.setFillAfter(true);
                                calendarLayout.getChildAt(1).startAnimation(removeAnimation);
                                TranslateAnimation animate = new TranslateAnimation(0, 0, -(int) controlHeight, 0);
                                animate.setDuration(1000);
                                animate.setFillAfter(true);
                                currentView.startAnimation(animate);
                            }


                        }
                        sfCalendar.viewScroller.customScrollPosition((int) controlWidth, 0);

                        sfCalendar.verticalScroller.customScrollPosition(0, (int) controlHeight);
                        calendarLayout.getChildAt(1).setVisibility(View.GONE);
                        calendarLayout.removeViewAt(1);

                    }



            }
        } else {
            if (mSelectedDate != null)
                checkCalendar = (Calendar) mSelectedDate.clone();

        }

        if (mode == ViewMode.MonthView) {
            calculateDateStates();
            setDisplayDate(move);
            MonthNavigated(this, tempDate);

        } else {

            YearNavigated(this, move);
        }
    }

    //swipe gesture
    public void forward() {
        // Forward step used for swipes without Scroll transition. Unlike next, displayDate and
        // updateMonth are left to the final MonthChanged call, which runs its own updateMonth.
        final ViewMode mode = getViewMode();


        move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

        oldMonth = move;
        if (mode == ViewMode.MonthView) {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.MONTH, 1);


        } else {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.YEAR, 1);
        }

        isMoveToDateEnabled = true;
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        if (isSameMonth(tempDate, oldMonth))
            return;
        moveToDate(tempDate);

        if (calendarLayout.getChildCount() > 0) {

            for (int i = 0; i < calendarLayout.getChildCount(); i++) {

                String text = new SimpleDateFormat(calendarDateHeaderFormat, locale).format(tempDate.getTime());

                // Also rebuilds when visibleDates holds no Calendar equal to checkCalendar.
                if (!visibleDates.contains(checkCalendar) || !headerText.getText().equals(text)) {

                    setHeaderDate();
                    View currentView = getCurrentView();
                    if (getViewMode() == ViewMode.MonthView) {
                        currentView.setBackgroundColor(monthViewSettings.getBorderColor());
                        calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
                    } else {
                        currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                        calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                    }
                    calendarLayout.addView(currentView);
                    if (mSelectedDate != null)
                        checkCalendar = (Calendar) mSelectedDate.clone();


                    if (getViewMode() == ViewMode.MonthView) {
                        nextAnimationSettings();
                    } else {
                        if (maxDate == null || (maxDate != null && tempDate.getTime().before(maxDate.getTime()))) {
                            TranslateAnimation removeAnimation = new TranslateAnimation(0, 0, 0, -(int) controlHeight);
                            removeAnimation.setDuration(1000);
                            removeAnimation.setFillAfter(true);
                            calendarLayout.getChildAt(0).startAnimation(removeAnimation);
                            TranslateAnimation animate = new TranslateAnimation(0, 0, (int) controlHeight, 0);
                            animate.setDuration(1000);
                            animate.setFillAfter(true);
                            currentView.startAnimation(animate);
                        }


                    }


                    calendarLayout.getChildAt(0).setVisibility(View.GONE);
                    calendarLayout.removeViewAt(0);
                    sfCalendar.viewScroller.customScrollPosition((int) controlWidth, 0);

                    sfCalendar.verticalScroller.customScrollPosition(0, (int) controlHeight);
                }

            }
        } else {
            if (mSelectedDate != null)
                checkCalendar = (Calendar) mSelectedDate.clone();

        }

        if (mode == ViewMode.MonthView) {
            calculateDateStates();
            setDisplayDate(move);
            MonthNavigated(this, tempDate);
            // Fired after the page swap, without suppression, so updateMonth runs inside
            // MonthChanged.
            MonthChanged(this,new MonthListenerArgs(oldMonth,tempDate));

        } else {

            YearNavigated(this, move);
        }


    }

    /**
     * Backward twin of forward: the new page goes to index 0 and index 1 is removed.
     */
    public void backward() {
        final ViewMode mode = getViewMode();


        move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

        oldMonth = move;
        if (mode == ViewMode.MonthView) {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.MONTH, -1);


        } else {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.YEAR, -1);
        }

        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        if (isSameMonth(tempDate, oldMonth))
            return;
        isMoveToDateEnabled = true;
        moveToDate(tempDate);

        if (calendarLayout.getChildCount() > 0) {
            for (int i = 0; i < calendarLayout.getChildCount(); i++) {

                String text = new SimpleDateFormat(calendarDateHeaderFormat, locale).format(tempDate.getTime());

                if (!visibleDates.contains(checkCalendar) || !headerText.getText().equals(text)) {

                    setHeaderDate();
                    View currentView = getCurrentView();
                    if (getViewMode() == ViewMode.MonthView) {
                        currentView.setBackgroundColor(monthViewSettings.getBorderColor());
                        calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
                    } else {
                        currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                        calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                    }
                    calendarLayout.addView(currentView, 0);
                    if (mSelectedDate != null)
                        checkCalendar = (Calendar) mSelectedDate.clone();


                    if (getViewMode() == ViewMode.MonthView) {
                        previousAnimationSettings();
                    } else {
                        if (minDate == null || (minDate != null && tempDate.getTime().after(minDate.getTime()))) {
                            TranslateAnimation removeAnimation = new TranslateAnimation(0, 0, 0, (int) controlHeight);
                            removeAnimation.setDuration(1000);
                            removeAnimation.setFillAfter(true);
                            calendarLayout.getChildAt(1).startAnimation(removeAnimation);
                            TranslateAnimation animate = new TranslateAnimation(0, 0, -(int) controlHeight, 0);
                            animate.setDuration(1000);
                            animate.setFillAfter(true);
                            currentView.startAnimation(animate);
                        }


                    }

                    calendarLayout.getChildAt(1).setVisibility(View.GONE);
                    calendarLayout.removeViewAt(1);
                    sfCalendar.viewScroller.customScrollPosition((int) controlWidth, 0);

                    sfCalendar.verticalScroller.customScrollPosition(0, (int) controlHeight);
                }

            }
        } else {
            if (mSelectedDate != null)
                checkCalendar = (Calendar) mSelectedDate.clone();

        }

        if (mode == ViewMode.MonthView) {
            calculateDateStates();
            setDisplayDate(move);
            MonthNavigated(this, tempDate);
            MonthChanged(this,new MonthListenerArgs(oldMonth,tempDate));

        } else {

            YearNavigated(this, move);
        }
    }

    //Previous Animation Transition
    private void previousAnimationSettings() {
        // The incoming page is currentView at index 0 and the outgoing one at index 1. Scroll
        // slides both right by one width in 500 ms. Float grows the old page to 1.5 times while
        // fading it out and grows the new one from 0.5 times while fading it in, over 1000 ms.
        // Reveal slides the old page away over the new one in 800 ms. The remaining mode slides
        // the old page and zooms the new one in.
        if (getTransitionMode() == TransitionMode.Scroll) {

            TranslateAnimation removeAnimation = new TranslateAnimation(0, (int) controlWidth, 0, 0);
            removeAnimation.setDuration(500);
            removeAnimation.setFillAfter(true);
            calendarLayout.getChildAt(1).startAnimation(removeAnimation);
            TranslateAnimation animate = new TranslateAnimation(-(int) controlWidth, 0, 0, 0);
            animate.setDuration(500);
            animate.setFillAfter(true);
            currentView.startAnimation(animate);
        } else if (getTransitionMode() == TransitionMode.Float) {
            ScaleAnimation removeAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            removeAnimation.setDuration(1000);
            removeAnimation.setFillAfter(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            AnimationSet animationSet1 = new AnimationSet(true);
            animationSet1.addAnimation(removeAnimation);
            animationSet1.addAnimation(alphaAnimation);
            animationSet1.setDuration(1000);
            animationSet1.setFillAfter(true);
            calendarLayout.getChildAt(1).startAnimation(animationSet1);


            ScaleAnimation animate = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animate.setDuration(1000);
            animate.setFillAfter(true);
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
            alphaAnimation2.setDuration(1000);
            alphaAnimation2.setFillAfter(true);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animate);
            animationSet2.addAnimation(alphaAnimation2);

            animationSet2.setDuration(1000);
            animationSet2.setFillAfter(true);
            currentView.startAnimation(animationSet2);
        } else if (getTransitionMode() == TransitionMode.Reveal) {
            TranslateAnimation removeAnimation = new TranslateAnimation(0, (int) controlWidth, 0, 0);
            removeAnimation.setDuration(800);
            removeAnimation.setFillAfter(true);
            calendarLayout.getChildAt(1).startAnimation(removeAnimation);
            // A zero translation with fill-after shows the new page in place at once.
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);

            animate.setFillAfter(true);
            currentView.startAnimation(animate);
        } else {
            TranslateAnimation removeAnimation = new TranslateAnimation(0, (int) controlWidth, 0, 0);
            removeAnimation.setDuration(1000);
            removeAnimation.setFillAfter(true);
            calendarLayout.getChildAt(1).startAnimation(removeAnimation);
            ScaleAnimation animate = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animate.setDuration(1000);
            animate.setFillAfter(true);
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
            alphaAnimation2.setDuration(1000);
            alphaAnimation2.setFillAfter(true);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animate);
            animationSet2.addAnimation(alphaAnimation2);
            animationSet2.setDuration(1000);
            animationSet2.setFillAfter(true);
            currentView.startAnimation(animationSet2);
        }
    }

    //Next Animation Transition
    private void nextAnimationSettings() {
        // Forward twin: the outgoing page is at index 0 and slides left, the new one at index 1
        // enters from the right.
        if (getTransitionMode() == TransitionMode.Scroll) {

            TranslateAnimation removeAnimation = new TranslateAnimation(0, -(int) controlWidth, 0, 0);
            removeAnimation.setDuration(500);
            removeAnimation.setFillAfter(true);
            calendarLayout.getChildAt(0).startAnimation(removeAnimation);
            TranslateAnimation animate = new TranslateAnimation((int) controlWidth, 0, 0, 0);
            animate.setDuration(500);
            animate.setFillAfter(true);
            currentView.startAnimation(animate);
        } else if (getTransitionMode() == TransitionMode.Float) {
            ScaleAnimation removeAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            removeAnimation.setDuration(1000);
            removeAnimation.setFillAfter(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            AnimationSet animationSet1 = new AnimationSet(true);
            animationSet1.addAnimation(removeAnimation);
            animationSet1.addAnimation(alphaAnimation);
            animationSet1.setDuration(1000);
            animationSet1.setFillAfter(true);
            calendarLayout.getChildAt(0).startAnimation(animationSet1);


            ScaleAnimation animate = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animate.setDuration(1000);
            animate.setFillAfter(true);
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
            alphaAnimation2.setDuration(1000);
            alphaAnimation2.setFillAfter(true);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animate);
            animationSet2.addAnimation(alphaAnimation2);

            animationSet2.setDuration(1000);
            animationSet2.setFillAfter(true);
            currentView.startAnimation(animationSet2);
        } else if (getTransitionMode() == TransitionMode.Reveal) {
            TranslateAnimation removeAnimation = new TranslateAnimation(0, -(int) controlWidth, 0, 0);
            removeAnimation.setDuration(800);
            removeAnimation.setFillAfter(true);
            calendarLayout.getChildAt(0).startAnimation(removeAnimation);
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 0);

            animate.setFillAfter(true);
            currentView.startAnimation(animate);
        } else {
            TranslateAnimation removeAnimation = new TranslateAnimation(0, -(int) controlWidth, 0, 0);
            removeAnimation.setDuration(1000);
            removeAnimation.setFillAfter(true);
            calendarLayout.getChildAt(0).startAnimation(removeAnimation);
            ScaleAnimation animate = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animate.setDuration(1000);
            animate.setFillAfter(true);
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
            alphaAnimation2.setDuration(1000);
            alphaAnimation2.setFillAfter(true);
            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(animate);
            animationSet2.addAnimation(alphaAnimation2);
            animationSet2.setDuration(1000);
            animationSet2.setFillAfter(true);
            currentView.startAnimation(animationSet2);
        }
    }


    /**
     * Day and time are ignored; only month and year are compared.
     */
    private boolean isSameMonth(Calendar date1, Calendar date2) {
        return date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH) && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);
    }

    //To move particular date to calendar view

    void moveToDate(Calendar _mdate) {
        // Null is ignored. visibleDates and monthViews are always refilled, but a page is only
        // built when the size is known, and setView adds one only to an empty calendarLayout; the
        // navigation methods add their own pages.
        if (_mdate != null) {
            Calendar mDate = (Calendar) _mdate.clone();
            int size = visibleDates.size();
            dayOfTheMonth = _mdate.get(Calendar.DATE);

            visibleDates.clear();
            monthViews.clear();
            if (getViewMode() == ViewMode.MonthView) {
                Calendar tempCurrentDate = (Calendar) mDate.clone();
                ArrayList<Calendar> tempCurrentDatesCollection = getMonthViewDates(tempCurrentDate);
                for (Calendar date : tempCurrentDatesCollection) {
                    addVisibleDate(date);
                }

            } else {
                // Year view fills twelve month grids, each starting from the 1st of its month.
                tempCurrentDate = (Calendar) new GregorianCalendar(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DATE)).clone();

                for (int i = 0; i < 12; i++) {

                    tempCurrentDate = (Calendar) new GregorianCalendar(mDate.get(Calendar.YEAR), i, 1).clone();
                    tempCurrentDatesCollection = getMonthViewDates(tempCurrentDate);
                    MonthArray monthView = new MonthArray(tempCurrentDatesCollection);
                    monthViews.add(monthView);
                    // The single visible date is index 21 of June's grid, so the middle-date logic
                    // lands in June of the target year, and stepping changes only the year.
                    if (i == 5) {
                        addVisibleDate(tempCurrentDatesCollection.get(tempCurrentDatesCollection.size() / 2));
                    }
                }
            }

            // A controlHeight above 10 means onSizeChanged has run.
            if (visibleDates.size() > 0 && controlHeight > 10) {
                setView();
            }
        }
    }

    /**
     * Turns on past-date blocking for taps and range drags, then rebuilds the page.
     */
    public void AddDatesInPast() {
        isDisablePast = true;
        refresh();
    }

    void RemoveDatesInPast() {
        isDisablePast = false;
        refreshCalendar();
    }

    //Update the view according to recent changes
    private void updateView() {


        // The anchor is displayDate, then the selected date, then the middle visible date, clamped
        // to the bounds. A month grid is built whatever the view mode.
        Calendar move;


        if (getDisplayDate() != null)
            move = (Calendar) getDisplayDate().clone();
        else if (getSelectedDate() != null)
            move = (Calendar) getSelectedDate().clone();
        else
            move = (Calendar) visibleDates.get(visibleDates.size() / 2).clone();

        Calendar tempDate = dateWithinRange((Calendar) move.clone());

        dayOfTheMonth = dateWithinRange((Calendar) move.clone()).get(Calendar.DATE);
        visibleDates.clear();
        previousVisibleDates.clear();
        nextVisibleDates.clear();

        Calendar tempCurrentDate = (Calendar) tempDate.clone();
        ArrayList<Calendar> tempCurrentDatesCollection = getMonthViewDates(tempCurrentDate);
        for (Calendar date : tempCurrentDatesCollection) {
            addVisibleDate(date);
        }

        // All pages are removed and setHeaderDate runs before the single page is added back.
        calendarLayout.removeAllViews();
        setHeaderDate();

        // The cached page is reused unless it was cleared or the size changed.
        if (shownView == null || isSizeChanged) {
            shownView = getCurrentView();

            if (isSizeChanged)
                isSizeChanged = false;
        }

        View currentView = shownView;
        if (getViewMode() == ViewMode.MonthView) {
            currentView.setBackgroundColor(monthViewSettings.getBorderColor());
            calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
        } else {
            currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
            calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
        }
        calendarLayout.addView(currentView);

    }

    /**
     * Only acts on an empty calendarLayout, so it builds the first page after init or a mode
     * change and leaves pages added during navigation alone.
     */
    private void setView() {

        if(calendarLayout.getChildCount() < 1)
        {
            calendarLayout.removeAllViews();

            setHeaderDate();

            if (shownView == null || isSizeChanged) {
                shownView = getCurrentView();

                if (isSizeChanged)
                    isSizeChanged = false;
            }



            if (getViewMode() == ViewMode.MonthView) {
                currentView.setBackgroundColor(monthViewSettings.getBorderColor());
                calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
            } else {
                currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
            }
            // The cached page may still belong to an old layout; an Android view with a parent
            // cannot be added elsewhere.
            if(shownView.getParent()!=null) {
                ViewGroup parent = (ViewGroup) shownView.getParent();
                parent.removeView(shownView);
            }

            calendarLayout.addView(shownView);
            calculateDateStates();
            // Touch listeners are installed here, after the page exists, because they use the
            // current controlWidth.
            calendarInteractions();
        }


    }


    /**
     * A page is created only when sizes are known and a rebuild was requested. Header layout and
     * selection highlights are always updated, so init must have created headerText before this is
     * called.
     */
    public void updateCalendar() {


        if (visibleDates.size() > 0 && controlHeight > 10) {
            if (shownView == null || isSizeChanged) {
                updateView();
            }
        }
        headerTextSizeChanged();
        headerText.refreshDrawableState();
        assignSelectedDate();
    }


    /**
     * For each multiple-selection date visible on the page, locates its cell through
     * getCalendarIndex with the cell's left edge and bottom edge, then asks the renderer to
     * unselect that index.
     */
    private void CalculateCellIndex() {
        if (currentView != null && currentView.monthCellSelectionLayout != null) {
            currentView.monthCellSelectionLayout.removeAllViews();
            for (int i = 0; i < selectedDates.size(); i++) {
                Calendar sCalendar = selectedDates.get(i);

                String s = new SimpleDateFormat("dd/MM/yyyy").format(sCalendar.getTime());
                for (int j = 0; j < visibleDates.size(); j++) {

                    String s1 = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(j).getTime());

                    if (s.equalsIgnoreCase(s1)) {

                        float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / currentView.rowCount);
                        float startX = (float) ((controlWidth / 7) * (j % 7));
                        float endX = (float) ((controlWidth / 7) * ((j % 7) + 1));
                        float startY = (float) (cellHeight * (j / 7));
                        float endY = (float) (cellHeight * ((j / 7) + 1));

                        currentView.getCalendarIndex(startX, endY);
                        currentView.UnSelectDates(currentView.calendarIndex);

                    }
                }
            }

        }

    }

    /**
     * Clears the selection overlay and redraws each entry of selectedDates that shows on the page:
     * a rectangle outside multiple selection, otherwise the renderer's SelectDates on the located
     * index.
     */
    private void calculateDateStates() {
        String s, s1;
        if (currentView != null && currentView.monthCellSelectionLayout != null) {
            currentView.monthCellSelectionLayout.removeAllViews();

            for (int i = 0; i < selectedDates.size(); i++) {
                Calendar sCalendar = selectedDates.get(i);

                s = new SimpleDateFormat("dd/MM/yyyy").format(sCalendar.getTime());
                for (int j = 0; j < visibleDates.size(); j++) {

                    s1 = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(j).getTime());

                    if (s.equalsIgnoreCase(s1)) {

                        float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / currentView.rowCount);
                        float startX = (float) ((controlWidth / 7) * (j % 7));
                        float endX = (float) ((controlWidth / 7) * ((j % 7) + 1));
                        float startY = (float) (cellHeight * (j / 7));
                        float endY = (float) (cellHeight * ((j / 7) + 1));
                        if (sfCalendar.getSelectionMode() != SelectionMode.MultiSelection) {
                            currentView.RetainMonthSelectionRectangle(startX, startY, endX, endY, j);
                        } else {
                            currentView.getCalendarIndex(startX, endY);
                            currentView.SelectDates(currentView.calendarIndex);
                        }

                    }
                }



            }
        }
    }


    /**
     * Central highlight refresh. It runs only when a page exists and either a single date is
     * selected or the mode is multiple selection. A single date on a blackout day and an empty
     * multiple selection draw nothing.
     */
    void assignSelectedDate() {
        int j;
        String s, s1;
        boolean needNotSelect = false;
        if (currentView != null && (getSelectedDate() != null || selectionMode == SelectionMode.MultiSelection)) {
            if (currentView.monthCellSelectionLayout != null)
                currentView.monthCellSelectionLayout.removeAllViews();
            getSelectedDate();
            String s2 = getSelectedDate() == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(getSelectedDate().getTime());
            // Builds each blackout day's text from its Date fields, year + 1900 and month + 1,
            // zero-padded, to match the dd/MM/yyyy form of the selected date.
            for (j = 0; j < getBlackoutDates().size(); j++) {
                String yr = String.valueOf(sfCalendar.getBlackoutDates().get(j).getYear() + 1900);
                String mn = String.valueOf(sfCalendar.getBlackoutDates().get(j).getMonth() + 1);
                String dt = String.valueOf(sfCalendar.getBlackoutDates().get(j).getDate());
                if (dt.length() == 1) {
                    dt = "0" + dt;
                }

                if (mn.length() == 1) {
                    mn = "0" + mn;
                }
                s = dt + "/" + mn + "/" + yr;
                if (s2.equalsIgnoreCase(s)) {
                    needNotSelect = true;
                }
            }

            if (selectionMode == SelectionMode.MultiSelection && selectedDates.size() <= 0)
            {
                needNotSelect=true;
            }

            if (!needNotSelect) {

                if (selectionMode == SelectionMode.MultiSelection) {
                    for (int i = 0; i < selectedDates.size(); i++) {
                        s = new SimpleDateFormat("dd/MM/yyyy").format(selectedDates.get(i).getTime());
                        for (j = 0; j < visibleDates.size(); j++) {

                            s1 = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(j).getTime());

                            if (s.equalsIgnoreCase(s1)) {

                                float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / currentView.rowCount);
                                float startX = (float) ((controlWidth / 7) * (j % 7));
                                float endX = (float) ((controlWidth / 7) * ((j % 7) + 1));
                                float startY = (float) (cellHeight * (j / 7));
                                float endY = (float) (cellHeight * ((j / 7) + 1));
                                if (sfCalendar.getSelectionMode() != SelectionMode.MultiSelection) {
                                    currentView.RetainMonthSelectionRectangle(startX, startY, endX, endY, j);
                                } else {
                                    currentView.getCalendarIndex(startX, endY);
                                    currentView.SelectDates(currentView.calendarIndex);
                                }

                            }
                        }


                    }
                }

                // The single date gets a rectangle only when it shows on the page; a date outside
                // the 42 visible days is skipped.
                if ((selectionMode == SelectionMode.SingleSelection && mSelectedDate != null)) {
                    s = new SimpleDateFormat("dd/MM/yyyy").format(mSelectedDate.getTime());
                    for (j = 0; j < visibleDates.size(); j++) {

                        s1 = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(j).getTime());

                        if (s.equalsIgnoreCase(s1)) {

                            float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / currentView.rowCount);
                            float startX = (float) ((controlWidth / 7) * (j % 7));
                            float endX = (float) ((controlWidth / 7) * ((j % 7) + 1));
                            float startY = (float) (cellHeight * (j / 7));
                            float endY = (float) (cellHeight * ((j / 7) + 1));

                            currentView.RetainMonthSelectionRectangle(startX, startY, endX, endY, j);
                        }
                    }
                }

            }
        }
            else if(getSelectedDate() == null && removedDatesCollection.size() > 0 && removedDatesCollection.get(0) != null && getToggleDaySelection() && getSelectionMode() == SelectionMode.SingleSelection && currentView !=null)
            {
                // After a toggle-off, the removed date's cell is passed to
                // RetainMonthSelectionRectangle so the renderer can update that cell.
                String s3 = new SimpleDateFormat("dd/MM/yyyy").format(removedDatesCollection.get(0).getTime());
                for (int j3 = 0; j3 < visibleDates.size(); j3++) {

                    String s4 = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(j3).getTime());

                    if (s3.equalsIgnoreCase(s4)) {

                        float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / currentView.rowCount);
                        float startX = (float) ((controlWidth / 7) * (j3 % 7));
                        float endX = (float) ((controlWidth / 7) * ((j3 % 7) + 1));
                        float startY = (float) (cellHeight * (j3 / 7));
                        float endY = (float) (cellHeight * ((j3 / 7) + 1));

                        currentView.RetainMonthSelectionRectangle(startX, startY, endX, endY, j3);
                    }
                }
            }
        }



    /**
     * Forward step at the start of a Scroll-mode swipe. The new page is added beside the old one
     * without animation and the header is left unchanged; ACTION_UP later keeps or reverts the
     * step once the scroller has settled.
     */
    protected void swipeGestureToNext() {
        final ViewMode mode = getViewMode();

        move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();
        oldMonth = move;
        if (mode == ViewMode.MonthView) {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.MONTH, 1);

        } else {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.YEAR, 1);
        }

        isMoveToDateEnabled = true;
        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        if (isSameMonth(tempDate, oldMonth))
            return;
        moveToDate(tempDate);
        newMonth = tempDate;
        setDisplayDate(newMonth);
        isMonthChangedEventFired = true;
        MonthChanged(this, new MonthListenerArgs(oldMonth, newMonth));
        isMonthChangedEventFired = false;
        updateMonth(new MonthListenerArgs(oldMonth, newMonth));

        if (calendarLayout.getChildCount() > 0) {
            for (int i = 0; i < calendarLayout.getChildCount(); i++) {
                String text = new SimpleDateFormat(calendarDateHeaderFormat, locale).format(tempDate.getTime());
                // Only one extra page is added, so at most two pages exist during a drag.
                if (calendarLayout.getChildCount() <= 1 && !headerText.getText().equals(text)) {
                    View currentView = getCurrentView();
                    if (getViewMode() == ViewMode.MonthView) {
                        currentView.setBackgroundColor(monthViewSettings.getBorderColor());
                        calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
                    } else {
                        currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                        calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                    }
                    calendarLayout.addView(currentView);

                    if (mSelectedDate != null)
                        checkCalendar = (Calendar) mSelectedDate.clone();
                }

            }
        } else {
            if (mSelectedDate != null)
                checkCalendar = (Calendar) mSelectedDate.clone();

        }
        if (mode == ViewMode.MonthView) {
            calculateDateStates();
            MonthNavigated(this, tempDate);
        } else {

            YearNavigated(this, move);
        }
    }

    /**
     * Backward step at the start of a Scroll-mode swipe; the new page goes to index 0 and the old
     * one stays at index 1.
     */
    protected void swipeGestureToPrevious() {
        final ViewMode mode = getViewMode();

        move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();
        oldMonth = move;
        if (mode == ViewMode.MonthView) {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.MONTH, -1);


        } else {
            move = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();

            move.add(Calendar.YEAR, -1);
        }


        Calendar tempDate = dateWithinRange((Calendar) move.clone());
        if (isSameMonth(tempDate, oldMonth))
            return;
        isMoveToDateEnabled = true;
        moveToDate(tempDate);
        newMonth = tempDate;
        setDisplayDate(newMonth);
        isMonthChangedEventFired = true;
        MonthChanged(this, new MonthListenerArgs(oldMonth, newMonth));
        isMonthChangedEventFired = false;
        updateMonth(new MonthListenerArgs(oldMonth, newMonth));


        if (calendarLayout.getChildCount() > 0) {
            for (int i = 0; i < calendarLayout.getChildCount(); i++) {
                String text = new SimpleDateFormat(calendarDateHeaderFormat, locale).format(tempDate.getTime());
                if (calendarLayout.getChildCount() <= 1 && !headerText.getText().equals(text)) {
                    View currentView = getCurrentView();
                    if (getViewMode() == ViewMode.MonthView) {
                        currentView.setBackgroundColor(monthViewSettings.getBorderColor());
                        calendarLayout.setBackgroundColor(monthViewSettings.getBorderColor());
                    } else {
                        currentView.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                        calendarLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());
                    }


                    calendarLayout.addView(currentView, 0);

                    if (mSelectedDate != null)
                        checkCalendar = (Calendar) mSelectedDate.clone();


                    // Scrolling by one control width keeps the old page, now second, in view while
                    // the drag begins.
                    sfCalendar.viewScroller.customScrollPosition((int) controlWidth, 0);

                    sfCalendar.verticalScroller.customScrollPosition(0, (int) controlHeight);
                }
            }
        } else {
            if (mSelectedDate != null)
                checkCalendar = (Calendar) mSelectedDate.clone();

        }
        if (mode == ViewMode.MonthView) {
            calculateDateStates();
            MonthNavigated(this, tempDate);
        } else {

            YearNavigated(this, move);
        }


    }

/* Tap and touch events
    happens here */

    void onLongPress() {


        // Month view only. It reports the cell under the touch-down point if the finger is still
        // down and the gesture has not navigated.
        if (getViewMode() == ViewMode.MonthView) {
            calendar = this;
            isLongPressingFired = true;


            // The posted callback is never cancelled on ACTION_UP, so this check is what stops a
            // late long press.
            if (!calendar.isTouchUp) {
                int cellIndex = currentView.getCalendarIndex(x1, y1);

                if (cellIndex >= 0) {
                    Calendar date = visibleDates.get(cellIndex);

                    if (!calendar.isMovedMonthView) {
                        MonthCellHolding(this, date);
                    }
                }
            }
        }

    }

    /**
     * Installs the touch handling for both scrollers. The vertical one serves year view and the
     * horizontal one serves month view. Both listeners return false so the scroller still receives
     * and handles the events itself.
     */
    private void calendarInteractions() {

        // One column: a width of 700 gives 100 pixels.
        swipeDistance = (int) (controlWidth / 7);
        // Density-scaled constant: 500 at density 1, 1500 at density 3.
        velocityFactor = (int) (500 * getResources().getDisplayMetrics().density);
        verticalScroller.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // computeCurrentVelocity(1000) gives pixels per second for the dominance checks
                // below.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);

                velocityTracker.computeCurrentVelocity(1000);

                switch (event.getAction()) {


                    case MotionEvent.ACTION_DOWN:

                                    /*// To highlight the year month region in year view //*/

                        if (sfCalendar.getSelectionMode() == SelectionMode.RangeSelection) {
                            // The range just made becomes the removed set for the next range
                            // event.
                            removedDatesCollection.clear();
                            for (int i = 0; i < addedDatesCollection.size(); i++) {
                                removedDatesCollection.add(addedDatesCollection.get(i));
                            }

                            addedDatesCollection.clear();
                        }
                        isMoved = false;

                        x1 = event.getX();
                        y1 = event.getY();

                        down = System.currentTimeMillis();

                        isTouchUp = false;
                        isMovedMonthView = false;
                        motionEvent = event;

                        handler.removeCallbacks(handlerRunnable);

                        // Any earlier pending callback is removed first, so only one long-press
                        // check is ever queued.
                        handler.postDelayed(handlerRunnable, 1000);

                        int orientation = context.getResources().getConfiguration().orientation;

                        context.getResources().getConfiguration();
                        // Year tiles form 4 rows of 3 in portrait and 3 rows of 4 in landscape.
                        // With controlWidth 600 in portrait, x = 450 is column 2, and a touch in
                        // the second row then gives month 6.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                            float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / 4);
                            for (int i = 0; i < 4; i++) {
                                float startY = cellHeight * i;
                                float endY = cellHeight * (i + 1);
                                if ((y1 >= startY && y1 <= endY)) {
                                    selectedRow = i;
                                }

                            }
                            for (int i = 0; i < 3; i++) {
                                float startX = (float) ((sfCalendar.controlWidth / 3) * i);
                                float endX = (float) ((sfCalendar.controlWidth / 3) * (i + 1));
                                if ((x1 >= startX && x1 <= endX)) {
                                    selectedColumn = i;
                                }
                            }

                            if (selectedRow == 0) {
                                if (selectedColumn == 0) {
                                    touchedMonth = 1;
                                } else if (selectedColumn == 1) {
                                    touchedMonth = 2;
                                } else if (selectedColumn == 2) {
                                    touchedMonth = 3;
                                }

                            } else if (selectedRow == 1) {
                                if (selectedColumn == 0) {
                                    touchedMonth = 4;
                                } else if (selectedColumn == 1) {
                                    touchedMonth = 5;
                                } else if (selectedColumn == 2) {
                                    touchedMonth = 6;
                                }

                            } else if (selectedRow == 2) {
                                if (selectedColumn == 0) {
                                    touchedMonth = 7;
                                } else if (selectedColumn == 1) {
                                    touchedMonth = 8;
                                } else if (selectedColumn == 2) {
                                    touchedMonth = 9;
                                }

                            } else if (selectedRow == 3) {
                                if (selectedColumn == 0) {
                                    touchedMonth = 10;
                                } else if (selectedColumn == 1) {
                                    touchedMonth = 11;
                                } else if (selectedColumn == 2) {
                                    touchedMonth = 12;
                                }

                            }
                        } else {

                            // Landscape uses the same numbering with four columns: row 1, column 0
                            // is month 5.
                            float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / 3);
                            for (int i = 0; i < 3; i++) {
                                float startY = cellHeight * i;
                                float endY = cellHeight * (i + 1);
                                if ((y1 >= startY && y1 <= endY)) {
                                    selectedRow = i;
                                }

                            }
                            for (int i = 0; i < 4; i++) {
                                float startX = (float) ((sfCalendar.controlWidth / 4) * i);
                                float endX = (float) ((sfCalendar.controlWidth / 4) * (i + 1));
                                if ((x1 >= startX && x1 <= endX)) {
                                    selectedColumn = i;
                                }
                            }

                            if (selectedRow == 0) {
                                if (selectedColumn == 0) {
                                    touchedMonth = 1;
                                } else if (selectedColumn == 1) {
                                    touchedMonth = 2;
                                } else if (selectedColumn == 2) {
                                    touchedMonth = 3;
                                } else if (selectedColumn == 3) {
                                    touchedMonth = 4;
                                }

                            } else if (selectedRow == 1) {
                                if (selectedColumn == 0) {
                                    touchedMonth = 5;
                                } else if (selectedColumn == 1) {
                                    touchedMonth = 6;
                                } else if (selectedColumn == 2) {
                                    touchedMonth = 7;
                                } else if (selectedColumn == 3) {
                                    touchedMonth = 8;
                                }

                            } else if (selectedRow == 2) {
                                if (selectedColumn == 0) {
                                    touchedMonth = 9;
                                } else if (selectedColumn == 1) {
                                    touchedMonth = 10;
                                } else if (selectedColumn == 2) {
                                    touchedMonth = 11;
                                } else if (selectedColumn == 3) {
                                    touchedMonth = 12;
                                }
                            }

                        }
                        // The pressed tile is highlighted only when the page's first child is the
                        // year layout.
                        if (currentView.getChildAt(0) instanceof LinearLayout) {
                            LinearLayout completeYear = (LinearLayout) currentView.getChildAt(0);

                            GridLayout grid = (GridLayout) completeYear.getChildAt(0);
                            MonthView monthView = (MonthView) grid.getChildAt(touchedMonth - 1);
                            monthView.mainLayout.setBackgroundColor(sfCalendar.getYearViewSettings().getSelectionPressedbackground());
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        up = System.currentTimeMillis();
                        isTouchUp = true;

                        // A moved gesture in year view is finished or reverted here, before the
                        // tap handling below.
                        if (isMoved) {

                            x2 = event.getY();


                            verticalScroller.startScrollerTask();

                            isSwiping = false;



                            if (isNextSwipe) {

                                        // A forward swipe is kept when the scroll passed a quarter
                                        // of the height in Scroll mode, or when the scroller sits
                                        // at 0. The new lower page slides up into place and the
                                        // old one leaves upward.
                                        if ((getTransitionMode() == TransitionMode.Scroll && verticalScroller.getScrollY() > (controlHeight / 4)) || (verticalScroller.getScrollY() == 0)) {

                                            if (calendarLayout != null && calendarLayout.getChildCount() == 2) {
                                                setHeaderDate();
                                                TranslateAnimation animate = new TranslateAnimation(0, 0, (float) ((int) controlHeight - getHeaderHeight() - verticalScroller.getScrollY()), 0);
                                                animate.setDuration(400);
                                                animate.setFillAfter(true);
                                                calendarLayout.getChildAt(1).startAnimation(animate);
                                                TranslateAnimation removeAnimation = new TranslateAnimation(0, 0, -verticalScroller.getScrollY(), (float) ((int) -controlHeight + getHeaderHeight()));
                                                removeAnimation.setDuration(400);
                                                removeAnimation.setFillAfter(true);
                                                removeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        calendarLayout.getChildAt(0).setY(0);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });

                                                calendarLayout.getChildAt(0).startAnimation(removeAnimation);

                                                calendarLayout.getChildAt(0).setVisibility(View.GONE);
                                                calendarLayout.removeViewAt(0);

                                            }

                                            isNextSwipe = false;
                                        } else {

                                            // Otherwise the swipe is reverted: both pages slide
                                            // back, and halfAnimatedNext undoes the step once the
                                            // animation ends.
                                            if (calendarLayout != null && calendarLayout.getChildCount() == 2) {
                                                int scrollAddPosition = verticalScroller.getScrollY();
                                                int scrollRemovePosition = verticalScroller.getScrollY();
                                                int scrollRemoveEndPosition = 0;
                                                if (scrollAddPosition == 0) {
                                                    scrollAddPosition = (int) ((int) controlHeight - getHeaderHeight());
                                                    scrollRemoveEndPosition = (int) ((int) controlHeight - getHeaderHeight());
                                                }
                                                TranslateAnimation animate = new TranslateAnimation(0, 0, -scrollAddPosition, 0);
                                                animate.setDuration(300);
                                                animate.setFillAfter(true);
                                                calendarLayout.getChildAt(0).startAnimation(animate);
                                                TranslateAnimation removeAnimation = new TranslateAnimation(0, 0, -scrollRemovePosition, scrollRemoveEndPosition);
                                                removeAnimation.setDuration(300);
                                                removeAnimation.setFillAfter(true);
                                                removeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        calendarLayout.getChildAt(0).setY(0);
                                                        halfAnimatedNext();
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                calendarLayout.getChildAt(1).startAnimation(removeAnimation);
                                                calendarLayout.getChildAt(1).setVisibility(View.GONE);
                                                calendarLayout.removeViewAt(1);


                                            }
                                        }
                                isNextSwipe = false;

                            }

                            if (isPreviousSwipe) {
                                        // A backward swipe is kept when, in Scroll mode, the
                                        // scroll is more than a quarter height from the bottom;
                                        // other transition modes always revert here.
                                        if (getTransitionMode() == TransitionMode.Scroll && (verticalScroller.getScrollY()) < (verticalScroller.getHeight() - controlHeight / 4)) {

                                            if (calendarLayout != null && calendarLayout.getChildCount() == 2) {
                                                setHeaderDate();
                                                int scrollAddPosition = verticalScroller.getScrollY();
                                                int scrollRemovePosition = verticalScroller.getScrollY();
                                                int scrollRemoveEndPosition = 0;
                                                if (scrollAddPosition == 0) {
                                                    scrollAddPosition = (int) ((int) controlHeight - getHeaderHeight());
                                                    scrollRemoveEndPosition = (int) ((int) controlHeight - getHeaderHeight());
                                                }

                                                TranslateAnimation animate = new TranslateAnimation(0, 0, -scrollAddPosition, 0);
                                                animate.setDuration(400);
                                                animate.setFillAfter(true);
                                                calendarLayout.getChildAt(0).startAnimation(animate);
                                                TranslateAnimation removeAnimation = new TranslateAnimation(0, 0, -scrollRemovePosition, scrollRemoveEndPosition);
                                                removeAnimation.setDuration(400);
                                                removeAnimation.setFillAfter(true);
                                                removeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        calendarLayout.getChildAt(0).setY(0);

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                calendarLayout.getChildAt(1).startAnimation(removeAnimation);
                                                calendarLayout.getChildAt(1).setVisibility(View.GONE);
                                                calendarLayout.removeViewAt(1);

                                            }
                                            isPreviousSwipe = false;

                                        } else {
                                            // Reverts a backward swipe: the old page slides back
                                            // and halfAnimatedPrevious undoes the step when the
                                            // animation ends.
                                            if (calendarLayout != null && calendarLayout.getChildCount() == 2) {

                                                TranslateAnimation animate = new TranslateAnimation(0, 0, (int) controlHeight - verticalScroller.getScrollY(), 0);
                                                animate.setDuration(300);
                                                animate.setFillAfter(true);
                                                calendarLayout.getChildAt(1).startAnimation(animate);
                                                TranslateAnimation removeAnimation = new TranslateAnimation(0, 0, -verticalScroller.getScrollY(), (int) -controlHeight);
                                                removeAnimation.setDuration(300);
                                                removeAnimation.setFillAfter(true);
                                                removeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        calendarLayout.getChildAt(0).setY(0);
                                                        halfAnimatedPrevious();
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                calendarLayout.getChildAt(0).startAnimation(removeAnimation);
                                                calendarLayout.getChildAt(0).setVisibility(View.GONE);
                                                calendarLayout.removeViewAt(0);
                                            }
                                        }
                                isPreviousSwipe = false;

                            }

                        }

                        selectedRect_x = event.getX();
                        selectedRect_y = event.getY();

                        // A tap opens the touched month. In year view the header holds the
                        // four-digit year, which is parsed back into a number.
                        if (!isMoved) {

                            Calendar tempCal = Calendar.getInstance();
                                tempCal.set(Integer.parseInt(String.valueOf(headerText.getText())),
                                                touchedMonth - 1, 1);
                            SetMonthSelection(tempCal);
                        }

                        break;


                    case MotionEvent.ACTION_MOVE:

                        x2 = event.getX();
                        y2 = event.getY();
                        dx = x2 - x1;
                        dy = y2 - y1;


                        // A drag navigates only when vertical speed dominates, and only once per
                        // gesture.
                        if (navigationEnable && Math.abs(velocityTracker.getYVelocity()) > Math.abs(velocityTracker.getXVelocity())) {

                            if (!isSwiping) {
                                velocityValue = velocityTracker.getYVelocity();

                                // A downward drag longer than swipeDistance goes to the previous
                                // year. Scroll mode starts the page move and leaves the finish to
                                // ACTION_UP; the other modes animate at once.
                                if (velocityTracker.getYVelocity() > 0 && (y2 - y1) > swipeDistance) {

                                    if (getTransitionMode() == TransitionMode.Scroll) {
                                        swipeGestureToPrevious();
                                        isMovedMonthView = true;

                                    } else {
                                        previous();
                                        isMovedMonthView = true;
                                    }
                                    isMoved = true;
                                    isNextSwipe = false;
                                    isPreviousSwipe = true;
                                    isSwiping = true;
                                } else if ((y1 - y2) > swipeDistance) {

                                    if (getTransitionMode() == TransitionMode.Scroll) {
                                        swipeGestureToNext();
                                        isMovedMonthView = true;

                                    } else {
                                        next();
                                        isMovedMonthView = true;
                                    }
                                    isMoved = true;
                                    isNextSwipe = true;
                                    isPreviousSwipe = false;
                                    isSwiping = true;
                                }
                            }

                        }
                        break;

                }
                // Returning false lets the scroller handle the event as well.
                return false;
            }
        });


        // Month view touch handling: swipes change the month, taps select a cell, and in range
        // mode a drag from touch down to touch up selects a range.
        viewScroller.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);

                velocityTracker.computeCurrentVelocity(1000);
                switch (event.getAction()) {


                    case MotionEvent.ACTION_DOWN:


                        // The range just made becomes the removed set for the next range event.
                        if (sfCalendar.getSelectionMode() == SelectionMode.RangeSelection) {
                            removedDatesCollection.clear();

                            for (int i = 0; i < addedDatesCollection.size(); i++) {
                                removedDatesCollection.add(addedDatesCollection.get(i));
                            }
                            addedDatesCollection.clear();
                        }


                        isTapped = false;
                        isMoved = false;

                        x1 = event.getX();


                        y1 = event.getY();

                        down = System.currentTimeMillis();


                        isTouchUp = false;
                        isMovedMonthView = false;
                        motionEvent = event;

                        handler.removeCallbacks(handlerRunnable);
                        handler.postDelayed(handlerRunnable, 1000);

                        selectedRect_x = event.getX();
                        selectedRect_y = event.getY();

                        // The range starts at the cell under the touch-down point; a negative
                        // index means outside the grid.
                        if (sfCalendar.getSelectionMode() == SelectionMode.RangeSelection) {
                            rangeStartIndex = currentView.getCalendarIndex(selectedRect_x, selectedRect_y);
                        }

                        // falls through to handle the move check as well
                    case MotionEvent.ACTION_MOVE:


                        // Range drags do not navigate. When touch down falls through to here, x2
                        // equals x1, so no swipe can trigger.
                        if (getSelectionMode() != SelectionMode.RangeSelection) {


                            x2 = event.getX();
                            y2 = event.getY();
                            dx = x2 - x1;
                            dy = y2 - y1;

                            // Horizontal speed must dominate. A right drag of half a column goes
                            // back and a left drag of a column less 20 pixels goes forward: with
                            // controlWidth 700 that is 50 and 80 pixels.
                            if (navigationEnable && Math.abs(velocityTracker.getXVelocity()) > Math.abs(velocityTracker.getYVelocity())&&!isSwiping) {


                                velocityValue = velocityTracker.getXVelocity();
                                if (velocityTracker.getXVelocity() > 0 && (x2 - x1) > swipeDistance/2) {


                                    if (getTransitionMode() == TransitionMode.Scroll) {
                                        isMovedMonthView = true;
                                        swipeGestureToPrevious();

                                    } else {
                                        isMovedMonthView = true;
                                        previous();
                                    }
                                    isMoved = true;


                                    isNextSwipe = false;
                                    isPreviousSwipe = true;
                                    isSwiping = true;

                                } else if ((x1 - x2) > (swipeDistance - 20)) {

                                    if (getTransitionMode() == TransitionMode.Scroll) {
                                        isMovedMonthView = true;
                                        swipeGestureToNext();

                                    } else {
                                        isMovedMonthView = true;
                                        next();
                                    }

                                    isMoved = true;
                                    isNextSwipe = true;
                                    isPreviousSwipe = false;
                                    isSwiping = true;

                                }


                            }
                        }
                        break;


                    case MotionEvent.ACTION_UP:

                        up = System.currentTimeMillis();
                        isTouchUp = true;
                        // A moved gesture blocks a long press that fires later.
                        isMovedMonthView = isMoved;

                        if (isMoved) {

                            x2 = event.getX();


                            viewScroller.startScrollerTask();

                            isSwiping = false;



                            if (isNextSwipe) {

                                        // A forward swipe is kept when the scroll passed a third
                                        // of the width, 233 pixels at width 700, or when the
                                        // scroller is at 0 and the drag exceeded swipeDistance;
                                        // otherwise it is reverted through halfAnimatedNext.
                                        if (getTransitionMode() == TransitionMode.Scroll && (viewScroller.getScrollX() > (controlWidth / 3) || (viewScroller.getScrollX() == 0 && x1 - x2 > swipeDistance))) {

                                            if (calendarLayout != null && calendarLayout.getChildCount() == 2) {
                                                setHeaderDate();
                                                TranslateAnimation animate = new TranslateAnimation((int) controlWidth - viewScroller.getScrollX(), 0, 0, 0);
                                                animate.setDuration(400);
                                                animate.setFillAfter(true);
                                                calendarLayout.getChildAt(1).startAnimation(animate);
                                                TranslateAnimation removeAnimation = new TranslateAnimation(-viewScroller.getScrollX(), (int) -controlWidth, 0, 0);
                                                removeAnimation.setDuration(400);
                                                removeAnimation.setFillAfter(true);
                                                removeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        calendarLayout.getChildAt(0).setX(0);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                calendarLayout.getChildAt(0).startAnimation(removeAnimation);

                                                calendarLayout.getChildAt(0).setVisibility(View.GONE);
                                                calendarLayout.removeViewAt(0);

                                                assignSelectedDate();
                                            }

                                            isNextSwipe = false;
                                        } else {
                                            // When the scroller is at 0 the animations use a full
                                            // control width so the pages still slide back visibly.
                                            if (calendarLayout != null && calendarLayout.getChildCount() == 2) {

                                                int scrollAddPosition = viewScroller.getScrollX();
                                                int scrollRemovePosition = viewScroller.getScrollX();
                                                int scrollRemoveEndPosition = 0;
                                                if (scrollAddPosition == 0) {
                                                    scrollAddPosition = (int) controlWidth;
                                                    scrollRemoveEndPosition = (int) controlWidth;
                                                }
                                                TranslateAnimation animate = new TranslateAnimation(-scrollAddPosition, 0, 0, 0);
                                                animate.setDuration(300);
                                                animate.setFillAfter(true);
                                                calendarLayout.getChildAt(0).startAnimation(animate);
                                                TranslateAnimation removeAnimation = new TranslateAnimation(-scrollRemovePosition, scrollRemoveEndPosition, 0, 0);
                                                removeAnimation.setDuration(300);
                                                removeAnimation.setFillAfter(true);
                                                removeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        calendarLayout.getChildAt(0).setX(0);
                                                        halfAnimatedNext();
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                calendarLayout.getChildAt(1).startAnimation(removeAnimation);
                                                calendarLayout.getChildAt(1).setVisibility(View.GONE);
                                                calendarLayout.removeViewAt(1);
                                            }
                                        }
                                isNextSwipe = false;

                            }
                            if (isPreviousSwipe) {
                                        // A backward swipe is kept when, in Scroll mode, the
                                        // scroll is more than a third of the width from its end;
                                        // other transition modes always revert.
                                        if (getTransitionMode() == TransitionMode.Scroll && viewScroller.getScrollX() < viewScroller.getWidth() - controlWidth / 3) {

                                            if (calendarLayout != null && calendarLayout.getChildCount() == 2) {
                                                setHeaderDate();
                                                int scrollAddPosition = viewScroller.getScrollX();
                                                int scrollRemovePosition = viewScroller.getScrollX();
                                                int scrollRemoveEndPosition = 0;
                                                if (scrollAddPosition == 0) {
                                                    scrollAddPosition = (int) controlWidth;
                                                    scrollRemoveEndPosition = (int) controlWidth;
                                                }

                                                TranslateAnimation animate = new TranslateAnimation(-scrollAddPosition, 0, 0, 0);
                                                animate.setDuration(400);
                                                animate.setFillAfter(true);
                                                calendarLayout.getChildAt(0).startAnimation(animate);
                                                TranslateAnimation removeAnimation = new TranslateAnimation(-scrollRemovePosition, scrollRemoveEndPosition, 0, 0);
                                                removeAnimation.setDuration(400);
                                                removeAnimation.setFillAfter(true);
                                                removeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        calendarLayout.getChildAt(0).setX(0);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                calendarLayout.getChildAt(1).startAnimation(removeAnimation);
                                                calendarLayout.getChildAt(1).setVisibility(View.GONE);
                                                calendarLayout.removeViewAt(1);
                                                assignSelectedDate();
                                            }

                                            isPreviousSwipe = false;

                                        } else {
                                            // Reverts a backward swipe, calling
                                            // halfAnimatedPrevious once the outgoing animation
                                            // ends.
                                            if (calendarLayout != null && calendarLayout.getChildCount() == 2) {

                                                TranslateAnimation animate = new TranslateAnimation((int) controlWidth - viewScroller.getScrollX(), 0, 0, 0);
                                                animate.setDuration(300);
                                                animate.setFillAfter(true);
                                                calendarLayout.getChildAt(1).startAnimation(animate);
                                                TranslateAnimation removeAnimation = new TranslateAnimation(-viewScroller.getScrollX(), (int) -controlWidth, 0, 0);
                                                removeAnimation.setDuration(300);
                                                removeAnimation.setFillAfter(true);
                                                removeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        calendarLayout.getChildAt(0).setX(0);
                                                        halfAnimatedPrevious();
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                calendarLayout.getChildAt(0).startAnimation(removeAnimation);
                                                calendarLayout.getChildAt(0).setVisibility(View.GONE);
                                                calendarLayout.removeViewAt(0);
                                            }
                                        }
                                isPreviousSwipe = false;
                            }

                        }

                        selectedRect_x = event.getX();
                        selectedRect_y = event.getY();

                        // Taps in single and multiple selection end at the break below; range mode
                        // continues to the range handling.
                        if (getSelectionMode() != SelectionMode.RangeSelection) {
                            // Taps inside the open inline view are not treated as date taps
                            if (getShowEventsInline() && currentView.inLineView != null
                                    && selectedRect_y > currentView.inLineView.getY() + getMonthViewSettings().getDayHeight()
                                    && selectedRect_y < currentView.inLineView.getY() + getMonthViewSettings().getDayHeight() + currentView.inLineView.getHeight()) {
                                return false;
                            }

                            // A tap is a touch that did not navigate. The cell must not be a
                            // blackout day, a past day when blocking is on, or outside the bounds.
                            if (!isMoved) {
                                boolean isDisabled = false;
                                int cellIndex = currentView.getCalendarIndex(selectedRect_x, selectedRect_y);
                                if (cellIndex >= 0) {
                                    String CurrentDt = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(cellIndex).getTime());
                                    // Each blackout day is matched through its Date fields and
                                    // through SimpleDateFormat; the loop stops at the first match
                                    // of the second form.
                                    for (int i = 0; i < blackoutDates.size(); i++) {
                                        String yr1 = String.valueOf(sfCalendar.getBlackoutDates().get(i).getYear() + 1900);
                                        String mn1 = String.valueOf(sfCalendar.getBlackoutDates().get(i).getMonth() + 1);
                                        String dt1 = String.valueOf(sfCalendar.getBlackoutDates().get(i).getDate());
                                        if (dt1.length() == 1) {
                                            dt1 = "0" + dt1;
                                        }

                                        if (mn1.length() == 1) {
                                            mn1 = "0" + mn1;
                                        }
                                        String s = dt1 + "/" + mn1 + "/" + yr1;
                                        if (s.equalsIgnoreCase(CurrentDt)) {
                                            isDisabled = true;
                                        } else {
                                            String s1 = new SimpleDateFormat("dd/MM/yyyy").format(getBlackoutDates().get(i).getTime());
                                            if (CurrentDt.equalsIgnoreCase(s1)) {
                                                isDisabled = true;
                                                break;
                                            }
                                        }
                                    }

                                    // Cells before now are blocked, but today's cell is allowed
                                    // again, since its midnight time is already in the past.
                                    if (isDisablePast) {
                                        Date dd = visibleDates.get(cellIndex).getTime();

                                        if (dd.before(Calendar.getInstance().getTime()))
                                            isDisabled = true;

                                        int dt = Integer.parseInt(CurrentDt.substring(0, 2));
                                        int mn = Integer.parseInt(CurrentDt.substring(3, 5));
                                        int yr = Integer.parseInt(CurrentDt.substring(6));

                                        String s = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

                                        int dt1 = Integer.parseInt(s.substring(0, 2));
                                        int mn1 = Integer.parseInt(s.substring(3, 5));
                                        int yr1 = Integer.parseInt(s.substring(6));

                                        if (dt == dt1 && mn1 == mn && yr1 == yr)
                                            isDisabled = false;
                                    }

                                    if (!isDisabled) {
                                        boolean istrueMin = false;
                                        boolean istrueMax = false;
                                        Date dd = visibleDates.get(cellIndex).getTime();
                                        String s3 = new SimpleDateFormat("dd/MM/yyyy").format(dd);
                                        int dt = Integer.parseInt(s3.substring(0, 2));
                                        int mn = Integer.parseInt(s3.substring(3, 5));
                                        int yr = Integer.parseInt(s3.substring(6));

                                        // Bounds are compared by timestamp, so the bound's own day
                                        // is allowed by a day match whatever its time.
                                        if (getMinDate() != null) {
                                            String s = new SimpleDateFormat("dd/MM/yyyy").format(getMinDate().getTime());

                                            int dt1 = Integer.parseInt(s.substring(0, 2));
                                            int mn1 = Integer.parseInt(s.substring(3, 5));
                                            int yr1 = Integer.parseInt(s.substring(6));
                                            if (dt == dt1 && mn1 == mn && yr1 == yr)
                                                istrueMin = true;
                                        }

                                        if (getMaxDate() != null) {
                                            String s = new SimpleDateFormat("dd/MM/yyyy").format(getMaxDate().getTime());

                                            int dt1 = Integer.parseInt(s.substring(0, 2));
                                            int mn1 = Integer.parseInt(s.substring(3, 5));
                                            int yr1 = Integer.parseInt(s.substring(6));
                                            if (dt == dt1 && mn1 == mn && yr1 == yr)
                                                istrueMax = true;
                                        }

                                        // Allowed cells are handed to the renderer, which performs
                                        // the selection.
                                        if (!(!istrueMin && minDate != null && dd.before(minDate.getTime())
                                                || !istrueMax && maxDate != null && dd.after(maxDate.getTime()))) {
                                            needRefresh = true;
                                            isTapped = true;
                                            currentView.getCellCoordinates(selectedRect_x, selectedRect_y);
                                        }
                                    }
                                }
                            }
                            // Leaves the switch, so non-range taps never reach the range handling.
                            break;
                        }

                        // Range end: the cell under the touch-up point is recorded, and all cells
                        // are recolored before the new range is drawn.
                        if (getSelectionMode() == SelectionMode.RangeSelection) {
                            selectedRect_x = event.getX();
                            selectedRect_y = event.getY();
                            rangeEndIndex = currentView.getCalendarIndex(selectedRect_x, selectedRect_y);
                            int cellIndex = 0;


                            // Inline rows are skipped, so cellIndex counts only day cells, in grid
                            // order.
                            for (int row = 0; row < currentView.rowLayout_Month.getChildCount(); row++) {


                                if (!(currentView.rowLayout_Month.getChildAt(row) instanceof InlineLayout)) {
                                    GridLayout grid_layout = (GridLayout) ((LinearLayout) currentView.rowLayout_Month.getChildAt(row)).getChildAt(0);

                                    for (int column = 0; column < grid_layout.getChildCount(); column++) {

                                        if (grid_layout.getChildAt(column) instanceof MonthViewItem) {
                                            MonthViewItem month_view_item = (MonthViewItem) grid_layout.getChildAt(column);

                                            // Index 15 is always day 10 to 16 of the shown month.
                                            // Its month number separates current-month cells from
                                            // adjacent-month cells; the two comparisons together
                                            // test for equality.
                                            String s1 = new SimpleDateFormat("MM").format(visibleDates.get(cellIndex).getTime());
                                            String s2 = new SimpleDateFormat("MM").format(visibleDates.get(15).getTime());
                                            if (Integer.parseInt(s1) >= Integer.parseInt(s2) && Integer.parseInt(s1) <= Integer.parseInt(s2)) {


                                                month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                                month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getCurrentMonthTextColor());

                                            } else {
                                                month_view_item.frameLayout.setBackgroundColor(month_view_item.getCustomBackColor());
                                                month_view_item.dateText.setTextColor(sfCalendar.getMonthViewSettings().getPreviousMonthTextColor());
                                            }


                                            cellIndex += 1;
                                        }
                                    }
                                }

                            }


                            // removedDatesCollection received the old range's elements on touch
                            // down, so clearing these lists does not empty the removed set.
                            if (selectedRange != null) {
                                getSelectedRange().clear();

                                addedDatesCollection.clear();
                            }

                            // One start and one end are kept, so the loop below handles a single
                            // range.
                            start.clear();
                            end.clear();
                            start.add(rangeStartIndex);
                            end.add(rangeEndIndex);
                        }

                        break;
                }

                // The range is applied on touch up. Before any range drag both lists are empty and
                // nothing runs.
                if (event.getAction() == MotionEvent.ACTION_UP && getSelectionMode() == SelectionMode.RangeSelection && start.size() == end.size()) {
                    for (int count = 0; count < start.size(); count++) {
                        int x = start.get(count);
                        int y = end.get(count);
                        // A backward drag is normalised: from index 20 back to 12 selects 12
                        // through 20.
                        if (x > y) {
                            x = end.get(count);
                            y = start.get(count);
                        }
                        if (getSelectionMode() == SelectionMode.RangeSelection && (x >= 0) && y >= 0) {

                            if (currentView.monthCellSelectionLayout != null)
                                currentView.monthCellSelectionLayout.removeAllViews();

                            ArrayList<Calendar> sDates = new ArrayList<Calendar>();

                            // Each cell is checked like a tap: blackout days, blocked past days
                            // and days outside the bounds are left out, and the remaining cells
                            // are drawn.
                            for (int j = x; j <= y; j++) {


                                boolean isDisabled = false;
                                Calendar sDate = visibleDates.get(j);
                                String CurrentDt = new SimpleDateFormat("dd/MM/yyyy").format(visibleDates.get(j).getTime());
                                for (int i = 0; i < (blackoutDates.size()); i++) {
                                    String yr = String.valueOf(blackoutDates.get(i).getYear() + 1900);
                                    String mn = String.valueOf(blackoutDates.get(i).getMonth() + 1);
                                    String dt = String.valueOf(blackoutDates.get(i).getDate());
                                    if (dt.length() == 1) {
                                        dt = "0" + dt;
                                    }

                                    if (mn.length() == 1) {
                                        mn = "0" + mn;
                                    }
                                    String tempDt = dt + "/" + mn + "/" + yr;
                                    if (tempDt.equalsIgnoreCase(CurrentDt))
                                        isDisabled = true;
                                }

                                if (isDisablePast) {
                                    Date dd = visibleDates.get(j).getTime();

                                    if (dd.before(Calendar.getInstance().getTime()))

                                        isDisabled = true;

                                    int dt = Integer.parseInt(CurrentDt.substring(0, 2));
                                    int mn = Integer.parseInt(CurrentDt.substring(3, 5));
                                    int yr = Integer.parseInt(CurrentDt.substring(6));

                                    String s = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

                                    int dt1 = Integer.parseInt(s.substring(0, 2));
                                    int mn1 = Integer.parseInt(s.substring(3, 5));
                                    int yr1 = Integer.parseInt(s.substring(6));

                                    if (dt == dt1 && mn1 == mn && yr1 == yr)
                                        isDisabled = false;

                                }

                                if (!isDisabled) {
                                    float cellHeight = (float) ((controlHeight - (getMonthViewSettings().getDayHeight() + getHeaderHeight())) / currentView.rowCount);
                                    float startX = (float) ((controlWidth / 7) * (j % 7));
                                    float endX = (float) ((controlWidth / 7) * ((j % 7) + 1));
                                    float startY = (float) (cellHeight * (j / 7));
                                    float endY = (float) (cellHeight * ((j / 7) + 1));


                                    boolean istrueMin = false;
                                    boolean istrueMax = false;
                                    Date dd = visibleDates.get(j).getTime();
                                    String s3 = new SimpleDateFormat("dd/MM/yyyy").format(dd);
                                    int dt = Integer.parseInt(s3.substring(0, 2));
                                    int mn = Integer.parseInt(s3.substring(3, 5));
                                    int yr = Integer.parseInt(s3.substring(6));


                                    if (getMinDate() != null) {
                                        String s = new SimpleDateFormat("dd/MM/yyyy").format(getMinDate().getTime());

                                        int dt1 = Integer.parseInt(s.substring(0, 2));
                                        int mn1 = Integer.parseInt(s.substring(3, 5));
                                        int yr1 = Integer.parseInt(s.substring(6));
                                        if (dt == dt1 && mn1 == mn && yr1 == yr)
                                            istrueMin = true;


                                    }

                                    if (getMaxDate() != null) {
                                        String s = new SimpleDateFormat("dd/MM/yyyy").format(getMaxDate().getTime());


                                        int dt1 = Integer.parseInt(s.substring(0, 2));
                                        int mn1 = Integer.parseInt(s.substring(3, 5));
                                        int yr1 = Integer.parseInt(s.substring(6));
                                        if (dt == dt1 && mn1 == mn && yr1 == yr)
                                            istrueMax = true;
                                    }

                                    // Same bound rule as a tap: the bound's own day is accepted
                                    // whatever its time.
                                    if ((istrueMin || minDate == null || !dd.before(minDate.getTime()))
                                            && (istrueMax || maxDate == null || !dd.after(maxDate.getTime()))) {

                                        sDates.add(sDate);

                                        currentView.drawMultipleMonthSelectionRectangle(startX, startY, endX, endY, j);
                                    }

                                }

                            }

                            // The new list becomes selectedRange and addedDatesCollection at once.
                            // A range with no allowed cells fires no event and keeps the earlier
                            // cleared state.
                            if (sDates.size() > 0) {
                                addedDatesCollection.clear();
                                addedDatesCollection = sDates;
                                selectedRange = sDates;
                                sfCalendar.SelectionChanged(sfCalendar, sfCalendar.removedDatesCollection, sfCalendar.addedDatesCollection);
                            }
                        }
                    }
                }

                // Returning false lets the scroller handle the event as well.
                return false;
            }
        });


    }


    /**
     * Returns the stored Calendar itself, not a copy.
     */
    public Calendar getSelectedDate() {
        return mSelectedDate;

    }

    /**
     * A non-null date acts only in single selection. Null clears the selection only when toggling
     * is on; otherwise nothing happens. Both paths fire SelectionChanged and redraw the
     * highlights.
     */
    public void setSelectedDate(Calendar _date) {

        if ((getSelectionMode() == SelectionMode.SingleSelection) && _date != null) {
            isDateSelected = true;
            Calendar tempPreviousDate = mSelectedDate;
            boolean isSameDate = false;
            mSelectedDate = _date;
            // A selection set from code resets the renderer's toggle tracking; a tap keeps it.
            if (!isTapped)
                if (currentView != null)
                    currentView.prevToggledIndex = -1;

            // Selecting the same timestamp again with toggling on clears the selection and reports
            // the old date as removed.
            if ((getToggleDaySelection() && !isSelectionRetain && tempPreviousDate != null) && (tempPreviousDate.getTime().compareTo(mSelectedDate.getTime()) == 0)) {
                mSelectedDate = null;
                removedDatesCollection.clear();
                removedDatesCollection.add(tempPreviousDate);

                isSameDate = true;
            }

            // A real change reports the previous date as removed and the new one as added.
            if ((!isSelectionRetain && tempPreviousDate != null && mSelectedDate != null) && tempPreviousDate.getTime().compareTo(mSelectedDate.getTime()) != 0) {

                addedDatesCollection.clear();
                removedDatesCollection.clear();
                removedDatesCollection.add(tempPreviousDate);
                addedDatesCollection.add(mSelectedDate);
                SelectionChanged(this, removedDatesCollection, addedDatesCollection);
            } else {
                // This path covers the first selection, a toggle-off and a retained re-selection.
                // The removed list may hold null, which SelectionChanged skips. isSelectionRetain
                // is cleared here.
                addedDatesCollection.clear();
                removedDatesCollection.clear();
                removedDatesCollection.add(tempPreviousDate);
                if (mSelectedDate != null)
                    addedDatesCollection.add(mSelectedDate);
                SelectionChanged(this, removedDatesCollection, addedDatesCollection);
                isSelectionRetain = false;
            }

            // A date in another month than displayDate, or than the previous date when there is no
            // displayDate, moves the page there and fires the navigation events.
            // isNextMonthDateSelected stops updateMonth from re-selecting the date once.
            if (_date != null) {
                if(displayDate!=null && !isSameDate) {
                    if (displayDate.get(Calendar.MONTH) != mSelectedDate.get(Calendar.MONTH) || displayDate.get(Calendar.YEAR) != mSelectedDate.get(Calendar.YEAR)) {
                        isNextMonthDateSelected=true;
                        MonthNavigated(this, mSelectedDate);
                        MonthChanged(this, new MonthListenerArgs(tempPreviousDate, mSelectedDate));
                        shownView = null;
                        updateCalendar();
                    }
                }else if(!isSameDate) {
                    if (tempPreviousDate != null && (tempPreviousDate.get(Calendar.MONTH) != mSelectedDate.get(Calendar.MONTH) || tempPreviousDate.get(Calendar.YEAR) != mSelectedDate.get(Calendar.YEAR))) {
                        MonthNavigated(this, mSelectedDate);
                        isNextMonthDateSelected=true;
                        MonthChanged(this, new MonthListenerArgs(tempPreviousDate, mSelectedDate));
                        shownView = null;
                        updateCalendar();
                    }
                }
            }


            /*Select the DateSelection when View is already in month view*/
            assignSelectedDate();
        }

        // The removed date is the current one and the added list is empty. isSelectedNullManually
        // keeps the selection empty across later rebuilds.
        if (_date == null && getToggleDaySelection()) {
            addedDatesCollection.clear();
            removedDatesCollection.clear();
            removedDatesCollection.add(mSelectedDate);
            isSelectedNullManually = true;
            mSelectedDate = null;
            SelectionChanged(this, removedDatesCollection, addedDatesCollection);
            assignSelectedDate();

        }
    }


    ArrayList<View> viewsCollection;

    /**
     * Every call builds a new renderer over the shared visibleDates and monthViews lists and makes
     * it the current page for all later drawing.
     */
    protected View getCurrentView() {


        currentView = new ViewRenderer(context, this, visibleDates, monthViews);
        currentView.setBackgroundColor(monthViewSettings.getBorderColor());

        return currentView;
    }


    /**
     * Opens month view for the month of a year tile, using the middle date of that month's grid,
     * clamped to the bounds.
     */
    void SetMonthSelection(ArrayList<Calendar> selectedMonthDates) {

        Calendar selectedMonth = (Calendar) selectedMonthDates.get(selectedMonthDates.size() / 2).clone();
        Calendar tempCal = dateWithinRange((Calendar) selectedMonth.clone());
        setViewMode(ViewMode.MonthView);
        calendarLayout.removeAllViews();
        updateViewMode();
        moveToDate(tempCal);
        setHeaderDate();
    }

    /**
     * Also sets displayDate, so later refreshes stay on the chosen month.
     */
    void SetMonthSelection(Calendar tempCalendar) {


        Calendar tempCal = dateWithinRange((Calendar) tempCalendar.clone());
        setDisplayDate(tempCal);

        setViewMode(ViewMode.MonthView);
        calendarLayout.removeAllViews();
        updateViewMode();
        moveToDate(tempCal);
        setHeaderDate();
    }

    /**
     * Moves calendarLayout into the scroller for the current mode, and that scroller under
     * controlLinearLayout. Each view is detached from its old parent first, because Android views
     * allow only one parent.
     */
    private void updateViewMode() {

        ViewGroup parent = (ViewGroup) calendarLayout.getParent();
        if (parent != null)
            parent.removeView(calendarLayout);
        if (getViewMode() == ViewMode.MonthView) {

            viewScroller.addView(calendarLayout);
            ViewGroup scrollerParent = (ViewGroup) calendarLayout.getParent();
            if (scrollerParent != null)
                scrollerParent.removeView(viewScroller);
            if (viewScroller.getParent() != null)
                ((ViewGroup) viewScroller.getParent()).removeView(viewScroller);
            controlLinearLayout.addView(viewScroller);

            controlLinearLayout.setBackgroundColor(monthViewSettings.getBorderColor());


        } else {
            verticalScroller.addView(calendarLayout);
            ViewGroup verticalScrollerParent = (ViewGroup) calendarLayout.getParent();
            if (verticalScrollerParent != null)
                verticalScrollerParent.removeView(verticalScroller);
            if (verticalScroller.getParent() != null)
                ((ViewGroup) verticalScroller.getParent()).removeView(verticalScroller);

            controlLinearLayout.addView(verticalScroller);

            controlLinearLayout.setBackgroundColor(yearViewSettings.getYearLayoutBackground());

        }

    }

    /**
     * The title comes from the middle visible date: a month title in month view, the year in year
     * view.
     */
    protected void setHeaderDate() {

        Calendar currentCal = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();
        String viewHeaderDate = getHeaderString(currentCal);
        headerText.setText(viewHeaderDate);



        // Tapping the title in month view switches to year view of the current middle date; in
        // year view it does nothing.
        headerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewMode mode = getViewMode();
                if (mode == ViewMode.MonthView) {
                    setViewMode(ViewMode.YearView);

                    calendarLayout.removeAllViews();


                    Calendar selectedMonth = (Calendar) getVisibleDates().get((visibleDates.size()) / 2).clone();
                    setDisplayDate(selectedMonth);
                    moveToDate(selectedMonth);
                }
            }
        });

    }


    /**
     * Arms the one-time layout request that onDraw makes for the first page.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!changed)
            needsChildLayout = true;
    }

    /**
     * Requests a layout of the first page at most once per armed layout pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (calendarLayout != null)
            if (calendarLayout.getChildCount() > 0 && needsChildLayout) {
                calendarLayout.getChildAt(0).requestLayout();
                needsChildLayout = false;
            }
    }



    /**
     * Year view always uses a four-digit year in the control's locale, which the year-view tap
     * handler parses back into a number.
     */
    private String getHeaderString(Calendar _cal) {

        String newHeaderString = "";
        if (getViewMode() == ViewMode.MonthView) {
            newHeaderString = new SimpleDateFormat(calendarDateHeaderFormat, locale).format(_cal.getTime());
        } else {
            newHeaderString = new SimpleDateFormat("yyyy", locale).format(_cal.getTime());
        }

        return newHeaderString;
    }
}
