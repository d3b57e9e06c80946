/*
 * Checks the drawer header and log-out for signed-in users and guests. A signed-in header shows
 * the user's name and phone, plus a profile-completion percentage that animates into a progress
 * bar. Saving the profile sets is_update_profile, and the next drawer opening clears it and
 * fetches the percentage again. Guests get a welcome text, no progress and no log-out item, and
 * both the header and log-out lead to sign-up. Log-out must turn the app into a guest and restart
 * at AssociationMainActivity in a cleared task, whether or not the backend answers.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.norvirex.norvirex.login.SignUpActivity;
import com.norvirex.norvirex.tournament.AssociationMainActivity;
import com.norvirex.norvirex.user.UserProfileActivityKt;
import com.norvirex.stubs.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TournamentUserTest extends TournamentTest {

    static boolean logOutShown(MainActivity activity) {
        // Reads only the menu item's visibility, which is what a user would see in the drawer.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navLogOut).isVisible();
    }

    @Test
    public void aSignedInHeaderShowsTheUserAndAnimatesTheProgress() throws Exception {
        signIn();
        MainActivity activity = start(11);
        View header = header(activity);
        assertEquals("Asha Patil", text(header, R.id.tvUname));
        assertEquals("9800000001", text(header, R.id.tvUserPhone));
        // The percentage text comes from the backend, while the bar reaches its value through an
        // animation. Frames must therefore be drawn before getProgress reads 80.
        waitFor(() -> "80%".equals(text(header, R.id.tvPercentage)));
        frames(activity);
        assertEquals(80, ((ProgressBar) header.findViewById(R.id.progressBarProfile)).getProgress());
        assertTrue(logOutShown(activity));
    }

    @Test
    public void aSavedProfileMakesTheOpenedDrawerFetchTheProgressAgain() throws Exception {
        signIn();
        MainActivity activity = start(11);
        View header = header(activity);
        waitFor(() -> "80%".equals(text(header, R.id.tvPercentage)));
        header.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The header click is expected to open the signed-in user's profile for player 1.
        assertEquals(1, intent.getIntExtra("playerId", 0));

        UserProfileActivityKt profile = Robolectric.buildActivity(UserProfileActivityKt.class, intent).setup().get();
        waitFor(() -> "Asha Patil".equals(text(profile, R.id.edtName)));
        ((EditText) profile.findViewById(R.id.edtBowlingType)).setText("Left-arm spin");
        profile.findViewById(R.id.btnSave).performClick();
        waitFor(profile::isFinishing);
        assertTrue(prefs().getBoolean("is_update_profile", false));
        assertEquals("Left-arm spin", NorviRex.getApp().getCurrentUser().getBowlingType());

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames(activity);
        // Opening the drawer consumes the flag first and then fetches the new percentage.
        assertFalse(prefs().getBoolean("is_update_profile", true));
        waitFor(() -> "100%".equals(text(header, R.id.tvPercentage)));
        // About 1000 ms after 100% is shown a check mark appears, and 2000 ms later the whole
        // progress area is hidden.
        pass(1000);
        assertEquals(View.VISIBLE, header.findViewById(R.id.check).getVisibility());
        pass(2000);
        assertEquals(View.GONE, header.findViewById(R.id.layProgress).getVisibility());
    }

    @Test
    public void aCompleteProfileHidesTheProgressAtOnce() throws Exception {
        // With the bowling type set before sign-in the profile is already complete, so the
        // progress area is hidden without any animation.
        backend.table("users").get(0).getAsJsonObject().addProperty("bowling_type", "Off spin");
        signIn();
        MainActivity activity = start(11);
        waitFor(() -> header(activity).findViewById(R.id.layProgress).getVisibility() == View.GONE);
    }

    @Test
    public void aGuestHeaderLeadsToSignUpAndAGuestCannotLogOut() {
        MainActivity activity = start(11);
        View header = header(activity);
        assertEquals(activity.getString(R.string.welcome_guest), text(header, R.id.tvUname));
        assertEquals(View.GONE, header.findViewById(R.id.layProgress).getVisibility());
        assertFalse(logOutShown(activity));
        header.performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A guest's header click starts sign-up and also finishes MainActivity.
        assertTrue(activity.isFinishing());

        MainActivity another = start(11);
        // The log-out item is hidden for guests, but selecting it directly still leads to sign-up.
        select(another, R.id.navLogOut);
        assertEquals(SignUpActivity.class.getName(), shadowOf(another).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutSignsOutEvenWhenTheBackendFailsAndRestartsAtTheLauncher() throws Exception {
        // The first run uses a live backend and the second stops it before log-out, so the local
        // sign-out must not depend on the backend's reply.
        for (boolean backendUp : new boolean[]{true, false}) {
            signIn();
            MainActivity activity = start(11);
            if (!backendUp)
                backend.stop();
            select(activity, R.id.navLogOut);
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(AssociationMainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
            assertTrue(NorviRex.getApp().isGuestUser());
            if (backendUp)
                assertEquals("", BackendStub.str(backend.table("users").get(0).getAsJsonObject(), "access_token"));
        }
        // The second run leaves the stub stopped, so a new one is started on the same port and the
        // field points at a running backend again.
        backend = BackendStub.start(BackendStub.PORT);
    }
}
