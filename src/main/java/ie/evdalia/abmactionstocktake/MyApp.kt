/*
 * Application subclass whose onCreate sets up the DatabaseManagerV2 singleton with a
 * DatabaseVersionManager2 once per process, before any activity is created.
 */
package ie.evdalia.abmactionstocktake

import android.app.Application

import ie.evdalia.abmactionstocktake.utils.DatabaseVersionManager2
import ie.evdalia.abmactionstocktake.utils.sqlite.DatabaseManagerV2

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // One-time setup code
        DatabaseManagerV2.initializeInstance(applicationContext, DatabaseVersionManager2())
    }
}
