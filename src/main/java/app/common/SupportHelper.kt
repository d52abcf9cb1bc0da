/*
 * Builds a mail intent for the support address and opens it through a chooser. The version is read
 * first, then the recipient, subject and device line are added as extras. When no app can take the
 * intent, a short toast is shown instead.
 */
package app.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.invoice.maker.generator.R

/**
 * The drawer's "Support" entry: opens the user's mail app with a message to the support address.
 * The subject names the app and its version and the body starts with the device, so a reply can
 * tell which build the question is about.
 */
object SupportHelper {

    fun openSupport(activity: Activity) {
        // Any failure reading the package info leaves the version empty, so the subject is then
        // just the app name and a space.
        val version = try {
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (e: Exception) {
            ""
        }
        // SENDTO with a bare "mailto:" URI limits the choice to mail apps; the recipient goes in
        // EXTRA_EMAIL instead of the URI.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(activity.getString(R.string.str_support_email)))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + version)
        // The two leading line breaks leave room for the user's text above the device line.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE)
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_support_send_mail)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, activity.getString(R.string.str_support_no_mail_app), Toast.LENGTH_SHORT).show()
        }
    }
}
