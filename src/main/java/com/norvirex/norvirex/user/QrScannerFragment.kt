/*
 * Hosts a barcode scanner as a child fragment and sends each detected code to a player or team
 * profile screen. onViewCreated builds a BarcodeScannerFragment in the current scan mode and reads
 * the scan type, team and team id from the host activity's intent. It then hides unused layout
 * parts, registers itself as the scanner callback and adds the scanner to the container.
 * onBarcodeDetected checks the raw value for a player-profile or team-profile link and hands it,
 * with the scan type and the team or team id, to the matching CommonUtils launcher. Any other
 * non-empty value shows a toast.
 */
package com.norvirex.norvirex.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.norvirex.android.barcodescanner.BarcodeScannerFragment
import com.norvirex.android.barcodescanner.ScanConfig.ScanMode
import com.norvirex.android.barcodescanner.camera.CameraSourcePreview
import com.norvirex.android.util.CommonUtils
import com.norvirex.android.view.Button
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Team
import com.google.android.gms.vision.barcode.Barcode
import com.orhanobut.logger.Logger

class QrScannerFragment: Fragment(), BarcodeScannerFragment.OnBaseScannerCallback {

    private var retryCount = 0
    /**
     * Read from the team_name extra as a parcelable and passed only to the player profile
     * launcher.
     */
    private var team: Team? = null
    /**
     * Stays 0 when the intent has no teamId extra; only the team profile launcher receives it.
     */
    private var teamId = 0
    /**
     * Default scan type, replaced in onViewCreated when the intent carries a barcodeScanType
     * extra, and passed unchanged to both profile launchers.
     */
    private var scanType = "globalScan"


    /**
     * Fixed at SINGLE_AUTO here and given to the scanner when it is created.
     */
    private var scanMode: ScanMode = ScanMode.SINGLE_AUTO

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_my_match_team_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The scanner is built before any extras are read, so scanMode must already hold its final
        // value at this point.
        val barcodeScannerFragment = BarcodeScannerFragment.newInstance(scanMode, CameraSourcePreview.PreviewScalingStrategyEnum.FIT_CENTER)
        if (activity!!.intent.hasExtra("barcodeScanType")) {
            scanType = activity!!.intent.extras!!.getString("barcodeScanType")!!
        }
        if (activity!!.intent != null)
            if (activity!!.intent.hasExtra("team_name"))
                team = activity!!.intent.getParcelableExtra("team_name")


        if (activity!!.intent != null)
            if (activity!!.intent.hasExtra("teamId"))
                teamId = activity!!.intent.getIntExtra("teamId", 0)

        // The inflated layout carries a create-team button and a no-internet view that this screen
        // does not use, so both are hidden.
        requireView().findViewById<Button>(R.id.btnCreateTeam).visibility = View.GONE

        requireView().findViewById<View>(R.id.layoutNoInternet).visibility =View.GONE

        // The callback is registered before the transaction is committed, so it is already in
        // place when the scanner starts reporting.
        barcodeScannerFragment.addOnBaseScannerCallback(this)


        // Add the barcode scanner fragment to the container
        childFragmentManager.beginTransaction()
            .add(R.id.fragment_container, barcodeScannerFragment)
            .commit()


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button finishes the host activity, but the method still returns the
            // superclass result.
            android.R.id.home -> CommonUtils.finishActivity(activity!!)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBaseScannerFailed(reason: String) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onBaseScannerDetect(barcodes: List<Barcode?>?) {
        Logger.d("BARCODE-SCANNER", "gots in scanner")
    }

    override fun onBarcodeDetected(barcode: Barcode?) {
        // Opens the player or team profile that the scanned link points to
        assert(barcode != null)
        Logger.d("Barcode  detected fragment! " + barcode!!.rawValue)
        if (barcode.rawValue != null) {
            val link = barcode.rawValue.toString()
            if (!CommonUtils.isEmptyString(link)) {
                // Matching uses contains on either scheme, so the link may sit anywhere in the raw
                // value; player links are tested before team links.
                if ((link.contains("http://app.example/player-profile/")
                        || link.contains("https://app.example/player-profile/"))
                ) {
                    // The full raw value is passed on, together with the scan type, the team from
                    // the intent and the flag true.
                    CommonUtils.launchPlayerProfileActivityForBarcode(
                        activity as AppCompatActivity,
                        barcode.rawValue,
                        scanType,
                        team,
                        true
                    )

                } else if ((link.contains("http://app.example/team-profile/")
                        || link.contains("https://app.example/team-profile/"))
                ) {
                    CommonUtils.launchTeamProfileACtivity(
                        activity as AppCompatActivity, barcode.rawValue, scanType,
                        teamId , true
                    )
                } else {
                    // A non-empty value that matches neither pattern ends here with a not-found
                    // toast.
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.barcode_not_found, " player or team"),
                        1,
                        false
                    )
                }
            }
        }
    }


}
