/*
 * Typed readers for Android Cursor columns, each by index or by name. The name overloads resolve
 * the index with getColumnIndexOrThrow, so an unknown column throws IllegalArgumentException. The
 * nullable variants check isNull first and return null. The non-nullable ones read directly,
 * except strings. Dates are stored as whole epoch seconds and read back as milliseconds.
 */
package ie.evdalia.abmactionstocktake.utils.sqlite

import android.database.Cursor

import java.util.Date

object DBVals {

    fun getInt(cursor: Cursor, index: Int): Int = cursor.getInt(index)

    fun getInt(cursor: Cursor, columnName: String): Int = getInt(cursor, cursor.getColumnIndexOrThrow(columnName))

    fun getIntNullable(cursor: Cursor, index: Int): Int? =
        if (cursor.isNull(index)) null else cursor.getInt(index)

    fun getDouble(cursor: Cursor, index: Int): Double = cursor.getDouble(index)

    fun getDouble(cursor: Cursor, columnName: String): Double = getDouble(cursor, cursor.getColumnIndexOrThrow(columnName))

    fun getDoubleNullable(cursor: Cursor, index: Int): Double? =
        if (cursor.isNull(index)) null else cursor.getDouble(index)

    fun getDoubleNullable(cursor: Cursor, columnName: String): Double? = getDoubleNullable(cursor, cursor.getColumnIndexOrThrow(columnName))

    fun getFloat(cursor: Cursor, index: Int): Float = cursor.getFloat(index)

    fun getFloat(cursor: Cursor, columnName: String): Float = getFloat(cursor, cursor.getColumnIndexOrThrow(columnName))

    fun getFloatNullable(cursor: Cursor, index: Int): Float? =
        if (cursor.isNull(index)) null else cursor.getFloat(index)

    fun getFloatNullable(cursor: Cursor, columnName: String): Float? = getFloatNullable(cursor, cursor.getColumnIndexOrThrow(columnName))

    fun getIntNullable(cursor: Cursor, columnName: String): Int? = getIntNullable(cursor, cursor.getColumnIndexOrThrow(columnName))

    /**
     * Only exactly 1 is true; 0, 2 or -1 all read as false.
     */
    fun getBoolean(cursor: Cursor, columnIndex: Int): Boolean =
        cursor.getInt(columnIndex) == 1

    fun getBoolean(cursor: Cursor, columnName: String): Boolean =
        getBoolean(cursor, cursor.getColumnIndexOrThrow(columnName))

    fun getBooleanNullable(cursor: Cursor, columnIndex: Int): Boolean? =
        if (cursor.isNull(columnIndex)) null else cursor.getInt(columnIndex) == 1

    fun getBooleanNullable(cursor: Cursor, columnName: String): Boolean? =
        getBooleanNullable(cursor, cursor.getColumnIndexOrThrow(columnName))

    /**
     * A NULL string comes back as an empty string rather than null; use getStringNullable to tell
     * the two apart.
     */
    fun getString(cursor: Cursor, columnIndex: Int): String =
        if (cursor.isNull(columnIndex)) "" else cursor.getString(columnIndex)

    fun getString(cursor: Cursor, columnName: String): String =
        getString(cursor, cursor.getColumnIndexOrThrow(columnName))

    fun getStringNullable(cursor: Cursor, columnIndex: Int): String? =
        if (cursor.isNull(columnIndex)) null else cursor.getString(columnIndex)

    fun getStringNullable(cursor: Cursor, columnName: String): String? =
        getStringNullable(cursor, cursor.getColumnIndexOrThrow(columnName))

    fun getLong(cursor: Cursor, columnIndex: Int): Long =
        cursor.getLong(columnIndex)

    fun getLong(cursor: Cursor, columnName: String): Long =
        cursor.getLong(cursor.getColumnIndexOrThrow(columnName))

    fun getLongNullable(cursor: Cursor, columnIndex: Int): Long? =
        if (cursor.isNull(columnIndex)) null else cursor.getLong(columnIndex)

    fun getLongNullable(cursor: Cursor, columnName: String): Long? =
        getLongNullable(cursor, cursor.getColumnIndexOrThrow(columnName))

    /**
     * Stored seconds are scaled to milliseconds: a column value of 90 becomes Date(90000).
     */
    fun getDateNullable(cursor: Cursor, columnIndex: Int): Date? =
        getLongNullable(cursor, columnIndex)?.let { epoch -> Date(epoch * 1000) }

    fun getDate(cursor: Cursor, columnName: String): Date = getDate(cursor, cursor.getColumnIndexOrThrow(columnName))
    /**
     * The multiply by 1000 is done in Long arithmetic, so seconds up to about 9.2e15 fit without
     * overflow.
     */
    fun getDate(cursor: Cursor, columnIndex: Int): Date = Date(getLong(cursor, columnIndex) * 1000)

    fun getDateNullable(cursor: Cursor, columnName: String): Date? =
        getDateNullable(cursor, cursor.getColumnIndexOrThrow(columnName))

    /**
     * Converts milliseconds to seconds by integer division and drops the remainder: 1999 ms saves
     * as 1, which reads back as 1000 ms, so sub-second precision is lost on a round trip.
     */
    fun getEpochValueToSave(value: Long?) = value?.let { value / 1000 }
    /**
     * The Date overload uses Date.time, in milliseconds, and returns null for a null Date.
     */
    fun getEpochValueToSave(value: Date?) = value?.let { DBVals.getEpochValueToSave(value.time) }


    /**
     * Like getDateNullable, but yields the millisecond Long itself instead of a Date.
     */
    fun getWSDateTimeNullable(cursor: Cursor, columnName: String): Long? {
        val columnIndex = cursor.getColumnIndexOrThrow(columnName)

        return if (cursor.isNull(columnIndex)) null else cursor.getLong(columnIndex) * 1000
    }

    /**
     * Reads the raw long with no isNull check, unlike the nullable variant.
     */
    fun getWSDateTime(cursor: Cursor, columnName: String): Long = cursor.getLong(cursor.getColumnIndexOrThrow(columnName)) * 1000

}
