/*
 * A Dialog that hands every touch event it receives to an optional OnTouchEventListener, after the
 * Dialog's own handling, and always reports the event as consumed.
 */
package com.pridalor.pearlpowermobile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

public class CustomDialog extends Dialog {
    OnTouchEventListener myOnTouchEventListener = null;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.myOnTouchEventListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base handling runs first, so the Dialog's own cancel-on-outside-touch still works.
        // The listener's return value is ignored, and true is returned either way.
        super.onTouchEvent(ev);
        if (this.myOnTouchEventListener != null) {
            this.myOnTouchEventListener.onTouchEvent(ev);
            return true;
        }
        return true;
    }
}
