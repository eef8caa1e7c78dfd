/*
 * A frame container with a white background and a minimum height taken from size, with the
 * fraction truncated. It keeps the owning calendar and context; its button and layout fields start
 * null.
 */
package com.evdevex.calendar;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class ViewHeader extends FrameLayout {
	protected Button nextButton;
	protected Button previousButton;
	protected LinearLayout linearLayout;
	protected SfCalendar sfCalendar;
	Context mContext;

	ViewHeader(Context context, SfCalendar sfcalendar, double size) {
		super(context);
		sfCalendar = sfcalendar;
		mContext = context;
		this.setMinimumHeight((int) size);
		this.setBackgroundColor(Color.parseColor("#ffffff"));
	}
}
