package ie.evdalia.abmactionstocktake

import android.app.Activity
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host (not part of the test run): Robolectric creates MyApp from the
 * manifest and starts the manifest's launcher activity, then each activity that one opens, and
 * prints the screen reached. Run with: mvn -B test -Dtest=StartApp
 */
class StartApp : AppTest() {

    @Suppress("UNCHECKED_CAST")
    @Test
    fun start() {
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            activity = launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            idle()
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Screen reached: ${activity!!.javaClass.name}\nTitle: ${activity.title}\nTexts: ${texts(activity.window.decorView)}")
    }
}
