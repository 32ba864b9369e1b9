/*
 * Decides how the app logs in and where it goes afterwards, keeping the last successful login in
 * the Settings table. loginRequest checks connectivity. Online, it opens the external login screen
 * and passes the stored server URL, user type and user id when a URL exists. Offline, it answers
 * from the stored details and LoginUserManager. The login screen's result comes back through
 * loginRequestResult, which saves the details with saveLoginSuccess and calls loginDone to go to
 * the product list or to the first data pull. Every check reads the stored row through
 * loadLastLoginSuccess, whose array order is URL, user id, user type.
 */
package ie.evdalia.abmactionstocktake.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import ie.evdalia.abmactionstocktake.login.SplashScreenGetWebServiceData
import ie.evdalia.abmactionstocktake.main.ProductsListActivity
import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2
import ie.evdalia.abmactionstocktake.utils.sqlite.DBVals
import ie.evdalia.abmlogin.ABMUserType
import ie.evdalia.abmlogin.LoginDetailsData
import ie.evdalia.abmlogin.LoginLauncher
import ie.evdalia.abmlogin.UserFilterType

class LoginLibrary {
    companion object {

        /**
         * Outcomes of loginRequest; OK only means the online login screen was opened, not that the
         * user has already authenticated.
         */
        enum class LoginRequest { OK, OfflineButPreviousLoginOK, OfflineAndNoPreviousLogin, OnlineButPreviousLoginOK }

        /**
         * filterType is handed unchanged to the login screen and has no effect in offline mode.
         */
        fun loginRequest(activity: Activity, filterType:UserFilterType=UserFilterType.ShowAll): LoginRequest {

            val lastLoginDetails = loadLastLoginSuccess();
            val lastWebServiceURL = lastLoginDetails[0]
            val lastUserId = lastLoginDetails[1]
            val lastUserSubType = lastLoginDetails[2]
            // The stored type comes back as an integer turned to text, so "1" maps to Internal and
            // anything else, including "" when no row exists, maps to External.
            val lastUserType = if (lastUserSubType == "1") ABMUserType.Internal else ABMUserType.External

            return if (WebServiceManager.isNetworkAvailableAndConnected(activity)) { // online mode
                val loginDetails = LoginDetailsData(
                    webServiceUrl = lastWebServiceURL,
                    userType = lastUserType,
                    userId = lastUserId
                )
                // With no stored URL there is no previous login to offer, so the login screen gets
                // null instead of prefilled details.
                val prevLoginDetails = if (lastWebServiceURL.isEmpty()) null else loginDetails
                LoginLauncher.openLoginActivity(activity, filterType, prevLoginDetails)
                LoginRequest.OK
            }else{
                // offline mode
                if (lastWebServiceURL.isEmpty() || lastUserId.isEmpty()) return  LoginRequest.OfflineAndNoPreviousLogin

                // Stored details alone are not enough offline: if LoginUserManager reports the
                // user as logged out, a stored URL and id still give OfflineAndNoPreviousLogin.
                if(!LoginUserManager.userIsLoggedIn()) LoginRequest.OfflineAndNoPreviousLogin else LoginRequest.OfflineButPreviousLoginOK
            }

        }

        fun noInternetButAlreadyLoggedInOK(activity: Activity): Boolean {
            // if there's no internet but a previous webserviceurl and userid are stored return true
            if (!WebServiceManager.isNetworkAvailableAndConnected(activity)) {
                val lastLoginDetails = loadLastLoginSuccess()
                val lastWebServiceURL = lastLoginDetails[0]
                val lastUserId = lastLoginDetails[1]
                return (lastWebServiceURL.isNotEmpty() && lastUserId.isNotEmpty())
            }
            return false
        }
        /**
         * Returns the stored URL without a trailing slash, or "" when Settings has no row.
         */
        fun getWebServiceURL():String{
            val lastLoginDetails = loadLastLoginSuccess()
            return lastLoginDetails[0]
        }
        fun internetButAlreadyLoggedInOK(activity: Activity): Boolean {
            // if there's internet and a previous webserviceurl and userid are stored return true
            if (WebServiceManager.isNetworkAvailableAndConnected(activity)) {
                val lastLoginDetails = loadLastLoginSuccess()
                val lastWebServiceURL = lastLoginDetails[0]
                val lastUserId = lastLoginDetails[1]
                return (lastWebServiceURL.isNotEmpty() && lastUserId.isNotEmpty())
            }
            return false
        }

        /**
         * Unlike the two checks above, this ignores connectivity and only needs a stored URL and
         * user id.
         */
        fun loggedInOK(): Boolean {
            // if a previous webserviceurl and userid are stored return true

            val lastLoginDetails = loadLastLoginSuccess()
            val lastWebServiceURL = lastLoginDetails[0]
            val lastUserId = lastLoginDetails[1]
            return (lastWebServiceURL.isNotEmpty() && lastUserId.isNotEmpty())

        }


        fun loginRequestResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

            LoginLauncher.handleActivityResult(requestCode, resultCode, data,
                {
                    // Only ABMUserType.Internal is saved as internal; every other user type is
                    // stored as external.
                    var externalUser = true
                    if (it.userType == ABMUserType.Internal) externalUser = false

                    saveLoginSuccess(it.webServiceUrl, it.userId, !externalUser)

                    loginDone(activity)

                }, {
                    // The second callback closes the calling activity rather than showing the
                    // login screen again.
                    activity.finish()
                } )
        }

