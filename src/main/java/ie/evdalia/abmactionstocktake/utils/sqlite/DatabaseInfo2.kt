/*
 * Defines a database as a name plus an ordered list of schema change functions, one per version
 * step.
 */
package ie.evdalia.abmactionstocktake.utils.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import java.util.ArrayList

typealias DB_CHANGE = (SQLiteDatabase) -> Unit

abstract class DatabaseInfo2() {
    abstract val name: String

    abstract val databaseStructure: ArrayList<DB_CHANGE>

    fun uploadDatabase(context: Context) {
        context.getDatabasePath(name)
    }
}
