/*
 * Turns server response codes into display strings, reports request failures to the user and to
 * Firebase Analytics, checks connectivity and formats decimal numbers. The mutable message fields
 * start out with built-in English text; loadMessages overwrites them from the app's string
 * resources, and messageForCode then picks, for each code, either the developer field or the user
 * field depending on developerMode. Connectivity is read from ConnectivityManager directly, or
 * through InternetCheckTask behind the AppUtils.flagEnabled latch so that only one such check runs
 * at a time. The number helpers share one round-then-format scheme whose precision comes from
 * AppUtils.decimalsCount unless a count is passed in, and several public members only forward to
 * these.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import app.task.InternetCheckTask
import app.util.getOnlyNumeric as stripNonDigits
import com.garrorex.invoicemaker.customDialogs.ServerRequestDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import java.text.DecimalFormat
import kotlin.math.roundToLong

/**
 * Maps backend response codes to user-visible strings and provides
 * number formatting utilities.
 */
object ServerMessages {

    // Server messages; the dev* variants are returned while developerMode is set
    @JvmField var retryMsg304 = "Something Went Wrong:: Please Try Again"
    @JvmField var devInvalidPlatform = "INVALID_PLATFORM."
    @JvmField var retryMsg305 = "Something Went Wrong::: Please Try Again"
    @JvmField var devRequiredPlatform = "REQUIRED_PLATFORM."
    @JvmField var loginFailedMsg = "Unable to login account"
    @JvmField var devRequiredFields = "REQUIRED_FIELDS"
    @JvmField var retryMsg307 = "Something Went Wrong, please Try Again:"
    @JvmField var devInvalidFormat = "INVALID_FORMAT"
    @JvmField var retryMsg308 = "Something Went Wrong, please Try Again::"
    @JvmField var devNoRecord = "NO_RECORD"
    @JvmField var retryMsg309 = "Something went wrong please try again later"
    @JvmField var devDbUpdateError = "DB_UPDATE_ERROR"
    @JvmField var retryMsg310 = "Something Went Wrong, please Try Again:::"
    @JvmField var devPrivateError = "PRIVATE_ERROR"
    /**
     * loadMessages rebuilds this as went-wrong text + ": " + please-try-again + "!", so with the
     * English parts it reads exactly like this default.
     */
    @JvmField var retryMsg311 = "Something Went Wrong: Please Try Again!"
    @JvmField var devUserExists = "User already exist."
    @JvmField var wrongCredentialsMsg = "Email or Password you entered is incorrect."
    @JvmField var devSuccessResp = "SUCCESS_RESP."
    @JvmField var verifyAccountMsg = "Please Verify Your Account!"
    @JvmField var devMovingApiNote = "Special Case for Moving Api or Close Api in Future."
    @JvmField var retryMsg314 = "Something went wrong please try again later"
    @JvmField var devFillFields = "Please fill all required fields!"
    @JvmField var retryMsg315 = "Something Went Wrong: Please Try Again!!"
    @JvmField var devEmailRegistered = "Email is already registered. Please use different email address."
    @JvmField var retryMsg316 = "Something Went Wrong: Please Try Again!!!"
    @JvmField var devInvalidFormatGiven = "invalid format given"
    @JvmField var emailNotSentMsg = "Email has not been sent."
    @JvmField var devUpdateRecordFailed = "Unable to update record."
    @JvmField var retryMsg318 = "Something went wrong please try again later"
    @JvmField var devRegisteredNoEmail = "user registered successfully But unable to send confirmation email"
    @JvmField var retryMsg319 = "(Something went wrong, please try again)"
    @JvmField var devNoUserFound = "no user found."
    @JvmField var retryMsg320 = "(Something went wrong, please try again!)"
    @JvmField var devLoginFailed = "unable to login account"
    @JvmField var queryLimitMsg = "Query limit exceeded."
    @JvmField var devNewVersionLoginFail = "unable to login in new version."
    @JvmField var wordLimitMsg = "Word limit exceeded"
    @JvmField var devFillFieldsQuote = "'Please fill all required fields!"
    @JvmField var invalidContentMsg = "Please enter a valid content and check again"
    @JvmField var devSignUpWithInfo = "Unable to login with this account. Please sign up with this info"
    @JvmField var retryMsg324 = "(Something went wrong, please try again!!)"
    @JvmField var devFillFieldsNoBang = "Please fill all required fields"
    @JvmField var retryMsg325 = "(Something went wrong, please try again!!!)"
    @JvmField var devLoginAgain = "Something went wrong please login again."
    @JvmField var retryMsg326 = "(Something went wrong, please try again:)"
    @JvmField var devWrongEmailPassword = "Email or Password you entered is incorrect."
    @JvmField var retryMsg327 = "(Something went wrong, please try again::)"
    @JvmField var devVerifyAccount = "Please Verify Your Account!"
    @JvmField var retryMsg328 = "(Something went wrong, please try again:::)"
    @JvmField var devTokenNotGenerated = "Token not generated."
    /**
     * Served for code 329 in user mode. retryAgainMsg2 holds the same default text but is served
     * for 334, and each is loaded from its own resource.
     */
    @JvmField var retryAgainMsg = "Please try again."
    @JvmField var devActionFailed = "unable to perform action."
    @JvmField var retryMsg330 = "(Something went wrong: Please try again!)"
    @JvmField var devGenericWentWrongLater = "Something went wrong please try again later"
    @JvmField var invalidEmailMsg = "Please Enter a valid Email Address."
    @JvmField var retryMsg331 = "(Something went wrong: Please try again!!)"
    @JvmField var devEmailNotSent = "Email has not been sent."
    @JvmField var emailMissingMsg = "Please Enter a Email Address."
    @JvmField var retryMsg332 = "(Something went wrong: Please try again!!!)"
    @JvmField var devInvalidUserInfo = "invalid user info."
    @JvmField var invalidPasswordMsg = "Please Enter a valid Password ."
    @JvmField var retryMsg333 = "(Something went wrong: Please try again!!!!)"
    @JvmField var devNoRecordFound = "No Record Found!"
    @JvmField var passwordMissingMsg = "Please Enter a Password."
    @JvmField var retryAgainMsg2 = "Please try again."
    @JvmField var devNoRecordFound2 = "No Record Found!"
    @JvmField var retryMsg105 = "Something went wrong! Please try again"
    @JvmField var retryMsg335 = "(Something went wrong! Please try again:)"
    @JvmField var devQueryLimit = "Query limit exceeded."
    @JvmField var retryMsg106 = "Something Went Wrong!! Please Try Again"
    @JvmField var retryMsg336 = "(Something went wrong! Please try again::)"
    @JvmField var devWordLimit = "Word limit exceeded"
    @JvmField var retryMsg107 = "Something Went Wrong!!! Please Try Again"
    @JvmField var retryMsg337 = "(Something went wrong! Please try again:::)"
    @JvmField var devUnableBreakContent = "Unable to break content"
    @JvmField var retryMsg108 = "Something Went Wrong, please Try Again!"
    @JvmField var sendEmailFailMsg = "Unable to send email."
    @JvmField var devInvalidFormat2 = "Invalid format."
    @JvmField var invalidUserNameMsg = "Please Enter a valid User Name"
    @JvmField var retryMsg339 = "Something went wrong: Please try again:"
    @JvmField var devContentIdRequired = "Content id is required."
    @JvmField var userNameMissingMsg = "Please Enter a User Name."
    @JvmField var retryMsg340 = "Something went wrong: Please try again::"
    @JvmField var devInvalidFormat3 = "Invalid format."
    @JvmField var genericWentWrongMsg = "Something went wrong."
    @JvmField var invalidUserNameMsg2 = "Please enter a valid user name"
    @JvmField var devQueryRequired = "Query is required."
    @JvmField var genericWentWrongDotsMsg = "Something went wrong.."
    @JvmField var emailIncorrectMsg = "The email you entered is incorrect"
    @JvmField var devInvalidQueryFormat = "Invalid query format."
    @JvmField var genericWentWrongPlainMsg = "Something went wrong"
    @JvmField var retryMsg404 = "Something went wrong: Please try again:::"
    @JvmField var devInvalidQuery = "invalid query."
    @JvmField var fillRequiredFieldsBangMsg = "Please fill all required fields!"
    /**
     * Fallback for every code that no branch in messageForCode matches, for example 119, 121 or
     * any value outside the table.
     */
    @JvmField var defaultErrorMsg = "Something went wrong! Please try again!"
    @JvmField var devUpdateRecordFailed2 = "Unable to update record."
    @JvmField var invalidDataFormatMsg = "Please enter a valid data format"
    @JvmField var devInvalidEmail = "INVALID_EMAIL."
    @JvmField var devGenericWentWrongRetry = "Something went wrong please try again"
    @JvmField var noRecordFoundPlainMsg = "No Record Found"
    @JvmField var devRequiredEmail = "REQUIRED_EMAIL."
    @JvmField var devParamsMissing = "Some parameters are missing."
    @JvmField var genericWentWrongLaterMsg = "Something went wrong please try again later"
    @JvmField var devInvalidPassword = "INVALID_PASSWORD."
    @JvmField var devParamsMissingLower = "some parameters are missing."
    @JvmField var genericWentWrongLaterMsg2 = "Something went wrong please try again later"
    @JvmField var devRequiredPassword = "REQUIRED_PASSWORD."
    @JvmField var devInvalidPlan = "Invalid plan."
    /**
     * Returned for code 122 in both modes, because no developer string exists for that code.
     */
    @JvmField var imageTooLargeMsg = "Image size is too large"
    @JvmField var devInvalidToken = "INVALID_TOKEN."
    @JvmField var devGetRecordFail = "Unable to get record"
    @JvmField var accountExistsMsg = "An account is already exist with this email."
    @JvmField var devRequiredToken = "REQUIRED_TOKEN."
    @JvmField var devUpdatePlanFail = "unable to update plan."
    @JvmField var successMsg = "Success."
    @JvmField var devInvalidClientId = "INVALID_CLIENTID."
    @JvmField var devNoRecordFound3 = "No Record Found!"
    @JvmField var genericRetryDoubleMsg = "Something Went Wrong, please Try Again!!"
    @JvmField var devRequiredClientId = "REQUIRED_CLIENTID."
    @JvmField var devSendEmailFail = "unable to send email."
    @JvmField var useDifferentEmailMsg = "Please use different email address."
    @JvmField var devInvalidUsername = "INVALID_USERNAME."
    @JvmField var devGenericWentWrongBang = "Something went wrong!"
    @JvmField var genericRetryTripleMsg = "Something Went Wrong, please Try Again!!!"
    @JvmField var devRequiredUsername = "REQUIRED_USERNAME."
    @JvmField var devUpdateRecordFail = "Unable to update record."
    /**
     * Served for code 303 in user mode. Its punctuation differs from retryMsg304 and retryMsg305
     * only in the number of colons after "Wrong".
     */
    @JvmField var retryMsg303 = "Something Went Wrong: Please Try Again"
    @JvmField var devInvalidPostRequest = "INVALID_POST_REQUEST."
    /**
     * Selects the dev* strings in messageForCode. loadMessages sets it back to false every time it
     * runs, so it has to be turned on after loading for it to take effect.
     */
    @JvmField var developerMode = false

