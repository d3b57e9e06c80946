/*
 * Opens ScanActivity for a signed-in player on its second pager page, the player's own QR tag, and
 * checks the tag, saving it to external storage and sharing it. openTag runs before each test,
 * granting the camera permission the scanner page asks for and idling the looper so that the tag
 * page is built. saveAnswering walks the save flow up to the storage permission request and
 * answers it, granting the permission in the app only for result 0. saved is the folder where the
 * saved tag file is expected.
 */
package com.norvirex.norvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.norvirex.android.util.Utils;
import com.norvirex.norvirex.user.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** ScanActivity's "my tag" tab: the signed-in player's QR tag, saved to the gallery or shared. */
public class ScanTagTest extends BackendTestCase {
    private ScanActivity activity;
    /**
     * listFiles returns null while this folder does not exist, which the refusal test relies on.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "com.norvirex.norvirex/qr-code");

    @Before
    public void openTag() {
        NorviRex.getApp().setUser(backend.table("users").get(0).toString());
        shadowOf(NorviRex.getApp()).grantPermissions(Manifest.permission.CAMERA); // the scanner tab's, answered before
        Intent intent = new Intent(NorviRex.getApp(), ScanActivity.class).putExtra("isPlayer", true);
        activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Save to gallery, "I'm OK" in the permission dialog, then the system's answer. */
    private void saveAnswering(int result) {
        activity.findViewById(R.id.tvSaveToGallery).performClick();
        // The app's own explanation dialog comes first; its positive button makes the system
        // permission request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        var request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (result == 0)
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer the request itself, so the result is passed to the activity
        // by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void theTagCarriesTheProfileLinkAndIsSavedAfterThePermission() throws Exception {
        // tvScanTagMobile shows the player's role and batting hand.
        assertEquals("Batsman, Right hand", ((TextView) activity.findViewById(R.id.tvScanTagMobile)).getText().toString());
        // Decodes the shown bitmap's pixels with ZXing and compares the text with buildQrCodeText
        // for player 1, so the tag uses the same format the scanner reads.
        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals(Utils.buildQrCodeText("player", 1, "Asha Patil"), new MultiFormatReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        saveAnswering(0);
        assertEquals(activity.getString(R.string.image_saved_successfully), ShadowToast.getTextOfLatestToast());
        // The file name starts with qr-code- followed by the player's name in lower case, joined
        // by hyphens; element 0 assumes the folder holds only this file.
        assertTrue(saved.listFiles()[0].getName().startsWith("qr-code-asha-patil-"));
    }

    @Test
    public void aRefusedPermissionSavesNothing() {
        saveAnswering(-1);
        assertEquals(activity.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnScanATag).getVisibility());
        // A null list means the folder was never created.
        assertNull(saved.listFiles());
    }

    @Test
    public void shareSendsThePictureAndTextToTheChosenApp() {
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.example.chat";
        chat.activityInfo.name = "org.example.chat.ShareActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), chat);
        // Granted beforehand so that no permission request interrupts the share.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.findViewById(R.id.btnScanATag).performClick();
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.rvShareApps);
        // The dialog's list must be measured and laid out before its first row exists as a child.
        apps.measure(1080, 1920);
        apps.layout(0, 0, 1080, 1920);
        apps.getChildAt(0).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.chat.ShareActivity", sent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.share_player_scan_msg), sent.getStringExtra(Intent.EXTRA_TEXT));
        // The picture goes out as a FileProvider uri under the app's authority; that is why the
        // base class clears FileProvider's cached roots before each test.
        assertEquals("com.norvirex.norvirex.fileprovider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
