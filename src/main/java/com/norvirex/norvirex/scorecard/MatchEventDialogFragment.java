/*
 * Offers the match events as a single-choice list with a free-text detail field. On OK it passes
 * the chosen event and the typed detail to the host activity, which must implement
 * MatchEventListener.
 */
package com.norvirex.norvirex.scorecard;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvirex.norvirex.R;

/** Picks a match event (lunch, drinks, stumps, other with a detail) and hands it to the host. */
public class MatchEventDialogFragment extends DialogFragment {

    public interface MatchEventListener {
        void onEventSelected(String event, String detail);
    }

    public static MatchEventDialogFragment newInstance() {
        return new MatchEventDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] events = getResources().getStringArray(R.array.match_events);
        final EditText detail = new EditText(requireContext());
        detail.setHint(R.string.hint_event_detail);
        // A one-element array, because the lambdas can only capture effectively final locals; it
        // starts at 0 to match the item checked on open, so OK with no tap reports the first
        // event.
        final int[] chosen = {0};
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.title_match_event)
                .setSingleChoiceItems(events, 0, (dialog, which) -> chosen[0] = which)
                .setView(detail)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> ((MatchEventListener) requireActivity())
                        .onEventSelected(events[chosen[0]], detail.getText().toString()))
                .setNegativeButton(R.string.btn_cancel, null).create();
    }
}
