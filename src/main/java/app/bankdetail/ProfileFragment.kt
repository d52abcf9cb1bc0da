/*
 * Shows the signed-in user's name and email from Paper storage and offers edit-name, edit-password
 * and logout actions. onCreateView inflates the layout, fills the fields and wires three click
 * listeners that share one lastClickTime throttle. Edit name starts EditProfile with request code
 * 802, and onActivityResult reloads the stored name when that screen returns RESULT_OK. Logout for
 * login type "GM" signs out of Google first and resets the session only if that succeeds. Every
 * other type resets the session at once, then opens SignIn and finishes the host activity.
 */
package app.bankdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.common.AppUtils
import com.garrorex.invoicemaker.EditPassword
import com.garrorex.invoicemaker.EditProfile
import com.garrorex.invoicemaker.SignIn
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.invoice.maker.generator.R
import io.paperdb.Paper

class ProfileFragment : Fragment() {
    lateinit var fragmentView: View
    private var googleSignInOptions: GoogleSignInOptions? = null
    private var signInClient: GoogleSignInClient? = null
    private var firstRowLayout: RelativeLayout? = null
    private var secondRowLayout: RelativeLayout? = null
    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by all three buttons, so a tap on
     * one also blocks the others for the click_time interval.
     */
    var lastClickTime = 0L

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from EditProfile or EditPassword.
        AppUtils.hideKeyboard(activity!!)
    }

    /**
     * The two Paper flags are written before SignIn starts, and finishing the host activity keeps
     * Back from returning to this screen.
     */
    private fun resetSessionAndGoToSignIn() {
        val intent = Intent(activity, SignIn::class.java)
        Paper.book().write("OldUser", "true")
        Paper.book().write(AppUtils.isAlreadyLoginKey, "false")
        startActivity(intent)
        activity!!.finish()
    }

    /**
     * The sign-out runs asynchronously, and its listener is bound to the activity's lifecycle.
     */
    private fun signOutFromGoogle() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client)).requestEmail().build()
        googleSignInOptions = gso
        signInClient = GoogleSignIn.getClient(activity!!, googleSignInOptions!!)
        signInClient!!.signOut().addOnCompleteListener(activity!!, object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                // On failure the toast joins the two strings with ", " and returns early, so the
                // session flags stay unchanged and the user stays on this screen.
                if (!task.isSuccessful) return Toast.makeText(fragmentView.context, getString(R.string.str_something_went_wrong_only)
                    + ", " + getString(R.string.str_sign_out) + ".", Toast.LENGTH_SHORT).show()

                resetSessionAndGoToSignIn()

                Toast.makeText(fragmentView.context, "" + getString(R.string.str_sign_out), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Only request 802 with RESULT_OK refreshes the name; a cancelled edit leaves the shown name
     * as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                802 -> {
                    val profilePageName = fragmentView.findViewById<TextView>(R.id.profile_tv_name)
                    profilePageName.text = Paper.book().read<String>(AppUtils.userNameKey)
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_fragment_profile, container, false)
        AppUtils.logFirebaseEvent(getString(R.string.event_profile_frag_s_view), context!!)
        firstRowLayout = fragmentView.findViewById<RelativeLayout>(R.id.l1)
        secondRowLayout = fragmentView.findViewById<RelativeLayout>(R.id.l3)
        val btnLogout = fragmentView.findViewById<RelativeLayout>(R.id.btnLogout)
        val params = LinearLayout.LayoutParams(secondRowLayout!!.layoutParams)
        // Paper must be initialised here, before the first book() read below.
        Paper.init(context)
        val profilePageName = fragmentView.findViewById<TextView>(R.id.profile_tv_name)
        profilePageName.text = Paper.book().read<String>(AppUtils.userNameKey)
        val profileEmail = fragmentView.findViewById<TextView>(R.id.profile_tv_mail)
        profileEmail.text = Paper.book().read<String>(AppUtils.userEmailKey)
        // A missing login type defaults to "User", so the two edit rows show; a stored "GM" or
        // "FB" hides both rows.
        if (Paper.book().read<String>(AppUtils.userLoginType, "User") == "User") {
            firstRowLayout!!.visibility = View.VISIBLE
            secondRowLayout!!.visibility = View.VISIBLE
        } else {
            firstRowLayout!!.visibility = View.GONE /* gone */
            secondRowLayout!!.visibility = View.GONE /* gone */
        }
        /* handle click events */

        // Edit name
        val editNameIcon = fragmentView.findViewById<TextView>(R.id.profile_tv_name_edit)
        editNameIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // For example, with click_time 1000 and the last accepted tap at 5000, a tap at
                // 5800 gives 800 and is ignored, while a tap at 6001 passes.
                if ((SystemClock.elapsedRealtime() - lastClickTime) > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    (Intent(activity, EditProfile::class.java)).also {
                        // The request code 802 must match the branch in onActivityResult, or the
                        // new name is not shown.
                        startActivityForResult(it , 802)
                    }
                }

            }
        })

        // Edit pass
        val editPassIcon = fragmentView.findViewById<TextView>(R.id.profile_tv_pass_edit)
        editPassIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    (Intent(activity, EditPassword::class.java)).also {
                        // Started without a result, so nothing on this screen refreshes after a
                        // password edit.
                        startActivity(it )
                    }
                }

            }
        })

        fragmentView.findViewById<Button>(R.id.btn_done).setOnClickListener{}

        // Btn Logout
        btnLogout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    // Only "GM" goes through Google sign-out; "FB" and any other value reset the
                    // session directly.
                    if (Paper.book().read<String>(AppUtils.userLoginType, "User") == "GM") {
                        signOutFromGoogle()
                    } else if (Paper.book().read<String>(AppUtils.userLoginType, "User") == "FB") {
                        resetSessionAndGoToSignIn()
                    } else {
                        resetSessionAndGoToSignIn()
                    }
                }

            }
        })

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns a new fragment with no arguments.
         */
        fun newInstance() = ProfileFragment()
    }
}
