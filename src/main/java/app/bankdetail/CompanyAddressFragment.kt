/*
 * Runs the second step of company registration. It copies the contact, address and tax fields onto
 * the company held by MainActivity, then either uploads a logo or stores the company directly. The
 * Next button and the skip link both call saveCompanyDetails, which debounces taps, checks the
 * email, copies trimmed values, advances the page and calls uploadLogo. A logo is compressed,
 * checked against server reachability and sent by uploadFile, whose success callback sets the
 * returned URL and calls insertCompany; with no logo, uploadLogo calls insertCompany at once. The
 * fragment must be hosted by MainActivity with a non-null company.
 */
package app.bankdetail

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.garrorex.invoicemaker.CongratulationsCompanyRegistrationActivity
import com.garrorex.invoicemaker.MainActivity
import com.garrorex.invoicemaker.R.id as Id
import com.garrorex.invoicemaker.retrofitModel.RetroFile
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R

import io.paperdb.Paper

import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.APIInterface
import app.network.APIClient
import app.util.getTrimText
import app.util.isValidEmail
import app.util.setupSkipLink

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompanyAddressFragment : Fragment() {

    companion object {
        /**
         * The caller passes top, which onCreateView subtracts from the display height. For
         * example, a 1920-pixel-tall display with top 200 gives the layout a minimum height of
         * 1720.
         */
        fun newInstance(top: Int): CompanyAddressFragment {
            val instance = CompanyAddressFragment()
            instance.top = top
            return instance
        }
    }

    var top = 0
    /**
     * Holds the elapsedRealtime of the last accepted tap in milliseconds. It starts at 0, so the
     * first tap passes.
     */
    private var lastClickTime: Long = 0
    private var fragmentView: View? = null
    var mainActivity: MainActivity? = null
    private lateinit var apiInterface: APIInterface
    private lateinit var dbLocal: RoomDB

    /**
     * Paper, apiInterface and dbLocal are set up only here, so insertCompany and uploadFile rely
     * on this view having been created. The cast to MainActivity fails if another activity hosts
     * the fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, s: Bundle?): View? {
        Paper.init(context)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)
        dbLocal = AppDatabaseProvider.getDatabase(context!!)
        val size = Point()
        activity!!.windowManager.defaultDisplay.getSize(size)
        fragmentView = inflater.inflate(R.layout.fragment_company_address, container, false)

        // Stretches the form to at least the screen height minus top, so a tap anywhere below the
        // fields still lands on this layout and hides the keyboard.
        fragmentView!!.findViewById<LinearLayout>(Id.companyAddressLinearLayout).minimumHeight = size.y - top

        mainActivity = activity as MainActivity

        fragmentView!!.findViewById<LinearLayout>(Id.companyAddressLinearLayout).setOnClickListener {
            app.common.AppUtils.hideKeyboard(activity!!)
        }

        fragmentView?.findViewById<Button>(Id.companyAddressNext)?.setOnClickListener {
            saveCompanyDetails()
        }

        // The skip link is only styled differently. Its click runs the same save path as Next, so
        // skipping still validates the email and stores whatever the fields hold.
        fragmentView?.findViewById<TextView>(Id.companyAddressSkip)?.let {
            setupSkipLink(it)
        }
        fragmentView?.findViewById<TextView>(Id.companyAddressSkip)?.setOnClickListener {
            saveCompanyDetails()
        }

        return fragmentView
    }

    /**
     * Copies raw, untrimmed text with no email check. It returns silently when the activity, the
     * view or the company is null.
     */
    fun readCompanyFields() {
        mainActivity ?: return
        fragmentView ?: return
        val company = mainActivity!!.company ?: return

        company.tagLine = fragmentView!!.findViewById<EditText>(Id.companyAddressTagLine).text.toString()
        company.phoneNum = fragmentView!!.findViewById<EditText>(Id.companyAddressPhoneNumber).text.toString()
        company.email = fragmentView!!.findViewById<EditText>(Id.companyAddressEmail).text.toString()
        company.buildingAddress = fragmentView!!.findViewById<EditText>(Id.companyAddressBuildingAddress).text.toString()
        company.postalCode = fragmentView!!.findViewById<EditText>(Id.companyAddressPostalCode).text.toString()
        company.city = fragmentView!!.findViewById<EditText>(Id.companyAddressCity).text.toString()
        company.country = fragmentView!!.findViewById<EditText>(Id.companyAddressCountry).text.toString()
        company.nationalTaxName = fragmentView!!.findViewById<EditText>(Id.companyAddressNationalTaxName).text.toString()
        company.nationalTaxNumber = fragmentView!!.findViewById<EditText>(Id.companyAddressNationalTaxNumber).text.toString()
    }

    private fun saveCompanyDetails() {
        // Ignores taps that come within click_time of the last accepted one. If click_time is 1000
        // and the last accepted tap was at 5000, a tap at 5600 is ignored and one at 6100 is
        // accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
            lastClickTime = SystemClock.elapsedRealtime()
            // The event is logged for every accepted tap before validation, so taps with a
            // rejected email are still counted.
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            val params = Bundle()
            mFirebaseAnalytics.logEvent(getString(R.string.event_company_reg2_screen_next_event), params)

            // When the email check fails, nothing is copied and the user stays on this page.
            if (isValidEmail(fragmentView!!.findViewById(Id.companyAddressEmail))) {
                val company = mainActivity!!.company!!
                company.tagLine = getTrimText(fragmentView!!.findViewById(Id.companyAddressTagLine))
                company.email = getTrimText(fragmentView!!.findViewById(Id.companyAddressEmail))
                company.phoneNum = getTrimText(fragmentView!!.findViewById(Id.companyAddressPhoneNumber))
                company.buildingAddress = getTrimText(fragmentView!!.findViewById(Id.companyAddressBuildingAddress))
                company.postalCode = getTrimText(fragmentView!!.findViewById(Id.companyAddressPostalCode))
                company.city = getTrimText(fragmentView!!.findViewById(Id.companyAddressCity))
                company.country = getTrimText(fragmentView!!.findViewById(Id.companyAddressCountry))
                company.nationalTaxName = getTrimText(fragmentView!!.findViewById(Id.companyAddressNationalTaxName))
                company.nationalTaxNumber = getTrimText(fragmentView!!.findViewById(Id.companyAddressNationalTaxNumber))

                // The page advances before uploadLogo starts, so the upload and the save finish in
                // the background.
                mainActivity!!.goToNextPage()

                uploadLogo()
            }
        }
    }

    // Uploads the picked logo first when there is one, otherwise saves the company right away
    fun uploadLogo() {
        // Does nothing when mainActivity is null.
        mainActivity?.let { currentActivity ->
            if (currentActivity.logoBitmap != null) {
                currentActivity.showLoader()

                val compressedFile = app.common.AppUtils.compressBitmapToFile(context!!,
                        currentActivity.logoBitmap!!,
                    90, 80)
                // When compression returns null, the loader is hidden and the company is never
                // saved.
                if (compressedFile != null) {
                    currentActivity.showLoader()
                    // Only serverAvailableKey leads to the upload. Any other status hides the
                    // loader without saving the company.
                    ServerMessages.sharedInstance.checkConnectivity(context!!, getString(R.string.str_ping_upload_logo_companylogofragment)) { itStatus ->
                        if (itStatus == app.common.AppUtils.serverAvailableKey) {
                            uploadFile(compressedFile)
                        } else {
                            currentActivity.hideLoader()
                        }
                    }
                } else {
                    currentActivity.hideLoader()
                }
            } else {
                insertCompany()
            }
        }
    }

    // Save company details
    fun insertCompany() {
        try {
            // insert returns the new row id as a Long, which is narrowed to Int. Every call
            // overwrites the stored default id with the latest insert.
            val companyDao = dbLocal.companyDao()
            // the first business becomes the default one, pre-filled on new documents
            Paper.book().write(AppUtils.defaultCompanyIdKey, companyDao.insert(mainActivity?.company!!).toInt())
            val intent = Intent(context, CongratulationsCompanyRegistrationActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    private fun uploadFile(file: File) {
        // The token part is sent as plain text built from blankText, alongside the image in a form
        // field named file.
        val token = RequestBody.create("text/plain".toMediaTypeOrNull(), app.common.AppUtils.blankText)
        val filePart = MultipartBody.Part.createFormData("file", file.name, RequestBody.create("image/*".toMediaTypeOrNull(), file))
        apiInterface.uploadFile(filePart, token).enqueue(object : Callback<RetroFile> {
            override fun onResponse(call: Call<RetroFile>, response: Response<RetroFile>) {
                if (response.isSuccessful) {
                    val dataModal = response.body()!!
                    Log.d("myAPIResult", dataModal.resposeCode + ", " + dataModal.responseMessage)
                    // Only the response code ge_200 counts as success. The logo URL is set before
                    // insertCompany, so the stored row carries it.
                    if (dataModal.resposeCode == "ge_200") {
                        val responseData = dataModal.responseData
                        mainActivity?.company!!.logo = responseData.imageServerUrl

                        insertCompany()
                        mainActivity?.hideLoader()
                    } else {
                        // A non-ge_200 code is reported with requestCode5, and the company is not
                        // saved.
                        mainActivity?.hideLoader()
                        activity?.let { itActivity -> ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, itActivity, getString(R.string.str_upload_logo_companylogofragment), dataModal.resposeCode) }
                    }
                } else {
                    // An HTTP error is reported with requestCode4, and the company is not saved.
                    mainActivity?.hideLoader()
                    activity?.let { itActivity -> ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, itActivity, getString(R.string.str_upload_logo_companylogofragment)) }
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroFile>, t: Throwable) {
                // A network failure is reported with requestCode1. The loader is hidden and the
                // company is not saved.
                mainActivity?.hideLoader()
                call.cancel()
                activity?.let { itActivity -> ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, itActivity, getString(R.string.str_upload_logo_companylogofragment), t.message) }
                Log.d("myAPIResult", t.message)
            }
        })
    }
}
