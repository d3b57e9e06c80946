/*
 * Opens SponsorProActivity against the backend stub and checks that the fetched texts fill its
 * views. Rows that have no text, and the banner, must be hidden. The contact button must start a
 * mail intent to a mailto address.
 */
package com.norvirex.norvirex.matches;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norvirex.norvirex.BackendTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SponsorProActivityTest extends BackendTestCase {

    @Test
    public void showsTheBackendsTextsHidesEmptyRowsAndContactUsWritesToItsAddress() throws Exception {
        SponsorProActivity activity = Robolectric.buildActivity(SponsorProActivity.class).setup().get();
        // The texts arrive asynchronously, so a non-empty title is taken as the sign that loading
        // has finished.
        waitFor(() -> activity.tvTitle.getText().length() > 0);
        assertEquals("Sponsor a tournament with Pro", activity.tvTitle.getText().toString());
        assertEquals("Your name in match summaries", activity.tvBenefit3.getText().toString());
        assertEquals(View.GONE, activity.layBenefit4.getVisibility());
        assertEquals(View.GONE, activity.tvInfoBottom2.getVisibility());
        assertEquals(View.GONE, activity.tvHow3.getVisibility());
        assertEquals(View.GONE, activity.ivBanner.getVisibility());

        // Contact-us is expected to use ACTION_SENDTO with a mailto URI, which limits the choice
        // to mail apps.
        activity.btnContactUs.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:sponsors@norvirex.example", mail.getDataString());
    }
}
