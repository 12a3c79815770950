/*
 * Click listener that forwards to onOneClick at most once per 2000 ms window and drops clicks in
 * between. onClick is final, so subclasses cannot skip the guard.
 */
package com.pridalor.pearlpowermobile;

import android.view.View;

import java.util.Calendar;

public abstract class OnOneClickListener implements View.OnClickListener {
    public static final int minClickDelayMs = 2000;
    Calendar clickTime = Calendar.getInstance();

    public abstract void onOneClick(View view);

    public OnOneClickListener() {
        this.clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - 4000);
    }

    @Override
    public final void onClick(View v) {
        // For example, after a click accepted at 0 ms, one at 1500 ms is dropped and one at 2001
        // ms passes.
        if (Calendar.getInstance().getTimeInMillis() > this.clickTime.getTimeInMillis() + minClickDelayMs) {
            this.clickTime = Calendar.getInstance();
            onOneClick(v);
        }
    }
}
