package com.norvirex.android.typeface.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Sets text in the font at an asset path. */
public class CustomTypefaceSpan2 extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan2(Context context, String fontPath) {
        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
