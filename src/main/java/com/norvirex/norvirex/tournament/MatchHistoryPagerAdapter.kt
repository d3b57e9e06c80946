/*
 * Backs a ViewPager of titled tabs, with fragments and titles added in matching order.
 */
package com.norvirex.norvirex.tournament

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Tabs of fragments with titles; getFragment gives a tab's fragment once the pager has created it, else null. */
class MatchHistoryPagerAdapter(fm: FragmentManager, private val tabCount: Int) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    private val created = SparseArray<Fragment>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    fun getFragment(position: Int): Fragment? = created[position]

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * The count comes from tabCount, so at least that many fragments must be added before the
     * pager asks for pages.
     */
    override fun getCount(): Int = tabCount

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass returns the fragment already held by the FragmentManager when one exists,
        // such as after a restore, so that instance is the one recorded here.
        val fragment = super.instantiateItem(container, position) as Fragment
        created.put(position, fragment)
        return fragment
    }
}
