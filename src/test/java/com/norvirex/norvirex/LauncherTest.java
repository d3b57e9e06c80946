/*
 * Starts AssociationMainActivity against the backend and checks its tournament list: two rows
 * load, the empty label stays hidden, and tapping the second row starts MainActivity with that
 * tournament's id. With the backend stopped before the activity starts, the activity shows both
 * the empty label and a toast.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvirex.norvirex.tournament.AssociationMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LauncherTest extends BackendTestCase {

    @Test
    public void listsTheAssociationTournamentsAndATapOpensOne() throws Exception {
        AssociationMainActivity activity = Robolectric.buildActivity(AssociationMainActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.rvTournaments);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The list must be measured and laid out before getChildAt returns rows.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());

        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvirex.norvirex.MainActivity", started.getComponent().getClassName());
        assertEquals(12, started.getIntExtra("tournamentId", 0));
    }

    @Test
    public void anUnreachableBackendShowsTheErrorAndTheEmptyState() throws Exception {
        // Stopping the backend before the activity is built makes its load fail.
        backend.stop();
        AssociationMainActivity activity = Robolectric.buildActivity(AssociationMainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        // Only the toast's presence is checked, not its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }
}
