/*
 * Checks the sections MainActivity swaps into its container for one tournament. These are the
 * about page and its sponsors, loading across stop and recreate, the error path, each drawer item,
 * the top strip and the back stack. Tournament 11 has data in every section. Tournament 12's strip
 * is expected to list one match and then empty sections. The backend stub has no tournament 99.
 * Section changes go through select or strip clicks, followed by a looper pass so the swap's
 * delayed steps run.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norvirex.norvirex.tournament.AboutUsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TournamentSectionsTest extends TournamentTest {

    @Test
    public void theAboutPageShowsTheTournamentAndItsSponsors() throws Exception {
        MainActivity activity = start(11);
        // Sponsors are awaited before the other fields are read. The failed-detail test below
        // shows they are only asked for once the details succeed, so by then the name, detail and
        // about texts are set.
        waitFor(() -> text(activity, R.id.tvSponsors).equals("Sponsors: Sahyadri Motors, Deccan Dairy"));
        assertEquals("Deccan Premier League", text(activity, R.id.tvTournamentName));
        assertEquals("Pune, 2026-01-05 to 2026-01-20", text(activity, R.id.tvTournamentDetail));
        assertEquals("Twenty-over league of the Pune district clubs.", text(activity, R.id.tvAbout));
    }

    @Test
    public void theAboutPageLoadsWhenLeftWhileLoadingAndStaysOneWhenTheScreenTurns() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(NorviRex.getApp(), MainActivity.class).putExtra("tournamentId", 11));
        // While this lock is held the stub cannot answer, so the replies arrive only after the
        // activity has been paused and stopped. The restart that follows must still show them.
        synchronized (backend.db) { // the backend answers only after the user has left
            controller.setup().visible().pause().stop();
        }
        controller.restart().resume();
        waitFor(() -> text(controller.get(), R.id.tvSponsors).equals("Sponsors: Sahyadri Motors, Deccan Dairy"));

        MainActivity turned = controller.recreate().get();
        waitFor(() -> text(turned, R.id.tvTournamentName).equals("Deccan Premier League"));
        // After recreation exactly one AboutUsFragment must exist, so restoring state must not add
        // a second copy on top of the restored one.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AboutUsFragment).count());
    }

    @Test
    public void aFailedDetailShowsTheErrorAndNoSponsorsAreAsked() throws Exception {
        // The stub has no tournament 99, so the detail request fails with a toast, and the sponsor
        // text stays empty because sponsors are never asked for.
        MainActivity activity = start(99);
        waitFor(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(activity, R.id.tvSponsors));
    }

    @Test
    public void eachDrawerItemShowsItsSectionForTheTournament() throws Exception {
        MainActivity activity = start(11);
        // Waits until the activity holds the tournament's teams JSON before any section is opened.
        waitFor(() -> activity.teamsJson != null);
        // Each row holds a drawer item id, the number of list rows its section should show and the
        // title of the first row.
        Object[][] sections = {{R.id.navMatches, 2, "Pune Warriors vs Satara Strikers"}, {R.id.navLeaderboard, 2, "Asha Patil"},
                {R.id.navBoundaryTracker, 1, "Asha Patil"}, {R.id.navHeroes, 1, "Kiran Jadhav"}, {R.id.navSponsors, 1, "Sahyadri Motors"},
                {R.id.navNews, 1, "Warriors open with a win"}, {R.id.navTeams, 2, "Pune Warriors"}, {R.id.navStandings, 2, "Pune Warriors"},
                {R.id.navGallery, 1, "Opening ceremony"}};
        for (Object[] section : sections) {
            select(activity, (Integer) section[0]);
            waitForRows(activity, (Integer) section[1], (String) section[2]);
        }
        // The about page is asserted without waiting because its details were already loaded when
        // the test began.
        select(activity, R.id.navAbousUs);
        assertEquals("Deccan Premier League", text(activity, R.id.tvTournamentName));
    }

    @Test
    public void eachTopStripItemShowsItsSectionOrTheEmptyStateAndMoreOpensTheDrawer() throws Exception {
        MainActivity activity = start(12);
        RecyclerView strip = activity.findViewById(R.id.rvTopBar);
        // The strip has to be measured and laid out before getChildAt returns its item views.
        layout(strip);
        // For tournament 12 the first strip item lists one match and the next three show their
        // empty state, given as count 0 with no title.
        Object[][] sections = {{1, "Ratnagiri Rollers vs Dapoli Dolphins"}, {0, null}, {0, null}, {0, null}};
        for (int i = 0; i < sections.length; i++) {
            strip.getChildAt(i).performClick();
            pass(600);
            waitForRows(activity, (Integer) sections[i][0], (String) sections[i][1]);
        }
        // The fifth strip item is expected to open the drawer and hide the strip.
        strip.getChildAt(4).performClick();
        // The drawer slides open through an animation, so frames are drawn until it settles before
        // isDrawerOpen is checked.
        frames(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void backReturnsToTheAboutPageThenCloses() throws Exception {
        MainActivity activity = start(11);
        select(activity, R.id.navStandings);
        waitForRows(activity, 2, "Pune Warriors");
        // The first back press from a section returns to the about page. Only a back press on the
        // about page finishes the activity.
        activity.onBackPressed();
        pass(600);
        assertEquals("Deccan Premier League", text(activity, R.id.tvTournamentName));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
