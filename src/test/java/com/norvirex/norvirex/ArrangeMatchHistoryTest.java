/*
 * Robolectric test of the match history screen. With the backend's first user set as the app user,
 * it checks the toolbar title, waits for the received tab to list two challenges while the sent
 * tab stays empty, then selects the sent tab and expects its one challenge. The helpers find each
 * tab's list and force a layout so a row's teams text can be read.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norvirex.norvirex.team.ArrangeMatchHistoryActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** ArrangeMatchHistoryActivityKt: the challenges the user received and sent, one tab each. */
public class ArrangeMatchHistoryTest extends BackendTestCase {

    private static RecyclerView tab(ArrangeMatchHistoryActivityKt activity, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment at a position once the pager has created it.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
                .requireView().findViewById(R.id.rvChallenges);
    }

    private static String row(RecyclerView list, int row) {
        // The list is not laid out here on its own, so without measure and layout getChildAt would
        // have no child to return.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvChallengeTeams)).getText().toString();
    }

    @Test
    public void eachTabLoadsItsChallengesOnceShown() throws Exception {
        NorviRex.getApp().setUser(backend.table("users").get(0).toString());
        ArrangeMatchHistoryActivityKt activity = Robolectric.buildActivity(ArrangeMatchHistoryActivityKt.class).setup().visible().get();
        assertEquals(activity.getString(R.string.history), activity.getSupportActionBar().getTitle().toString());
        // Lets the pager attach both fragments before tab() looks them up.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView received = tab(activity, 0), sent = tab(activity, 1);
        waitFor(() -> received.getAdapter().getItemCount() == 2);
        assertEquals("Pune Warriors vs Satara Strikers", row(received, 0));
        // The sent tab has no items until it is selected.
        assertEquals(0, sent.getAdapter().getItemCount());

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitFor(() -> sent.getAdapter().getItemCount() == 1);
        assertEquals("Pune Warriors vs Ratnagiri Rollers", row(sent, 0));
    }
}
