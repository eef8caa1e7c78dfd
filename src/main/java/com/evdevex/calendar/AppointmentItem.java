package com.evdevex.calendar;

import android.view.View;

/**
 * Custom Appointment view related settings are defined in this class.
 *
 */
public class AppointmentItem {
    /**
     * Holds the SfCalendar value.
     */
    SfCalendar sfCalendar;
  /**
   * Holds the Appointments value.
   */
  CalendarEventCollection appointments;
  /**
   * Holds the Appointment value.
   */
  CalendarInlineEvent appointment;
  /**
   * Holds the View value.
   */
  View view;

  /**
   * Initialize of AppointmentItem class.
   *
   * @param appointment the appointment shown by this item.
   */
  public AppointmentItem(CalendarInlineEvent appointment) {
    // With this constructor, appointments stays null.
    this.appointment = appointment;
  }

  /**
   * Retrieves the SfCalendar value.
   *
   * @return Returns the sfCalendar value.
   */
  public SfCalendar getSfCalendar() {
    return sfCalendar;
  }

    /**
     * Retrieves the Appointment value.
     *
     * @return Returns the Appointment value.
     */
    public CalendarInlineEvent getAppointment() {
        return appointment;
    }

    /**
     * Initialize the SfCalendar value.
     *
     * @param sfCalendar for setting SfCalendar value.
     */
    public void setSfCalendar(SfCalendar sfCalendar) {
        this.sfCalendar = sfCalendar;
    }

  /**
   * Initialize of AppointmentItem class.
   *
   * @param appointments the appointments shown by this item.
   */
  public AppointmentItem(CalendarEventCollection appointments) {
    // With this constructor, the single appointment stays null.
    this.appointments = appointments;
  }

    /**
     * Retrieves the Appointments value.
     *
     * @return Returns the Appointments value.
     */
    public CalendarEventCollection getAppointments() {
        return appointments;
    }

  /**
   * Retrieves the View value.
   *
   * @return Returns the View value.
   */
  public View getView() {
    return view;
  }

  /**
   * Initialize the View value.
   *
   * @param view for setting View value.
   */
  public void setView(View view) {
    // Storing a view here does not display it. InlineLayout uses this view when it is set and
    // falls back to its default rows otherwise.
    this.view = view;
  }
}
