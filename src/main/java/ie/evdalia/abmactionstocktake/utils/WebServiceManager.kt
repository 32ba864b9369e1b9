/*
 * Connects this app to an .asmx web service, copies users, locations and products into local
 * SQLite, and sends the local stock take back. sync is the main entry point. It checks that a
 * network is connected and calls GetServerDetails. In download mode it then fetches users,
 * locations and products and writes each set through DBV2.operate. In upload mode it posts the
 * stock data and deletes it locally only when the reply is valid. Each remote call made by sync
 * goes through retrieveData, which waits on Ion's future and so blocks the calling thread. The
 * Settings helpers at the end read and write single columns of the Settings table.
 */
package ie.evdalia.abmactionstocktake.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.koushikdutta.ion.Ion
import ie.evdalia.abmactionstocktake.R
import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2
import ie.evdalia.abmactionstocktake.utils.sqlite.DBVals
import ie.evdalia.abmlogin.sync.ConnectionResponsePOJO
import ie.evdalia.abmlogin.sync.UserAuthenticationDataDTO
import ie.evdalia.abmlogin.sync.ValidationResultDTO
import ie.evdalia.abmlogin.userselection.LoginUser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.concurrent.ExecutionException

/**
 * Has no instance state; every member sits in the companion object, so callers use
 * WebServiceManager.member directly.
 */
class WebServiceManager {


