package app.invoice.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The fragment list is shared with the caller and served as-is, so changes the caller makes
 * outside addFragments are not announced to the pager.
 */
class InvoicePagerAdapter(
    fm: FragmentManager,
    val fragments: ArrayList<Fragment>,
    // The pager tags each page with its item id and re-attaches the fragment it finds under that
    // tag, so a caller that sets new pages in place of old ones passes new ids here.
    private val firstItemId: Long = 0
) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemId(position: Int): Long {
        return firstItemId + position
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun addFragments(fragmentArray: ArrayList<Fragment>) {
        fragments.addAll(fragmentArray)
        notifyDataSetChanged()
    }
}
