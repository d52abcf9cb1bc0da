/*
 * Shows six settings rows and routes each row tap to the screen or dialog that edits it. Each
 * SettingsModel pairs a localized title with a SettingsKeys tag; SettingsAdapter displays them and
 * reports taps back through OnSettingClickListener, which branches on the tag. The decimals count
 * read when the activity is created is compared with the current count on leaving, so the caller
 * gets RESULT_OK only when it differs. Greeting edits are saved to Paper through
 * GreetingMessageListener.
 */
package com.garrorex.invoicemaker

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.classes.SettingsModel
import com.garrorex.invoicemaker.customDialogs.AddGreetingDialog
import com.garrorex.invoicemaker.customDialogs.ChooseDecimalsDialog
import com.garrorex.invoicemaker.invoiceDetails.CurrencyInvoiceActivity
import com.invoice.maker.generator.R

import app.invoice.adapter.SettingsAdapter
import app.invoice.adapter.SettingsAdapter.SettingsKeys
import app.common.AppUtils
import app.util.showBackIcon

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity() {

    // Read once when the activity is instantiated, before onCreate, and used as the baseline by
    // both exit paths. If it reads 2 here and 0 on leaving, RESULT_OK is set; if it reads 2 both
    // times, no result is set.
    internal var initialSetting: Int = AppUtils.getDecimalsCount()
    internal var decimalsDialog: ChooseDecimalsDialog? = null
    internal var adapter: SettingsAdapter? = null
    internal var greetingDialog: AddGreetingDialog? = null

    // Uses the same check as the settingsBack click handler, so the system back button and the
    // on-screen back view report the same result.
    override fun onBackPressed() {
        if (initialSetting != AppUtils.getDecimalsCount()) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        AppUtils.logFirebaseEvent(getString(R.string.event_settings_actv_s_view), this)

        settingsBackImage.showBackIcon()
        settingsBack.setOnClickListener {
            if (initialSetting != AppUtils.getDecimalsCount()) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        }

        // Both dialogs are created once per activity and reused on every tap.
        decimalsDialog = ChooseDecimalsDialog(this)
        greetingDialog = AddGreetingDialog(this)
        // The listener writes whatever message the dialog reports to Paper under
        // AppUtils.defaultGreetingKey.
        greetingDialog?.clickListener = GreetingMessageListener()

        var invoiceTitle = getString(R.string.str_invoice_number_format_simple)
        val setInvModel = SettingsModel(invoiceTitle, SettingsKeys.invoiceNumberFormatKey)

        var title = getString(R.string.str_estimate_number_format_simple)
        val setEstimateModel = SettingsModel(title, SettingsKeys.estimateNumberFormatKey)

        title = getString(R.string.str_default_currency)
        val setCurModel = SettingsModel(title, SettingsKeys.defaultCurrencyKey)

        title = getString(R.string.str_default_company)
        val setCompModel = SettingsModel(title, SettingsKeys.defaultCompanyKey)

        title = getString(R.string.str_show_decimals)
        val setDecimalModel = SettingsModel(title, SettingsKeys.showDecimalsKey)

        title = getString(R.string.str_default_greeting_message)
        val setDefaultGreeting = SettingsModel(title, SettingsKeys.defaultGreetingKey)

        val list1 = listOf(
            setInvModel,
            setEstimateModel,
            setCurModel,
            setCompModel,
            setDecimalModel,
            setDefaultGreeting
        )

        // The adapter gets a mutable ArrayList copy of the read-only list.
        adapter = SettingsAdapter(this, ArrayList(list1))
        settingsRecyclerView.layoutManager = LinearLayoutManager(this)
        settingsRecyclerView.adapter = adapter

        adapter?.setListener(object : SettingsAdapter.OnSettingClickListener {
            override fun onSettingClick(tag: String) {

                val invoiceNumberFormatKey = SettingsKeys.invoiceNumberFormatKey
                val estimateNumberFormatKey = SettingsKeys.estimateNumberFormatKey
                // Both number-format rows open the same activity. The extra set below tells that
                // activity whether it is editing the invoice format or the estimate format.
                if (tag == invoiceNumberFormatKey || tag == estimateNumberFormatKey) {
                    val intent = Intent(this@SettingsActivity, InvNumFormatActivity::class.java)
                    if (tag == invoiceNumberFormatKey)
                        intent.putExtra(AppUtils.comingFromInvOrEstFormatKey, AppUtils.comingFromInvFormatKey)
                    else
                        intent.putExtra(AppUtils.comingFromInvOrEstFormatKey, AppUtils.comingFromEstFormatKey)
                    startActivity(intent)
                } else if (tag == SettingsKeys.defaultCurrencyKey) {
                    val intent = Intent(this@SettingsActivity, CurrencyInvoiceActivity::class.java)
                    // Marks the currency screen as opened from settings, as opposed to the other
                    // activity types AppUtils defines.
                    intent.putExtra(AppUtils.activityTypeCurrencyKey, AppUtils.settingsCurrencyKey)
                    startActivity(intent)
                } else if (tag == SettingsKeys.defaultCompanyKey) {
                    startActivity(Intent(this@SettingsActivity, DefaultCompanyActivity::class.java))
                } else if (tag == SettingsKeys.showDecimalsKey) {
                    decimalsDialog?.let {
                        it.show()
                    }
                } else if (tag == SettingsKeys.defaultGreetingKey) {
                    // The dialog is shown first and then filled in. If the stored message is
                    // non-empty, it is used. If the message is empty or was never written, the ""
                    // default applies and the localized thank-you string is used instead.
                    greetingDialog?.show()

                    val msg: String = Paper.book().read(AppUtils.defaultGreetingKey, "")
                    if (msg != "") {
                        greetingDialog?.setGreetingMessage(msg)
                    } else {
                        greetingDialog?.setGreetingMessage(getString(R.string.str_thank_you_for_your_business_t))
                    }
                } else if (tag == SettingsKeys.defaultInvoiceTemplateKey) {
                    val intent = Intent(this@SettingsActivity, DefaultTemplateActivity::class.java)
                    startActivity(intent)
                }
            }
        })

    }

    // A nested class, not an inner one, so it holds no reference to the activity.
    class GreetingMessageListener : AddGreetingDialog.ClickListener {
        override fun getGreetingMessage(greetingMessage: String) {
            Paper.book().write(AppUtils.defaultGreetingKey, greetingMessage)
        }
    }

}
