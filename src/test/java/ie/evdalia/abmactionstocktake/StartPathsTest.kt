/*
 * Drives the app's start screens under Robolectric against the HQ stub held in hq, switching
 * connectivity with setOnline. The tests cover the offline splash warning and its retry, and a
 * first data pull that fills the local tables and opens the product list. They also cover failed
 * pulls, where a missing product list, no network or a stopped server each leaves a warning and a
 * retry button. Finally, they check that a user who is already logged in skips straight to the
 * list.
 */
package ie.evdalia.abmactionstocktake

import android.view.View
import android.widget.TextView
import ie.evdalia.abmactionstocktake.login.SplashScreenActivity
import ie.evdalia.abmactionstocktake.login.SplashScreenGetWebServiceData
import ie.evdalia.abmactionstocktake.main.ProductsListActivity
import ie.evdalia.abmactionstocktake.utils.LoginLibrary
import ie.evdalia.abmactionstocktake.utils.LoginUserManager
import ie.evdalia.abmlogin.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartPathsTest : AppTest() {

    @Test
    fun offlineStartWarnsAndRetryOpensTheLoginOnceOnline() {
        setOnline(false)
        val splash = launch(SplashScreenActivity::class.java)
        assertEquals("Please check your internet!\n\ncannot connect to WebService", dialogMessage())
        // A retry while still offline starts no activity.
        splash.findViewById<View>(R.id.tryWebConnect).performClick()
        assertNull(shadowOf(splash).nextStartedActivity)

        setOnline(true)
        splash.findViewById<View>(R.id.tryWebConnect).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstPullStoresUsersLocationsAndProductsThenOpensTheList() {
        // Saves a successful login for U-001 against the stub's URL and marks the user logged in,
        // which is the state the pull screen starts from.
        LoginLibrary.saveLoginSuccess(hq.url(), "U-001", true)
        LoginUserManager.logInUser()
        val pull = launch(SplashScreenGetWebServiceData::class.java)
        // The download runs off the UI thread, so the resumed screen stays up while it works
        assertFalse(pull.isFinishing)
        // Waits for the background download to end and the screen to finish before checking where
        // it went.
        idleUntil { pull.isFinishing }
        follow(pull, ProductsListActivity::class.java)
        // Checks that all three downloads reached their local tables, not just that the list
        // opened.
        assertEquals(listOf(4, 3, 4), listOf(count("JStaff"), count("PLOCATIONS"), count("Products")))
    }

    @Test
    fun firstPullWithoutProductsListOrOfflineStopsWithAWarningAndARetry() {
        LoginLibrary.saveLoginSuccess(hq.url(), "U-001", true)
        LoginUserManager.logInUser()
        // Without Products, the stub's getallabmproductssmall reply is an empty object, which the
        // app reports as needing a newer webservice. The removed array is kept so it can be
        // restored below.
        val products = hq.data.remove("Products")
        val upgrade = launch(SplashScreenGetWebServiceData::class.java)
        idleUntil { upgrade.findViewById<View>(R.id.tryWebConnect).visibility == View.VISIBLE }
        assertEquals("Upgrade to latest webservice needed!", upgrade.findViewById<TextView>(R.id.mode).text.toString())
        assertEquals("Upgrade to latest webservice needed!", dialogMessage())
        assertNull(shadowOf(upgrade).nextStartedActivity)

        setOnline(false)
        // When offline, the failure shows straight after launch with no idling: the spinner is
        // hidden, the retry is visible and nothing is started.
        val offline = launch(SplashScreenGetWebServiceData::class.java)
        assertEquals("Please check your internet!\n\ncannot connect to WebService", dialogMessage())
        assertEquals(View.INVISIBLE, offline.findViewById<View>(R.id.loading).visibility)
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.tryWebConnect).visibility)
        assertNull(shadowOf(offline).nextStartedActivity)

        setOnline(true)
        // With the data restored and the network back, a retry on the same screen completes the
        // pull and opens the list.
        hq.data.add("Products", products)
        offline.findViewById<View>(R.id.tryWebConnect).performClick()
        idleUntil { offline.isFinishing }
        assertEquals(ProductsListActivity::class.java.name, shadowOf(offline).nextStartedActivity.component!!.className)

        // With the server stopped the connection is refused, and the dialog text ends with that
        // exception.
        hq.stop()
        val unreachable = launch(SplashScreenGetWebServiceData::class.java)
        idleUntil { unreachable.findViewById<View>(R.id.tryWebConnect).visibility == View.VISIBLE }
        assertTrue(dialogMessage().endsWith("java.net.ConnectException: Connection refused"))
    }

    @Test
    fun loggedInUserGoesStraightToTheProductList() {
        LoginLibrary.saveLoginSuccess(hq.url(), "U-001", true)
        LoginUserManager.logInUser()
        // A saved, logged-in user makes the splash open the list directly, without going through
        // the login screen.
        val splash = launch(SplashScreenActivity::class.java)
        assertEquals(ProductsListActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
