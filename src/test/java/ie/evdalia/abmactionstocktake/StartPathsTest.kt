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
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartPathsTest : AppTest() {

    @Test
    fun offlineStartWarnsAndRetryOpensTheLoginOnceOnline() {
        setOnline(false)
        val splash = launch(SplashScreenActivity::class.java)
        assertEquals("Please check your internet!\n\ncannot connect to WebService", dialogMessage())
        splash.findViewById<View>(R.id.tryWebConnect).performClick()
        assertNull(shadowOf(splash).nextStartedActivity)

        setOnline(true)
        splash.findViewById<View>(R.id.tryWebConnect).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstPullStoresUsersLocationsAndProductsThenOpensTheList() {
        startLoggedIn()
        assertEquals(listOf(4, 3, 4), listOf(count("JStaff"), count("PLOCATIONS"), count("Products")))
    }

    @Test
    fun firstPullWithoutProductsListOrOfflineStopsWithAWarning() {
        LoginLibrary.saveLoginSuccess(hq.url(), "U-001", true)
        LoginUserManager.logInUser()
        hq.data.remove("Products")
        val upgrade = launch(SplashScreenGetWebServiceData::class.java)
        assertEquals("Upgrade to latest webservice needed!", upgrade.findViewById<TextView>(R.id.mode).text.toString())
        assertEquals("Upgrade to latest webservice needed!", dialogMessage())
        assertNull(shadowOf(upgrade).nextStartedActivity)

        setOnline(false)
        val offline = launch(SplashScreenGetWebServiceData::class.java)
        assertEquals("Please check your internet!\n\ncannot connect to WebService", dialogMessage())
        assertEquals(View.INVISIBLE, offline.findViewById<View>(R.id.loading).visibility)
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.tryWebConnect).visibility)
        assertNull(shadowOf(offline).nextStartedActivity)
    }

    @Test
    fun loggedInUserGoesStraightToTheProductList() {
        LoginLibrary.saveLoginSuccess(hq.url(), "U-001", true)
        LoginUserManager.logInUser()
        val splash = launch(SplashScreenActivity::class.java)
        assertEquals(ProductsListActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
