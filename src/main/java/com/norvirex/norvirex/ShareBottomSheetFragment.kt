/*
 * Bottom sheet listing every activity that answers ACTION_SEND for the MIME type in the
 * extra_share_type argument. The optional bitmap comes through newInstance, not through the
 * arguments. Tapping an app builds a send intent aimed at that one activity with the
 * extra_share_text text. When there is a bitmap, it is attached as a PNG through a FileProvider.
 * The sheet then starts the intent and closes. requireArguments throws when no bundle was set, so
 * callers must supply dialog_title, extra_share_type and extra_share_text.
 */
package com.norvirex.norvirex

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File
import java.io.FileOutputStream

/** The apps that can share (extra_share_type); the chosen one gets extra_share_text and the picture. */
class ShareBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Held only in this instance, so a fragment the system recreates through the no-argument
     * constructor has no bitmap and shares text alone.
     */
    private var bitmap: Bitmap? = null

    companion object {
        @JvmStatic
        fun newInstance(bitmap: Bitmap?): ShareBottomSheetFragment {
            val fragment = ShareBottomSheetFragment()
            fragment.bitmap = bitmap
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_share, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvTitle).text = requireArguments().getString("dialog_title")
        val pm = requireContext().packageManager
        // Flags 0 means no extra filtering. The same list backs the adapter and the click handler,
        // so a click position indexes both.
        val apps = pm.queryIntentActivities(Intent(Intent.ACTION_SEND).setType(requireArguments().getString("extra_share_type")), 0)
        val adapter = object : BaseQuickAdapter<ResolveInfo, BaseViewHolder>(R.layout.raw_share_app, apps) {
            override fun convert(holder: BaseViewHolder, item: ResolveInfo) {
                holder.setText(R.id.tvAppName, item.loadLabel(pm))
                holder.getView<TextView>(R.id.tvAppName).setCompoundDrawablesWithIntrinsicBounds(item.loadIcon(pm), null, null, null)
            }
        }
        adapter.setOnItemClickListener { _, _, position -> share(apps[position].activityInfo) }
        view.findViewById<RecyclerView>(R.id.rvShareApps).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    private fun share(app: ActivityInfo) {
        val intent = Intent(Intent.ACTION_SEND).setType(requireArguments().getString("extra_share_type"))
            .setClassName(app.packageName, app.name)
            .putExtra(Intent.EXTRA_TEXT, requireArguments().getString("extra_share_text"))
        bitmap?.let {
            // Every share writes the same cache file, so a later share overwrites the earlier
            // picture. getUriForFile needs a provider declared with this authority whose paths
            // include the cache's share folder.
            val file = File(requireContext().cacheDir, "share/share.png")
            file.parentFile!!.mkdirs()
            // use closes the stream even if compress throws. The quality value of 100 has no
            // effect for PNG, which is lossless.
            FileOutputStream(file).use { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file))
            // Lets the chosen app read the content URI without holding its own permission on the
            // provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(intent)
        dismiss()
    }
}
