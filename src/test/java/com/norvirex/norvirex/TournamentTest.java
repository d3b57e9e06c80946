/*
 * Base class for MainActivity tests. It marks the first-run guide as seen before each test, opens
 * the activity with a tournamentId extra and offers helpers that move time, draw frames, read
 * texts, pick drawer items and wait for a section's list. Robolectric's main looper runs delayed
 * work only when told to, so pass is what lets the screen's timed steps happen. waitFor and
 * backend come from BackendTestCase.
 */
package com.norvirex.norvirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norvirex.android.util.AppConstants;
import com.norvirex.android.util.PreferenceUtil;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Starts MainActivity as the launcher does, and reads what its screens show. */
public abstract class TournamentTest extends BackendTestCase {

    @Before
    public void guideAlreadySeen() {
        // Without this flag the guide would cover every freshly started screen. The guide test
        // clears it again.
        prefs().putBoolean("key_nav_help", true);
    }

    static PreferenceUtil prefs() {
        // These are the preferences kept under AppConstants.APP_PREF, where the tests set and read
        // the guide and profile flags.
        return PreferenceUtil.getInstance(NorviRex.getApp(), AppConstants.APP_PREF);
    }

    void signIn() {
        // Signs the app in as the first user row of the backend stub, passing that row as JSON
        // text.
        NorviRex.getApp().setUser(backend.table("users").get(0).toString());
    }

    static MainActivity start(int tournamentId) {
        Intent intent = new Intent(NorviRex.getApp(), MainActivity.class).putExtra("tournamentId", tournamentId);
        // setup runs the activity through create, start and resume. visible attaches its window,
        // which findText's isShown check depends on.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    /** Lets time pass on the main looper, so the screen's delayed steps run. */
    static void pass(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the screen as time passes, as the display does, so animations such as the drawer's move on. */
    static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the window's size. Thirty rounds of 50 ms advance 1500 ms of looper
        // time, with a draw after each round.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            pass(50);
            decor.draw(canvas);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void select(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // 600 ms of looper time lets the section swap that the drawer item starts finish.
        pass(600);
    }

    static View header(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    static void layout(View view) {
        // The width is exactly 1080 and the height at most 1920. Without a layout pass a
        // RecyclerView creates no item views, so getChildAt(0) would return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Waits for the shown section to list count rows, the first titled firstTitle, or its empty text. */
    static void waitForRows(MainActivity activity, int count, String firstTitle) throws InterruptedException {
        View section = activity.findViewById(R.id.container);
        RecyclerView list = section.findViewById(R.id.rvItems);
        waitFor(() -> {
            layout(list);
            // When count is 0 the empty view must be visible and the title check is skipped.
            // Otherwise the empty view must be gone and the first row's tvTournamentName must
            // match. Layout is redone on each poll so that newly bound rows exist.
            return list.getAdapter().getItemCount() == count && section.findViewById(R.id.tvEmpty).getVisibility() == (count == 0 ? View.VISIBLE : View.GONE)
                    && (count == 0 || firstTitle.equals(text(list.getChildAt(0), R.id.tvTournamentName)));
        });
    }

    /** The shown TextView with this text, or null. */
    static View findText(View view, String text) {
        // The search is depth-first and returns the first match in child order. Views that are not
        // shown, including those under a hidden parent, never match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
