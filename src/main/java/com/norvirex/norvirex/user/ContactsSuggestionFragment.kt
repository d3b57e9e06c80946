/*
 * Shows an empty-state prompt for phone-contact suggestions and, when its button is tapped, starts
 * SyncContactsIntentService once READ_CONTACTS is available. onViewCreated calls
 * updateContactsState, which fills the prompt only while the sync service is not already running.
 * The prompt's button leads to checkPermissionAndSync, which either starts the service directly or
 * asks for the permission. The permission answer comes back through onRequestPermissionsResult
 * under the same request code 102, which then starts the service or shows a toast.
 */
package com.norvirex.norvirex.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.norvirex.android.util.CommonUtils
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.R

class ContactsSuggestionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_suggestions_from_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateContactsState()

    }

    /**
     * When the service is already running nothing is changed, so the layout's own default
     * visibility stays in effect.
     */
    private fun updateContactsState() {
        if (!CommonUtils.isServiceRunning(activity!!, SyncContactsIntentService::class.java)) {
            showEmptyState(true)
        }
    }

    /**
     * The flag chooses between hiding the empty view (false) and filling it with the contacts
     * image, title, detail text and action button (true); only true is passed in this class.
     */
    private fun showEmptyState(fetchContactPermission: Boolean) {
        val view = requireView()

        if (!fetchContactPermission) {
            view.findViewById<View>(R.id.viewEmpty).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.viewEmpty).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.btnAction).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE

            view.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.contacts_blankstate)

            view.findViewById<TextView>(R.id.tvTitle).setText(R.string.phone_contact_blank_stat)
            view.findViewById<TextView>(R.id.tvTitle).setTextColor(ContextCompat.getColor(activity!!, R.color.dark_bold_text))
            view.findViewById<TextView>(R.id.tvTitle).textSize = 20f
            view.findViewById<TextView>(R.id.tvDetail).setText(R.string.phone_contact_blank_stat_detail)
            view.findViewById<Button>(R.id.btnAction).text = getString(R.string.btn_find_out)

            // Nothing syncs until this button is tapped, since the tap is what starts the
            // permission check.
            view.findViewById<Button>(R.id.btnAction).setOnClickListener { checkPermissionAndSync() }

        }
    }

    private fun checkPermissionAndSync() {
        // Below Android 6.0 permissions are granted at install time, so the service starts without
        // a runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startSyncService()
        } else {
            //need to ask for permission
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                startSyncService()
            } else {
                // Request code 102 must match the branch in onRequestPermissionsResult, which
                // receives the answer for this fragment.
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 102)
            }
        }
    }

    private fun startSyncService() {
        val intent = Intent(activity, SyncContactsIntentService::class.java)
        activity!!.startService(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            102 -> {
                // The permission is checked again instead of reading grantResults, so the outcome
                // follows the current grant state.
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    startSyncService()

                } else {
                    CommonUtils.showToast(activity, getString(R.string.permission_not_granted), 1, false)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
