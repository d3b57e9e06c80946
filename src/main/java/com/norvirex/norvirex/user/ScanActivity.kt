package com.norvirex.norvirex.user

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.tournament.MatchHistoryPagerAdapter
import kotlinx.android.synthetic.main.activity_tabs.*

/** Host of the QR scanner and of the user's own tag, in two tabs; its extras go to both. */
class ScanActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)
        val adapter = MatchHistoryPagerAdapter(supportFragmentManager, 2)
        // The order of addFragment is the tab order: the scanner first, the user's tag second.
        adapter.addFragment(QrScannerFragment(), getString(R.string.tab_scan))
        adapter.addFragment(ScanTagFragment(), getString(R.string.tab_my_tag))
        pager.adapter = adapter
        // Tabs take their pages from the adapter, so this has to come after pager.adapter is set.
        tabLayout.setupWithViewPager(pager)
    }
}
