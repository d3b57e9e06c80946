/*
 * Hosts two ChallengeListFragment tabs in a view pager, received and sent challenges, under a
 * custom-font title. Tabs and pager are linked both ways, and each tab's fragment is fetched from
 * the adapter and loaded only the first time its tab is prepared. An optional "position" extra
 * chooses the starting tab, applied 500 ms after setup.
 */
package com.norvirex.norvirex.team

import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.norvirex.android.util.CommonUtils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.tournament.MatchHistoryPagerAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_team_selection.*

class ArrangeMatchHistoryActivityKt : AppCompatActivity(), TabLayout.OnTabSelectedListener {
    // Stays null until prepareTab fetches the fragment, and being non-null is what stops a second
    // loadChallenges call.
    private var receivedFragment: ChallengeListFragment? = null
    private var sentFragment: ChallengeListFragment? = null

    private var pagerAdapter: MatchHistoryPagerAdapter? = null

    // Starting tab from the intent, 0 when the extra is absent; it is never updated on tab
    // changes.
    private var position = 0
    private var firstSelection = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_selection)

        setSupportActionBar(toolbar)
        title = getString(R.string.menu_arrange_match)
        supportActionBar!!.elevation = 0f
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Replaces the title set above, so the bar ends up showing the history string.
        title = getString(R.string.history)

        if (intent.hasExtra("position")) {
            position = intent.extras!!.getInt("position")
        }

        setupViewPager()
    }

    private fun setupViewPager() {
        val tabCount = tabLayout.tabCount
        pagerAdapter = MatchHistoryPagerAdapter(supportFragmentManager, tabCount)

        tabLayout!!.tabMode = TabLayout.MODE_FIXED
        pagerAdapter!!.addFragment(ChallengeListFragment(), getString(R.string.fr_challenges_received))
        pagerAdapter!!.addFragment(ChallengeListFragment(), getString(R.string.fr_challenges_sent))
        // Moves the tab indicator when the user swipes pages.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        pager.adapter = pagerAdapter

        // Keeps every page's fragment retained once created, so the cached fragment references
        // stay in use.
        pager.offscreenPageLimit = pagerAdapter!!.count

        tabLayout.addOnTabSelectedListener(this@ArrangeMatchHistoryActivityKt)
        tabLayout.setupWithViewPager(pager)

        // Runs on the creating thread's looper after 500 ms; with "position" 1 the sent tab is
        // prepared and shown.
        Handler().postDelayed({
            invalidateOptionsMenu()
            prepareTab(getPosition())
            pager.currentItem = getPosition()
        }, 500)
    }

    // Keeps the pager on the tapped tab and triggers that tab's first load.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        pager.currentItem = tab!!.position
        prepareTab(tab.position)
        invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {

            // Finishes on the up arrow but still returns the superclass result.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    // Looks up the tab's fragment the first time the tab is shown.
    private fun prepareTab(position: Int) {
        when (position) {
            0 -> {
                if (receivedFragment == null) {
                    receivedFragment = pagerAdapter!!.getFragment(position) as ChallengeListFragment?
                    receivedFragment?.loadChallenges(false)
                }
            }

            1 -> {
                if (sentFragment == null) {
                    sentFragment = pagerAdapter!!.getFragment(position) as ChallengeListFragment?
                    sentFragment?.loadChallenges(true)
                }
            }
        }
    }

    // Wraps the title in a span covering its full length and hands it to CommonUtils, falling back
    // to the platform title only when no action bar is set.
    override fun setTitle(title: CharSequence?) {
        if (supportActionBar != null) {
            val spannableTitle = SpannableString(title)
            spannableTitle.setSpan(ResourcesCompat.getFont(applicationContext, R.font.roboto_slab_regular), 0, spannableTitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            supportActionBar!!.title = spannableTitle
            CommonUtils.setActionBarTitle(spannableTitle.toString(), supportActionBar, this)
        } else {
            super.setTitle(title)
        }
    }

    // Returns the starting position from the intent, not the currently selected tab.
    fun getPosition(): Int {
        return position
    }

}
