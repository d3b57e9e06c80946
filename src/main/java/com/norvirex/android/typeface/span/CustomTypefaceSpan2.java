package com.norvirex.android.typeface.span;

import android.content.Context;
import android.graphics.Typeface;

import com.norvirex.android.util.CustomTypefaceSpan;

/** Sets text in the font at an asset path. */
public class CustomTypefaceSpan2 extends CustomTypefaceSpan {

    public CustomTypefaceSpan2(Context context, String fontPath) {
        // A missing asset makes createFromAsset throw. The font file is read each time a span is
        // made.
        super("", Typeface.createFromAsset(context.getAssets(), fontPath));
    }
}
