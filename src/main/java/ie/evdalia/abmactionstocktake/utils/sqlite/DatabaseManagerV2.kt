/*
 * Reference-counts one shared SQLiteDatabase across callers. The companion holds a single manager
 * and its helper, both created once by initializeInstance, which must run before getInstance. Each
 * openDatabase call is paired with a closeDatabase call. The first open fetches the writable
 * database and the last close shuts it.
 */
package ie.evdalia.abmactionstocktake.utils.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.util.concurrent.atomic.AtomicInteger

class DatabaseManagerV2 {

    private val mOpenCounter = AtomicInteger()

    private var mDatabase: SQLiteDatabase? = null

    @Synchronized
    fun openDatabase(): SQLiteDatabase? {
        // Only the caller that moves the count from 0 to 1 fetches the database; later callers
        // share the same handle.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper!!.writableDatabase
        }
        return mDatabase
    }

    @Synchronized
    fun closeDatabase() {
        // Closing only when the count returns to 0 keeps the handle open for other holders, so two
        // opens followed by one close leave it open.
        if (mOpenCounter.decrementAndGet() == 0) {
// Closing database
            mDatabase!!.close()
        }
    }

    companion object {
        private var instance: DatabaseManagerV2? = null
        private var mDatabaseHelper: SQLiteOpenHelper? = null

        @Synchronized
        fun initializeInstance(applicationContext: Context, databaseInfo: DatabaseInfo2) {
            if (instance == null) {
                instance = DatabaseManagerV2()
                mDatabaseHelper = DatabaseHelper2(applicationContext, databaseInfo)
            }
        }

        @Synchronized
        fun getInstance(): DatabaseManagerV2 {
            if (instance == null) {
                throw IllegalStateException(
                    DatabaseManagerV2::class.java.simpleName +
                            " is not initialized, call initializeInstance(..) method first."
                )
            }
            return instance as DatabaseManagerV2
        }
    }
}
