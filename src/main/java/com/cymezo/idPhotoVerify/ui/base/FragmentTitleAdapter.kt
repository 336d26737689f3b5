/*
 * Supplies a pager with fragments and tab titles stored as pairs in insertion order, so the
 * position given to getItem and getPageTitle is the index of the matching addFragment call.
 */
package com.cymezo.idPhotoVerify.ui.base

import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentTitleAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    private val entries = ArrayList<Pair<Fragment?, String?>>()


    override fun getCount(): Int = entries.size

    override fun getItem(position: Int): Fragment = entries[position].first!!

    override fun getPageTitle(position: Int): CharSequence? = entries[position].second

    fun addFragment(fragment: Fragment, title: String) {
        entries.add(Pair(fragment, title))
    }
}
