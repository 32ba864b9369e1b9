package ie.evdalia.abmactionstocktake

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import hqstub.HqStub
import ie.evdalia.abmactionstocktake.login.SplashScreenGetWebServiceData
import ie.evdalia.abmactionstocktake.main.OptionPickerFragment
import ie.evdalia.abmactionstocktake.main.ProductsListActivity
import ie.evdalia.abmactionstocktake.utils.LoginLibrary
import ie.evdalia.abmactionstocktake.utils.LoginUserManager
import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2
import ie.evdalia.abmactionstocktake.utils.sqlite.DatabaseManagerV2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * Each test gets a new application while static state lives on in the sandbox: the database
 * manager keeps the first test's context. So the manager is dropped and MyApp starts again, and
 * each test gets its own HQ stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var hq: HqStub
    lateinit var app: MyApp

    @Before
    fun restartApp() {
        for (name in listOf("instance", "mDatabaseHelper")) {
            DatabaseManagerV2::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        app = RuntimeEnvironment.getApplication() as MyApp
        app.onCreate()
        hq = HqStub(0, HqStub.DEFAULT_DATA)
    }

    @After
    fun stopHq() = hq.stop()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Presses an AlertDialog's button; its listener runs from the main looper. */
    fun press(dialog: Dialog, button: Int) {
        (dialog as AlertDialog).getButton(button).performClick()
        idle()
    }

    fun setOnline(online: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.CONNECTED) else null)

    /** Runs the main looper until the condition holds, while worker threads and HTTP finish. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    /** Starts an activity as Android does: one that finishes in onCreate is not started or resumed. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent).create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        return controller.get()
    }

    /** Starts the activity that [from] asked for last, after checking its class. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent)
    }

    /** A logged-in user whose first pull ran against the stand-in: the product list it opens. */
    fun startLoggedIn(): ProductsListActivity {
        LoginLibrary.saveLoginSuccess(hq.url(), "U-001", true)
        LoginUserManager.logInUser()
        val pull = launch(SplashScreenGetWebServiceData::class.java)
        idleUntil { pull.isFinishing }
        return follow(pull, ProductsListActivity::class.java).also { idle() }
    }

    fun count(table: String): Int {
        var n = 0
        DBV2.operate { db -> db.rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); n = it.getInt(0) } }
        return n
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun dialogMessage(): String = latestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** The RecyclerView's rows, laid out now on a screen tall enough for all of them. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun clickNavigation(toolbar: Toolbar) {
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        idle()
    }

    /** Picks an option in the open OptionPickerFragment. */
    fun pickOption(activity: FragmentActivity, option: String) {
        val picker = activity.supportFragmentManager.findFragmentByTag("DIALOG_SELECTION") as OptionPickerFragment
        rows(picker.requireDialog().findViewById(R.id.rv_option_list)).first { option in texts(it) }.performClick()
        idle()
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
