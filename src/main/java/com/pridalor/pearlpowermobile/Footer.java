/*
 * Bottom toolbar built from XML. It reads buttonLabel, buttonHide and mainMenu from the Footer
 * styleable, paints the toolbar color and adds one CustomButton wrapped in a LinearLayout. The
 * label defaults to "MENU", hiding keeps the button's space, and mainMenu halves the button's
 * height from 30dp to 15dp.
 */
package com.pridalor.pearlpowermobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pridalor.pearlpowermobile.util.Lib;

public class Footer extends RelativeLayout {
    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean buttonHide = false;
        String buttonLabel = null;
        boolean mainMenu = false;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Footer);
        int N = ta.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.Footer_buttonLabel:
                    buttonLabel = ta.getString(attr);
                    break;
                case R.styleable.Footer_buttonHide:
                    buttonHide = ta.getBoolean(attr, false);
                    break;
                case R.styleable.Footer_mainMenu:
                    mainMenu = ta.getBoolean(attr, false);
                    break;
            }
        }
        ta.recycle();
        setBackgroundColor(getResources().getColor(R.color.mainViewBottomToolbar));
        // The dp value is converted to pixels for the screen density, so the pixel height differs
        // between devices.
        int buttonHeight = Lib.convertDpToPixel(context, 30.0f);
        if (mainMenu) {
            buttonHeight = Lib.convertDpToPixel(context, 15.0f);
        }
        CustomButton btn = new CustomButton(context);
        // Replaces the main-purple shape that the one-argument CustomButton constructor set.
        btn.setBackgroundResource(R.drawable.custombuttonselectorsecondcolor);
        btn.setTextColor(Color.BLACK);
        // The fixed id lets findViewById(Integer.MAX_VALUE) on the footer locate this button.
        btn.setId(Integer.MAX_VALUE);
        btn.setPadding(Lib.convertDpToPixel(context, 5.0f), 0, Lib.convertDpToPixel(context, 5.0f), 0);
        if (buttonLabel == null) {
            btn.setText("MENU");
        } else {
            btn.setText(buttonLabel);
        }
        if (buttonHide) {
            // INVISIBLE rather than GONE, so the toolbar keeps the same height and layout with the
            // button hidden.
            btn.setVisibility(View.INVISIBLE);
        }
        LinearLayout btnLayout = new LinearLayout(context);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Lib.convertDpToPixel(context, 30.0f));
        // Replaces the 30dp height given just above with buttonHeight, which is 15dp when mainMenu
        // is set.
        btnLayoutParams.height = buttonHeight;
        btnLayoutParams.setMargins(Lib.convertDpToPixel(context, 5.0f), Lib.convertDpToPixel(context, 4.0f), Lib.convertDpToPixel(context, 5.0f), Lib.convertDpToPixel(context, 4.0f));
        btnLayout.addView(btn, btnLayoutParams);
        addView(btnLayout);
    }
}
