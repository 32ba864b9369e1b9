/*
 * Staff record with helpers that clear or replace the rows of the JStaff SQLite table.
 * updateElements deletes every row first and then inserts one row per element, so the table ends
 * up holding exactly the given array. It writes through the caller's database and opens no
 * transaction of its own.
 */
package ie.evdalia.abmactionstocktake.utils

import android.database.sqlite.SQLiteDatabase

import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2

class StaffDTO {

    var ServerStaffUniqueId: String? = null
    var StaffNo: String? = null
    var StaffName: String? = null
    var DefaultRateCode: String? = null
    var DefaultCostCentre: String? = null
    var DefaultPOCostCentre: String? = null
    var IsSmartphoneUser = false

    companion object {
        fun deleteStaffDataFromLocalSqlite() {
            DBV2.operate { db ->
                db.execSQL("DELETE FROM JStaff")
            }
        }

        fun updateElements(db: SQLiteDatabase, elementsList: Array<StaffDTO>) {
            db.execSQL("delete from JStaff")
            for (element: StaffDTO in elementsList) {
                db.execSQL("INSERT INTO JSTaff (UniqueId, StaffNo,StaffName,DefaultRateCode,DefaultCostCentre,DefaultPOCostCentre,IsSmartphoneUser )  VALUES (?,?,?,?,?,?,?)",
                        arrayOf(element.ServerStaffUniqueId, element.StaffNo, element.StaffName, element.DefaultRateCode.blankToNull(), element.DefaultCostCentre.blankToNull(), element.DefaultPOCostCentre.blankToNull(), element.IsSmartphoneUser))
            }
        }

        /**
         * Maps null, empty or whitespace-only strings to null so that blank defaults are stored as
         * SQL NULL; for example, " " becomes null while "A1" is kept.
         */
        fun String?.blankToNull(): String? {
            if (this.isNullOrBlank())
                return null

            return this
        }
    }


}
