/*
 * Drives SignUpActivity from a guest state: a name and a mobile number sign the user in, after
 * which the app holds the new user and a non-empty token and starts AssociationMainActivity. A
 * missing field is refused with a toast while the app remains a guest.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.norvirex.norvirex.login.SignUpActivity;
import com.norvirex.norvirex.model.User;
import com.norvirex.norvirex.tournament.AssociationMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends BackendTestCase {

    @Test
    public void aGuestSignsInAndTheAppKeepsTheUserAndToken() throws Exception {
        assertTrue(NorviRex.getApp().isGuestUser());
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtName)).setText("Ravi Kumar");
        ((EditText) activity.findViewById(R.id.edtMobile)).setText("9811111111");
        activity.findViewById(R.id.btnSignIn).performClick();
        // Sign-in completes asynchronously, so the test waits until the app no longer reports a
        // guest.
        waitFor(() -> !NorviRex.getApp().isGuestUser());

        User user = NorviRex.getApp().getCurrentUser();
        assertEquals("Ravi Kumar", user.getName());
        // The backend gives the new user id 2.
        assertEquals(2, user.getUserId());
        assertFalse(NorviRex.getApp().getAccessToken().isEmpty());
        assertEquals(AssociationMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingFieldsAreRefusedBeforeAnyCall() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtName)).setText("Ravi Kumar");
        // The mobile number is left empty, so this click must be refused.
        activity.findViewById(R.id.btnSignIn).performClick();
        // The toast is read without waiting, so the check runs on the click itself, and the app
        // stays a guest.
        assertEquals(activity.getString(R.string.err_enter_name_mobile), ShadowToast.getTextOfLatestToast());
        assertTrue(NorviRex.getApp().isGuestUser());
    }
}
