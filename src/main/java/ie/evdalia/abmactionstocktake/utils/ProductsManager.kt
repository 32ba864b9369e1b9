/*
 * Wraps the local SQLite store for a stock-take app and reads one preference that decides how
 * products are pulled. Product rows are replaced in bulk by updateProducts and read back as
 * ProductListItem values, by search filter or by DeviceId. Stock-take counts live in PLOCDETAILS,
 * keyed by the triple of product DeviceId, LocationNo and ToLocationNo, with titles joined in from
 * PLOCATIONS. updateProductStockTake checks for an existing row with that triple first, then
 * updates or inserts. The lookup, delete and quantity methods all use the same triple, so callers
 * must pass the same three numbers each time.
 */
package ie.evdalia.abmactionstocktake.utils

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.preference.PreferenceManager
import android.util.Log
import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2
import ie.evdalia.abmactionstocktake.utils.sqlite.DBVals

object ProductsManager {

    /**
     * True only when the "productspull_type" preference holds "productspullchunks_true". Because
     * that same value is the default in getSettingBoolean, a device that has never saved the
     * preference also gets true.
     */
    fun getSettingProductsPullAll(context: Context): Boolean {
        return getSettingBoolean(context, "productspull_type", "productspullchunks_true")
    }

    /**
     * Compares the stored string with settingTrue and passes settingTrue as the fallback, so a
     * missing key counts as true. For example, a stored "productspullchunks_false" against
     * "productspullchunks_true" gives false. Any other stored string, including an empty one, also
     * gives false.
     */
    fun getSettingBoolean(context: Context, settingKey: String, settingTrue: String): Boolean {
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val setting: String? = preferences.getString(settingKey, settingTrue)

        Log.d("Jay", "S E T T I N G S : ${settingKey} = ${setting} <<<<<<<<<<<<<<<<<<<<<<<<<<<<")
        Log.d("Jay", "S E T T I N G S : setting = ${setting}")
        Log.d("Jay", "S E T T I N G S : settingTrue = ${settingTrue}")

        return (setting == settingTrue)
    }

    /**
     * COUNT(*) always returns exactly one row. The loop reads that row, and a NULL result is
     * treated as 0, so the method is true when Products holds at least one row.
     */
    fun sqliteHasProducts(): Boolean {
        var result: Int = 0

        DBV2.operate { db: SQLiteDatabase ->
            var cursor = db.rawQuery("SELECT COUNT(*) AS Result FROM Products",
                arrayOf<String>()
            )

            while (cursor.moveToNext()) {
                result = DBVals.getIntNullable(cursor, "Result") ?: 0
            }
            cursor.close()
        }

        return result != 0
    }

