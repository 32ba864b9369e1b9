/*
 * Opens the database described by a DatabaseInfo2. Its name names the file, and its ordered change
 * list builds the tables and, through its size, sets the version. Creation and upgrade each run
 * the pending changes inside one DBV2.runTransaction.
 */
package ie.evdalia.abmactionstocktake.utils.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.util.ArrayList

class DatabaseHelper2(context: Context, private val databaseInfo: DatabaseInfo2) : SQLiteOpenHelper(
    context,
    databaseInfo.name,
    null,
    databaseInfo.databaseStructure.size
) {

    /**
     * Applies every version change from oldVersion onwards; called from both onCreate and
     * onUpgrade so a freshly created database gets all tables too.
     */
    companion object {
        private fun updateDBImplementation(
            db: SQLiteDatabase,
            versionChanges: ArrayList<DB_CHANGE>,
            oldVersion: Int,
        ) {
            // Index i holds the change to version i+1. With three changes (version 3), upgrading
            // from 1 runs indices 1 and 2, and creating runs 0 to 2.
            for (i in oldVersion until versionChanges.size) {
                versionChanges[i](db)
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) = DBV2.runTransaction(db) {
        updateDBImplementation(
            it,
            databaseInfo.databaseStructure,
            0
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = DBV2.runTransaction(db) {
        updateDBImplementation(
            it,
            databaseInfo.databaseStructure,
            oldVersion
        )
    }
}
