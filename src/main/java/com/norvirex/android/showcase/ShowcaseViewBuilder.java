/*
 * Builds one full-screen overlay in the constructor; the setters fill in its texts and listeners
 * and return this so calls can be chained. show attaches the overlay to the window's decor view
 * and dismiss removes it. The overlay reads the shape, the padding and the target's position again
 * on every draw and every touch, so the hole follows the target if it moves. The hole is cut with
 * an even-odd path, and the overlay consumes every touch so nothing beneath it reacts.
 */
package com.norvirex.android.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvirex.norvirex.R;

/**
 * A guide laid over the whole screen: it dims all but its target (a circle for shape 0, else a
 * rectangle, widened by the target padding) and shows a title, a description, a language link and
 * a skip button. Taps go to the listeners given; a tap elsewhere dismisses it when asked to.
 */
public class ShowcaseViewBuilder {
    private final Activity activity;
    private final View target;
    private final Overlay overlay;
    private ShowcaseClickListener targetListener;
    private int targetId;
    private int shape;
    private int targetPadding;
    private boolean dismissOnTouch;

    public ShowcaseViewBuilder(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
        overlay = new Overlay(activity);
        LayoutInflater.from(activity).inflate(R.layout.showcase_overlay, overlay, true);
        // Stays hidden until setShowSkipButton asks for it.
        overlay.findViewById(R.id.btnSkip).setVisibility(View.GONE);
    }

    public ShowcaseViewBuilder setShape(int shape) {
        this.shape = shape;
        return this;
    }

    public ShowcaseViewBuilder setTitle(String title) {
        ((TextView) overlay.findViewById(R.id.tvTitle)).setText(title);
        return this;
    }

    public ShowcaseViewBuilder setDescription(String description) {
        ((TextView) overlay.findViewById(R.id.tvDesc)).setText(description);
        return this;
    }

    public ShowcaseViewBuilder setLanguageText(String text) {
        ((TextView) overlay.findViewById(R.id.tvShowCaseLanguage)).setText(text);
        return this;
    }

    /**
     * viewId must name a view in the showcase_overlay layout; the listener gets that id back
     * together with the tapped view.
     */
    public ShowcaseViewBuilder setClickListenerOnView(final int viewId, final ShowcaseClickListener listener) {
        overlay.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(viewId, v);
            }
        });
        return this;
    }

    /**
     * targetId is only the value passed back to the listener on a target tap; the target view
     * itself comes from the constructor.
     */
    public ShowcaseViewBuilder setClickListenerOnTarget(int targetId, ShowcaseClickListener listener) {
        this.targetId = targetId;
        targetListener = listener;
        return this;
    }

    /** The skip button tells the target's listener, under the button's id. */
    public ShowcaseViewBuilder setShowSkipButton(boolean show) {
        View skip = overlay.findViewById(R.id.btnSkip);
        skip.setVisibility(show ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a target listener, the skip button simply removes the overlay.
                if (targetListener != null)
                    targetListener.onViewClick(R.id.btnSkip, v);
                else
                    dismiss();
            }
        });
        return this;
    }

    public ShowcaseViewBuilder setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    public ShowcaseViewBuilder setTargetPadding(int padding) {
        targetPadding = padding;
        return this;
    }

    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        // Does nothing when the overlay is not attached, so it can be called more than once.
        if (overlay.getParent() != null)
            ((ViewGroup) overlay.getParent()).removeView(overlay);
    }

    private class Overlay extends FrameLayout {
        private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Overlay(Context context) {
            super(context);
            dim.setColor(Color.argb(200, 0, 0, 0));
            // FrameLayout skips onDraw by default; this turns it on so the dimming gets drawn.
            setWillNotDraw(false);
        }

        /** The target's bounds in this view, widened by the padding. */
        RectF targetBounds() {
            int[] at = new int[2];
            int[] self = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(self);
            // Both positions are taken in window coordinates and subtracted, which gives the
            // target's place inside the overlay. Example: a 200x80 target at (100, 300), an
            // overlay at (0, 0) and a padding of 10 give (90, 290) to (310, 390).
            float left = at[0] - self[0] - targetPadding;
            float top = at[1] - self[1] - targetPadding;
            return new RectF(left, top, left + target.getWidth() + 2 * targetPadding, top + target.getHeight() + 2 * targetPadding);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF hole = targetBounds();
            path.reset();
            // With even-odd filling, the area covered by both the full rectangle and the hole
            // stays unpainted, so the target shows through.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // The radius is half the larger side; the 220x100 example gives a circle of radius 110
            // around (200, 340).
            if (shape == 0)
                path.addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, Path.Direction.CW);
            else
                path.addRect(hole, Path.Direction.CW);
            canvas.drawPath(path, dim);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only the finger's lift acts, so one tap gives one call.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (targetBounds().contains(event.getX(), event.getY()) && targetListener != null)
                    targetListener.onViewClick(targetId, target);
                else if (dismissOnTouch)
                    dismiss();
            }
            // Returning true keeps the gesture here so that ACTION_UP arrives, and it stops
            // touches from reaching the screen below. Clickable child views of the overlay still
            // receive their taps first.
            return true;
        }
    }
}
