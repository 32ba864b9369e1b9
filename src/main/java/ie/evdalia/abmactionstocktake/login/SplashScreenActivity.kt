/*
 * Decides at startup whether to skip login, reuse an earlier login, or go through LoginLibrary's
 * login request. A user already logged in goes straight to launchNextActivity. Otherwise one login
 * attempt is made, in onCreate when offline or in onResume when online, and the retry button
 * repeats it. A usable earlier login leads to the HQ first-pull screen, while a result from the
 * login library comes back through onActivityResult. Every path that moves on finishes this
 * screen.
 */
package ie.evdalia.abmactionstocktake.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import ie.evdalia.abmactionstocktake.R
import ie.evdalia.abmactionstocktake.main.ProductsListActivity
import ie.evdalia.abmactionstocktake.utils.LoginLibrary
import ie.evdalia.abmactionstocktake.utils.LoginUserManager
import ie.evdalia.abmactionstocktake.utils.WebServiceManager
import ie.evdalia.abmlogin.LoginLauncher

class SplashScreenActivity : AppCompatActivity() {
    /**
     * Request code passed to loginDoneNextActivity; onActivityResult here has no branch for it.
     */
    val REQUEST_PRODUCTS = 1
    /**
     * Matches the login library's request code so its result is routed in onActivityResult.
     */
    val REQUEST_LOGIN_VIA_LIBRARY = LoginLauncher.REQUEST_ABM_LOGIN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "ABM Stock Location Transfer"
        setContentView(R.layout.activity_splash_screen)
        // finish() inside launchNextActivity, called from onCreate, skips the rest of the
        // lifecycle, so onResume does not start a login attempt.
        if (LoginUserManager.userIsLoggedIn()) {
            launchNextActivity()
            return
        } else {
            // if no net connection then go into offline mode
            if (!WebServiceManager.isNetworkAvailableAndConnected(this)) {
                // onResume only tries when online, so offline the attempt is made here and each
                // start gets exactly one attempt.
                attemptLogin()
            }
            wireUiControls()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The original codes and data go to loginRequestResult, then this screen finishes.
            REQUEST_LOGIN_VIA_LIBRARY -> postLoginLaunchNextActivity(true, requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        if (WebServiceManager.isNetworkAvailableAndConnected(this)) {
            attemptLogin()
        }
    }

    private fun attemptLogin() {
        val result = LoginLibrary.loginRequest(this)
        // Either earlier-login outcome skips the login screen and goes to the HQ pull screen; only
        // the offline one shows a toast.
        if (result == LoginLibrary.Companion.LoginRequest.OfflineButPreviousLoginOK ||
            result == LoginLibrary.Companion.LoginRequest.OnlineButPreviousLoginOK
        ) {
            if (result == LoginLibrary.Companion.LoginRequest.OfflineButPreviousLoginOK) {
                Toast.makeText(this, "Not connected to internet! working offline", Toast.LENGTH_SHORT).show()
            }
            // shortcut with previous login info
            // attempt pulling latest data online
            postLoginLaunchNextActivity(false, -1, -1, null)
            return
        }
        // Any other outcome leaves this screen open with its retry button.
        when (result) {
            LoginLibrary.Companion.LoginRequest.OfflineAndNoPreviousLogin -> {
                LoginLibrary.loginWarnDialog(
                    this,
                    "Cannot connect to WebService",
                    "Please check your internet!\n\ncannot connect to WebService",
                )
            }
            else -> {}
        }
    }

    private fun wireUiControls() {
        findViewById<Button>(R.id.tryWebConnect).setOnClickListener {
            attemptLogin()
        }
    }

    private fun launchNextActivity() {
        // Both library calls are made before finish().
        LoginLibrary.loginDoneNextActivity(this, Intent(this, ProductsListActivity::class.java), REQUEST_PRODUCTS)
        // new activity method launch
        LoginLibrary.openAppMainActivity(this)
        finish()
    }

    private fun postLoginLaunchNextActivity(
        openLoginActivity: Boolean,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        if (openLoginActivity) {
            LoginLibrary.loginRequestResult(this, requestCode, resultCode, data)
        } else {
            // first pull down data from WS
            LoginLibrary.openAppFirstPullFromHqActivity(this)
        }
        finish()
    }
}
