/*
 * Callback that receives the new and the previous horizontal and vertical scroll positions.
 */
package com.pridalor.pearlpowermobile;

public interface OnScrollChangedListener {
    void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
