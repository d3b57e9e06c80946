package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/** The app's RadioButton, so that one place sets the look of every RadioButton in the layouts. */
public class RadioButton extends AppCompatRadioButton {
    public RadioButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the tag can be used in XML.
     */
    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
