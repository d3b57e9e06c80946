package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/** The app's CheckBox, so that one place sets the look of every CheckBox in the layouts. */
public class CheckBox extends AppCompatCheckBox {
    public CheckBox(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the tag can be used in XML.
     */
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
