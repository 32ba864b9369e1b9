/*
 * Funnels database work through one reentrant lock. operate opens the database from
 * DatabaseManagerV2, passes it to the job and closes it in finally. runTransaction brackets work
 * in BEGIN IMMEDIATE and COMMIT, rolling back and rethrowing on any Throwable.
 */
package ie.evdalia.abmactionstocktake.utils.sqlite

import android.database.sqlite.SQLiteDatabase

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object DBV2 {
    private val lock = ReentrantLock()
    fun operate(job: (SQLiteDatabase) -> Unit) {
        lock.withLock {
            val database = DatabaseManagerV2.getInstance().openDatabase()
            try {
                // A null database throws NullPointerException, and closeDatabase still runs.
                database?.also { db -> job(db) }
                    ?: throw NullPointerException()
            } finally {
                DatabaseManagerV2.getInstance().closeDatabase()
            }
        }
    }

    fun runTransaction(tx: (SQLiteDatabase) -> Unit) = operate { runTransaction(it, tx) }

    /**
     * Takes an already open db, so code that holds one, like the helper's onCreate, can run a
     * transaction without another operate.
     */
    fun runTransaction(db: SQLiteDatabase, tx: (SQLiteDatabase) -> Unit) {
        try {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            tx(db)
            db.execSQL("COMMIT TRANSACTION")
        } catch (e: Throwable) {
            db.execSQL("ROLLBACK TRANSACTION")
            throw e
        }
    }

    fun exec(sqlCommand: String) = runTransaction { db -> db.execSQL(sqlCommand, arrayOf()) }


    fun getLastRecorId(db: SQLiteDatabase): Int =
        db.rawQuery("SELECT last_insert_rowid()", arrayOf<String>()).use { cursor ->
            if (cursor.moveToFirst()) DBVals.getInt(cursor, 0)
            else throw RuntimeException()
        }
}