    /**
     * Builds the list query in layers. The base select gets a LEFT JOIN and GROUP BY when
     * showPending is set, or a constant zero count otherwise. Optional LIKE filters come next,
     * then the final ORDER BY. Each "?" added to the text is matched by a filter value appended to
     * args in the same order, so the number of placeholders and of args must stay equal.
     */
    fun products(filter: String, showPending: Boolean): List<ProductListItem> {

        var sql: String =
            "SELECT   Products.DeviceId, \n" +
                    "                                        Products.UniqueId, \n" +
                    "                                        Products.ProductCode, \n" +
                    "                                        Products.ProductTitle,\n" +
                    "                                        COUNT(PLOCDETAILS.ProductID) as Count,\n" +
                    "                                        Products.BarCode \n" +
                    "                                FROM Products"

        // filter values are bound as query arguments
        val args = ArrayList<String>()

        // The LEFT JOIN keeps products with no PLOCDETAILS rows. Grouping by UniqueId turns Count
        // into the number of stock-take rows recorded for each product.
        if (showPending) {
            sql += " \n                                LEFT JOIN PLOCDETAILS ON PLOCDETAILS.ProductID = Products.UniqueId\n" +
                    "                                GROUP BY Products.UniqueId "
        } else {
            // With no join, the PLOCDETAILS column can't be counted, so the text becomes "0 as
            // Count". The replaced string must keep its trailing space to match the base select
            // exactly.
            sql = sql.replace("COUNT(PLOCDETAILS.ProductID) ", "0 ")
        }

        // Matches the filter as a substring of code, title or barcode. For filter "ab", a product
        // coded "XABY" matches because SQLite LIKE ignores ASCII case.
        if (filter != "" && !showPending) {
            sql += " WHERE (ProductCode LIKE '%' || ? || '%' OR ProductTitle LIKE '%' || ? || '%' OR BarCode LIKE '%' || ? || '%') "
            args.addAll(listOf(filter, filter, filter))
        }

        if (showPending) {

            // In pending mode the grouped query becomes a subquery, and only products with Count
            // above zero are kept. These are the products that have at least one stock-take row.
            sql = "SELECT * FROM ( "+sql+" ) WHERE Count > 0 "
            if (filter != "") {
                // Here the filter is applied to the outer query, after grouping, so it sees the
                // subquery's columns by name.
                sql = " $sql AND (ProductCode LIKE '%' || ? || '%' OR ProductTitle LIKE '%' || ? || '%' OR BarCode LIKE '%' || ? || '%') "
                args.addAll(listOf(filter, filter, filter))
            }

        } else {

            if (filter != "") {
                sql = " SELECT * FROM ( "+sql+" )\n" +
                        "                         WHERE (ProductCode LIKE '%' || ? || '%' OR ProductTitle LIKE '%' || ? || '%' OR BarCode LIKE '%' || ? || '%') "
                args.addAll(listOf(filter, filter, filter))
            }

        }

        // Appended last so the ordering applies to the outermost select in every branch.
        sql += "                                ORDER BY ProductTitle "

        var lst = ArrayList<ProductListItem>()

        // Any exception while querying is logged and swallowed. The caller then gets whatever rows
        // were added before the failure, possibly an empty list, and no error.
        try {
            DBV2.operate { db: SQLiteDatabase ->

                var cursor = db.rawQuery(
                    sql,
                    args.toTypedArray()
                )

                while (cursor.moveToNext()) {


                    // A NULL title becomes a visible placeholder text, and a NULL DeviceId becomes
                    // -1, so each item always has a name and a device id.
                    lst.add(
                        ProductListItem(

                            mId = DBVals.getString(cursor, "UniqueId"),
                            mCode = DBVals.getStringNullable(cursor, "ProductCode"),
                            mBarCode = DBVals.getStringNullable(cursor, "BarCode"),
                            mName = DBVals.getStringNullable(cursor, "ProductTitle") ?: "** ProductTitle = null **",
                            mDeviceId = DBVals.getIntNullable(cursor, "DeviceId") ?: -1
                        )
                    )
                }
                cursor.close()

            }
        } catch (ex: Exception) {
            Log.d("Jay", "*** ERROR *** ${ex.toString()}")
        }

        return lst
    }

    /**
     * Looks a product up by its DeviceId and returns null when no row matches. If several rows
     * match, each one overwrites the last, so the final row read wins.
     */
    fun product(deviceId: Int): ProductListItem? {

        var product: ProductListItem? = null

        DBV2.operate { db: SQLiteDatabase ->

            var cursor = db.rawQuery(
                "SELECT \n" +
                        "                                             DeviceId,\n" +
                        "                                             UniqueId, \n" +
                        "                                             ProductCode, \n" +
                        "                                             ProductTitle,\n" +
                        "                                             BarCode\n" +
                        "                                        FROM Products \n" +
                        "                                        WHERE DeviceId=${deviceId}", null
            )

            while (cursor.moveToNext()) {
                product = ProductListItem(
                    mId = DBVals.getString(cursor, "UniqueId"),
                    mCode = DBVals.getStringNullable(cursor, "ProductCode"),
                    mBarCode = DBVals.getStringNullable(cursor, "BarCode"),
                    mName = DBVals.getStringNullable(cursor, "ProductTitle") ?: "** ProductTitle = null **",
                    mDeviceId = DBVals.getIntNullable(cursor, "DeviceId") ?: -1
                )
            }
            cursor.close()
        }

        return product
    }



