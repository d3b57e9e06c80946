/*
 * Shows a player's scan tag (name, a role and style summary, profile photo and a QR code) and lets
 * the user either share a snapshot of that card or save it as an image file. Both buttons set the
 * saveToGallery flag, hide themselves and then pass through a storage permission check. That check
 * goes on at once, or opens a dialog whose positive button requests the permission, and the result
 * re-enters the same path. saveOrShareQrCode draws the card view into a bitmap through
 * captureScanView, then either writes it to external storage or hands it to a share sheet.
 */
package com.norvirex.norvirex.user

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.SquaredImageView
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.ShareBottomSheetFragment

import net.glxn.qrgen.android.QRCode

import java.io.File
import java.io.FileOutputStream

class ScanTagFragment : Fragment() {
    /**
     * Stays false unless the launching activity's intent carries an "isPlayer" extra set to true;
     * while false, setupViews leaves the layout's default content as it is.
     */
    private var isPlayer = false

    /**
     * Picks between writing a file (true) and opening the share sheet (false). It has to be set
     * before checkStoragePermission, because the flow may resume later in
     * onRequestPermissionsResult and read it there.
     */
    private var saveToGallery = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_view_scan_tag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps look up views through requireView(), so they can only run once the view
        // exists, which is from this callback on.
        setupViews()
        bindClickListeners()
    }

    private fun setupViews() {
        // The close and share icons in the shared layout are hidden here in every mode, not only
        // for players.
        requireView().findViewById<SquaredImageView>(R.id.ivFullScreenClose).visibility = View.GONE
        requireView().findViewById<SquaredImageView>(R.id.ivShareScanTag).visibility = View.GONE

        if (activity!!.intent.hasExtra("isPlayer")) {
            isPlayer = activity!!.intent.extras!!.getBoolean("isPlayer", false)
        }

        if (isPlayer) {
            val user = NorviRex.getApp().currentUser
            requireView().findViewById<TextView>(R.id.tvScanTagTitle).text =
                user.name

            // Joins the non-empty role, batting hand and bowling type with ", " and skips blank
            // parts. For example, role "Batsman", an empty batting hand and bowling type "Off
            // spin" give "Batsman, Off spin"; all three empty give "".
            var chunks = ""
            if (user.playerRole.isNotEmpty())
                chunks = user.playerRole
            if (user.battingHand.isNotEmpty())
                chunks = if (chunks.isNotEmpty())
                    "$chunks, ${user.battingHand}"
                else
                    user.battingHand

            if (user.bowlingType.isNotEmpty())
                chunks = if (chunks.isNotEmpty())
                    "$chunks, ${user.bowlingType}"
                else
                    user.bowlingType

            requireView().findViewById<TextView>(R.id.tvScanTagMobile).text = chunks

            //load profile image if available
            if (Utils.isEmptyString(user.profilePhoto)) {
                requireView().findViewById<CircleImageView>(R.id.imgPlayer).setImageResource(R.drawable.ic_placeholder_player)
            } else {
                Utils.loadImage(
                    activity!!,
                    user.profilePhoto,
                    requireView().findViewById<CircleImageView>(R.id.imgPlayer),
                    false,
                    false,
                    -1,
                    false,
                    null,
                    "m",
                    "user_profile/"
                )
            }

            // The QR content is built from the fixed type "player" plus the user's id and name.
            // The null check means a failed render leaves the layout's default image in place.
            val myBitmap = QRCode.from(
                Utils.buildQrCodeText(
                    "player",
                    user.userId,
                    user.name
                )
            ).bitmap()
            if (myBitmap != null)
                requireView().findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(myBitmap)

            // Only the label changes in player mode; the click handler bound later is the same in
            // both modes.
            requireView().findViewById<Button>(R.id.btnScanATag).text = getString(R.string.share_my_tag)
        }
    }

    private fun bindClickListeners() {
        // The buttons stay hidden until showActionButtons(true) runs after saving or sharing,
        // after a caught exception, after the dialog's negative button, or after a refused
        // permission.
        requireView().findViewById<Button>(R.id.btnScanATag).setOnClickListener {
            setSaveToGallery(false)
            showActionButtons(false)
            checkStoragePermission()
        }

        requireView().findViewById<TextView>(R.id.tvSaveToGallery).setOnClickListener {
            setSaveToGallery(true)
            showActionButtons(false)
            checkStoragePermission()
        }
    }

    private fun showActionButtons(isShow: Boolean) {
        requireView().findViewById<TextView>(R.id.tvSaveToGallery).visibility =
                if (isShow) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btnScanATag).visibility =
                if (isShow) View.VISIBLE else View.GONE
    }

    private fun checkStoragePermission() {
        // Before API 23 the permission is granted at install time, so there is no runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            saveOrShareQrCode()
        else {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                saveOrShareQrCode()
            } else {
                // The dialog button ids come from the grandpl resources
                val dialogClickListener =
                    View.OnClickListener { view ->
                        when (view.id) {
                            // Request code 102 is what onRequestPermissionsResult matches on to
                            // resume the flow.
                            com.norvirex.grandpl.R.id.btnPositive ->
                                requestPermissions(
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    102
                                )
                            com.norvirex.grandpl.R.id.btnNegative -> showActionButtons(true)
                        }
                    }

                Utils.showDialogWithImage(
                    activity!!, R.drawable.files_graphic,
                    getString(R.string.permission_title),
                    getString(R.string.file_permission_msg),
                    getString(R.string.im_ok), getString(R.string.not_now),
                    dialogClickListener
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reads the current permission state instead of grantResults, so a grant from any source
        // lets the save or share go ahead.
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                saveOrShareQrCode()
            } else {
                showActionButtons(true)
                Utils.showToast(
                    activity!!,
                    resources.getString(R.string.permission_not_granted),
                    Toast.LENGTH_LONG, false
                )
            }
        }
    }

    private fun saveOrShareQrCode() {
        try {
            if (saveToGallery) {
                val imagePath =
                    activity!!.getPackageName() + File.separator + "qr-code"
                val directory =
                    File(
                        Environment.getExternalStorageDirectory().toString() + File.separator + imagePath + File.separator
                    )
                directory.mkdirs()
                // The name is built from the title text with spaces turned into dashes, then
                // lower-cased, plus the current time in milliseconds. For example, "Team Captain"
                // gives "qr-code-team-captain-1700000000000.jpg".
                val fileName =
                    "qr-code-" + requireView().findViewById<TextView>(R.id.tvScanTagTitle).text.toString().replace(
                        " ", "-"
                    ).toLowerCase() + "-" + System.currentTimeMillis() + ".jpg"
                val file = File(directory, fileName)
                // A file of the same name is removed first, so a leftover from an earlier run is
                // replaced instead of written over in place.
                if (file.exists()) file.delete()

                // The capture runs before the output file is opened, so a failed capture leaves
                // no open stream and no empty file behind.
                val realImage = captureScanView() ?: return
                val outStream = FileOutputStream(file)
                realImage.compress(Bitmap.CompressFormat.PNG, 60, outStream)
                outStream.flush()
                outStream.close()
                // The file is made readable by all, then handed to the media scanner so that
                // galleries can list it.
                file.setReadable(true, false)
                Utils.scanMediaFile(activity!!, file)
                Utils.showToast(
                    activity!!,
                    getString(R.string.image_saved_successfully),
                    2, false
                )
            } else {
                val shareFragment =
                    ShareBottomSheetFragment.newInstance(captureScanView())
                // These keys are passed to ShareBottomSheetFragment as its arguments. The share
                // text comes from resources, and the content name is left empty.
                val args = Bundle()
                args.putString("extra_share_type", "image/*")
                args.putString("dialog_title", "Share via")
                args.putString(
                    "extra_share_text",
                    getString(R.string.share_player_scan_msg)
                )
                args.putBoolean("extra_is_share", true)
                args.putString(
                    "extra_share_content_type",
                    "Player Scan Tag"
                )
                args.putString("extra_share_content_name", "")

                shareFragment.arguments = args
                shareFragment.show(
                    childFragmentManager,
                    shareFragment.tag
                )
            }

            // Runs only when no exception was thrown; an early return after a failed capture skips
            // it, but captureScanView has already shown the buttons again in that case.
            showActionButtons(true)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showActionButtons(true)
        }
    }

    /**
     * Allocates an ARGB_8888 bitmap the size of rtlScanView and draws the view into it, at 4 bytes
     * per pixel. For example, a 1080 by 1350 view takes 5,832,000 bytes. createBitmap throws when
     * the width or height is 0, as happens before layout. That exception is caught here, the
     * buttons are shown again, and null is returned.
     */
    private fun captureScanView(): Bitmap? {
        try {
            val realImage =
                Bitmap.createBitmap(
                    requireView().findViewById<RelativeLayout>(
                        R.id.rtlScanView
                    ).width,
                    requireView().findViewById<RelativeLayout>(
                        R.id.rtlScanView
                    ).height, Bitmap.Config.ARGB_8888
                )

            val canvas = Canvas(realImage)
            requireView().findViewById<RelativeLayout>(R.id.rtlScanView).draw(
                canvas
            )
            return realImage

        } catch (e: Exception) {
            e.printStackTrace()
            showActionButtons(true)
        }
        return null
    }

    /**
     * Both click handlers call this before the permission check, so the choice is in place by the
     * time saveOrShareQrCode runs.
     */
    fun setSaveToGallery(saveToGallery: Boolean) {
        this.saveToGallery = saveToGallery
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
