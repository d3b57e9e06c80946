/*
 * Feeds QR codes to ScanActivity's scanner by drawing each code into a camera preview frame, then
 * checks where the scan leads: a player profile, a confirmation dialog tagged add_player_or_team
 * whose positive button sets the activity result, or a toast for unknown codes. start grants the
 * camera permission and keeps the controller, so a test can pause, stop and restart the same
 * activity. adding builds the intent for adding a player to team 101 and signs in the first seeded
 * user. Codes are built with Utils.buildQrCodeText, so the test and the app use the same text
 * format.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvirex.android.util.Utils;
import com.norvirex.norvirex.model.Player;
import com.norvirex.norvirex.model.Team;
import com.norvirex.norvirex.user.QrScannerFragment;
import com.norvirex.norvirex.user.ScanActivity;
import com.norvirex.norvirex.user.UserProfileActivityKt;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** ScanActivity's scanner: a QR code before the camera, then the profile, or AddPlayerOrTeamDialog when adding. */
public class QrScanTest extends BackendTestCase {

    /**
     * Replaced on each start, so a test that starts several activities can drive only the latest
     * one.
     */
    private ActivityController<ScanActivity> controller;

    private ScanActivity start(Intent intent) {
        // Granted before the build so the scanner can open the camera during setup.
        shadowOf(NorviRex.getApp()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(ScanActivity.class, intent.setClass(NorviRex.getApp(), ScanActivity.class)).setup().visible();
        return controller.get();
    }

    /** The camera (a device; Robolectric's camera shadow stands in) gives a frame showing the QR code of text. */
    private static void showCode(ScanActivity activity, String text) throws Exception {
        // The camera field lives on the child fragment in fragment_container of the
        // QrScannerFragment; if no scanner fragment is found, scanner stays null and getField
        // fails.
        Fragment scanner = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof QrScannerFragment)
                scanner = fragment.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is half the preview height, centered horizontally, with its top at a
        // quarter of the height; a 640x480 preview, for example, gives side 240, left 200 and top
        // 120.
        int side = size.height / 2, left = (size.width - side) / 2, top = size.height / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The frame uses a YUV 4:2:0 layout such as NV21: width*height luminance bytes followed by
        // half as many chroma bytes, hence 3/2; only the luminance plane is drawn.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A white background of 255 everywhere, with each dark module set to 0 in the luminance
        // rows.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (code.get(x, y))
                    frame[(top + y) * size.width + left + x] = 0;
        // Hands the frame to the camera's preview callback, then idles so whatever that callback
        // posts runs before the test asserts.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(activity.getMainLooper()).idle();
    }

    /** The host started to add a player to a team (adding takes a signed-in user). */
    private Intent adding() throws Exception {
        NorviRex.getApp().setUser(backend.table("users").get(0).toString());
        Team team = new Team(new JSONObject().put("team_id", 101).put("team_name", "Pune Warriors"));
        // The cast selects the Parcelable overload of putExtra for the team.
        return new Intent().putExtra("barcodeScanType", "addPlayer").putExtra("team_name", (Parcelable) team).putExtra("teamId", 101);
    }

    private static TextView dialog(ScanActivity activity, int id) {
        // requireView throws if the dialog fragment has no view yet, so callers that may race the
        // load wrap this in waitFor.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_player_or_team")).requireView().findViewById(id);
    }

    @Test
    public void aPlayerTagOpensThePlayersProfile() throws Exception {
        ScanActivity activity = start(new Intent());
        // A player code with id 3 starts UserProfileActivityKt with playerId 3; that activity is
        // then built from the captured intent to check that the name loads.
        showCode(activity, Utils.buildQrCodeText("player", 3, "Rohit Deshmukh"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvirex.norvirex.user.UserProfileActivityKt", started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("playerId", 0));
        Activity profile = Robolectric.buildActivity(UserProfileActivityKt.class, started).setup().get();
        waitFor(() -> "Rohit Deshmukh".equals(((TextView) profile.findViewById(R.id.edtName)).getText().toString()));
    }

    @Test
    public void addingAPlayerAsksThenReturnsThePlayer() throws Exception {
        ScanActivity activity = start(adding());
        synchronized (backend.db) { // the user leaves while the player loads
            showCode(activity, Utils.buildQrCodeText("player", 3, "Rohit Deshmukh"));
            controller.pause().stop();
        }
        controller.restart().resume();
        // After the resume, the dialog must appear with the loaded player, so an answer that
        // arrived while the activity was stopped is not lost.
        waitFor(() -> dialog(activity, R.id.tvPlayerName).getText().toString().equals("Rohit Deshmukh"));
        assertEquals("Add Rohit Deshmukh to Pune Warriors?", dialog(activity, R.id.tvMsg).getText().toString());
        dialog(activity, R.id.btnPositive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the Player as a parcelable under "Selected Player".
        assertEquals(3, ((Player) shadowOf(activity).getResultIntent().getParcelableExtra("Selected Player")).getPkPlayerId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTeamTagAsksThenReturnsTheTeam() throws Exception {
        ScanActivity activity = start(new Intent().putExtra("barcodeScanType", "selectTeam"));
        showCode(activity, Utils.buildQrCodeText("team", 201, "Ratnagiri Rollers"));
        waitFor(() -> dialog(activity, R.id.tvTitle).getText().toString().equals("Select Ratnagiri Rollers?"));
        dialog(activity, R.id.btnPositive).performClick();
        // The team comes back as a serialized ArrayList under "Selected Team" holding the one
        // scanned team.
        ArrayList<?> teams = (ArrayList<?>) shadowOf(activity).getResultIntent().getSerializableExtra("Selected Team");
        assertEquals(201, ((Team) teams.get(0)).getPk_teamID());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownCodeOrAFailedLoadSaysSo() throws Exception {
        ScanActivity activity = start(new Intent());
        // Text not in the app's format gives a toast at once and starts no activity.
        showCode(activity, "https://example.org/menu");
        assertEquals("No player or team found for this code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Player 99 loads as not found, so pressing the positive button sets no result.
        ScanActivity adding = start(adding());
        showCode(adding, Utils.buildQrCodeText("player", 99, "Unknown Player"));
        waitFor(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()));
        dialog(adding, R.id.btnPositive).performClick();
        assertNull(shadowOf(adding).getResultIntent());

        ScanActivity selecting = start(new Intent().putExtra("barcodeScanType", "selectTeam"));
        // Earlier toasts would satisfy the waitFor below at once, so the record is cleared first.
        ShadowToast.reset();
        showCode(selecting, Utils.buildQrCodeText("team", 999, "Unknown Team"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        dialog(selecting, R.id.btnPositive).performClick();
        assertFalse(selecting.isFinishing());

        // A player code with id 0 adds no add dialog, and the latest dialog is no longer showing.
        ScanActivity noId = start(adding());
        showCode(noId, Utils.buildQrCodeText("player", 0, "No Id"));
        assertNull(noId.getSupportFragmentManager().findFragmentByTag("add_player_or_team"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
