/*
 * A Button whose background comes from XML attributes. The two-argument constructor reads the
 * CustomButton styleable, where mainColor picks the choice and secondColor forces the second-color
 * selector, then applies the matching selector drawable and the shared text color. The
 * one-argument constructor, used when building from code, sets only the main purple shape
 * drawable.
 */
package com.pridalor.pearlpowermobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
    public CustomButton(Context context) {
        super(context);
        setBackgroundResource(R.drawable.custombuttonshapemainpurple);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults to the main color, so a button with neither attribute gets the purple selector.
        boolean mainColor = true;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        int N = ta.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.CustomButton_mainColor:
                    mainColor = ta.getBoolean(attr, false);
                    break;
                case R.styleable.CustomButton_secondColor:
                    mainColor = false;
                    break;
            }
        }
        // Returns the TypedArray to the shared pool; it must not be read after this call.
        ta.recycle();
        if (mainColor) {
            setBackgroundResource(R.drawable.custombuttonselectormainpurple);
            setTextColor(getResources().getColor(R.color.appDefaultColorButtonTextColor));
            return;
        }
        setBackgroundResource(R.drawable.custombuttonselectorsecondcolor);
        setTextColor(getResources().getColor(R.color.appDefaultColorButtonTextColor));
    }
}