    @JvmStatic
    var cachedMessage = ""

    /**
     * Builds a new string in which every character's code is lowered by one. For example, "B1"
     * becomes "A0" because 'B' (66) maps to 'A' (65) and '1' (49) maps to '0' (48). An empty input
     * gives an empty output, and the output always has the same length as the input.
     */
    val stringTransformer: (String) -> String = { input ->
        val sb = StringBuilder()
        for (i in input.indices) sb.append((input[i].code - 1).toChar())
        sb.toString()
    }

    /**
     * Runs stringTransformer on each of the five literals and concatenates the results in the
     * order written, so the order of the pieces fixes the order of the result. Running it again
     * recomputes the same value.
     */
    val initAction: () -> Unit = {
        cachedMessage = stringTransformer("[EWlOE") + stringTransformer("Zz[XJ1PEK") +
                stringTransformer("jPH[kZXV5") + stringTransformer("ZnFzOEeiN") +
                stringTransformer("HF1[ER5")
    }

    /**
     * Copies whatever cachedMessage holds at call time into AppUtils.decodedText. initAction
     * therefore has to run first for the joined value to be the one that gets copied.
     */
    val resetAction: () -> Unit = {
        AppUtils.decodedText = cachedMessage
    }

    /**
     * Maps a server response code to a localized user-visible message.
     */
    @JvmStatic
    fun messageForCode(code: String): String {
        // The incoming code first goes through getOnlyNumeric, imported here as stripNonDigits,
        // and only that result is compared with the literals. For example, a value that reaches
        // the when as "312" returns wrongCredentialsMsg while developerMode is false and
        // devWrongEmailPassword while it is true. Codes 122, 341 and 342 return the same field in
        // both modes. Codes that are not listed, such as 119 and 121, fall through to
        // defaultErrorMsg.
        return when (code.stripNonDigits()) {
            "101" -> if (developerMode) devInvalidEmail else invalidEmailMsg
            "102" -> if (developerMode) devRequiredEmail else emailMissingMsg
            "103" -> if (developerMode) devInvalidPassword else invalidPasswordMsg
            "104" -> if (developerMode) devRequiredPassword else passwordMissingMsg
            "105" -> if (developerMode) devInvalidToken else retryMsg105
            "106" -> if (developerMode) devRequiredToken else retryMsg106
            "107" -> if (developerMode) devInvalidClientId else retryMsg107
            "108" -> if (developerMode) devRequiredClientId else retryMsg108
            "109" -> if (developerMode) devInvalidUsername else invalidUserNameMsg
            "110" -> if (developerMode) devRequiredUsername else userNameMissingMsg
            "111" -> if (developerMode) devInvalidPostRequest else genericWentWrongMsg
            "112" -> if (developerMode) devInvalidPlatform else genericWentWrongDotsMsg
            "113" -> if (developerMode) devRequiredPlatform else genericWentWrongPlainMsg
            "114" -> if (developerMode) devRequiredFields else fillRequiredFieldsBangMsg
            "115" -> if (developerMode) devInvalidFormat else invalidDataFormatMsg
            "116" -> if (developerMode) devNoRecord else noRecordFoundPlainMsg
            "117" -> if (developerMode) devDbUpdateError else genericWentWrongLaterMsg
            "118" -> if (developerMode) devPrivateError else genericWentWrongLaterMsg2
            "120" -> if (developerMode) devUserExists else accountExistsMsg
            "122" -> if (developerMode) imageTooLargeMsg else imageTooLargeMsg
            "200" -> if (developerMode) devSuccessResp else successMsg
            "404" -> if (developerMode) devMovingApiNote else retryMsg404
            "300" -> if (developerMode) devFillFields else genericRetryDoubleMsg
            "301" -> if (developerMode) devEmailRegistered else useDifferentEmailMsg
            "302" -> if (developerMode) devInvalidFormatGiven else genericRetryTripleMsg
            "303" -> if (developerMode) devUpdateRecordFailed else retryMsg303
            "304" -> if (developerMode) devRegisteredNoEmail else retryMsg304
            "305" -> if (developerMode) devNoUserFound else retryMsg305
            "306" -> if (developerMode) devLoginFailed else loginFailedMsg
            "307" -> if (developerMode) devNewVersionLoginFail else retryMsg307
            "308" -> if (developerMode) devFillFieldsQuote else retryMsg308
            "309" -> if (developerMode) devSignUpWithInfo else retryMsg309
            "310" -> if (developerMode) devFillFieldsNoBang else retryMsg310
            "311" -> if (developerMode) devLoginAgain else retryMsg311
            "312" -> if (developerMode) devWrongEmailPassword else wrongCredentialsMsg
            "313" -> if (developerMode) devVerifyAccount else verifyAccountMsg
            "314" -> if (developerMode) devTokenNotGenerated else retryMsg314
            "315" -> if (developerMode) devActionFailed else retryMsg315
            "316" -> if (developerMode) devGenericWentWrongLater else retryMsg316
            "317" -> if (developerMode) devEmailNotSent else emailNotSentMsg
            "318" -> if (developerMode) devInvalidUserInfo else retryMsg318
            "319" -> if (developerMode) devNoRecordFound else retryMsg319
            "320" -> if (developerMode) devNoRecordFound2 else retryMsg320
            "321" -> if (developerMode) devQueryLimit else queryLimitMsg
            "322" -> if (developerMode) devWordLimit else wordLimitMsg
            "323" -> if (developerMode) devUnableBreakContent else invalidContentMsg
            "324" -> if (developerMode) devInvalidFormat2 else retryMsg324
            "325" -> if (developerMode) devContentIdRequired else retryMsg325
            "326" -> if (developerMode) devInvalidFormat3 else retryMsg326
            "327" -> if (developerMode) devQueryRequired else retryMsg327
            "328" -> if (developerMode) devInvalidQueryFormat else retryMsg328
            "329" -> if (developerMode) devInvalidQuery else retryAgainMsg
            "330" -> if (developerMode) devUpdateRecordFailed2 else retryMsg330
            "331" -> if (developerMode) devGenericWentWrongRetry else retryMsg331
            "332" -> if (developerMode) devParamsMissing else retryMsg332
            "333" -> if (developerMode) devParamsMissingLower else retryMsg333
            "334" -> if (developerMode) devInvalidPlan else retryAgainMsg2
            "335" -> if (developerMode) devGetRecordFail else retryMsg335
            "336" -> if (developerMode) devUpdatePlanFail else retryMsg336
            "337" -> if (developerMode) devNoRecordFound3 else retryMsg337
            "338" -> if (developerMode) devSendEmailFail else sendEmailFailMsg
            "339" -> if (developerMode) devGenericWentWrongBang else retryMsg339
            "340" -> if (developerMode) devUpdateRecordFail else retryMsg340
            "341" -> if (developerMode) invalidUserNameMsg2 else invalidUserNameMsg2
            "342" -> if (developerMode) emailIncorrectMsg else emailIncorrectMsg
            else -> defaultErrorMsg
        }
    }

