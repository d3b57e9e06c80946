/*
 * Drives MainActivity for tournament 11 through its outward actions: the share text, the rate
 * page, the header logo's store link, global search and the first-run guide. The tests use
 * TournamentTest's helpers. start opens the screen, select fires a drawer item and then lets time
 * pass, and waitFor polls until a condition holds. Intents the activity starts are read back from
 * its shadow in order, and each getNextStartedActivity call takes one of them off the queue.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TournamentActionsTest extends TournamentTest {

    @Test
    public void shareRateAndTheStoreLinkDoWhatTheMenuSays() {
        MainActivity activity = start(11);
        select(activity, R.id.navShareTheApp);
        // The share item starts a chooser, so the real share intent has to be unwrapped from its
        // EXTRA_INTENT before its text can be read.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_white_label, "NorviRex", "com.norvirex.norvirex"), share.getStringExtra(Intent.EXTRA_TEXT));

        select(activity, R.id.navRateTheApp);
        // Robolectric does not launch started activities by itself, so the rate item's intent is
        // built into a WebViewLoader here to see which page it loads.
        WebViewLoader loader = Robolectric.buildActivity(WebViewLoader.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The WebView is expected to be the only view the loader puts in its content frame, so it
        // is taken as child 0.
        WebView web = (WebView) ((ViewGroup) loader.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://play.google.com/store/apps/details?id=com.norvirex.norvirex", shadowOf(web).getLastLoadedUrl());

        ((NavigationView) activity.findViewById(R.id.nav_view2)).getHeaderView(0).findViewById(R.id.imgNorviRexLogo).performClick();
        // The logo in the second drawer's header is expected to open the store through a market
        // view intent rather than the web page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norvirex.norvirex", store.getDataString());
    }

    @Test
    public void searchFindsMatchesByTheirText() throws Exception {
        MainActivity activity = start(11);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.edtSearch);
        View empty = search.findViewById(R.id.tvEmpty);
        // Each pair is a query and the number of hits the test expects. The upper-case query is
        // expected to find one match, and a count of zero must show the empty view.
        String[][] searches = {{"satara", "2"}, {"DOLPHINS", "1"}, {"Mumbai", "0"}};
        for (String[] s : searches) {
            box.setText(s[0]);
            // The search runs on the keyboard's search action, as when a user presses search on
            // the keyboard.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            int count = Integer.parseInt(s[1]);
            // Results arrive asynchronously, so the test polls until the list size and the empty
            // view's visibility agree with the expected count.
            waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) search.findViewById(R.id.rvItems)).getAdapter().getItemCount() == count
                    && empty.getVisibility() == (count == 0 ? View.VISIBLE : View.GONE));
        }
        // An empty query is expected to give a toast instead of a result list.
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "Enter something to search".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFirstRunGuideShowsOnceAndItsLanguageChoiceWorks() throws Exception {
        // Undoes the base class's @Before, which marks the guide as seen, so that the guide shows
        // on this start.
        prefs().putBoolean("key_nav_help", false);
        MainActivity activity = start(11);
        View decor = activity.getWindow().getDecorView();
        // The guide appears only after a delay, and 1600 ms of looper time lets it come up.
        pass(1600);
        assertNotNull(findText(decor, "Side menu"));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(1) instanceof ImageButton);
        findText(decor, "Language").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertNotNull(findText(decor, "साइड मेनू"));
        assertNull(findText(decor, "Side menu"));
        findText(decor, "भाषा").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertNotNull(findText(decor, "Side menu"));
        findText(decor, "Language").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        // Skip is pressed while Hindi is chosen. The guide must then close and stay away on a
        // fresh start, which shows that skipping stores it as seen.
        findText(decor, activity.getString(R.string.skip)).performClick();
        assertNull(findText(decor, "साइड मेनू"));
        MainActivity again = start(11);
        pass(1600);
        assertNull(findText(again.getWindow().getDecorView(), "साइड मेनू"));
    }
}
