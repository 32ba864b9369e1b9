/*
 * Runs WebServiceManager.sync off the main thread behind a progress dialog the user cannot cancel,
 * in either download or upload mode. Callers must call progressSync before execute, because
 * onPreExecute builds the dialog from the context and doInBackground dereferences it. A non-null
 * result is treated as an error message and shown in an alert. A null result retitles the given
 * activity and refreshes its product list once.
 */
package ie.evdalia.abmactionstocktake.utils

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Looper
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import ie.evdalia.abmactionstocktake.R

class ProgressSync : AsyncTask<Void, Void, String?>() {
    private var con: Context? = null
    private var pd: ProgressDialog? = null
    private var updateActivity: FragmentActivity? = null
    private var uploadMode = false
    private var uploadModeTitle = "sync from HQ"

    fun progressSync(c: Context, a: FragmentActivity, upload: Boolean) {
        uploadMode = upload
        uploadModeTitle = if (uploadMode) "upload to HQ" else "sync from HQ"
        con = c
        updateActivity = a
    }

    override fun doInBackground(vararg params: Void?): String? {
        try {
            // Gives the worker thread a Looper; Looper.prepare throws a RuntimeException when the
            // thread already has one, such as a reused pool thread, so that case is only logged.
            Looper.prepare()
        } catch (e: Exception) {
            Log.d("Jay", "ProgressSync.doInBackground.prepare() : ${e}")
        }

        return WebServiceManager.sync(con!!, LoginLibrary.getWebServiceURL(), uploadMode)
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)

        // A non-null result means the sync failed, and its text is appended below the retry hint.
        result?.also { warnDialog(con!!, "Sync", "Cannot sync!\n\ncheck 3G/WiFi and retry!\n\n\n$it") }
        pd?.dismiss()

        // after a successful sync, refresh the product list once and release the activity
        if (updateActivity != null && result == null) {
            updateActivity!!.title = "Products"
            updateActivity!!.findViewById<RecyclerView>(R.id.rv_products_list).adapter!!.notifyDataSetChanged()
            updateActivity = null
        }
    }

    override fun onPreExecute() {
        pd = showProgressDialog()
    }

    private fun showProgressDialog(): ProgressDialog {
        val pd = ProgressDialog(con)
        pd.setTitle(if (uploadMode) "Uploading stock-transfer..." else "Syncing from HQ...")
        pd.setMessage("Please wait.")
        // Because the dialog cannot be cancelled, the user waits until onPostExecute dismisses it.
        pd.setCancelable(false)
        pd.show()

        return pd
    }

    private fun warnDialog(con: Context, title: String, message: String) {
        val builder = AlertDialog.Builder(con)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(
                "OK") { di, _ -> di.dismiss() }
        val alertDialog = builder.create()
        alertDialog.show()
    }
}