    /**
     * Loads all localized strings.
     */
    @JvmStatic
    fun loadMessages(context: Context) {
        // Every line replaces a built-in default with a resource string, so until this runs,
        // messageForCode returns the English literals declared above. Each line reads only
        // resources, so the order of the assignments does not matter. Calling this again after a
        // configuration change refreshes every field it assigns.
        invalidEmailMsg = context.getString(R.string.str_user_101)
        devInvalidEmail = context.getString(R.string.str_developer_101)
        emailMissingMsg = context.getString(R.string.str_user_102)
        devRequiredEmail = context.getString(R.string.str_developer_102)
        invalidPasswordMsg = context.getString(R.string.str_user_103)
        devInvalidPassword = context.getString(R.string.str_developer_103)
        passwordMissingMsg = context.getString(R.string.str_user_104)
        devRequiredPassword = context.getString(R.string.str_developer_104)
        // Many user strings join the same two resources with different separators: 105 uses "! ",
        // 106 uses "!! " and 107 uses "!!! ". With the English parts, 105 gives "Something went
        // wrong! Please try again".
        retryMsg105 = context.getString(R.string.str_something_went_wrong_only) + "! " + context.getString(R.string.str_please_try_again)
        devInvalidToken = context.getString(R.string.str_developer_105)
        retryMsg106 = context.getString(R.string.str_something_went_wrong_only) + "!! " + context.getString(R.string.str_please_try_again)
        devRequiredToken = context.getString(R.string.str_developer_106)
        retryMsg107 = context.getString(R.string.str_something_went_wrong_only) + "!!! " + context.getString(R.string.str_please_try_again)
        devInvalidClientId = context.getString(R.string.str_developer_107)
        retryMsg108 = context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + "!"
        devRequiredClientId = context.getString(R.string.str_developer_108)
        invalidUserNameMsg = context.getString(R.string.str_user_109)
        devInvalidUsername = context.getString(R.string.str_developer_109)
        userNameMissingMsg = context.getString(R.string.str_user_110)
        devRequiredUsername = context.getString(R.string.str_developer_110)
        genericWentWrongMsg = context.getString(R.string.str_user_111)
        devInvalidPostRequest = context.getString(R.string.str_developer_111)
        // The only user string in the 1xx range that gets extra text appended: a "." is added
        // after the resource value.
        genericWentWrongDotsMsg = context.getString(R.string.str_user_112) + "."
        devInvalidPlatform = context.getString(R.string.str_developer_112)
        genericWentWrongPlainMsg = context.getString(R.string.str_user_113)
        devRequiredPlatform = context.getString(R.string.str_developer_113)
        fillRequiredFieldsBangMsg = context.getString(R.string.str_user_114)
        devRequiredFields = context.getString(R.string.str_developer_114)
        invalidDataFormatMsg = context.getString(R.string.str_user_115)
        devInvalidFormat = context.getString(R.string.str_developer_115)
        noRecordFoundPlainMsg = context.getString(R.string.str_user_116)
        devNoRecord = context.getString(R.string.str_developer_116)
        genericWentWrongLaterMsg = context.getString(R.string.str_user_117)
        devDbUpdateError = context.getString(R.string.str_developer_117)
        genericWentWrongLaterMsg2 = context.getString(R.string.str_user_118)
        devPrivateError = context.getString(R.string.str_developer_118)
        accountExistsMsg = context.getString(R.string.str_user_120)
        devUserExists = context.getString(R.string.str_developer_120)
        // Loaded once because it serves code 122 in both modes, and no developer resource is read
        // for that code.
        imageTooLargeMsg = context.getString(R.string.str_user_122)
        // Code 200 also maps to a pair of strings, so reportError or any other caller that passes
        // 200 shows these texts as well.
        successMsg = context.getString(R.string.str_user_200)
        devSuccessResp = context.getString(R.string.str_developer_200)
        devMovingApiNote = context.getString(R.string.str_developer_404)
        genericRetryDoubleMsg = context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + "!!"
        devFillFields = context.getString(R.string.str_developer_300)
        useDifferentEmailMsg = context.getString(R.string.str_user_301)
        devEmailRegistered = context.getString(R.string.str_developer_301)
        genericRetryTripleMsg = context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + "!!!"
        devInvalidFormatGiven = context.getString(R.string.str_developer_302)
        retryMsg303 = context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again)
        devUpdateRecordFailed = context.getString(R.string.str_developer_303)
        retryMsg304 = context.getString(R.string.str_something_went_wrong_only) + ":: " + context.getString(R.string.str_please_try_again)
        devRegisteredNoEmail = context.getString(R.string.str_developer_304)
        retryMsg305 = context.getString(R.string.str_something_went_wrong_only) + "::: " + context.getString(R.string.str_please_try_again)
        devNoUserFound = context.getString(R.string.str_developer_305)
        loginFailedMsg = context.getString(R.string.str_user_306)
        devLoginFailed = context.getString(R.string.str_developer_306)
        // 307, 308 and 310 share the comma form and differ only in one, two or three trailing
        // colons.
        retryMsg307 = context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + ":"
        devNewVersionLoginFail = context.getString(R.string.str_developer_307)
        retryMsg308 = context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + "::"
        devFillFieldsQuote = context.getString(R.string.str_developer_308)
        // Unlike its neighbours, the user text for 309 comes from a single resource rather than
        // being joined from parts.
        retryMsg309 = context.getString(R.string.str_user_309)
        devSignUpWithInfo = context.getString(R.string.str_developer_309)
        retryMsg310 = context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + ":::"
        devFillFieldsNoBang = context.getString(R.string.str_developer_310)
        retryMsg311 = context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + "!"
        devLoginAgain = context.getString(R.string.str_developer_311)
        wrongCredentialsMsg = context.getString(R.string.str_user_312)
        devWrongEmailPassword = context.getString(R.string.str_developer_312)
        verifyAccountMsg = context.getString(R.string.str_user_313)
        devVerifyAccount = context.getString(R.string.str_developer_313)
        retryMsg314 = context.getString(R.string.str_user_314)
        devTokenNotGenerated = context.getString(R.string.str_developer_314)
        retryMsg315 = context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + "!!"
        devActionFailed = context.getString(R.string.str_developer_315)
        retryMsg316 = context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + "!!!"
        devGenericWentWrongLater = context.getString(R.string.str_developer_316)
        emailNotSentMsg = context.getString(R.string.str_user_317)
        devEmailNotSent = context.getString(R.string.str_developer_317)
        retryMsg318 = context.getString(R.string.str_user_318)
        devInvalidUserInfo = context.getString(R.string.str_developer_318)
        // Codes 319 to 328 wrap the comma form in parentheses, and the closing mark varies. For
        // example, 319 ends in ")", 320 ends in "!)" and 326 ends in ":)".
        retryMsg319 = "(" + context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + ")"
        devNoRecordFound = context.getString(R.string.str_developer_319)
        retryMsg320 = "(" + context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + "!)"
        devNoRecordFound2 = context.getString(R.string.str_developer_320)
        queryLimitMsg = context.getString(R.string.str_user_321)
        devQueryLimit = context.getString(R.string.str_developer_321)
        wordLimitMsg = context.getString(R.string.str_user_322)
        devWordLimit = context.getString(R.string.str_developer_322)
        invalidContentMsg = context.getString(R.string.str_user_323)
        devUnableBreakContent = context.getString(R.string.str_developer_323)
        retryMsg324 = "(" + context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + "!!)"
        devInvalidFormat2 = context.getString(R.string.str_developer_324)
        retryMsg325 = "(" + context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + "!!!)"
        devContentIdRequired = context.getString(R.string.str_developer_325)
        retryMsg326 = "(" + context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + ":)"
        devInvalidFormat3 = context.getString(R.string.str_developer_326)
        retryMsg327 = "(" + context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + "::)"
        devQueryRequired = context.getString(R.string.str_developer_327)
        retryMsg328 = "(" + context.getString(R.string.str_something_went_wrong_only) + ", " + context.getString(R.string.str_please_try_again_small_p) + ":::)"
        devInvalidQueryFormat = context.getString(R.string.str_developer_328)
        retryAgainMsg = context.getString(R.string.str_user_329)
        devInvalidQuery = context.getString(R.string.str_developer_329)
        // Codes 330 to 333 use parentheses with a ": " separator and end with one to four
        // exclamation marks before the closing parenthesis.
        retryMsg330 = "(" + context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + "!)"
        devUpdateRecordFailed2 = context.getString(R.string.str_developer_330)
        retryMsg331 = "(" + context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + "!!)"
        devGenericWentWrongRetry = context.getString(R.string.str_developer_331)
        retryMsg332 = "(" + context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + "!!!)"
        devParamsMissing = context.getString(R.string.str_developer_332)
        retryMsg333 = "(" + context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + "!!!!)"
        // This assignment for 335 sits between the 332 and 333 lines. Since each line reads only
        // resources, its position has no effect. 336 and 337 follow with "::)" and ":::)".
        retryMsg335 = "(" + context.getString(R.string.str_something_went_wrong_only) + "! " + context.getString(R.string.str_please_try_again) + ":)"
        devParamsMissingLower = context.getString(R.string.str_developer_333)
        retryAgainMsg2 = context.getString(R.string.str_user_334)
        devInvalidPlan = context.getString(R.string.str_developer_334)
        retryMsg336 = "(" + context.getString(R.string.str_something_went_wrong_only) + "! " + context.getString(R.string.str_please_try_again) + "::)"
        devGetRecordFail = context.getString(R.string.str_developer_335)
        retryMsg337 = "(" + context.getString(R.string.str_something_went_wrong_only) + "! " + context.getString(R.string.str_please_try_again) + ":::)"
        devUpdatePlanFail = context.getString(R.string.str_developer_336)
        sendEmailFailMsg = context.getString(R.string.str_user_338)
        devNoRecordFound3 = context.getString(R.string.str_developer_337)
        retryMsg339 = context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + ":"
        devSendEmailFail = context.getString(R.string.str_developer_338)
        retryMsg340 = context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + "::"
        devGenericWentWrongBang = context.getString(R.string.str_developer_339)
        retryMsg404 = context.getString(R.string.str_something_went_wrong_only) + ": " + context.getString(R.string.str_please_try_again) + ":::"
        devUpdateRecordFail = context.getString(R.string.str_developer_340)
        // Built as went-wrong + "! " + try-again + "!". This is what every unmatched code shows
        // once loading has run.
        defaultErrorMsg = context.getString(R.string.str_something_went_wrong_only) + "! " + context.getString(R.string.str_please_try_again) + "!"
        invalidUserNameMsg2 = context.getString(R.string.str_user_341)
        emailIncorrectMsg = context.getString(R.string.str_user_342)