    // LOCATIONS
    fun getLocationElements(): List<Option> {

        // Each PLOCATIONS row becomes an Option. The numeric LocationNo is turned into a string
        // for the first field, and LocationTitle is the second. Rows are ordered by location
        // number.
        var elements = arrayListOf<Option>()

        DBV2.operate { db: SQLiteDatabase ->

            var cursor = db.rawQuery(
                " SELECT LocationNo\n" +
                        "                                              ,LocationTitle\n" +
                        "                                          FROM PLOCATIONS \n" +
                        "                                      ORDER BY PLOCATIONS.LocationNo"
                , null
            )

            while (cursor.moveToNext()) {

                var no = DBVals.getInt(cursor, "LocationNo").toString()
                var title = DBVals.getString(cursor, "LocationTitle")
                elements.add(
                    Option(
                        no,
                        title
                    )
                )
            }
            cursor.close()
        }

        return elements
    }


    // PLOC DETAILS
    fun getPloctionDetailsCount(): Int {

        var result = 0

        // Loads every PLOCDETAILS row only to take the cursor's row count, so the result is the
        // total number of stock-take entries across all products.
        DBV2.operate { db: SQLiteDatabase ->
            var cursor = db.rawQuery(
                "SELECT  * FROM PLOCDETAILS" , null
            )
            result = cursor.count
            cursor.close()
        }

        return result
    }
    /**
     * Returns one item per stock-take row for the given product DeviceId, in LocationNo order. A
     * null id is queried as 0.
     */
    fun getProductLocationsQtys(id: Int?): List<PlocItemObject> {
        Log.d("Jay", "> > > ProductsManager.getProductLocationsQtys(${id}) < < <")

        var lst = ArrayList<PlocItemObject>()
        val idToUse = id ?: 0

        // Each row's title is the trimmed source location title, then " > ", then the trimmed
        // destination title. The LEFT JOINs keep rows whose location numbers have no PLOCATIONS
        // entry.
        DBV2.operate { db: SQLiteDatabase ->

            var cursor = db.rawQuery(
                " SELECT TRIM(p1.LocationTitle) || ' > ' || TRIM(p2.LocationTitle) AS 'LocationTitle'\n" +
                        "                                              ,QuantityOnHand\n" +
                        "                                          FROM PLOCDETAILS \n" +
                        "                                        LEFT JOIN PLOCATIONS p1 ON p1.LocationNo = PLOCDETAILS.LocationNo  \n" +
                        "                                        LEFT JOIN PLOCATIONS p2 ON p2.LocationNo = PLOCDETAILS.ToLocationNo  \n" +
                        "                                         WHERE ProductDeviceId =?\n" +
                        "                                      ORDER BY PLOCDETAILS.LocationNo"
                , arrayOf(idToUse.toString())
            )

            while (cursor.moveToNext()) {

                var title = DBVals.getString(cursor, "LocationTitle")
                // Formats the quantity without needless decimals. For example, 12.50 becomes
                // "12.5", 10.0 becomes "10", and 100.0 becomes "100", because toPlainString undoes
                // the exponent form that stripTrailingZeros produces. A NULL quantity shows as
                // "0".
                var qty = (DBVals.getDoubleNullable(cursor, "QuantityOnHand") ?: 0.0).toBigDecimal().stripTrailingZeros().toPlainString()
                lst.add(
                    PlocItemObject(
                        title,
                        qty
                    )
                )
            }
            cursor.close()
        }

        return lst
    }

