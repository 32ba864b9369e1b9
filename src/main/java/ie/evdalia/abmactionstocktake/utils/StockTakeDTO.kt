/*
 * Loads every row of the PLOCDETAILS table into a list of PlocdetailsDTO wrapped in a
 * StockTakeDTO, and can also wipe that table. Both companion functions go through DBV2.operate, so
 * each one runs under its lock on a freshly opened database.
 */
package ie.evdalia.abmactionstocktake.utils

import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2
import ie.evdalia.abmactionstocktake.utils.sqlite.DBVals

class StockTakeDTO (
    var list: List<PlocdetailsDTO>? = null
){
    companion object {
        fun getStockDataFromLocalSqlite(): StockTakeDTO {
            val list = ArrayList<PlocdetailsDTO>()
            // The use block closes the cursor even if mapping a row throws.
            DBV2.operate { db ->
                db.rawQuery(
                    "SELECT ProductID,LocationNo,ToLocationNo,QuantityOnHand FROM PLOCDETAILS",
                    arrayOf()
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        // A NULL ProductID becomes an empty string and a NULL QuantityOnHand
                        // becomes 0f, so these fields are never null in the list.
                        list.add(
                            PlocdetailsDTO(
                                ProductID = DBVals.getString(cursor, "ProductID"),
                                LocationNo = DBVals.getInt(cursor, "LocationNo"),
                                ToLocationNo = DBVals.getInt(cursor, "ToLocationNo"),
                                QuantityOnHand = DBVals.getFloatNullable(cursor, "QuantityOnHand")
                                    ?: 0f,
                            )
                        )
                    }
                }
            }
            return StockTakeDTO(
                list
            )
        }

        fun deleteStockDataFromLocalSqlite() {
            DBV2.operate { db -> db.execSQL("DELETE FROM PLOCDETAILS") }
        }
    }


}
