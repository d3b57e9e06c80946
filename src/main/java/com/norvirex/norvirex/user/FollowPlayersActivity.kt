package com.norvirex.norvirex.user

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.tournament.MatchHistoryPagerAdapter
import kotlinx.android.synthetic.main.activity_tabs.*

/** Host of the players to follow: popular players and players among the phone's contacts, in two tabs. */
class FollowPlayersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)
        val adapter = MatchHistoryPagerAdapter(supportFragmentManager, 2)
        // The order of addFragment is the tab order: popular players first, contacts second.
        adapter.addFragment(SuggestedPlayersFragment(), getString(R.string.tab_popular))
        adapter.addFragment(ContactsSuggestionFragment(), getString(R.string.tab_contacts))
        pager.adapter = adapter
        // Tabs are built from the pager's adapter, so this has to follow setting pager.adapter.
        tabLayout.setupWithViewPager(pager)
    }
}
