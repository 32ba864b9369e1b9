/*
 * Starts the login activity for a result and decodes its reply. openLoginActivity packs the filter
 * name and any current details as extras. handleActivityResult, called from the caller's
 * onActivityResult, turns the JSON result back into LoginDetailsData.
 */
package ie.evdalia.abmlogin

import android.app.Activity
import android.content.Intent

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LoginLauncher {

    const val REQUEST_ABM_LOGIN = 15346

    const val CURRENT_LOGIN_DETAILS = "CURRENT_LOGIN_DETAILS"
    const val FILTER_TYPE = "FILTER_TYPE"
    const val LOGIN_RESULTS = "LOGIN_RESULTS"

    fun openLoginActivity(activity : Activity, filterType: UserFilterType, loginDetailsData : LoginDetailsData?) {
        val intent = LoginActivity.newIntent(activity)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The details are optional; when they are null, this extra is left out.
        if (loginDetailsData != null) intent.putExtra(CURRENT_LOGIN_DETAILS, loginDetailsData.toJson())
        intent.putExtra(FILTER_TYPE, filterType.name)
        activity.startActivityForResult(intent, REQUEST_ABM_LOGIN)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?,
                             onLoginSuceeded : (loginDetailsData : LoginDetailsData) -> Unit, onCancel : () -> Unit) {

        // Results for other request codes are ignored, as are result codes other than OK and
        // CANCELED for this request.
        if (requestCode == REQUEST_ABM_LOGIN && resultCode == Activity.RESULT_OK) {
            val loginDetailsJson = data!!.getStringExtra(LOGIN_RESULTS)!!
            onLoginSuceeded(Gson().fromJson(loginDetailsJson, object: TypeToken<LoginDetailsData>() {}.type))
        } else if (requestCode == REQUEST_ABM_LOGIN && resultCode == Activity.RESULT_CANCELED) {
            onCancel()
        }

    }
}
