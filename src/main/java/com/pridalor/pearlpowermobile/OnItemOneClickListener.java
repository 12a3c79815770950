/*
 * Item-click listener that passes a click to onOneItemClick only if more than minClickDelayMs
 * (2000 ms) has passed since the last accepted click; clicks inside that window are dropped.
 */
package com.pridalor.pearlpowermobile;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class OnItemOneClickListener implements AdapterView.OnItemClickListener {
    public static final int minClickDelayMs = 2000;
    Calendar clickTime = Calendar.getInstance();

    public abstract void onOneItemClick(AdapterView<?> adapterView, View view, int position, long id);

    public OnItemOneClickListener() {
        // Setting the start 4000 ms in the past lets the very first click pass the check.
        this.clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - 4000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (Calendar.getInstance().getTimeInMillis() > this.clickTime.getTimeInMillis() + minClickDelayMs) {
            this.clickTime = Calendar.getInstance();
            onOneItemClick(parent, v, position, id);
        }
    }
}
