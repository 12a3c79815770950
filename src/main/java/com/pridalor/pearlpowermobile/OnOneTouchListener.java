/*
 * Touch listener that passes every ACTION_DOWN to onOneTouchDown. It forwards ACTION_UP to
 * onOneTouchUp only if more than 2000 ms has passed since the last accepted up. Other actions and
 * throttled ups return false and leave the event unconsumed.
 */
package com.pridalor.pearlpowermobile;

import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public abstract class OnOneTouchListener implements View.OnTouchListener {
    public static final int minClickDelayMs = 2000;
    Calendar clickTime = Calendar.getInstance();

    public abstract boolean onOneTouchDown(View view, MotionEvent motionEvent);

    public abstract boolean onOneTouchUp(View view, MotionEvent motionEvent);

    public OnOneTouchListener() {
        // Set 4000 ms in the past so the first up is accepted.
        this.clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - 4000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return onOneTouchDown(v, event);
        } else if (event.getAction() == MotionEvent.ACTION_UP && Calendar.getInstance().getTimeInMillis() > this.clickTime.getTimeInMillis() + minClickDelayMs) {
            this.clickTime = Calendar.getInstance();
            return onOneTouchUp(v, event);
        } else {
            return false;
        }
    }
}
