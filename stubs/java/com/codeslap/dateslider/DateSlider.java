/*
 * A stand-in for the DateSlider library's dialog (com.codeslap.dateslider), which no registry
 * serves: a small working date-and-time picker dialog with the members the app calls.
 */
package com.codeslap.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Calendar;

public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected final OnDateSetListener onDateSetListener;
	protected final Calendar time;
	protected final LinearLayout body;

	public DateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
		super(context);
		this.onDateSetListener = listener;
		this.time = Calendar.getInstance();
		if (initialTime != null) {
			this.time.setTimeInMillis(initialTime.getTimeInMillis());
		}
		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);

		LinearLayout buttons = new LinearLayout(context);
		Button set = new Button(context);
		set.setText(android.R.string.ok);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readPickers();
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				}
				dismiss();
			}
		});
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(set);
		buttons.addView(cancel);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(body);
		root.addView(buttons);
		setContentView(root);
	}

	/** Copies what the pickers show into the time; each slider kind fills its own fields. */
	protected void readPickers() {
	}

	/** The time the dialog shows, as a new Calendar. */
	public Calendar getTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time.getTimeInMillis());
		return c;
	}
}
