/*
 * Callback that CustomDialog calls with each touch event it receives.
 */
package com.pridalor.pearlpowermobile;

import android.view.MotionEvent;

public interface OnTouchEventListener {
    boolean onTouchEvent(MotionEvent motionEvent);
}
