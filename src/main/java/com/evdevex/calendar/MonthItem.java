package com.evdevex.calendar;

import android.view.View;

import java.util.Calendar;

/**
 * MonthItem holds the data of a custom month view.
 */
public class MonthItem {

    /**
     * Every field starts null and is only set through the setters here.
     */
    SfCalendar sfcalendar;
  /**
   * Holds the monthView value.
   */
  View monthView = null;
  /**
   * Holds the appointments value.
   */
  CalendarEventCollection appointments;
  /**
   * Holds the calendar value.
   */
  Calendar calendar;

    public SfCalendar getSfcalendar() {
        return sfcalendar;
    }

    public void setSfcalendar(SfCalendar sfcalendar) {
        this.sfcalendar = sfcalendar;
    }
    /**
   * Retrieves the monthView value.
   *
   * @return Returns the monthView value.
   */
  public View getMonthView() {
    return monthView;
  }

  /**
   * Initialize the monthView value.
   *
   * @param monthView used to set the monthView.
   */
  public void setMonthView(View monthView) {
    this.monthView = monthView;
  }

  /**
   * Retrieves the calendar value.
   *
   * @return Returns the calendar value.
   */
  public Calendar getCalendar() {
    return calendar;
  }

  /**
   * Initialize the calendar value.
   *
   * @param calendar used to set the calendar.
   */
  public void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  /**
   * Retrieves the value of the Appointments.
   *
   * @return Returns the Appointments.
   */
  public CalendarEventCollection getAppointments() {
    return appointments;
  }

  /**
   * Initialize the Appointments value.
   *
   * @param appointments used to set the appointments.
   */
  public void setAppointments(CalendarEventCollection appointments) {
    this.appointments = appointments;
  }
}
