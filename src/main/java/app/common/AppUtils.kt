/*
 * Holds app-wide state and constants that the screens share, plus helpers built on Android, Paper
 * storage, Firebase Analytics and Google billing. Mutable fields such as countryCode, testMode,
 * subMode, decimalsCount, currentCompany and storedText last for the whole process. They are set
 * by methods here, such as updateCountryCode and loadDecimalsCount, or by callers, so readers like
 * isSpecialCountry and getMaxInvoices depend on those setters having run first. Paper flags link
 * several methods: the follow-us flag both hides that dialog and unlocks extra free invoices, and
 * refreshSubscriptionStatus stores the billing result under isSubscribedKey. The last region gives
 * older names for the same values and calls, so each alias reads or writes the member it wraps.
 */
package app.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.FileProvider
import app.GoogleBilling
import app.util.isNonZero
import app.util.isOne
import com.garrorex.invoicemaker.UpgradeToProNew
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.FollowUsFacebookDialog
import com.garrorex.invoicemaker.customDialogs.GiftDialog
import com.garrorex.invoicemaker.retrofitModel.UserModelClass
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import io.paperdb.Paper
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlin.math.sqrt

object AppUtils {

    /**
     * Source value for defaultUnset, which copies it once when the object is first initialized.
     */
    @JvmField
    var unsetInt: Int = 0

    /**
     * Java sees these accessors as testModeValue(); the renaming keeps their JVM names apart from
     * the explicit getTestMode and setTestMode further down, which would otherwise have the same
     * signatures.
     */
    @JvmStatic @get:JvmName("testModeValue") @set:JvmName("testModeValue")
    var testMode: Int = 0

    /**
     * Written through setSubMode and read through isSubModeActive and isSubModeInactive.
     */
    @JvmStatic @get:JvmName("subModeValue") @set:JvmName("subModeValue")
    var subMode: Int = 0

    @JvmField
    var playStoreUrl: String = "https://play.google.com/store/apps/details?id=com.invoice.maker.generator"

    @JvmField
    var appStoreUrl: String = "https://apps.apple.com/us/app/invoice-maker-simple-receipts/idYOUR_APP_ID"

    @JvmField
    var followUsDialogKey: String = "FollowUsFacebookDialogShowKey"

    @JvmField
    var itemDialogKey: String = "ItemDialogShowKey"

    @JvmField
    var isSubscribedKey: String = "IsSubscribedUserKey"

    /**
     * Same storage as the defaultCompany property below; stays null until a caller assigns it.
     */
    @JvmField
    var currentCompany: ClassCompany? = null

    var invoiceItems: ArrayList<ClassInvoiceItem>? = null

    /**
     * Same storage as decodedText below, so writing either name changes both.
     */
    @JvmField
    var storedText: String? = null

    /**
     * Starts as four empty strings, so it is never null but describes no user until replaced.
     */
    @JvmField
    var currentUser: UserModelClass = UserModelClass("", "", "", "")

    @JvmField
    var userIdKey: String = "UserIDKey"

    @JvmField
    var userPassKey: String = "UserPassKey"

    @JvmField
    var userEmailKey: String = "UserEmailKey"

    @JvmField
    var userNameKey: String = "UserNameKey"

    @JvmField
    var userLoginType: String = "UserLoginType"

    @JvmField
    var isAlreadyLoginKey: String = "isAlreadyLogin"

    @JvmField
    var loginStatusKey: String = "LoginStatus"

    @JvmField
    var validateEmailKey: String = "validate_email"

    @JvmField
    var forgotPasswordKey: String = "forgot_password"

    @JvmField
    var defaultKind: Int = 1

    @JvmField
    var rateDialogKey: String = "RateDialogKey"

    @JvmField
    var normalUpdateVersionKey: String = "VersionForNormalUpdate"

    @JvmField
    var newUpdatesVersionKey: String = "VersionForNewUpdatesDialog"

    @JvmField
    var signatureTypeKey: String = "SIGNATURE_TYPE"

    @JvmField
    var typeOne: Int = 1

    @JvmField
    var typeTwo: Int = 2

