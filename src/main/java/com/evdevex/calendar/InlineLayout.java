/*
 * FrameLayout that lists the appointments of one day. When constructed it copies the day, then
 * init() copies the calendar's data source, filters it to that day through the ViewRenderer and
 * fills a vertical scrolling list. The list holds one view for the whole collection if
 * drawInlineListener supplies one; otherwise it holds one bordered view per appointment, and each
 * reports taps to the month view settings. A day with no appointments shows a text message
 * instead. Nothing is built when the SfCalendar or its data source is null.
 */
package com.evdevex.calendar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * InlineLayout shows the appointments of a single day inline.
 */
public class InlineLayout extends FrameLayout {
  /**
   * Holds the mCalendar value.
   */
  Calendar mCalendar;
  /**
   * Holds the mContext value.
   */
  Context mContext;
  /**
   * Holds the mSfCalendar value.
   */
  SfCalendar mSfCalendar;
  ViewRenderer mViewRenderer;
  LinearLayout inline_collection_linearLayout;
  CalendarEventCollection proxyAppointments;
  AppointmentItem item;

  /**
   * Calling super class of InlineLayout.
   *
   * @param context  used to set the context.
   * @param calendar used to set the calendar.
   */
  public InlineLayout(Context context, Calendar calendar, SfCalendar sfCalendar, ViewRenderer viewRenderer) {
    super(context);
    mContext = context;
    // Cloning keeps later changes to the caller's Calendar from shifting the day shown.
    mCalendar = (Calendar) calendar.clone();
    mSfCalendar = sfCalendar;
    mViewRenderer = viewRenderer;
    init();
  }

  /**
   * Initiate the InlineLayout.
   */
  private void init() {
    final ScrollView parentScrollView = new ScrollView(mContext);
    parentScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    inline_collection_linearLayout = new LinearLayout(mContext);
    //Clearing the inline appointments
    if (proxyAppointments != null) {
      proxyAppointments.clear();
    }

    inline_collection_linearLayout.setOrientation(LinearLayout.VERTICAL);
    if (mSfCalendar != null) {
      if (mSfCalendar.getDataSource() != null) {
        ArrayList<Calendar> thisDay = new ArrayList<>();
        thisDay.add(mCalendar);
        // Filtering works on a copy of the data source, and the one-element day list limits the
        // result to this day.
        CalendarEventCollection tempCollection = mViewRenderer.copyAppointments(mSfCalendar.getDataSource());
        proxyAppointments = mViewRenderer.getVisibleAppointments(thisDay, tempCollection);

        if (proxyAppointments != null && proxyAppointments.size() > 0) {
          if (mSfCalendar.drawInlineListener != null) {
            item = new AppointmentItem(proxyAppointments);
            mSfCalendar.drawInlineListener.DrawInlineView(mSfCalendar, item);
          }
          // item is set only in the listener branch, so the per-appointment list is used when
          // there is no listener or the listener left the view null.
          if (item != null && item.getView() != null) {
            View view = item.getView();
            // The custom view is half the control width and a third of the space left under the
            // header and day row, scaled by density. For example, width 800 and height 600 - 50 -
            // 100 at density 2 give 400 by 300.
            LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams((int) (mSfCalendar.controlWidth / 2.0), (int) (((mSfCalendar.controlHeight - mSfCalendar.headerHeight - mSfCalendar.getMonthViewSettings().getDayHeight()) / 3.0) * mSfCalendar.density));
            view.setLayoutParams(layoutParameters);
            item.setView(view);
            inline_collection_linearLayout.addView(item.getView());
          } else {

            for (final CalendarInlineEvent appointment : proxyAppointments) {
              FrameLayout app_border = new FrameLayout(mContext);

              InlineAppointmentView inlineAppointmentView = new InlineAppointmentView(mContext, mSfCalendar, appointment);
              AppointmentItem appointmentItem = new AppointmentItem(appointment);
              appointmentItem.setSfCalendar(mSfCalendar);
              mSfCalendar.AppointmentTemplateChanged(appointmentItem);
              // A view set by AppointmentTemplateChanged replaces the default
              // InlineAppointmentView inside the border frame.
              app_border.addView(appointmentItem.getView() != null ? appointmentItem.getView() : inlineAppointmentView);
              inline_collection_linearLayout.addView(app_border);
              app_border.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                  // A border's child index matches its appointment's index because border frames
                  // are added in the order proxyAppointments is iterated, and nothing else is
                  // added to this list.
                  int childIndex = inline_collection_linearLayout.indexOfChild(view);
                  if (childIndex >= 0 && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    CalendarInlineEvent app = proxyAppointments.get(childIndex);
                    if (app != null) {
                      // Only year, month and day are copied from the start time; the other fields
                      // keep the current time from getInstance().
                      Calendar calendar = Calendar.getInstance();
                      calendar.set(app.getStartTime().get(Calendar.YEAR),
                          app.getStartTime().get(Calendar.MONTH),
                          app.getStartTime().get(Calendar.DAY_OF_MONTH));
                      mSfCalendar.getMonthViewSettings().InlineAppointmentTapped(this, calendar, app);
                    }
                  }
                  // Returning true consumes every event on the border, not only ACTION_UP.
                  return true;
                }
              });
            }
          }

          parentScrollView.addView(inline_collection_linearLayout);
          parentScrollView.setBackgroundColor(mSfCalendar.getMonthViewSettings().getInlineBackgroundColor());
          drawInline(parentScrollView);
        } else {
          TextView textView = new TextView(mContext);
          textView.setTextSize(15);
          textView.setPadding(10, 10, 10, 10);
          if (SfCalendar.isTablet(this.getContext())) {
            textView.setTextSize(20);
            textView.setPadding(20, 20, 20, 10);
          }
          textView.setTextColor(mSfCalendar.getMonthViewSettings().getInlineTextColor());
          String No_Appointments = getResources().getString(R.string.sfcalendar_inlineviewnoappointmenttext);
          textView.setText(No_Appointments);
          textView.setBackgroundColor(mSfCalendar.getMonthViewSettings().getInlineBackgroundColor());
          drawInline(textView);
        }
      }
    }
  }

  /**
   * Draw InlineView in InlineLayout.
   *
   * @param view View value.
   */
  public void drawInline(View view) {
    addView(view);
  }
}
