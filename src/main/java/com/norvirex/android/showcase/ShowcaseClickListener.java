package com.norvirex.android.showcase;

import android.view.View;

/** Told which view of a guide was tapped: the target, the skip button or a view given by id. */
public interface ShowcaseClickListener {
    /**
     * viewId is the target id from setClickListenerOnTarget, R.id.btnSkip, or the id given to
     * setClickListenerOnView.
     */
    void onViewClick(int viewId, View view);
}
