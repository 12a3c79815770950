/*
 * A stand-in for the DateSlider library's date-and-time dialog (com.codeslap.dateslider): a date
 * picker and a time picker (to the minute) in a DateSlider dialog.
 */
package com.codeslap.dateslider;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
		super(context, listener, initialTime);
		setTitle("Date and time");
		datePicker = new DatePicker(context);
		datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		timePicker = new TimePicker(context);
		timePicker.setHour(time.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(time.get(Calendar.MINUTE));
		body.addView(datePicker);
		body.addView(timePicker);
	}

	@Override
	protected void readPickers() {
		time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getHour(), timePicker.getMinute(), 0);
		time.set(Calendar.MILLISECOND, 0);
	}
}
