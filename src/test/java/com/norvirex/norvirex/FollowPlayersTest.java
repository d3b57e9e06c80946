/*
 * Drives FollowPlayersActivity with Robolectric against the backend started by BackendTestCase,
 * then checks both what the lists show and what reaches the backend's follows and users tables.
 * list waits for a RecyclerView's row count and lays the view out so that its rows exist as
 * children, view reads a widget from one row, and follows searches the stored follow pairs.
 * findOut opens the contacts tab and answers the contacts permission request, granting it only
 * when result is 0, so tests can cover both the sync service start and the refusal toast. The
 * nested Contacts provider answers every contacts query with one row.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvirex.norvirex.user.FollowPlayersActivity;
import com.norvirex.norvirex.user.SyncContactsIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** FollowPlayersActivity: popular players to follow, and the players among the phone's contacts. */
public class FollowPlayersTest extends BackendTestCase {

    /**
     * Rows arrive asynchronously from the backend, so this waits, within waitFor's ten seconds,
     * until the adapter reports exactly count items.
     */
    private static RecyclerView list(Activity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycle_news);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt in view would return null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * row is a child index in layout order, which matches the adapter position only while the list
     * has not scrolled.
     */
    private static TextView view(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    /**
     * Matches the exact compact JSON text of one follow, so it depends on the table's toString key
     * order; for example, playerId 3 looks for {"user_id":1,"player_id":3}.
     */
    private boolean follows(int playerId) {
        return backend.table("follows").toString().contains("{\"user_id\":1,\"player_id\":" + playerId + "}");
    }

    @Test
    public void aUserFollowsAndUnfollowsPopularPlayersOfTheCity() throws Exception {
        // Signs in as the first seeded user by handing its JSON text to setUser.
        NorviRex.getApp().setUser(backend.table("users").get(0).toString());
        Activity activity = Robolectric.buildActivity(FollowPlayersActivity.class).setup().visible().get();
        RecyclerView list = list(activity, 3); // her city's, most followed first, not herself
        assertEquals("Rohit Deshmukh", view(list, 1, R.id.tvPlayerName).getText().toString());
        // Row 0 already shows the following label, so clicking it below must ask for confirmation
        // instead of unfollowing at once.
        assertEquals(activity.getString(R.string.following), view(list, 0, R.id.btnFollow).getText().toString());

        view(list, 1, R.id.btnFollow).performClick();
        // The toast is the sign that the backend has answered; reading the table before it appears
        // could race the request.
        waitFor(() -> activity.getString(R.string.follow_player_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, follows(3));

        view(list, 0, R.id.btnFollow).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_msg_unfollow, "Sameer Kulkarni"),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No toast is checked for the unfollow, so the test waits on the table itself.
        waitFor(() -> !follows(4));

        list.getChildAt(1).findViewById(R.id.imgPlayerLogo).performClick();
        // Tapping the second row's logo must open a dialog of its own, not leave the confirmation
        // as the latest one.
        assertEquals(true, ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewUsersCityComesFromTheHostAndAGuestCannotFollow() throws Exception {
        // No user is signed in here, so the activity runs as a guest and takes its city from the
        // cityId extra.
        Intent intent = new Intent(NorviRex.getApp(), FollowPlayersActivity.class).putExtra("new_user", true).putExtra("cityId", 7);
        ActivityController<FollowPlayersActivity> controller = Robolectric.buildActivity(FollowPlayersActivity.class, intent);
        synchronized (backend.db) { // the user leaves while the list loads
            controller.setup().visible().pause().stop();
        }
        // After restart and resume the list must still fill with the one player of city 7, so the
        // answer that arrived while stopped is used.
        Activity activity = controller.restart().resume().get();
        RecyclerView list = list(activity, 1);
        assertEquals("Neha Joshi", view(list, 0, R.id.tvPlayerName).getText().toString());
        view(list, 0, R.id.btnFollow).performClick();
        // The toast is read without waiting, so the guest check happens on the click itself, and
        // the follows table keeps its three seeded rows.
        assertEquals(activity.getString(R.string.please_login_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(3, backend.table("follows").size());
    }

    /** Stand-in for the phone's contacts (the contacts provider is part of the device). */
    public static class Contacts extends ContentProvider {
        /**
         * The uri, selection, args and sort are ignored; the projection must name exactly one
         * column, since MatrixCursor.addRow throws when the row length differs from the column
         * count.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"+91 98000 00005"});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the other operations change
         * nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The contacts tab's empty state; "find out" asks for the contacts, answered with result. */
    private Activity findOut(int result) {
        // After the pager moves to page 1, idling the main looper lets that page's fragment be
        // created before tvTitle is read.
        Activity activity = Robolectric.buildActivity(FollowPlayersActivity.class).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.phone_contact_blank_stat), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        activity.findViewById(R.id.btnAction).performClick();
        var request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED; the permission is
        // granted in the app only for 0, so the activity's own permission check agrees with the
        // result array.
        if (result == 0)
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric records the request but does not answer it, so the callback is called by
        // hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        return activity;
    }

    @Test
    public void findOutSendsTheContactsNumbersOnceAllowed() throws Exception {
        NorviRex.getApp().setUser(backend.table("users").get(0).toString());
        // The service start is only recorded, not run, so the test captures its intent and runs it
        // below.
        Intent started = shadowOf(findOut(0)).getNextStartedService();
        assertEquals(SyncContactsIntentService.class.getName(), started.getComponent().getClassName());

        // Registers Contacts under the contacts authority so the service's queries reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildIntentService(SyncContactsIntentService.class, started).create().startCommand(0, 1);
        waitFor(() -> backend.table("users").get(0).getAsJsonObject().has("contacts"));
        // The user's stored contacts hold exactly the one number the provider returned.
        assertEquals("[\"+91 98000 00005\"]", backend.table("users").get(0).getAsJsonObject().get("contacts").toString());
    }

    @Test
    public void findOutWithoutThePermissionSaysSo() {
        // A refused permission gives a toast and starts no service.
        Activity activity = findOut(-1);
        assertEquals(activity.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
