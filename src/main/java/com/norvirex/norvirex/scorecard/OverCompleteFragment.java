package com.norvirex.norvirex.scorecard;

import androidx.fragment.app.DialogFragment;

/** The scorecard's over-complete prompt; only its listener is used here. */
public class OverCompleteFragment extends DialogFragment {

    /** The scoring screen: told when an over's state changes, and asked to end the match with a result. */
    public interface OverCompleteListener {
        void onOverStateChanged(boolean isOverComplete);

        /**
         * EndMatchDialogFragment passes winTeamDetId as 0 when it was given no winner id.
         */
        void endMatchWithResult(String result, String winBy, int winTeamDetId);
    }
}
