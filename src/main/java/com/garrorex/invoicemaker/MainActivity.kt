/*
 * Hosts a paged company-setup flow in a ViewPager: a company-info page and a company-address page,
 * a shared back button, and a progress bar that follows the swipe position. The child fragments
 * share state through this activity: the ClassCompany being built, the logo bitmap, and a loader
 * dialog whose flag blocks the system back key. Moving back hides the keyboard and asks the
 * current fragment to save or read its fields. It then steps one page back, or finishes on the
 * first page. goToNextPage steps forward and reveals the back button.
 */
package com.garrorex.invoicemaker

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.invoice.adapter.InvoicePagerAdapter
import app.common.AppUtils
import app.bankdetail.CompanyAddressFragment
import app.bankdetail.CompanyInfoFragment
import app.util.rotateViewRightToLeft
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.UserInfo
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.invoice.maker.generator.R
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity()
{
    // True between showLoader and hideLoader; while it is set, the system back key does nothing.
    private var isLoading = false

    var companyInfoFragment: CompanyInfoFragment? = null
    var companyAddressFragment: CompanyAddressFragment? = null

    private var pagerAdapter: InvoicePagerAdapter? = null

    // Created empty in onCreate and exposed through getCompany.
    internal var company: ClassCompany? = null
    internal var logoBitmap: Bitmap? = null
    var loaderDialog: LoaderDialog? = null

    fun getLogoBitmap(): Bitmap? {
        return logoBitmap
    }

    fun getCompany(): ClassCompany? {
        return company
    }


    // Page 0 saves company info and page 1 reads address fields; other indices do nothing, and a
    // null fragment is skipped.
    private fun refreshCurrentFragment()
    {

        val currentPage = mainActivityPagerView.currentItem
        if(currentPage == 0)
        {
            companyInfoFragment?.saveCompanyInfo()
        }
        if(currentPage == 1)
        {
            companyAddressFragment?.readCompanyFields()
        }

    }

    private fun goToPreviousPage()
    {
        //Hide keyboard
        AppUtils.hideKeyboard(this)

        //First save the current fragment's data
        refreshCurrentFragment()

        // On the first page, back closes the activity instead of moving.
        if(mainActivityPagerView.currentItem != 0)
        {
            mainActivityPagerView.currentItem = mainActivityPagerView.currentItem - 1
        }
        else
        {
            finish()
        }
    }

    fun goToNextPage()
    {
        //Hide keyboard
        AppUtils.hideKeyboard(this)

        // The back button becomes visible once the user moves forward.
        if(mainActivityPagerView.currentItem != 2)
        {
            mainActivityBack.visibility = View.VISIBLE
            mainActivityPagerView.currentItem = mainActivityPagerView.currentItem + 1
        }

    }

    fun setLogoBitmap(logoBitmap: Bitmap?) {
        this.logoBitmap = logoBitmap
    }

    fun showLoader()
    {
        loaderDialog?.showDialog()
        isLoading = true
    }
    fun hideLoader()
    {
        loaderDialog?.dismissDialog()
        isLoading = false
    }

    override fun onBackPressed() {
        // On the first page this finishes directly, without the save step that goToPreviousPage
        // would run.
        if(isLoading) return
            if(mainActivityPagerView.currentItem == 0)
            {
                finish()
            }
            else
            {
                goToPreviousPage()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        AppUtils.logFirebaseEvent(getString(R.string.event_main_actv_s_view), applicationContext)

        //Initiate loader dialog
        loaderDialog = LoaderDialog(this)

        company = ClassCompany()

        val sharePref = UserInfo()

        rotateViewRightToLeft(mainActivityBackImage)

        //Set on click listener
        mainActivityMainLayout.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                AppUtils.hideKeyboard(this@MainActivity)
            }
        })



        // Each fragment gets 1.57 times the height of r1 plus the progress bar height. For
        // example, 200 and 10 give 314 + 10 = 324.
        val backgroundHeight: Int = r1.layoutParams.height
        companyInfoFragment = CompanyInfoFragment.newInstance(((backgroundHeight * 1.57f).toInt() + mainActivityProgressBar.layoutParams.height))
        companyAddressFragment = CompanyAddressFragment.newInstance(((backgroundHeight * 1.57f).toInt() + mainActivityProgressBar.layoutParams.height))

        //Set on back pressed
        mainActivityBack.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {

                goToPreviousPage()
            }
        })


        // Pager order is info, then address, matching indices 0 and 1 in refreshCurrentFragment.
        var viewList = arrayListOf<Fragment>(companyInfoFragment!!, companyAddressFragment!!)
        pagerAdapter = InvoicePagerAdapter(supportFragmentManager, viewList)
        mainActivityPagerView.adapter = pagerAdapter
        mainActivityPagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener
        {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Progress is 50 per page reached plus the swipe fraction. Position 0 with offset
                // 0.4 gives 50 + 20 = 70, and resting on page 1 gives 100.
                mainActivityProgressBar.progress = (50 * (position + 1)) + (positionOffset * 50).toInt()
            }

            override fun onPageSelected(position: Int) {

                // Logs a view event named for the selected page index.
                if(position == 0)
                {
                    AppUtils.logFirebaseEvent(getString(R.string.event_company_info_frag_s_view), this@MainActivity)
                }
                if(position == 1)
                {
                    AppUtils.logFirebaseEvent(getString(R.string.event_company_address_frag_s_view), this@MainActivity)
                }
                if(position == 2)
                {
                    AppUtils.logFirebaseEvent(getString(R.string.event_company_logo_frag_s_view), this@MainActivity)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        mainActivityPagerView.clipChildren = false
        // Keeps both pages attached while off screen, so their views are not recreated when
        // swiping.
        mainActivityPagerView.offscreenPageLimit = 3

        mainActivityPagerView.setOnClickListener(NoOpClickListener)
    }
}
