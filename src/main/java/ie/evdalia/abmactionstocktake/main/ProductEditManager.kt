/*
 * Holds the state of one product edit: the product, a 'from' and a 'to' location with their
 * titles, and a quantity with its display text. Each load function in the companion takes an
 * existing instance, overwrites some of its fields and returns that same instance, so the calls
 * can be nested or chained in any order. When the location or quantity loaders get a null input,
 * they clear the number and put a prompt in the matching text field, which can be shown in place
 * of a value.
 */
package ie.evdalia.abmactionstocktake.main

import android.database.Cursor
import ie.evdalia.abmactionstocktake.utils.ProductListItem
import ie.evdalia.abmactionstocktake.utils.ProductsManager
import ie.evdalia.abmactionstocktake.utils.sqlite.DBV2
import ie.evdalia.abmactionstocktake.utils.sqlite.DBVals

class ProductEditManager
{
    // Stays null until it is set by the constructor or by loadProduct.
    var productDeviceId     : Int?  = null
    var productListItem     : ProductListItem? = null

    var locationNo          : Int?  = null
    var locationNo2          : Int?  = null

    var locationTitle       : String? = null
    var locationTitle2       : String? = null

    var qty                 : Double? = null
    var qtyText             : String? = null


    constructor(productDeviceId : Int?
                , productListItem : ProductListItem? = null
                , locationNo : Int?
                , locationTitle : String?
                , locationNo2 : Int?
                , locationTitle2 : String?
                , qty:  Double?
                , qtyText:  String?
    ) {
        this.productDeviceId    = productDeviceId
        this.productListItem    = productListItem
        this.locationNo         = locationNo
        this.locationTitle      = locationTitle

        this.locationNo2        = locationNo2
        this.locationTitle2     = locationTitle2

        this.qty                = qty
        this.qtyText            = qtyText
    }


    companion object {

        /**
         * A null deviceId leaves both product fields as they were; it does not clear them.
         */
        fun loadProduct(deviceId : Int?, productEditManagerIn : ProductEditManager) : ProductEditManager
        {
            if(deviceId != null)
            {
                productEditManagerIn.productDeviceId = deviceId
                productEditManagerIn.productListItem  = ProductsManager.product(deviceId)
            }

            return productEditManagerIn
        }

        fun loadLocations(locationNo : Int?, locationNo2 : Int?, productEditManagerIn : ProductEditManager) : ProductEditManager
        {
            // Each location is handled on its own, so one can be set while the other still holds
            // its prompt.
            if(locationNo == null)
            {
                productEditManagerIn.locationNo = null
                productEditManagerIn.locationTitle = "You MUST choose 'From Location'"
            }
            else
            {
                productEditManagerIn.locationNo = locationNo
                productEditManagerIn.locationTitle = getLocationElement(locationNo)
            }

            if(locationNo2 == null)
            {
                productEditManagerIn.locationNo2 = null
                productEditManagerIn.locationTitle2 = "You MUST choose 'To Location'"
            }
            else
            {
                productEditManagerIn.locationNo2 = locationNo2
                productEditManagerIn.locationTitle2 = getLocationElement(locationNo2)
            }

            return productEditManagerIn
        }


        /**
         * Returns the title from the matching PLOCATIONS row. If no row matches, it returns an
         * empty string. If several rows match, the loop leaves the title of the last row read.
         */
        private fun getLocationElement(locationNo : Int) : String
        {
            var locationTitle = ""

            DBV2.operate { db ->
                val cursor: Cursor = db.rawQuery(" SELECT LocationTitle" +
                        " FROM PLOCATIONS" +
                        " WHERE PLOCATIONS.LocationNo = " + locationNo, null)

                while (cursor.moveToNext()) {

                    locationTitle = DBVals.getString(cursor, "LocationTitle")
                }
                cursor.close()
            }

            return locationTitle
        }


        fun loadQty(qty : Double?, productEditManagerIn : ProductEditManager) : ProductEditManager
        {
            if(qty  == null)
            {
                productEditManagerIn.qty = null
                productEditManagerIn.qtyText = "You MUST enter 'Qty'"
            }
            else
            {
                productEditManagerIn.qty = qty
                // The text comes from Double.toString, so 5 shows as "5.0" and 2.5 shows as "2.5".
                productEditManagerIn.qtyText = qty.toString()
            }

            return productEditManagerIn
        }
    }

}
