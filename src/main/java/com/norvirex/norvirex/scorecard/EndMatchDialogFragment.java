package com.norvirex.norvirex.scorecard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvirex.android.util.CommonUtils;
import com.norvirex.norvirex.R;

/**
 * Shows the match result it is given ("extra_end_reason", "wonBy", the winner's "team_name") and,
 * when confirmed, hands it to the host's endMatchWithResult.
 */
public class EndMatchDialogFragment extends DialogFragment {

    public static EndMatchDialogFragment newInstance() {
        return new EndMatchDialogFragment();
    }

    /** "Team won by 7 wickets", "Match Drawn", or "Match Abandoned: rain" (a margin or reason of its own). */
    public static String resultText(String reason, String wonBy, String winnerName) {
        // A non-empty winner name takes precedence, whatever the reason.
        if (!CommonUtils.isEmptyString(winnerName))
            return winnerName + " won by " + wonBy;
        // A wonBy equal to the reason, ignoring case, adds nothing: ("Drawn", "drawn", null) gives
        // "Match Drawn"; ("Abandoned", "rain", null) gives "Match Abandoned: rain".
        return "Match " + reason + (CommonUtils.isEmptyString(wonBy) || wonBy.equalsIgnoreCase(reason) ? "" : ": " + wonBy);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance sets no arguments; the caller must set them before showing, or this throws.
        final Bundle args = requireArguments();
        final String reason = args.getString("extra_end_reason");
        final String wonBy = args.getString("wonBy");
        // The host activity must implement OverCompleteListener; a missing
        // "win_team_match_detail_id" goes to it as 0.
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.title_match_result)
                .setMessage(resultText(reason, wonBy, args.getString("team_name")))
                .setPositiveButton(R.string.btn_end_match, (dialog, which) -> ((OverCompleteFragment.OverCompleteListener) requireActivity())
                        .endMatchWithResult(reason, wonBy, args.getInt("win_team_match_detail_id")))
                .setNegativeButton(R.string.btn_cancel, null).create();
    }
}