    // ads
    @JvmField
    var adUnitId1: String = "YOUR_AD_UNIT_ID_1"

    @JvmField
    var adUnitId2: String = "YOUR_AD_UNIT_ID_2"

    @JvmField
    var adUnitId3: String = "YOUR_AD_UNIT_ID_3"

    @JvmField
    var adUnitId4: String = "YOUR_AD_UNIT_ID_4"

    @JvmField
    var adUnitId5: String = "YOUR_AD_UNIT_ID_5"

    @JvmField
    var adUnitId6: String = "YOUR_AD_UNIT_ID_6"

    @JvmField
    var adUnitId7: String = "YOUR_AD_UNIT_ID_7"

    @JvmField
    var adUnitId8: String = "YOUR_AD_UNIT_ID_8"

    @JvmField
    var updateTypeKey: String = "update_type"

    @JvmField
    var showUpdateKey: String = "show_update"

    @JvmField
    var newInvItemLimitKey: String = "new_inv_item_limit_10"

    @JvmField
    var freeCountryUserKey: String = "isFreeCountryUser"

    @JvmField
    var updateVersionsKey: String = "update_versions"

    @JvmField
    var versionsKey: String = "versions"

    @JvmField
    var lessValue: String = "less"

    @JvmField
    var equalValue: String = "equal"

    @JvmField
    var invNumPreTextKey: String = "INV_NUM_PRE_TEXT"

    @JvmField
    var invNumPreNumberKey: String = "INV_NUM_PRE_NUMBER"

    @JvmField
    var estNumPreTextKey: String = "EST_NUM_PRE_TEXT"

    @JvmField
    var estNumPreNumberKey: String = "EST_NUM_PRE_NUMBER"

    @JvmField
    var pickerRequestCode: Int = 12120

    @JvmField
    var activityTypeCurrencyKey: String = "ACTIVITY_TYPE_CURRENCY"

    @JvmField
    var invoiceDetailsCurrencyKey: String = "INVOICE_DETAILS_CURRENCY"

    @JvmField
    var settingsCurrencyKey: String = "SETTINGS_SCREEN_CURRENCY"

    @JvmField
    var defaultCompanyIdKey: String = "DFFAULT_COMPANY_ID_KEY"

    @JvmField
    var defaultTermIdKey: String = "DEFAULT_TERM_ID_KEY"

    @JvmField
    var defaultGreetingKey: String = "DEFAULT_GREETING_KEY"

    @JvmField
    var defaultTemplateKey: String = "DEFAULT_TEMPLATE_KEY"

    @JvmField
    var editRequestCode: Int = 9629

    /**
     * Returned by apiToken, ApiToken, token and BLANK_TEXT, so changing it changes the token text
     * every caller sends.
     */
    @JvmField
    var blankText: String = ""

    @JvmField
    var editBankDetailKey: String = "editBankDetailObject"

    @JvmField
    var editBankDetailPositionKey: String = "editBankDetailPosition"

    @JvmField
    var selectedCompanyIdKey: String = "SelectedCompanyId"

    @JvmField
    var selectedCompanyNameKey: String = "SelectedCompanyName"

    @JvmField
    var selectedCompanyKey: String = "SelectedCompany"

    @JvmField
    var comingFromInvOrEstFormatKey: String = "comingFromInvOrEstFormat"

    @JvmField
    var comingFromInvFormatKey: String = "comingFromInvFormat"

    @JvmField
    var comingFromEstFormatKey: String = "comingFromEstFormat"

    @JvmField
    var activityTypeKey: String = "activityType"

    @JvmField
    var addValue: String = "add"

    @JvmField
    var editValue: String = "edit"

    @JvmField
    var addInvoiceValue: String = "addInvoice"

    @JvmField
    var editInvoiceValue: String = "editInvoice"

    /**
     * Besides being a request code, this value is also the failure kind behind errorFailure and
     * its aliases; requestCode4 and requestCode5 play the same double role, so editing one changes
     * both meanings.
     */
    @JvmField
    var requestCode1: Int = 3232

    @JvmField
    var requestCode2: Int = 3282