    /**
     * Runs the same query as getProductLocationsQtys but gathers the rows into two newline-joined
     * strings. The quantities string is passed to PlocItemObject first and the titles string
     * second.
     */
    fun getProductLocationsQtysText(id: Int?): PlocItemObject {
        Log.d("Jay", "> > > ProductsManager.getProductLocationsQtys(${id}) < < <")

        var qtys = ""
        var titles = ""
        var seperator = "\n"

        val idToUse = id ?: 0

        DBV2.operate { db: SQLiteDatabase ->

            var cursor = db.rawQuery(
                " SELECT TRIM(p1.LocationTitle) || ' > ' || TRIM(p2.LocationTitle) AS 'LocationTitle' \n" +
                        "                                              ,QuantityOnHand\n" +
                        "                                          FROM PLOCDETAILS \n" +
                        "                                        LEFT JOIN PLOCATIONS p1 ON p1.LocationNo = PLOCDETAILS.LocationNo  \n" +
                        "                                        LEFT JOIN PLOCATIONS p2 ON p2.LocationNo = PLOCDETAILS.ToLocationNo  \n" +
                        "  \n" +
                        "                                         WHERE ProductDeviceId =?\n" +
                        "                                      ORDER BY PLOCDETAILS.LocationNo"
                , arrayOf(idToUse.toString())
            )

            while (cursor.moveToNext()) {

                // The separator goes only between entries. qtys is non-empty after the first row
                // because a NULL quantity still yields "0".
                if (qtys != "") {
                    qtys += seperator
                    titles += seperator
                }

                // For rows 5.0 at "A > B" and 2.5 at "C > D", the result is qtys "5\n2.5" and
                // titles "A > B\nC > D".
                qtys += (DBVals.getDoubleNullable(cursor, "QuantityOnHand") ?: 0.0).toBigDecimal().stripTrailingZeros().toPlainString()
                titles += (DBVals.getString(cursor, "LocationTitle")).toString().trimEnd()
            }
            cursor.close()
        }



        return PlocItemObject(
            qtys,
            titles
        )
    }

