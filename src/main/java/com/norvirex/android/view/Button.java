package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's Button, so that one place sets the look of every Button in the layouts. */
public class Button extends AppCompatButton {
    public Button(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the tag can be used in XML.
     */
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
