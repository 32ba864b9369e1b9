/*
 * Covers the login flow that starts from the splash screen. The splash starts LoginActivity, and
 * typing a web service URL then leaving the field validates it against the HQ stub and lists its
 * users. Picking a user and typing a password completes the login. The login's result is handed
 * back to the splash by receiveResult, after which the splash starts either the first data pull or
 * the product list. Further tests cover a stored login, screen recreation, the demo link and
 * errors shown in dialogs.
 */
package ie.evdalia.abmactionstocktake

import android.app.ProgressDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hqstub.HqStub
import ie.evdalia.abmactionstocktake.login.SplashScreenActivity
import ie.evdalia.abmactionstocktake.login.SplashScreenGetWebServiceData
import ie.evdalia.abmactionstocktake.main.ProductsListActivity
import ie.evdalia.abmactionstocktake.utils.LoginLibrary
import ie.evdalia.abmactionstocktake.utils.LoginUserManager
import ie.evdalia.abmactionstocktake.utils.ProductPOJO
import ie.evdalia.abmactionstocktake.utils.ProductsManager
import ie.evdalia.abmactionstocktake.utils.WebServiceManager
import ie.evdalia.abmlogin.LoginActivity
import ie.evdalia.abmlogin.userselection.UserPickerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {
    lateinit var splash: SplashScreenActivity
    lateinit var login: LoginActivity

    fun openLogin() {
        splash = launch(SplashScreenActivity::class.java)
        login = follow(splash, LoginActivity::class.java)
    }

    fun <T : View> view(id: Int): T = login.findViewById(id)

    /** Leaving the URL field is what validates it. */
    fun leaveUrlField() {
        // Focus enters the URL field and then moves to focus_thief, so the field loses focus and
        // its validation runs.
        view<EditText>(R.id.etWebServiceUrl).requestFocus()
        view<View>(R.id.focus_thief).requestFocus()
    }

    fun userPickerRows(): List<View> {
        // The user picker appears only once validation has finished, so the test waits for its tag
        // before reading it.
        idleUntil { login.supportFragmentManager.findFragmentByTag("DialogUsers") != null }
        val picker = login.supportFragmentManager.findFragmentByTag("DialogUsers") as UserPickerFragment
        return rows(picker.requireDialog().findViewById<RecyclerView>(R.id.rv_dialog_users_list))
    }

    fun pickUser(name: String) = userPickerRows().first { name in texts(it) }.performClick()

    fun logIn(password: String) {
        view<EditText>(R.id.etPassword).setText(password)
        view<View>(R.id.btnLogin).performClick()
    }

    /** The login screen's result goes back to the splash, as Android hands it on. */
    fun returnResultToSplash() {
        // The splash gets LoginActivity's result code and intent only through this call, once the
        // login has finished.
        idleUntil { login.isFinishing }
        shadowOf(splash).receiveResult(login.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
    }

    @Test
    fun firstLoginListsMobileUsersStoresTheLoginAndOpensTheFirstPull() {
        openLogin()
        view<EditText>(R.id.etWebServiceUrl).setText(hq.url())
        leaveUrlField()

        // Each picker row shows a type letter and then the name, and all three users are listed.
        assertEquals(listOf(listOf("I", "Aoife Walsh"), listOf("E", "Brian Kelly"), listOf("E", "Ciara Byrne")),
            userPickerRows().map { texts(it) })
        assertEquals("Evdalia Hardware Ltd", view<TextView>(R.id.tvCompanyName).text.toString())
        // The password field stays disabled until a user is picked.
        assertFalse(view<View>(R.id.etPassword).isEnabled)
        pickUser("Brian Kelly")
        assertTrue(view<View>(R.id.etPassword).isEnabled)
        logIn("brian2")
        returnResultToSplash()

        LoginUserManager.getUserFromSettings()
        val settings = LoginUserManager.loginUserDetails.settings
        // The stored settings hold the URL, the picked user's ID and user type 0.
        assertEquals(listOf(hq.url(), "U-002", 0), listOf(settings.webServiceURL, settings.userId, settings.userType))
        assertTrue(LoginUserManager.userIsLoggedIn())
        // A first login leads on to the first data pull.
        assertEquals(SplashScreenGetWebServiceData::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedLoginValidatesAtOnceAndPreselectsTheUser() {
        // A saved login plus stored products make this a returning user, and logging out keeps the
        // URL and user that were filled in below.
        LoginLibrary.saveLoginSuccess(hq.url(), "U-001", true)
        ProductsManager.updateProducts(arrayOf(ProductPOJO("P-100", "HAM-16", "Claw Hammer 16oz", "5011111111116")))
        LoginUserManager.logOutUser()
        openLogin()

        // With a stored URL, the screen validates it on opening, without the field being left,
        // then enables the password.
        idleUntil { view<View>(R.id.etPassword).isEnabled }
        assertEquals(hq.url(), view<EditText>(R.id.etWebServiceUrl).text.toString())
        assertEquals("Aoife Walsh", view<EditText>(R.id.etUserAccount).text.toString())
        // Focus goes to the password, since the URL and user are already filled in.
        assertTrue(view<View>(R.id.etPassword).isFocused)
        logIn("aoife1")
        returnResultToSplash()

        assertTrue(LoginUserManager.userIsLoggedIn())
        // With products already stored, the splash opens the product list instead of the pull.
        assertEquals(ProductsListActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedLoginRules() {
        // Logging in again to the same server, typed with a trailing slash, keeps the local data
        LoginLibrary.saveLoginSuccess(hq.url() + "/", "U-001", true)
        ProductsManager.updateProducts(arrayOf(ProductPOJO("P-100", "HAM-16", "Claw Hammer 16oz", "5011111111116")))
        LoginLibrary.saveLoginSuccess(hq.url() + "/", "U-002", false)
        // The products survive the second save even though the user and flag differ.
        assertTrue(ProductsManager.sqliteHasProducts())

        // Only the demo service takes a known user without a password
        WebServiceManager.updateUsers(WebServiceManager.getAllAbmUsers(app, hq.url(), false))
        // Users are loaded first, so the name is known to both of the calls made here.
        assertFalse(LoginUserManager.logInUser(hq.url(), "Aoife Walsh", ""))
        assertTrue(LoginUserManager.logInUser("http://mobile-demo.example:8888", "Aoife Walsh", ""))
    }

    @Test
    fun userPickerRecreatedWithTheScreenClosesAndTheUrlValidatesAgain() {
        splash = launch(SplashScreenActivity::class.java)
        // Built through a controller, so the screen can be recreated later with the same intent
        // the splash sent.
        val controller = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        login = controller.get()
        view<EditText>(R.id.etWebServiceUrl).setText(hq.url())
        leaveUrlField()
        userPickerRows()
        // Recreation must drop the user picker rather than restore it, and leaving the URL field
        // again must list the users anew.
        login = controller.recreate().get()
        idle()
        assertNull(login.supportFragmentManager.findFragmentByTag("DialogUsers"))
        leaveUrlField()
        assertEquals(3, userPickerRows().size)
    }

    @Test
    fun demoLinkPointsAtTheDemoServiceAndValidatesIt() {
        // A second HQ stub listens on 8888, the port in the demo URL, and finally stops it even
        // when an assertion fails.
        val demo = HqStub(8888, HqStub.DEFAULT_DATA)
        try {
            openLogin()
            view<View>(R.id.tvUseDemo).performClick()
            assertEquals("http://demo-service.example:8888", view<EditText>(R.id.etWebServiceUrl).text.toString())
            leaveUrlField()
            assertEquals(3, userPickerRows().size)
            assertEquals("Evdalia Hardware Ltd", view<TextView>(R.id.tvCompanyName).text.toString())
        } finally {
            demo.stop()
        }
    }

    @Test
    fun loginErrorsShowInADialog() {
        openLogin()
        // The connection is refused here, and the exception text becomes the dialog message.
        view<EditText>(R.id.etWebServiceUrl).setText("http://127.0.0.1:9")
        leaveUrlField()
        // A progress dialog shows first, so the wait ends once the newest dialog is the error.
        idleUntil { latestDialog() !is ProgressDialog }
        assertEquals("java.net.ConnectException: Connection refused", dialogMessage())

        // While the HQ stub reports Enabled false, validation shows the no-connection string.
        hq.data.addProperty("Enabled", false)
        view<EditText>(R.id.etWebServiceUrl).setText(hq.url())
        leaveUrlField()
        idleUntil { dialogMessage() == app.getString(R.string.login_ws_no_connection) }

        hq.data.addProperty("Enabled", true)
        leaveUrlField()
        pickUser("Brian Kelly")
        logIn("wrong")
        idleUntil { dialogMessage() == "Invalid password for Brian Kelly" }
        // A wrong password shows its reason and leaves the login screen open.
        assertFalse(login.isFinishing)
    }
}