        /**
         * Marks the user as logged in before routing: with products already in SQLite it opens the
         * product list, otherwise the screen that first pulls data from the server.
         */
        fun loginDone(activity: Activity) {

            LoginUserManager.logInUser()
            if (ProductsManager.sqliteHasProducts()) {
                openAppMainActivity(activity)
            } else {
                openAppFirstPullFromHqActivity(activity)
            }

        }

        fun openAppMainActivity(activity: Activity) {
            val intent = Intent(activity, ProductsListActivity::class.java)
            ActivityCompat.startActivityForResult(activity, intent, 1, null)
            // The caller is finished, so Back does not return to it.
            activity.finish()
        }

        fun openAppFirstPullFromHqActivity(activity: Activity) {
            val intent = Intent(activity, SplashScreenGetWebServiceData::class.java)
            // Unlike openAppMainActivity, the caller is not finished; CLEAR_TOP removes activities
            // above an existing splash screen instance in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            try {
                ActivityCompat.startActivityForResult(activity, intent, 1, null)
            }catch (e:Exception){
                // A failed start is only logged, which leaves the user on the current screen.
                Log.d("Jay",e.toString())
            }
        }
        /**
         * Starts a caller-supplied intent with its own request code and CLEAR_TOP; the calling
         * activity stays open.
         */
        fun loginDoneNextActivity(activity: Activity, postLoginSuccessIntent: Intent, postLoginSuccessRequestCode:Int) {

            postLoginSuccessIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            ActivityCompat.startActivityForResult(activity,postLoginSuccessIntent,postLoginSuccessRequestCode, null)
        }


        /**
         * Deletes the local stock, staff, product, stock location and user settings data; it is
         * called only when the server URL changes, so data from different servers is not mixed.
         */
        private fun wipeTables() {
            StockTakeDTO.deleteStockDataFromLocalSqlite()
            StaffDTO.deleteStaffDataFromLocalSqlite()
            ProductsManager.deleteProductsDataFromLocalSqlite()
            PlocationsDTO.deleteStockLocationsDataFromLocalSqlite()
            LoginUserManager.deleteUserSettingsDataFromLocalSqlite()
        }



        fun saveLoginSuccess(webServiceURL: String, userId: String, userTypeInternal: Boolean) {

            // The stored URL comes back sanitized, so the argument is compared sanitized too: only
            // a new server wipes local data.
            if (sanitizeWsUrl(webServiceURL) != getWebServiceURL()){
                wipeTables()
            }


            // UserType is stored as "1" for internal and "0" for external, which matches the "1"
            // check in loginRequest.
            var userType = "0"
            if (userTypeInternal) userType = "1"

            // Settings is emptied before the insert, so the first row that loadLastLoginSuccess
            // reads is this login.
            DBV2.runTransaction {
                it.execSQL(
                    "delete from Settings"
                )
                it.execSQL(
                    "insert into Settings (UserType,UserId,WebServiceURL) values (?,?,?)",
                    arrayOf(userType, userId, webServiceURL)
                )
            }

        }

        /**
         * With no Settings row, every entry of the returned array is "".
         */
        private fun loadLastLoginSuccess():Array<String> {
            var WebServiceURL = ""
            var userType = ""
            var userId=""

            DBV2.operate { db->
                val cursor = db.rawQuery(
                    "select    WebServiceURL\n" +
                            "                                    ,UserType\n" +
                            "                                    ,UserId\n" +
                            "                        from Settings ", arrayOf()
                )
                if (cursor.moveToFirst()){
                    // The URL is sanitized on read, so callers see it without a trailing slash
                    // even though saveLoginSuccess stores it unchanged.
                    WebServiceURL = sanitizeWsUrl(DBVals.getString(cursor, "WebServiceURL"))
                    userType = DBVals.getInt(cursor, "UserType").toString()
                    userId = DBVals.getString(cursor, "UserId")
                }
                cursor.close()

            }

            // The array order differs from the select's column order: index 1 is the user id and
            // index 2 is the type.
            return arrayOf(WebServiceURL,userId,userType)
        }

        /**
         * Removes at most one trailing slash: "a/b/" becomes "a/b", but "a/b//" becomes "a/b/".
         */
        fun sanitizeWsUrl(url:String):String{
            // strips a trailing slash from the ws url
            val lastChar = url.substring(url.length - 1, url.length)
            if (lastChar == "/") {
                return url.substring(0, url.length - 1)
            }
            return url
        }

        /**
         * Shows a dialog whose only button, OK, just dismisses it; nothing is returned or called
         * afterwards.
         */
        fun loginWarnDialog(context:Context,title:String,message:String){
            val alertDialogBuilder= AlertDialog.Builder(context)

            alertDialogBuilder.setTitle(title)

            alertDialogBuilder.setMessage(message)

            alertDialogBuilder.setPositiveButton(
                "OK") { dialog, which ->
                dialog.dismiss()
            }
            val alertDialog: AlertDialog = alertDialogBuilder.create()
            // Show the Alert Dialog box
            alertDialog.show()
        }

    }
}
