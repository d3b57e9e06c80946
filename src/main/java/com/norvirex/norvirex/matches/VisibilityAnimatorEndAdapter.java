/*
 * When an animation ends, shows the first pair of team-name layouts and the first versus view and
 * hides the second set. It also expands the match data and save/next layouts if they are still
 * hidden.
 */
package com.norvirex.norvirex.matches;

import android.animation.Animator;
import android.view.View;

class VisibilityAnimatorEndAdapter extends StartMatchActivityNew.AnimatorEndAdapter {

    final StartMatchActivityNew matchActivity;
    VisibilityAnimatorEndAdapter(StartMatchActivityNew matchActivity) {
        // A qualified superclass constructor call, because AnimatorEndAdapter is an inner class
        // and needs this enclosing activity instance.
        matchActivity.super();
        this.matchActivity = matchActivity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        super.onAnimationEnd(animation);
        //swap the team name layouts once the animation has ended
        matchActivity.layTeamNameA1.setVisibility(View.VISIBLE);
        matchActivity.layTeamNameB1.setVisibility(View.VISIBLE);
        matchActivity.layTeamNameA2.setVisibility(View.GONE);
        matchActivity.layTeamNameB2.setVisibility(View.GONE);
        matchActivity.viewVS.setVisibility(View.VISIBLE);
        matchActivity.viewVS2.setVisibility(View.GONE);

        // Expands only while the data layout is hidden, so a later end event does not expand it
        // twice.
        if (matchActivity.layoutMatchData.getVisibility() == View.GONE) {
            matchActivity.expand(matchActivity.layoutMatchData);
            matchActivity.expand(matchActivity.layoutButtonSaveOrNext);
        }

    }
}