    /**
     * True when at least one PLOCDETAILS row has this product DeviceId and both location numbers.
     * updateProductStockTake relies on it to choose between UPDATE and INSERT.
     */
    private fun productLocationStockTakeAlreadyExists(productDeviceId: Int, locationNo: Int, locationNo2: Int): Boolean {

        var result = false

        DBV2.operate { db: SQLiteDatabase ->

            var cursor = db.rawQuery(
                " SELECT QuantityOnHand \n" +
                        "                                          FROM PLOCDETAILS \n" +
                        "                                         WHERE ProductDeviceId =?\n" +
                        "                                           AND LocationNo = ?\n" +
                        "                                           AND ToLocationNo = ?\n" +
                        "                                           "
                ,
                arrayOf(
                    productDeviceId.toString(),
                    locationNo.toString(),
                    locationNo2.toString()
                )
            )

            while (cursor.moveToNext()) {

                result = true
            }
            cursor.close()
        }


        return result
    }
    /**
     * Makes the same existence check as the private helper, so callers can tell "no row" apart
     * from a row whose quantity is zero.
     */
    fun existingProductQtyForLocation(deviceId: Int, locationNo: Int, locationNo2: Int): Boolean {

        var result = false

        DBV2.operate { db: SQLiteDatabase ->

            var cursor = db.rawQuery(
                " SELECT QuantityOnHand \n" +
                        "                                          FROM PLOCDETAILS \n" +
                        "                                         WHERE ProductDeviceId =?\n" +
                        "                                           AND LocationNo = ?\n" +
                        "                                           AND ToLocationNo = ?\n" +
                        "                                           "
                ,
                arrayOf(
                    deviceId.toString(),
                    locationNo.toString(),
                    locationNo2.toString()
                )
            )

            while (cursor.moveToNext()) {

                result = true
            }
            cursor.close()
        }


        return result
    }
    /**
     * Returns the quantity stored for the triple. It gives 0.0 both when no row exists and when
     * the stored value is NULL. If several rows match, the last one read is returned.
     */
    fun getProductQtyForLocation(deviceId: Int, locationNo: Int, locationNo2: Int): Double {

        var qty = 0.0

        DBV2.operate { db: SQLiteDatabase ->

            var cursor = db.rawQuery(
                " SELECT QuantityOnHand \n" +
                        "                                          FROM PLOCDETAILS \n" +
                        "                                         WHERE ProductDeviceId =?\n" +
                        "                                           AND LocationNo = ?\n" +
                        "                                           AND ToLocationNo = ?\n" +
                        "                                           "
                ,
                arrayOf(
                    deviceId.toString(),
                    locationNo.toString(),
                    locationNo2.toString()
                )
            )

            while (cursor.moveToNext()) {

                qty = DBVals.getDoubleNullable(cursor, "QuantityOnHand") ?: 0.0
            }
            cursor.close()
        }


        return qty
    }
    /**
     * Removes every PLOCDETAILS row that matches all three numbers. If none match, nothing
     * changes.
     */
    fun deleteProductQtyForLocation(deviceId: Int, locationNo: Int, locationNo2: Int) {


        DBV2.operate { db: SQLiteDatabase ->
            db.execSQL(
                " DELETE \n" +
                        "                                          FROM PLOCDETAILS \n" +
                        "                                         WHERE ProductDeviceId =?\n" +
                        "                                           AND LocationNo = ?\n" +
                        "                                           AND ToLocationNo = ?\n" +
                        "                                           "
                ,
                arrayOf(deviceId, locationNo, locationNo2)
            )
        }
    }
    /**
     * Upserts one stock-take count. An existing row for the triple has only QuantityOnHand
     * overwritten, and productId is written only when a new row is inserted. A null qty is bound
     * as NULL. The check and the write run as separate operate calls.
     */
    fun updateProductStockTake(productDeviceId: Int, locationNo: Int, locationNo2: Int, qty: Double?, productId: String) {

        if (productLocationStockTakeAlreadyExists(productDeviceId, locationNo, locationNo2)) {

            DBV2.operate { db: SQLiteDatabase ->

                db.execSQL(
                    "\n" +
                            "                    UPDATE PLOCDETAILS \n" +
                            "                       SET QuantityOnHand = ?\n" +
                            "                     WHERE ProductDeviceId =?\n" +
                            "                      AND  LocationNo = ?\n" +
                            "                      AND  ToLocationNo = ?\n" +
                            "                ",
                    arrayOf(qty, productDeviceId, locationNo, locationNo2)
                )
            }

        } else {

            DBV2.operate { db: SQLiteDatabase ->

                db.execSQL(
                    "\n" +
                            "                    INSERT INTO PLOCDETAILS(\n" +
                            "                        ProductDeviceId,\n" +
                            "                        ProductID,\n" +
                            "                        LocationNo,\n" +
                            "                        ToLocationNo,\n" +
                            "                        QuantityOnHand)\n" +
                            "                    VALUES(\n" +
                            "                        ?,\n" +
                            "                        ?,\n" +
                            "                        ?,\n" +
                            "                        ?,\n" +
                            "                        ?\n" +
                            "                    );\n" +
                            "                ",
                    arrayOf(productDeviceId, productId, locationNo, locationNo2, qty)
                )
            }
        }
    }



    /**
     * The delete runs inside the insert transaction, so a failed insert rolls it back and the old
     * products stay. A duplicate in products is inserted twice unless the table rejects it.
     */
    fun updateProducts(products: Array<ProductPOJO>) {
        // Every row of the incoming array is inserted after the table is cleared. An empty array
        // therefore leaves Products empty.
        DBV2.runTransaction { db: SQLiteDatabase ->
            deleteProductsDataFromLocalSqlite()
            for (pojo in products) {
                // Only these four columns are supplied. DeviceId is not written here, so its value
                // on each new row comes from the table's own definition.
                val params = arrayOf<String?>(
                    pojo.UniqueId,
                    pojo.ProductCode,
                    pojo.ProductTitle,
                    pojo.BarCode
                )

                db.execSQL(
                    "insert into Products (UniqueId, ProductCode, ProductTitle, Barcode) values (?,?,?,?)",
                    params)
            }

        }
    }
    /**
     * Clears the whole Products table. Stock-take rows in PLOCDETAILS are left in place.
     */
    fun deleteProductsDataFromLocalSqlite() {
        DBV2.operate { db: SQLiteDatabase -> db.execSQL("DELETE FROM Products") }
    }


}
