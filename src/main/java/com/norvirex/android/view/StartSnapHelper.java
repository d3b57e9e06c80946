/*
 * Changes how a LinearSnapHelper picks and aligns its snap target when it is built with
 * Gravity.START. For any other gravity, both overrides defer to the plain helper. findSnapView
 * picks the child whose decorated start is nearest the padded start of the list.
 * calculateDistanceToFinalSnap returns the horizontal scroll that puts that start there. Both
 * measure through a horizontal OrientationHelper.
 */
package com.norvirex.android.view;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list so that an item's start edge lines up with the list's start
 * (Gravity.START); with snapLastItem false the list may rest at its end.
 */
public class StartSnapHelper extends LinearSnapHelper {
    private final int gravity;
    private final boolean snapLastItem;

    public StartSnapHelper(int gravity, boolean snapLastItem) {
        this.gravity = gravity;
        this.snapLastItem = snapLastItem;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (gravity != Gravity.START)
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        // A positive value scrolls forward: a child starting at 120 with 16 pixels of start
        // padding gives {104, 0}. The y distance is always zero.
        return new int[]{helper.getDecoratedStart(targetView) - helper.getStartAfterPadding(), 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // With no children there is nothing to measure, so the plain helper decides.
        if (gravity != Gravity.START || layoutManager.getChildCount() == 0)
            return super.findSnapView(layoutManager);
        OrientationHelper helper = OrientationHelper.createHorizontalHelper(layoutManager);
        View last = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        // When snapLastItem is false and the adapter's last item is laid out with its end inside
        // the padded end, the list is at its end. Returning null leaves it there instead of
        // pulling the items back to the start.
        if (!snapLastItem && layoutManager.getPosition(last) == layoutManager.getItemCount() - 1
                && helper.getDecoratedEnd(last) <= helper.getEndAfterPadding())
            return null;
        View closest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // Distances are absolute, so a child partly scrolled past the start competes with the
            // one after it. On equal distances the earlier child wins, because only a strictly
            // smaller distance replaces it.
            int distance = Math.abs(helper.getDecoratedStart(child) - helper.getStartAfterPadding());
            if (distance < best) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }
}
