/*
 * Checks on a background thread whether a fixed host answers within 2000 ms and reports true or
 * false to a listener on the main thread.
 */
package app.task

import android.content.Context
import android.os.AsyncTask
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException

class InternetCheckTask(context: Context) : AsyncTask<String, Void, Boolean>() {
    private var listener: ConnectionListener? = null
    override fun doInBackground(vararg params: String): Boolean {
        var connected = false
        try {
            // A failed name lookup or an I/O error skips the assignment, so connected stays false.
            connected = InetAddress.getByName("www.google.com").isReachable(2000)
        } catch (e: UnknownHostException) {
        } catch (e: IOException) {
        }
        return connected
    }

    fun notifyResult(result: Boolean) {
        super.onPostExecute(result)
        listener?.onResult(result)
    }

    fun setListener(listener: ConnectionListener) {
        this.listener = listener
    }

    interface ConnectionListener {
        fun onResult(connected: Boolean)
    }

    override fun onPostExecute(result: Boolean?) {
        // doInBackground never returns null, so the non-null assertion holds.
        notifyResult(result!!)
    }

}
