/*
 * Carries a stock location's number and name, and replaces or clears the local PLOCATIONS table.
 */
package ie.evdalia.abmactionstocktake.utils

import android.database.sqlite.SQLiteDatabase
import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2

class PlocationsDTO {

    var LocationNo: Int = 0
    var LocationName: String = ""

    companion object {

        /**
         * Deletes every row, then inserts one per DTO, writing LocationName into the LocationTitle
         * column. The caller supplies db, so any transaction is the caller's; an empty array
         * leaves the table empty.
         */
        fun updateElements(db: SQLiteDatabase, elementsList: Array<PlocationsDTO>) {

            db.execSQL("delete from PLOCATIONS")

            for (dto in elementsList) {

                db.execSQL(
                    """INSERT INTO PLOCATIONS (LocationNo,LocationTitle )  VALUES (?,?)""",
                    arrayOf(dto.LocationNo, dto.LocationName)
                )

            }
        }

        fun deleteStockLocationsDataFromLocalSqlite() {

            DBV2.operate{ db ->

                db.execSQL("DELETE FROM PLOCATIONS")
            }
        }

        /**
         * Maps null, empty and whitespace-only strings to null; "  " becomes null while " a" is
         * returned unchanged.
         */
        fun String?.blankToNull(): String? {

            return if (this == null || this.isBlank()) null else this
        }
    }
}