    @JvmField
    var requestCode3: Int = 3237

    @JvmField
    var requestCode4: Int = 3434

    @JvmField
    var requestCode5: Int = 23123

    @JvmField
    var requestCode6: Int = 3536

    /**
     * Returned by all four ping aliases near the end, so they all compare against this single
     * string.
     */
    @JvmField
    var serverAvailableKey: String = "SERVER_AVAILABLE"

    @JvmField
    var internetFailedKey: String = "INTERNET_FAILED"

    @JvmField
    var noValue: Int = -1

    @JvmField
    var newUpdatesDialogKey: String = "NEW_UPDATES_DIALOG"

    @JvmField
    var previewTemplatesKey: String = "PREVIEW_TEMPLATES"


    /**
     * Runs the callback synchronously, and only on API 21 or later; on older devices it is skipped
     * with no notice.
     */
    fun runIfAtLeastLollipop(callback: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callback()
        }
    }

    /**
     * Holds "us" until updateCountryCode runs. After that it holds either an upper-cased SIM code
     * or a lower-cased locale country, which is why isSpecialCountry compares without regard to
     * case.
     */
    @JvmField
    var countryCode: String = "us"

    @JvmField
    var irCountryCode: String = "ir"

    @JvmField
    var iqCountryCode: String = "iq"

    @JvmField
    var krCountryCode: String = "kr"

    @JvmField
    var kpCountryCode: String = "kp"

    @JvmField
    var oneValue: Int = 1

    @JvmField
    var twoValue: Int = 2

    /**
     * An Int is copied by value, so later changes to unsetInt do not reach this field. It also
     * holds the update kind that appUpdateStatus reads.
     */
    @JvmField
    var defaultUnset: Int = unsetInt

    @JvmField
    var defaultCurrencyCodeKey: String = "DEFAULT_CURRENCY_CODE"

    @JvmField
    var bankDetailArrayKey: String = "BANK_DETAIL_ARRAY"

    @JvmField
    var newBankDetailKey: String = "NewBankDetailObject"

    /**
     * The NEW_TASK flag lets this run from a non-Activity context. Android throws
     * ActivityNotFoundException if nothing can handle the VIEW intent.
     */
    fun openFollowUsLink(context: Context) {
        val linkUri = Uri.parse("http://links.example/follow-us")
        val browserIntent = Intent(Intent.ACTION_VIEW, linkUri)
        browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(browserIntent)
    }

    /**
     * Works the same way as openFollowUsLink, only with a different target link.
     */
    fun openInstagramLink(context: Context) {
        val linkUri = Uri.parse("http://links.example/instagram")
        val browserIntent = Intent(Intent.ACTION_VIEW, linkUri)
        browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(browserIntent)
    }

    /**
     * Adds no NEW_TASK flag, unlike the link openers above, so the context passed in should be an
     * Activity.
     */
    fun startUpgradeToPro(context: Context) {
        val intent = Intent(context, UpgradeToProNew::class.java)
        context.startActivity(intent)
    }

    // region analytics
    fun logFirebaseEvent(eventName: String, context: Context) {
        // getInstance returns the shared analytics instance for the app, and the event is logged
        // with no parameters.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent(eventName, null)
    }
    // endregion

    @JvmField
    var flagEnabled: Boolean = true

    /**
     * Reads the SIM's ISO country and upper-cases it. The loop scans the CountryCodes array, whose
     * entries are read as "id,code" with the code in the second field. Both the match path and the
     * fall-through return that same SIM string.
     */
    fun detectCountryCode(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Get the country code from the SIM card
        val sim = telephonyManager.simCountryIso.uppercase(Locale.getDefault())

        // Load the country codes from the XML file or array
        val countryCodes = context.resources.getStringArray(R.array.CountryCodes)

        // Iterate through the country codes to find a match
        for (entry in countryCodes) {
            // The comparison is against the upper-cased SIM code, so an entry matches only if its
            // code is written in upper case.
            val parts = entry.split(",".toRegex()).toTypedArray()
            val code = parts[1].trim { it <= ' ' }
            if (sim.trim { it <= ' ' } == code) {
                val countryId = parts[0]
                return sim
            }
        }

        // With no SIM, simCountryIso is empty, and updateCountryCode replaces that empty result.
        return sim
    }

    /**
     * Example: a SIM reporting "us" stores "US". With no SIM the result is "", so the locale
     * country, for instance "DE", is lower-cased and "de" is stored.
     */
    fun updateCountryCode(context: Context) {
        var tempCode = detectCountryCode(context)
        if (tempCode == null || tempCode == "") {
            tempCode = Locale.getDefault().country
            tempCode = tempCode.lowercase()
        }
        countryCode = tempCode

    }

    //region Utility Objects
    @Suppress("unused")
    fun md5Hex(s: String): String {
        // Each digest byte is masked to 0..255 and left-padded to two hex digits, for example 0x0A
        // gives "a" and then "0a". The 16-byte digest therefore yields 32 lowercase hex
        // characters, or "" if MD5 is unavailable.
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(s.toByteArray(Charsets.UTF_8))
            val array: ByteArray = md.digest()
            val sb = StringBuilder()
            for (aByte in array) {
                var hex = Integer.toHexString(0xFF and aByte.toInt())
                while (hex.length < 2) {
                    hex = "0$hex"
                }
                sb.append(hex)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    // What the phone keeps in place of the password under userPassKey: a random salt and the
    // PBKDF2 hash of the password with it, as "salt:hash" in Base64.
    fun passwordRecord(pass: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
        // The default salt is 16 fresh random bytes, and the hash uses 10000 iterations with a
        // 256-bit key, which is 32 bytes. In Base64 these become 24 and 44 characters, so a record
        // is 69 characters. NO_WRAP keeps it on one line so the ':' split in passwordMatches
        // works.
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(PBEKeySpec(pass.toCharArray(), salt, 10000, 256)).encoded
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    /**
     * Takes the salt from before the first ':', reruns passwordRecord with it, and compares the
     * whole rebuilt record string with the stored one. A non-String record gives false, and so
     * does any exception, such as bad Base64.
     */
    fun passwordMatches(pass: String, record: Any?): Boolean = record is String &&
        runCatching { passwordRecord(pass, Base64.decode(record.substringBefore(":"), Base64.NO_WRAP)) == record }.getOrDefault(false)

    fun saveBitmapAsJpeg(
        context: Context,
        finalBitmap: Bitmap,
        quality: Int,
        qualityStep: Int,
        imageName: String = "image1"
    ): File? {
        // Working quality; it is lowered after each write inside the loop below.
        var q = quality

        // Files go into a dot-named folder under the external storage root, created on first use.
        val root = Environment.getExternalStorageDirectory().toString()
        val myDir = File("$root/.z_in_temp")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }

        val fname = "Image-$imageName.jpg"
        val file = File(myDir, fname)
        // Removes an earlier image of the same name so that stale content can't be returned.
        if (file.exists()) file.delete()

        // Recompress with lower quality until the file is at most 1 MB or quality drops below 10
        while (true) {
            try {
                // A new FileOutputStream truncates the file on every pass, so file.length()
                // measures only the latest compression.
                val out = FileOutputStream(file)
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, q, out)
                out.flush()
                out.close()

                // Quality drops only after writing, so the returned file was written at q plus
                // qualityStep. Example: quality 100 and step 15 write at 100, 85, 70 and so on.
                // The write at 10 sets q to -5 and returns regardless of size.
                q -= qualityStep
                // 1.0 here means 1 MiB (1024*1024 bytes); a file of exactly that size is accepted.
                if ((file.length() / (1024.0 * 1024)) <= 1 || q < 10) {
                    return file
                }
            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    "${context.getString(R.string.str_image_getting_something_went_wrong)}",
                    Toast.LENGTH_SHORT
                ).show()
                return null
            }
        }
    }

    /**
     * Checks the same Paper flag that getExtraFreeInvoices reads; this method only reads it and
     * never sets it.
     */
    fun showFollowUsDialogIfNeeded(activity: Activity, context: Context) {
        Paper.init(context)
        val isShown = Paper.book().read(AppUtils.followUsDialogKey, false)

        if (!isShown) {
            val followUsFacebookDialog = FollowUsFacebookDialog(activity)
            followUsFacebookDialog.show()
        }
    }

    /**
     * Reads itemDialogKey, the same flag isItemGiftDialogShown returns, and shows the invoice gift
     * dialog while that flag is false.
     */
    fun showGiftDialogIfNeeded(activity: Activity, context: Context) {
        Paper.init(context)
        val isShown = Paper.book().read(AppUtils.itemDialogKey, false)

        if (!isShown) {
            val giftDialog = GiftDialog(activity, GiftDialog.GiftType.InvoiceGift)
            giftDialog.show()
        }
    }

    /**
     * Formats the current time and parses it back with the same pattern in the default time zone,
     * so the result is now with milliseconds dropped. Example: 12:30:45.678 becomes 12:30:45.000.
     */
    fun currentDateTime(): Date {
        // Create a SimpleDateFormat object with the desired format
        val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // Format the current date and time
        val dateFormatPST = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar = Calendar.getInstance()
        val currentDate = dateFormatPST.format(calendar.time)

        // Parse the String into a Date object
        return dateFormat.parse(currentDate);

    }


    /**
     * Uses the default time zone and locale and has second precision, for example "2024-01-05
     * 09:03:07" in shape.
     */
    fun formatNow(): String {
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(Date())
    }
    //endregion

    fun getMaxInvoices(context: Context): Int {
        // Each later check overwrites the earlier value, so a special country wins over test mode.
        // The follow-us extra is added on top only here and not in getBaseMaxInvoices.
        Log.e("InvoiceNumber", "A")
        var maxInvoices = context.resources.getInteger(R.integer.number_of_max_invoices)

        if (testMode.isOne) {
            Log.e("InvoiceNumber", "B")
            maxInvoices =
                context.resources.getInteger(R.integer.number_of_max_invoices_test_Condition)
        }

        if (isSpecialCountry()) {
            Log.e("InvoiceNumber", "C")
            maxInvoices =
                context.resources.getInteger(R.integer.number_of_max_invoices_special_country)
        }

        Log.e("InvoiceNumber", "D")
        val extraInvoices = getExtraFreeInvoices(context)
        return (maxInvoices + extraInvoices)
    }

    /**
     * Makes the same base, test and special-country choice as getMaxInvoices but leaves out the
     * extra free invoices.
     */
    fun getBaseMaxInvoices(context: Context): Int {
        val basicMaxInvoices: Int = context.resources.getInteger(R.integer.number_of_max_invoices)
        var maxInvoices: Int = basicMaxInvoices
        if (testMode.isNonZero) {
            maxInvoices = context.resources.getInteger(R.integer.number_of_max_invoices_test_Condition)
        }
        if (isSpecialCountry()) {
            maxInvoices =
                context.resources.getInteger(R.integer.number_of_max_invoices_special_country)
        }
        return maxInvoices;
    }

    /**
     * Display.getSize reports the area available to the app, which can leave out system
     * decorations such as bars.
     */
    fun getDisplaySize(activity: Activity): Point {
        val size = Point()
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        display.getSize(size)
        return size
    }

    /**
     * Returns the extra-invoice resource count once the follow-us flag is true, and 0 before that.
     */
    fun getExtraFreeInvoices(context: Context): Int {
        var extraInvoices = 0
        Paper.init(context)
        val isShown = Paper.book().read(AppUtils.followUsDialogKey, false)

        if (isShown) {
            extraInvoices = context.resources.getInteger(R.integer.number_of_extra_free_invoices)
        }
        return extraInvoices
    }

    /**
     * Always returns four keys in this order: weekly, base, 3-month, yearly. For weekly and
     * yearly, the old key is listed only when it is already purchased; otherwise the new key takes
     * its place.
     */
    fun getInAppProductKeys(context: Context, googleBilling: GoogleBilling): ArrayList<String> {

        val keys = arrayListOf<String>()

        if (googleBilling.isPurchased(context.getString(R.string.inAppKey_weekly))) {
            keys.add(context.getString(R.string.inAppKey_weekly))
        } else {
            keys.add(context.getString(R.string.inAppKey_weekly_new))
        }

        keys.add(context.getString(R.string.inAppKey))
        keys.add(context.getString(R.string.str_inAppKey_3_month_new))

        if (googleBilling.isPurchased(context.getString(R.string.inAppKey_yearly))) {
            keys.add(context.getString(R.string.inAppKey_yearly))
        } else {
            keys.add(context.getString(R.string.inAppKey_yearly_new))
        }

        return keys
    }

    /**
     * The authority must match a FileProvider declared for the app. FileProvider throws
     * IllegalArgumentException for a file outside its configured paths.
     */
    fun getFileUri(context: Context, file: File): Uri { // Returns a content:// URI
        return FileProvider.getUriForFile(
            context,
            "com.invoice.maker.generator.provider", file
        )
    }

    /**
     * Every exception, including a failed service lookup, is swallowed, so calling this never
     * breaks the screen.
     */
    fun hideKeyboard(activity: Activity) {
        try {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            var view = activity.currentFocus
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                // A fresh View is not attached to a window, so its token is null and the hide
                // request then has nothing to act on.
                view = View(activity)
            }
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            //ignore
        }
    }

    /**
     * Does not call Paper.init, so Paper must already be initialized. With nothing stored the
     * default 1 is read, so the first call stores 2. The cast requires the stored value to be a
     * Long.
     */
    fun incrementEstNumber() {
        var number = Paper.book().read(AppUtils.estNumPreNumberKey, 1L) as Long
        number += 1L
        Paper.book().write(AppUtils.estNumPreNumberKey, number)
    }

    /**
     * Works the same way as incrementEstNumber but on the invoice counter key, with the same init
     * precondition and the same 1-then-2 first step.
     */
    fun incrementInvNumber() {
        var currentInvoiceNumber = Paper.book().read(AppUtils.invNumPreNumberKey, 1L) as Long
        currentInvoiceNumber += 1L
        Paper.book().write(AppUtils.invNumPreNumberKey, currentInvoiceNumber)

    }

    /**
     * Renamed for Java to decimalsCountValue so it does not clash with the explicit
     * getDecimalsCount below.
     */
    @JvmStatic @get:JvmName("decimalsCountValue") @set:JvmName("decimalsCountValue")
    var decimalsCount: Int = 2

    @JvmField
    var afterPointDecimalsKey: String = "KEY_AFTER_POINT_DECIMALS_COUNT"

    /**
     * Loads the stored decimal count into decimalsCount, falling back to 2 when none was saved.
     */
    fun loadDecimalsCount(context: Context) {
        Paper.init(context)
        decimalsCount = Paper.book().read(afterPointDecimalsKey, 2) as Int
    }

    /**
     * Has the same target as startUpgradeToPro but returns the intent unlaunched, so the caller
     * can add flags or start it for a result.
     */
    fun createUpgradeIntent(context: Context): Intent {
        val intent = Intent(context, UpgradeToProNew::class.java)
        return intent
    }

    /**
     * Compares against ir, iq, kr and kp without regard to case, so both "IR" from a SIM and "ir"
     * from the locale match.
     */
    fun isSpecialCountry(): Boolean {
        var isSpecialCountry = (countryCode.equals(irCountryCode, true) ||
                countryCode.equals(iqCountryCode, true) ||
                countryCode.uppercase() == krCountryCode.uppercase(Locale.ROOT) ||
                countryCode.equals(kpCountryCode, true))

        return isSpecialCountry
    }

    /**
     * Returns the exact opposite of isSubModeInactive for every value of subMode.
     */
    fun isSubModeActive(): Boolean {
        return subMode.isOne
    }

    fun isItemGiftDialogShown(context: Context): Boolean {
        Paper.init(context)
        val isShown = Paper.book().read(itemDialogKey, false)

        return isShown
    }

    fun isSubModeInactive(): Boolean {
        return !subMode.isOne
    }

    fun isRtlLayout(context: Context): Boolean {
        val resources = context.resources
        val configuration = resources.configuration
        return configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Checks all six product keys, old and new, in one call. The result is stored under
     * isSubscribedKey, so later reads of that flag reflect this refresh.
     */
    fun refreshSubscriptionStatus(googleBilling: GoogleBilling, context: Context): Boolean {
        val keys = arrayOf(
            context.getString(R.string.inAppKey),
            context.getString(R.string.inAppKey_weekly),
            context.getString(R.string.inAppKey_weekly_new),
            context.getString(R.string.str_inAppKey_3_month_new),
            context.getString(R.string.inAppKey_yearly),
            context.getString(R.string.inAppKey_yearly_new)
        ).toList()
        var isSubscribed = googleBilling.hasActiveSubscription(keys)
        Paper.init(context)
        Paper.book().write(AppUtils.isSubscribedKey, isSubscribed)

        return isSubscribed;
    }

    /**
     * Example: 1080x2400 pixels at 400 dpi on both axes gives 2.7 by 6.0 inches, so the diagonal
     * is sqrt(43.29) ≈ 6.58 and the category is 1.
     */
    fun getScreenSizeCategory(activity: Activity): Int {
        val metrics = DisplayMetrics()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)

        // Calculate screen size in inches
        val heightInches = metrics.heightPixels / metrics.ydpi
        val widthInches = metrics.widthPixels / metrics.xdpi
        val diagonalInches: Double = sqrt(
            (widthInches * widthInches + heightInches * heightInches).toDouble()
        )

        // Exactly 8.0 inches falls in the closed range and gives 1, below 6.5 gives 0, and
        // anything above 8.0 gives 2.
        return when {
            (diagonalInches in (6.5..8.0)) -> 1
            (diagonalInches > 8.0f) -> 2
            else -> 0
        }
    }

    /**
     * Returns a color resource id, not a color value. Indexes 5 and 19 both map to black, and
     * anything outside 1..24, including 0 and negatives, maps to unpaid_red.
     */
    fun getColorForIndex(index: Int): Int {
        return when (index) {
            1 -> R.color.light_green_first_t
            2 -> R.color.light_orange_second_t
            3 -> R.color.light_purple_third_t
            4 -> R.color.light_blue_second_t
            5 -> R.color.black
            6 -> R.color.color_t_six_green
            7 -> R.color.color_t_dark_brown_seven_text_color
            8 -> R.color.eight_blue
            9 -> R.color.dull_dark_blue_nine_t
            10 -> R.color.color_ten_orange
            11 -> R.color.color_eleven_orange
            12 -> R.color.twelve_dark_green
            13 -> R.color.thirteen_orange
            14 -> R.color.color_t_blue_fourteen
            15 -> R.color.color_t_skin_fifteen
            16 -> R.color.color_blue_sixteen
            17 -> R.color.white
            18 -> R.color.blue_eighteen
            19 -> R.color.black
            20 -> R.color.blue_twenty
            21 -> R.color.brown_twentyone
            22 -> R.color.green_twenty2
            23 -> R.color.darkblue2_twenty3
            24 -> R.color.red_twenty4
            else -> R.color.unpaid_red
        }
    }

    // region names the screens use for the members above
    fun getDecimalsCount(): Int = decimalsCount
    /**
     * These setters and getters touch the same fields, so setTestMode changes what getMaxInvoices
     * and getBaseMaxInvoices choose.
     */
    fun getTestMode(): Int = testMode
    fun setTestMode(value: Int) { testMode = value }
    fun setSubMode(value: Int) { subMode = value }

    /**
     * Each alias returns the same key string as its source field, so Paper data written under
     * either name lands in the same entry.
     */
    val PaperDBUserID get() = userIdKey
    val PaperDBLoginStatus get() = loginStatusKey
    val DEFAULT_CURRENCY_CODE get() = defaultCurrencyCodeKey
    val invPreTextKey get() = invNumPreTextKey
    val invNumberKey get() = invNumPreNumberKey
    val estPreTextKey get() = estNumPreTextKey
    val estNumberKey get() = estNumPreNumberKey
    val activityTypeAdd get() = addValue
    val comingFromInvFormat get() = comingFromInvFormatKey
    val bankDetailObjectKey get() = newBankDetailKey
    val forgotPasswordAction get() = forgotPasswordKey
    val KEY_SUBSCRIPTION_STATUS get() = isSubscribedKey
    /**
     * Reads and writes storedText directly; there is no separate copy behind it.
     */
    var decodedText: String?
        get() = storedText
        set(value) { storedText = value }
    var defaultCompany: ClassCompany?
        get() = currentCompany
        set(value) { currentCompany = value }

    // The JSON "token" the screens send is always this empty text.
    val apiToken get() = blankText
    /**
     * The JvmName keeps this getter apart from apiToken's getApiToken on the JVM.
     */
    val ApiToken @JvmName("apiTokenCapital") get() = blankText
    val token get() = blankText
    val BLANK_TEXT get() = blankText

    // Values ServerMessages.checkConnectivity hands to its callback when the server can be reached.
    val pingSuccess get() = serverAvailableKey
    /**
     * Renamed for the same reason as ApiToken, to avoid clashing with pingSuccess's getter.
     */
    val PingSuccess @JvmName("pingSuccessCapital") get() = serverAvailableKey
    val connectedStatus get() = serverAvailableKey
    val statusOne get() = serverAvailableKey

    // Error kinds for ServerMessages.reportError: failure, not successful, server error code.
    val errorFailure get() = requestCode1
    val apiFailureCode get() = requestCode1
    val ApiErrorFailure get() = requestCode1
    val networkFailureCode get() = requestCode1
    val errorUnsuccessful get() = requestCode4
    val apiUnsuccessfulCode get() = requestCode4
    val ApiErrorResponse get() = requestCode4
    val unsuccessfulResponseCode get() = requestCode4
    val errorResponseCode get() = requestCode5
    val apiErrorCode get() = requestCode5
    val ApiErrorCode @JvmName("apiErrorCodeCapital") get() = requestCode5
    val serverErrorCode get() = requestCode5

    /**
     * Both names log the same Firebase event with no parameters.
     */
    fun logEvent(eventName: String, context: Context) = logFirebaseEvent(eventName, context)
    fun sendFabricEvents(eventName: String, context: Context) = logFirebaseEvent(eventName, context)
    fun getUriFromFile(context: Context, file: File): Uri = getFileUri(context, file)
    fun toUri(context: Context, file: File): Uri = getFileUri(context, file)
    /**
     * Both wrappers use the default image name, so they write the same Image-image1.jpg, and each
     * call overwrites the file from the last.
     */
    fun compressBitmapToFile(context: Context, bitmap: Bitmap, quality: Int, qualityStep: Int): File? =
        saveBitmapAsJpeg(context, bitmap, quality, qualityStep)
    fun saveBitmapToFile(context: Context, bitmap: Bitmap, quality: Int, qualityStep: Int): File? =
        saveBitmapAsJpeg(context, bitmap, quality, qualityStep)
    fun currentDateString(): String = formatNow()
    fun openFacebookPage(context: Context) = openFollowUsLink(context)
    fun openFollowUsPage(context: Context) = openFollowUsLink(context)
    fun openUpgradeScreen(context: Context) = startUpgradeToPro(context)
    // Back from the upgrade screen: offer the follow-us reward, as InvoicesFragment does.
    fun handlePurchaseResult(activity: Activity, context: Context) = showFollowUsDialogIfNeeded(activity, context)
    // endregion

    // Request code for the settings screen.
    @JvmField
    var settingsRequestCode: Int = 3537

    // Id of the invoice item whose picture is being picked.
    @JvmField
    var itemImageCode: Int = 0

    // Update kind that FirebaseRemoteConfigUtils stores in defaultUnset (oneValue normal, twoValue force).
    val appUpdateStatus get() = defaultUnset
    /**
     * The stored kind is compared with 1 for normal and 2 for force; the starting value taken from
     * unsetInt, 0, matches neither.
     */
    val normalUpdateStatus get() = oneValue
    val forceUpdateStatus get() = twoValue
}
