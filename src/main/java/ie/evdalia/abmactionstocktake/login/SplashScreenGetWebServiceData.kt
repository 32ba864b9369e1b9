/*
 * Fetches HQ data after login and then opens the product list, falling back to stored products
 * when offline. Each resume first checks the login and closes the screen if it fails; otherwise it
 * pulls when online or uses offline data. The pull runs on a worker thread in a fixed order:
 * users, then locations, then products. Each list is saved before the next is fetched, and every
 * view change is posted back to the UI thread. Only a saved product list leads to the next screen.
 * Fetch errors and a missing product list show the retry button, which repeats the pull.
 */
package ie.evdalia.abmactionstocktake.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import ie.evdalia.abmactionstocktake.R
import ie.evdalia.abmactionstocktake.main.ProductsListActivity
import ie.evdalia.abmactionstocktake.utils.LoginLibrary
import ie.evdalia.abmactionstocktake.utils.ProductsManager
import ie.evdalia.abmactionstocktake.utils.ProductsResponsePOJO
import ie.evdalia.abmactionstocktake.utils.WebServiceManager
import ie.evdalia.abmlogin.LoginLauncher

class SplashScreenGetWebServiceData : AppCompatActivity() {
    enum class RequestMode {
        Pull,
        Push,
    }

    val REQUEST_PRODUCTS = 1
    val REQUEST_LOGIN_VIA_LIBRARY = LoginLauncher.REQUEST_ABM_LOGIN
    val REQUEST_LOGIN = 999

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Downloading Data..."
        setContentView(R.layout.activity_splashscreen_webservice_pull)
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a lost login closes the screen instead of syncing.
        if (!LoginLibrary.loggedInOK()) {
            finish()
        } else {
            // This runs on each resume, so coming back to the screen starts a fresh pull.
            if (WebServiceManager.isNetworkAvailableAndConnected(this)) {
                attemptDataPullPush(RequestMode.Pull)
            } else {
                attemptUseOfflineData()
            }
            // Setting the listener on later resumes replaces the earlier one.
            wireUiControls()
        }
    }

    private fun attemptUseOfflineData() {
        // Only stored products are checked; users and locations are not looked at before going
        // offline.
        if (ProductsManager.sqliteHasProducts()) {
            postSyncLaunchNextActivity()
        } else {
            LoginLibrary.loginWarnDialog(
                this,
                "Cannot connect to WebService",
                "Please check your internet!\n\ncannot connect to WebService",
            )
            // Same end state as the failure paths of the pull: the spinner is hidden and retry is
            // shown.
            findViewById<ProgressBar>(R.id.loading).visibility = View.INVISIBLE
            findViewById<Button>(R.id.tryWebConnect).visibility = View.VISIBLE
        }
    }

    private fun attemptDataPullPush(accessMode: RequestMode) {
        if (accessMode == RequestMode.Pull) {
            getDataFromWebService()
        }
        if (accessMode == RequestMode.Push) {
            putDataToWebService()
        }
    }

    private fun wireUiControls() {
        findViewById<Button>(R.id.tryWebConnect).setOnClickListener {
            // Connectivity is checked again on each tap, so tapping while offline only shows the
            // warning again.
            if (!WebServiceManager.isNetworkAvailableAndConnected(this)) {
                LoginLibrary.loginWarnDialog(
                    this,
                    "Cannot connect to WebService",
                    "Please check your internet!\n\ncannot connect to WebService",
                )
            } else {
                attemptDataPullPush(RequestMode.Pull)
            }
        }
    }

    private fun putDataToWebService() {
        postSyncLaunchNextActivity()
    }

    private fun getDataFromWebService() {
        // add wait activity mode
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        findViewById<Button>(R.id.tryWebConnect).visibility = View.INVISIBLE

        // Explicit alias for the activity, handed to the web service calls made from the worker
        // thread.
        val ctx: Context = this@SplashScreenGetWebServiceData

        if (WebServiceManager.isNetworkAvailableAndConnected(ctx)) {
            val wsUrl = WebServiceManager.getWsUrl()

            if (wsUrl != "") {
                // Passed as true to both the users call and the locations call; it is not
                // reassigned.
                var onDoneNextActivity = true

                // Order: users, then locations, then products, on a worker thread so the screen
                // stays responsive; views change on the UI thread. Only the products step moves on
                // to the next screen.
                Thread {
                    try {
                        runOnUiThread { findViewById<TextView>(R.id.mode).text = "Syncing All ABM Users" }
                        val abmUsers = WebServiceManager.getAllAbmUsers(ctx, wsUrl, onDoneNextActivity)
                        // updateUsers runs before the locations fetch starts, so an exception in a
                        // later step leaves this update already made.
                        WebServiceManager.updateUsers(abmUsers)

                        runOnUiThread { findViewById<TextView>(R.id.mode).text = "Syncing All ABM Locations" }
                        val abMlocs = WebServiceManager.getABMplocations(ctx, wsUrl, onDoneNextActivity)
                        WebServiceManager.updateLocations(abMlocs)

                        runOnUiThread { findViewById<TextView>(R.id.mode).text = "Syncing All ABM Products" }
                        // Runs on this worker thread and posts its own dialogs and the screen
                        // change.
                        webServiceGetAllAbmProducts(ctx, this, wsUrl)
                    } catch (e: Exception) {
                        // HQ could not be reached: the warning, and the retry button
                        runOnUiThread {
                            // e.toString() puts the exception class and message into the dialog
                            // text.
                            LoginLibrary.loginWarnDialog(ctx, "Problem getting data from webservice!", e.toString())
                            findViewById<ProgressBar>(R.id.loading).visibility = View.INVISIBLE
                            findViewById<Button>(R.id.tryWebConnect).visibility = View.VISIBLE
                        }
                    }
                }.start()
            }
        }
    }

    private fun webServiceGetAllAbmProducts(
        ctx: Context,
        activity: Activity,
        wsUrl: String,
    ) {
        // Stays null if retrieveData throws; that path shows its own dialog and then also reaches
        // the upgrade branch below.
        var resultObject: ProductsResponsePOJO? = null
        try {
            resultObject =
                WebServiceManager.retrieveData(
                    ctx,
                    WebServiceManager.sanitizeWsUrl(wsUrl) + "/Service.asmx/",
                    "GetAllABMProductsSmall",
                    ProductsResponsePOJO::class.java,
                )
        } catch (e: Exception) {
            runOnUiThread {
                LoginLibrary.loginWarnDialog(
                    ctx,
                    "Problem getting data from webservice!",
                    e.toString(),
                )
            }
        }

        val products = resultObject?.Products

        // A response without a products list is treated as coming from an older service. Products
        // are saved before the list screen opens; otherwise the retry button shows.
        if (products != null) {
            // updateProducts runs on the worker thread; only the screen change is posted, so the
            // list opens after this call returns.
            ProductsManager.updateProducts(products)
            runOnUiThread { postSyncLaunchNextActivity() }
        } else {
            runOnUiThread {
                LoginLibrary.loginWarnDialog(
                    ctx,
                    "Upgrade to latest webservice needed!",
                    "Upgrade to latest webservice needed!",
                )
                findViewById<ProgressBar>(R.id.loading).visibility = View.INVISIBLE

                findViewById<Button>(R.id.tryWebConnect).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mode).text = "Upgrade to latest webservice needed!"
            }
        }
    }

    /**
     * Alternative fetch: reads raw text on its own thread, then parses it with Gson and saves
     * products on the UI thread.
     */
    private fun webServiceGetAllAbmProducts_old(
        ctx: Context,
        activity: Activity,
        url: String,
    ) {
        Thread(
            Runnable {
                val resultObject = WebServiceManager.webServiceReadTextFromUrl(ctx, url)
                activity.runOnUiThread(
                    Runnable {
                        // Gson returns null for null text, which leads to the upgrade branch;
                        // malformed text throws from this Runnable instead.
                        val resultObj: ProductsResponsePOJO? = Gson().fromJson(resultObject, ProductsResponsePOJO::class.java)

                        if (resultObj?.Products != null) {
                            ProductsManager.updateProducts(resultObj.Products)
                            // now updated to sqlite
                            findViewById<TextView>(R.id.mode).text = "processing..."

                            postSyncLaunchNextActivity()
                        } else {
                            LoginLibrary.loginWarnDialog(ctx, "Upgrade to latest webservice needed!", "Upgrade to latest webservice needed!")
                            findViewById<ProgressBar>(R.id.loading).visibility = View.INVISIBLE

                            findViewById<Button>(R.id.tryWebConnect).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.mode).text = "Upgrade to latest webservice needed!"
                        }
                    },
                )
            },
        ).start()
    }

    /**
     * Called on the UI thread in every caller here. It hands ProductsListActivity to the login
     * library with REQUEST_PRODUCTS, then closes this screen.
     */
    fun postSyncLaunchNextActivity() {
        // new activity method launch
        LoginLibrary.loginDoneNextActivity(this, Intent(this, ProductsListActivity::class.java), REQUEST_PRODUCTS)

        finish()
    }
}
