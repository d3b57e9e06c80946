package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's EditText, so that one place sets the look of every EditText in the layouts. */
public class EditText extends AppCompatEditText {
    public EditText(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the tag can be used in XML.
     */
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