    companion object {

        /**
         * get products from external controller
         */
        fun productsPullFromServer(
            appContext: Context,  mWebServiceUrl: String
        ) {
            webServiceGetAllAbmProducts(appContext,appContext as Activity , sanitizeWsUrl(mWebServiceUrl))
        }

        /**
         * get products from external controller
         */
        private fun webServiceGetAllAbmProducts(
            context: Context,
            activity: Activity,
            url: String
        ) {
            try {

                // A GET with no body to Service.asmx/GetAllABMProductsSmall, parsed into
                // ProductsResponsePOJO. Any exception, including the no-internet one, is only
                // logged, so a failed product download never stops sync.
                val retrievedData = retrieveData(
                    context,
                    sanitizeWsUrl(url)+"/Service.asmx/",
                    "GetAllABMProductsSmall",
                    ProductsResponsePOJO::class.java
                )

                // A reply without a Products list leaves the existing products untouched.
                if(retrievedData?.Products!=null) {
                    ProductsManager.updateProducts(retrievedData.Products)
                }
            }catch(e:Exception){
                Log.d("Jay",e.toString())
            }

        }

        /**
         * Fetches the given URL as-is, with no service path or method name appended. The read runs
         * on a new thread, and parsing and the update run on the UI thread.
         */
        private fun webServiceGetAllAbmProducts_old(context: Context, activity: Activity, url: String) {

            Thread {

                val jsonString = webServiceReadTextFromUrl(context, url)

                activity.runOnUiThread {
                    // Gson returns null for the empty string that webServiceReadTextFromUrl gives
                    // on failure, so the null-safe check below skips the update.
                    val reponsePojo =
                        Gson().fromJson(jsonString, ProductsResponsePOJO::class.java)
                    if (reponsePojo?.Products != null) {
                        ProductsManager.updateProducts(reponsePojo.Products)
                    }

                }
            }.start()

        }

        /**
         * Returns null on success, or a message describing the first failure. uploadMode picks
         * between download (false) and upload (true).
         */
        fun sync(
            appContext: Context,
            mWebServiceUrl: String,
            uploadMode: Boolean
        ): String? {

            var errorMsg: String? = null
            if (isNetworkAvailableAndConnected(appContext) == false) {
                errorMsg = "error: NO INTERNET CONNECTION!"
                return errorMsg
            }
            // This call runs in both modes, so it also acts as a reachability check before an
            // upload. It is not caught here, so a failed or offline call throws out of sync before
            // anything is downloaded or uploaded. A disabled server's message ends a download.
            val con =
                getConnectionDetails(appContext, mWebServiceUrl, true)
            errorMsg = con.mConnectionMessage
            // Downloads run only when GetServerDetails reported the server enabled. The order is
            // users, then locations, then products; each step refetches server details itself.
            if (errorMsg == null && uploadMode == false) {
                val allAbmUsers =
                    getAllAbmUsers(appContext, mWebServiceUrl, true)
                // A null list from a disabled server leaves the JStaff table as it was.
                updateUsers(allAbmUsers)
                val abmPlocations =
                    getABMplocations(appContext, mWebServiceUrl, true)
                updateLocations(abmPlocations)
                productsPullFromServer(appContext, mWebServiceUrl)
            }

            // In upload mode the connection message is replaced by the upload result, so only the
            // upload outcome is returned.
            if (uploadMode == true) {

                // upload the local stock take; local data is cleared only on success
                errorMsg = syncPlocdetails(appContext, mWebServiceUrl)

            }

            return errorMsg

        }

        private fun syncPlocdetails(
            appContext: Context,
            mWebServiceUrl: String
        ): String? {
            var errorMsg: String? = null
            errorMsg = plocdetailsSendToWebServiceGetReply(
                appContext, mWebServiceUrl
            )
            // A null error means the server accepted the data, so the local stock rows can go; on
            // any failure they are kept for a later retry.
            if (errorMsg == null) {
                StockTakeDTO.deleteStockDataFromLocalSqlite()
            }
            return errorMsg
        }

        private fun plocdetailsSendToWebServiceGetReply(
            appContext: Context,
            mWebServiceUrl: String
        ): String? {
            var error: String? = null
            // Reads the stock take from SQLite and posts it. A null reply is reported as needing a
            // newer web service.
            val ssMain =
                StockTakeDTO.getStockDataFromLocalSqlite()
            val result =
                plocDetailsToWebService(
                    appContext,
                    mWebServiceUrl,
                    ssMain
                )
            if (result != null) {

                // Only an explicit IsValid of false is an error; a null IsValid counts as success.
                // Example: ErrorType "A", WebServiceError "B", Error "C" gives "* err type: A\n\n*
                // webservice_error:B\n\n\n\n* C".
                if (result.IsValid == false)
                    error =
                        "* err type: " + (result.ErrorType ?: "") +
                            "\n\n" +
                            "* webservice_error:" + (result.WebServiceError
                            ?: "") +
                            "\n\n" +
                            (result.Error ?: "").let { if (it != "") "\n\n* $it" else it }
            } else {
                // This branch is reached whenever plocDetailsToWebService returned null, which
                // covers every exception it swallowed, not only an old server.
                error = "* error: you must UPGRADE webservice to latest version to sync!"
            }
            return error
        }

        private fun plocDetailsToWebService(
            appContext: Context,
            mWebServiceUrl: String,
            sendData: StockTakeDTO
        ): PlocdetailsResultDTO? {
            var result: PlocdetailsResultDTO? = null
            // Posts sendData as a JSON body to AuthenticateStockTransferJson. Every exception,
            // including no network, leaves result null.
            try {
                result = retrieveData(
                    appContext,
                    sanitizeWsUrl(mWebServiceUrl)+"/Service.asmx/",
                    "AuthenticateStockTransferJson",
                    sendData,
                    PlocdetailsResultDTO::class.java
                )
            } catch (ex: Exception) {
            }
            return result
        }


        @Throws(InterruptedException::class, ExecutionException::class)
        fun validateLogin(
            appContext: Context,
            mWebServiceUrl: String,
            user: UserAuthenticationDataDTO
        ): ValidationResultDTO {
            // Posts the user DTO as JSON to AuthenticateUserJson and blocks for the typed reply.
            // It throws when offline or when the request fails.
            return retrieveData(
                appContext,
                sanitizeWsUrl(mWebServiceUrl)+"/Service.asmx/",
                "AuthenticateUserJson",
                user,
                ValidationResultDTO::class.java
            )
        }

        @Throws(Throwable::class)
        fun <U, V> webserviceRetrieveData(
            appContext: Context,
            endpointUrl: String,
            methodName: String,
            askObject: V,
            replyObject: Class<U>
        ): U {
            // Same steps as the body-posting retrieveData: an offline check, then a blocking Ion
            // request with a JSON body.
            if (!isNetworkAvailableAndConnected(appContext))
                throw Exception(appContext.resources.getString(R.string.web_service_no_internet))
            return Ion.with(appContext)
                .load(endpointUrl + methodName)
                .setHeader("Content-type", "text/plain")
                .setJsonPojoBody(askObject)
                .`as`(replyObject)
                .get()
        }


        @Throws(IOException::class)
        private fun httpGet(myURL: String): String {
            // Opens and connects a plain HttpURLConnection to the URL; a network failure throws
            // IOException to the caller.
            Log.d("Jay", "WebServiceManager.httpGet url:$myURL")
            val url = URL(myURL)
            val conn = url.openConnection() as HttpURLConnection

            conn.connect()

            val stream = conn.inputStream

            return stream?.toString() ?: "Did not work!"
        }

        fun  webServiceReadTextFromUrl(context: Context,
                                               url: String): String{
            var res = ""
            try{
                 // readText loads the whole body as UTF-8 text. Any failure yields "", so callers
                 // cannot tell an empty reply from an error.
                 res = URL(url).readText()
            } catch (e: Exception) {
                res = ""
            }
            return res
        }


        @Throws(InterruptedException::class, ExecutionException::class)
        fun <U,V> retrieveData(
            appContext: Context,
            endpointUrl:String,
            methodName:String,
            typeV:V,
            classOfU: Class<U>): U{
            // Offline throws a plain Exception carrying the localized no-internet text. Otherwise
            // Ion serialises typeV to JSON as the request body under a text/plain content type.
            // get() then blocks until the reply is parsed into classOfU, or throws
            // ExecutionException.
            if (!isNetworkAvailableAndConnected(appContext))
                throw Exception(appContext.resources.getString(R.string.web_service_no_internet))
            return Ion.with(appContext)
                .load(endpointUrl+ methodName)
                .setHeader("Content-type", "text/plain")
                .setJsonPojoBody(typeV)
                .`as`(classOfU)
                .get()
        }

        fun <U> retrieveData(
            appContext: Context,
            endpointUrl:String,
            methodName:String,
            classOfU: Class<U>): U{
            // With no body set, Ion issues a GET. The reply is parsed into classOfU, and get()
            // blocks.
            if (!isNetworkAvailableAndConnected(appContext))
                throw Exception(appContext.resources.getString(R.string.web_service_no_internet))
            return Ion.with(appContext)
                .load(endpointUrl+methodName)
                .`as`(classOfU)
                .get()
        }




        fun isNetworkAvailableAndConnected(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only reports whether some network is connected, not whether the web service is
            // reachable.
            return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
        }



        fun getConnectionDetails(
            appContext: Context,
            mWebServiceUrl: String,
            showWarning: Boolean
        ): ConnectionDetails {
            var connectionDetails = ConnectionDetails()
            // The path here is lowercase "service.asmx". Exceptions from this call are not caught
            // and reach the caller.
            val loginResponsePOJO = retrieveData(
                appContext,
                sanitizeWsUrl(mWebServiceUrl)+"/service.asmx/",
                "GetServerDetails",
                ConnectionResponsePOJO::class.java
            )
            // A null or false Enabled is treated as disabled and yields the localized
            // no-connection message.
            if (loginResponsePOJO.Enabled == true) {
                connectionDetails.mConnectionMessage = null
                // getAllAbmUsers stores the company name in Settings, so getCompanyName below must
                // run after it to read the fresh value.
                val user = getAllAbmUsers (appContext, mWebServiceUrl ,
                    false )
                if (user != null)
                    connectionDetails.mUsers = getMobileAndOfficeUsers(user)

                connectionDetails.mCompanyName = WebServiceManager.getCompanyName()
                return connectionDetails

            } else {
                connectionDetails.mConnectionMessage = appContext.getText(R.string.login_ws_no_connection).toString()

                return connectionDetails
            }
        }

        private fun warnDialog(
            context: Context,
            title: String,
            message: String
        ) {
            // The downloads call this from worker threads, and a dialog is built on the UI thread
            Handler(Looper.getMainLooper()).post {
                var builder = AlertDialog.Builder(context)
                builder.setTitle(title)
                builder.setMessage(message)
                builder.setPositiveButton("OK") { dialog, which ->
                    dialog.dismiss()
                }
                val dialog = builder.create()
                dialog.show()
            }
        }

        fun getAllAbmUsers(
            appContext: Context,
            mWebServiceUrl: String,
            showWarning: Boolean
        ): List<UserPOJO>? {
            // Makes two requests: server details, then users only if enabled. Neither is caught,
            // so network or parse errors propagate.
            val loginResponsePOJO = retrieveData(
                appContext,
                sanitizeWsUrl(mWebServiceUrl)+"/Service.asmx/",
                "GetServerDetails",
                ConnectionResponsePOJO::class.java
            )
            return if (loginResponsePOJO.Enabled == true) {
                val usersResponsePOJO = retrieveData(
                    appContext,
                    sanitizeWsUrl(mWebServiceUrl)+ "/Service.asmx/",
                    "GetAllABMUsers",
                    UsersResponsePOJO::class.java
                )
                if (usersResponsePOJO.Users != null) {
                    // The company name is stored only when a users list came back; a null
                    // CompanyName is written as the text "null".
                    setCompanyName(usersResponsePOJO.CompanyName.toString())
                    return usersResponsePOJO.Users
                }
                null
            } else {
                null
            }
        }

        /**
         * Maps server users to login users. A null name or id becomes "", and the internal-user
         * flag is taken as given.
         */
        fun getMobileAndOfficeUsers(users: List<UserPOJO>): List<LoginUser> {
            Log.d("Jay", "WebServiceManager.getMobileAndOfficeUsers")
            val response = ArrayList<LoginUser>()
            for (item in users) {
                response.add(
                    LoginUser(
                        item.UserName ?: "",
                        item.UniqueId ?: "",
                        item.IsInternalUser
                    )
                )
            }
            return response
        }


        fun updateLocations(locations: List<PlocationsDTO>?) {
            Log.d("Jay", "WebServiceManager.updateLocations")
            if (locations == null) {
                return
            }

            DBV2.operate {

                // The table is emptied before the inserts, so it ends up holding exactly the
                // locations in this reply.
                it.execSQL("delete from PLOCATIONS")

                for (location in locations) {
                    it.execSQL(
                        "INSERT INTO PLOCATIONS (LocationNo, LocationTitle) VALUES (?,?)",
                        arrayOf(
                            location.LocationNo,
                            location.LocationName
                        )
                    )
                }
            }
        }

        fun updateUsers(users: List<UserPOJO>?) {
            Log.d("Jay", "WebServiceManager.updateUsers")
            if (users == null) {
                return
            }
            // StaffNo is a 1-based counter in reply order, so three users get 1, 2 and 3 whatever
            // their ids.
            var salesPersonNo : Int = 0

            DBV2.operate {

                it.execSQL("delete from JStaff")


                for (userPOJO in users) {
                    salesPersonNo += 1
                    // The three default rate and cost-centre columns are filled with empty
                    // strings. IsSmartphoneUser takes IsMobile, not IsInternalUser.
                    it.execSQL(
                        """INSERT INTO JSTaff (UniqueId
                                                , StaffNo
                                                , StaffName
                                                , DefaultRateCode
                                                , DefaultCostCentre
                                                , DefaultPOCostCentre
                                                , IsSmartphoneUser )  VALUES (?,?,?,?,?,?,?)""",
                        arrayOf(
                            userPOJO.UniqueId,
                            salesPersonNo,
                            userPOJO.UserName,

                            "",
                            "",
                            "",
                            userPOJO.IsMobile
                        )
                    )
                }
            }
        }


        fun getABMplocations(
            appContext: Context,
            mWebServiceUrl: String,
            showWarning: Boolean
        ): List<PlocationsDTO>? {
            Log.d("Jay", "WebServiceManager.getABMplocations")
            // Kept in a var so the warning title names the request that failed, either
            // GetServerDetails or GetABMplocations.
            var methodName = "GetServerDetails"
            return try {
                val connectionResponse = retrieveData(
                    appContext,
                    sanitizeWsUrl(mWebServiceUrl)+ "/Service.asmx/",
                    methodName,
                    ConnectionResponsePOJO::class.java
                )
                // A disabled server gives null without a warning. Only thrown errors reach the
                // warning path.
                if (connectionResponse.Enabled != true) {
                    return null
                }
                methodName = "GetABMplocations"
                val locationResponsePOJO = retrieveData(
                    appContext,
                    sanitizeWsUrl(mWebServiceUrl)+ "/Service.asmx/",
                    methodName,
                    LocationResponsePOJO::class.java
                )
                if (locationResponsePOJO.Locations != null) {
                    return locationResponsePOJO.Locations
                }

                null
            } catch (ex: Throwable) {
                // warnDialog shows an AlertDialog built from this context on the UI thread. It
                // therefore needs an Activity context.
                if (showWarning) {
                    warnDialog(
                        appContext,
                        "WebService Connect ($methodName)",
                        "Please *UPDATE* your web service!\n\nold version of webservice causing...\n\n$ex"
                    )
                }
                Log.d("Jay", ex.toString())
                null
            }
        }

        /**
         * The UPDATE has no WHERE clause, so every Settings row gets the name.
         */
        private fun setCompanyName(companyName: String) {

            DBV2.operate {

                it.execSQL(
                    "UPDATE SETTINGS SET CompanyName =?",
                    arrayOf(companyName)
                )
            }
        }

        private fun getCompanyName() :String?{


            var companyName : String?= null

            DBV2.operate {

                val cursor = it.rawQuery(
                    "select CompanyName from Settings ",
                    emptyArray()
                )

                // moveToFirst followed by break reads only the first row. With no rows the name
                // stays null.
                while (cursor.moveToFirst()) {
                    companyName = DBVals.getStringNullable(cursor, "CompanyName")
                    break
                }
                cursor.close()
            }



          return companyName
        }

        /**
         * Writes LastLocation into every Settings row; a null location stores NULL.
         */
        fun setLocation(location: Int?) {

            DBV2.operate {

                it.execSQL(
                    "UPDATE SETTINGS SET LastLocation =?",
                    arrayOf(location)
                )
            }
        }

        /**
         * Same as setLocation but for the LastLocation2 column.
         */
        fun setLocation2(location: Int?) {
            DBV2.operate {
                it.execSQL(
                    "UPDATE SETTINGS SET LastLocation2 =?",
                    arrayOf(location)
                )
            }
        }

        /**
         * Returns LastLocation from the first Settings row, or null if the table is empty or the
         * column is NULL.
         */
        fun getLocation(): Int? {
            var loc : Int? = null

            DBV2.operate {

                val cursor = it.rawQuery(
                    "select LastLocation from Settings ",
                    emptyArray()
                )

                while (cursor.moveToFirst()) {
                    loc = DBVals.getIntNullable(cursor, "LastLocation")
                    break
                }
                cursor.close()
            }
            return loc
        }
        /**
         * Same as getLocation but reads LastLocation2.
         */
        fun getLocation2(): Int? {
            var loc : Int? = null
                DBV2.operate {

                    val cursor = it.rawQuery(
                        "select LastLocation2 from Settings ",
                        emptyArray()
                    )

                    while (cursor.moveToFirst()) {
                        loc =  DBVals.getIntNullable(cursor, "LastLocation2")
                        break
                    }
                    cursor.close()
                }
            return loc
        }




        /**
         * Returns "" when Settings has no row. Otherwise it returns the stored URL with one
         * trailing slash removed.
         */
        fun getWsUrl(): String {

            var wsUrl  = ""
            DBV2.operate {

                 val cursor = it.rawQuery("select    WebServiceURL from Settings ",
                     emptyArray()

                     )

                while (cursor.moveToFirst()) {

                     wsUrl  = sanitizeWsUrl( DBVals.getString(cursor, "WebServiceURL"))
                    break
                }
                cursor.close()
            }
            return wsUrl

        }

        fun sanitizeWsUrl(url: String) : String {
            // Sanitize url
            var urlStr = url
            // If last char is a / then remove
            val len = urlStr.length
            // An empty string is returned as is, because substring on a zero length would fail.
            if (len == 0)
                return urlStr
            val lastChar = urlStr.substring(len - 1, len)
            if (lastChar == "/")
                urlStr = urlStr.substring(0, len - 1)
            return urlStr
        }
    }

}