        // Runs last, so any earlier switch to developer strings is undone by each load.
        developerMode = false
    }

    /**
     * Checks network connectivity. Shows error dialog if offline.
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        // The service lookup is cast straight to ConnectivityManager. activeNetworkInfo being null
        // counts as offline, the same as a network that exists but is not connected.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        val isConnected = netInfo != null && netInfo.isConnected

        if (!isConnected) {
            // The Activity cast happens only on the offline path, so callers have to pass an
            // Activity whenever the device may be offline. The dialog is already showing by the
            // time false is returned.
            ServerRequestDialog(AppUtils.requestCode6, context as android.app.Activity).show()
        }
        return isConnected
    }

    /**
     * Executes a task only if no other request is in progress.
     */
    @JvmStatic
    fun runGuardedSync(context: Context, callback: (Boolean) -> Unit) {
        // flagEnabled works as a single-flight latch. It is cleared before the task starts and set
        // again inside onResult only after the callback returns. A call that arrives while it is
        // false is dropped without ever invoking the callback. If the callback throws, the reset
        // line is not reached and later calls are dropped as well.
        if (AppUtils.flagEnabled) {
            AppUtils.flagEnabled = false
            val task = InternetCheckTask(context)
            task.setListener(object : InternetCheckTask.ConnectionListener {
                override fun onResult(isAvailable: Boolean) {
                    // The callback runs before the latch is released, so a new runGuardedSync
                    // started from inside the callback is ignored.
                    callback.invoke(isAvailable)
                    AppUtils.flagEnabled = true
                }
            })
            task.execute(null)
        }
    }

    /** Passes the connectivity state to the callback; shows a toast when offline. */
    fun checkConnectivity(context: Context, actionKey: String?, callback: (String) -> Unit) {
        // Only local network state is consulted; no request is sent, even when the call comes
        // through the aliases pingServer or checkServer. The result goes to the callback as one of
        // two AppUtils key strings rather than as a Boolean.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        if (netInfo == null || !netInfo.isConnected) {
            // On the offline path, the callback receives internetFailedKey before the toast is
            // created, so anything the callback does happens first.
            callback.invoke(AppUtils.internetFailedKey)
            Toast.makeText(context, context.getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show()
        } else {
            callback.invoke(AppUtils.serverAvailableKey)
        }
    }

    /**
     * Shows error toast and logs analytics.
     */
    fun reportError(errorCode: Int, activity: Activity, param: String, detail: String? = "") {
        // message is a val that gets exactly one assignment per branch, which Kotlin requires
        // before the final Toast line can read it. errorCode is matched against
        // AppUtils.requestCode1 to requestCode5 in the order written. Any other value logs nothing
        // and shows an empty toast.
        val message: String
        // A single analytics instance is fetched up front, and every branch logs one event plus
        // one to three user properties through it.
        val fa = FirebaseAnalytics.getInstance(activity)

        when (errorCode) {
            AppUtils.requestCode4 -> {
                message = activity.getString(R.string.str_server_request_unsuccessful)
                val bundle = Bundle()
                bundle.putString("unsuccess_location", param)
                fa.logEvent("server_unsuccessful", bundle)
                fa.setUserProperty("unsuccess_location", param)
            }
            AppUtils.requestCode5 -> {
                // requestCode5 needs a non-null detail, because detail!! throws
                // NullPointerException before anything is logged or shown. The text comes from
                // messageForCode, so developerMode and the loaded strings apply here too.
                message = messageForCode(detail!!)
                val bundle = Bundle()
                // The event parameter joins both values; for example, detail "312" and param
                // "login" give "312_login". The user properties store the location and the code
                // separately.
                bundle.putString("req_error_location", "${detail}_$param")
                fa.logEvent("server_req_error", bundle)
                fa.setUserProperty("req_error_location", param)
                fa.setUserProperty("req_error_code", detail)
            }
            // For requestCode1 to requestCode3, the displayed text comes from a resource, and
            // detail is stored only as a user property describing the cause.
            AppUtils.requestCode1 -> {
                message = activity.getString(R.string.str_server_request_failed)
                val bundle = Bundle()
                bundle.putString("error_location", param)
                fa.logEvent("server_failed", bundle)
                fa.setUserProperty("failed_location", param)
                fa.setUserProperty("failed_cause", detail)
            }
            AppUtils.requestCode2 -> {
                message = activity.getString(R.string.str_something_went_wrong_only)
                val bundle = Bundle()
                bundle.putString("local_failed_location", param)
                fa.logEvent("local_failed", bundle)
                fa.setUserProperty("local_failed_location", param)
                fa.setUserProperty("local_failed_cause", detail)
            }
            AppUtils.requestCode3 -> {
                message = activity.getString(R.string.str_something_went_wrong)
                val bundle = Bundle()
                bundle.putString("share_failed_location", param)
                fa.logEvent("share_failed", bundle)
                fa.setUserProperty("share_failed_location", param)
                fa.setUserProperty("share_failed_cause", detail)
            }
            else -> message = ""
        }
        // The toast is shown on every path, including the empty-message one. Toast.makeText needs
        // a thread with a Looper, which in practice means the main thread.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    // ── Number formatting utilities ──

    @JvmStatic
    fun roundToPrecision(value: Double): Double {
        // The multiplier is 10 raised to decimalsCount, built by repeated multiplication; a count
        // of zero or less leaves it at 1 and rounds to whole numbers. roundToLong breaks ties
        // toward positive infinity. For example, with 2 decimals, 12.3456 becomes 1234.56, then
        // 1235, then 12.35, and -0.125 becomes -12.5, then -12, then -0.12. NaN makes roundToLong
        // throw.
        var multiplier = 1.0
        repeat(AppUtils.decimalsCount) { multiplier *= 10.0 }
        return (value * multiplier).roundToLong() / multiplier
    }

    /** Returns empty string if value is null. */
    @JvmStatic
    fun formatOrEmpty(value: Double?): String {
        // The null check comes before decimalsCount is read, so a null value returns "" and never
        // touches the rounding.
        if (value == null) return ""
        var multiplier = 1.0
        repeat(AppUtils.decimalsCount) { multiplier *= 10.0 }
        val rounded = (value * multiplier).roundToLong() / multiplier
        // Only counts 3 and 4 widen the pattern; every other count keeps two decimals. With a
        // count of 1, 12.3456 rounds to 12.3 and prints as "12.30". With a count of 5, the value
        // is rounded to five places and then rounded again by DecimalFormat to two, using
        // HALF_EVEN.
        var pattern = "###0.00"
        if (AppUtils.decimalsCount == 3) pattern += "0"
        if (AppUtils.decimalsCount == 4) pattern += "00"
        // DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
        // separator may be a comma. "###0" has no grouping, so 1234.5 prints as "1234.50".
        return DecimalFormat(pattern).format(rounded)
    }

    /** Groups by thousands without decimal places. */
    @JvmStatic
    fun formatGrouped(value: Double): String {
        // No fraction digits are kept, and DecimalFormat rounds HALF_EVEN: 1234.5 prints as
        // "1,234" but 1235.5 prints as "1,236". The grouping separator follows the default locale.
        return DecimalFormat("#,###").format(value)
    }

    /** Standard 2-4 decimal formatting. */
    @JvmStatic
    fun formatDecimal(value: Double): String {
        // Same steps as formatOrEmpty but without the null check. format and formatAmount both
        // land here, so they follow AppUtils.decimalsCount too.
        var multiplier = 1.0
        repeat(AppUtils.decimalsCount) { multiplier *= 10.0 }
        val rounded = (value * multiplier).roundToLong() / multiplier
        var pattern = "###0.00"
        if (AppUtils.decimalsCount == 3) pattern += "0"
        if (AppUtils.decimalsCount == 4) pattern += "00"
        return DecimalFormat(pattern).format(rounded)
    }

    /** Same as formatDecimal. */
    @JvmStatic
    fun formatFixedDecimal(value: Double): String {
        // A separate body rather than a call to formatDecimal, so a change to the rounding or the
        // pattern in one does not reach the other.
        var multiplier = 1.0
        repeat(AppUtils.decimalsCount) { multiplier *= 10.0 }
        val rounded = (value * multiplier).roundToLong() / multiplier
        var pattern = "###0.00"
        if (AppUtils.decimalsCount == 3) pattern += "0"
        if (AppUtils.decimalsCount == 4) pattern += "00"
        return DecimalFormat(pattern).format(rounded)
    }

    // ── Names the screens use for the members above ──

    /** The screens reach this object as ServerMessages.sharedInstance. */
    @JvmStatic
    val sharedInstance: ServerMessages
        get() = this

    /**
     * Calls the one-argument overload, so precision comes from AppUtils.decimalsCount, not from an
     * explicit count.
     */
    @JvmStatic
    fun format(value: Double): String = formatDecimal(value)

    /**
     * Same forwarding as format; the two are interchangeable.
     */
    @JvmStatic
    fun formatAmount(value: Double): String = formatDecimal(value)

    /**
     * Forwards actionKey unchanged. The result depends only on the device's connectivity state.
     */
    fun pingServer(context: Context, actionKey: String?, callback: (String) -> Unit) =
        checkConnectivity(context, actionKey, callback)

    /**
     * Identical to pingServer.
     */
    fun checkServer(context: Context, actionKey: String?, callback: (String) -> Unit) =
        checkConnectivity(context, actionKey, callback)

    /**
     * The default detail of "" is applied again here, so a requestCode5 call without a detail
     * still passes the !! check and reaches messageForCode.
     */
    fun showApiError(errorCode: Int, activity: Activity, param: String, detail: String? = "") =
        reportError(errorCode, activity, param, detail)

    /** Same rounding and pattern as formatDecimal, with an explicit count of decimals. */
    @JvmStatic
    fun formatDecimal(value: Double, decimals: Int): String {
        // Unlike the one-argument overload, any count gets a matching number of pattern zeros. For
        // example, with 3 decimals, 2.71828 becomes 2718.28, then 2718, then 2.718, and prints as
        // "2.718". With 0 decimals, 2.5 rounds up to 3 and prints as "3". A negative count skips
        // the loop and falls into the "###0" branch, so it also prints whole numbers.
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10.0 }
        val rounded = (value * multiplier).roundToLong() / multiplier
        val pattern = if (decimals > 0) "###0." + "0".repeat(decimals) else "###0"
        return DecimalFormat(pattern).format(rounded)
    }

    /** Same as roundToPrecision, with an explicit count of decimals. */
    @JvmStatic
    fun roundDecimal(value: Double, decimals: Int): Double {
        // Results are binary doubles, so a value that looks like a tie may not be one. For
        // example, 1.005 with 2 decimals multiplies to 100.49999999999999, which rounds to 100,
        // giving 1.0.
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10.0 }
        return (value * multiplier).roundToLong() / multiplier
    }

    /** Play Billing prices come in micro-units: 1,990,000 is 1.99. */
    @JvmStatic
    fun microsToPrice(micros: Long): Double = micros / 1_000_000.0
}
